/*
 * Shows one web page, taken from the "webpage_url" intent extra, in a WebView with a progress bar
 * and an error view. setupUI shows the progress state first, then loads the page and attaches
 * WebpageViewClient, which is given this activity. The public showPage and showError methods
 * return runnables that switch the screen to the loaded page or to the error view.
 */
package com.galririx.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.galririx.R;

import unnamed.ShowErrorMessageRunnable;
import unnamed.ShowWebViewRunnable;
import unnamed.ShowWebProgressRunnable;
import unnamed.WebpageViewClient;

public class WebpageViewerActivity extends Activity {
    public ProgressBar mWebviewProgress;
    public WebView mWebView;
    public View mErrorMessage;
    
    private void setupUI() {
        Intent intent = getIntent();
        String webpageUrl = intent.getStringExtra("webpage_url");
        
        mWebviewProgress = (ProgressBar) findViewById(R.id.webpage_progress);
        mWebView = (WebView) findViewById(R.id.webpage);
        mErrorMessage = findViewById(R.id.webpage_error);
        // The progress state is shown before loading begins so it is visible during the whole
        // load.
        runOnUiThread(showProgress());
        mWebView.loadUrl(webpageUrl);
        mWebView.setWebViewClient(new WebpageViewClient(this));
    }
    
    public final Runnable showError() { return new ShowErrorMessageRunnable(this); }
    
    public final Runnable showPage() { return new ShowWebViewRunnable(this); }
    
    private Runnable showProgress() { return new ShowWebProgressRunnable(this); }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webpage);
        setupUI();
    }
}
