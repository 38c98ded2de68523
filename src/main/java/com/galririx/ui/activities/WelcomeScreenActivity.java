/*
 * Onboarding screen with a swipeable pager of five tutorial images and login and register buttons.
 * Each button opens the tablet or phone version of its screen, chosen by ByteFormatter.isTablet,
 * with request code 1010, and a RESULT_OK answer on that code closes this screen too. The
 * drawables are loaded once in onCreate and kept for the activity's life. The adapter, pager and
 * indicator are wired in onResume and torn down in onPause, and onDestroy detaches and clears the
 * drawables.
 */
package com.galririx.ui.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.galririx.R;
import com.galririx.ui.activities.phone.LoginPhoneActivity;
import com.galririx.ui.activities.phone.RegistrationPhoneActivity;
import com.galririx.ui.view.ViewPagerIndicatorLinearLayout;

import java.util.ArrayList;

import unnamed.ByteFormatter;
import unnamed.DrawablePagerAdapter;

public class WelcomeScreenActivity extends OnboardingActivity implements View.OnClickListener {
    private DrawablePagerAdapter adapter;
    private ViewPager myPager;
    private ViewPagerIndicatorLinearLayout indicator;
    /**
     * Raw list whose entries onDestroy casts back to Drawable, so only drawables may be added.
     */
    private ArrayList images = new ArrayList();

    /**
     * Load the drawable by resource id.
     *
     * @param resId the resource id of the image
     * @return an image as {@link Drawable}
     */
    private Drawable loadDrawable(int resId) {
        return getResources().getDrawable(resId);
    }

    private void setupImages() {
        // Replaces the list so repeated calls add no duplicates; the order of adds sets the page
        // order.
        images = new ArrayList();
        images.add(loadDrawable(R.drawable.tutorial_image1));
        images.add(loadDrawable(R.drawable.tutorial_image2));
        images.add(loadDrawable(R.drawable.tutorial_image3));
        images.add(loadDrawable(R.drawable.tutorial_image4));
        images.add(loadDrawable(R.drawable.tutorial_image5));
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1010:
                switch (resultCode) {
                    case RESULT_OK:
                        finish();
                        break;
                        
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_button_welcome:
                if (ByteFormatter.isTablet(this)) {
                    startActivityForResult(new Intent(this, RegistrationActivity.class), 1010);
                } else {
                    startActivityForResult(new Intent(this, RegistrationPhoneActivity.class), 1010);
                }
                break;
            case R.id.login_button_welcome:
                if (ByteFormatter.isTablet(this)) {
                    startActivityForResult(new Intent(this, LoginActivity.class), 1010);
                } else {
                    startActivityForResult(new Intent(this, LoginPhoneActivity.class), 1010);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_pager_screen);
    
        findViewById(R.id.login_button_welcome).setOnClickListener(this);
        findViewById(R.id.register_button_welcome).setOnClickListener(this);
        setupImages();
    }

    @Override
    protected void onDestroy() {
        // Clearing each drawable's callback detaches it from the views that used it; the list is
        // then emptied and garbage collection requested.
        super.onDestroy();
        // Recycling the images
        for (Object object : images) {
            ((Drawable) object).setCallback(null);
        }
        images.clear();
        System.gc();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Relies on onResume having run first, since indicator and myPager are only assigned
        // there. Views are removed so the next onResume rebuilds them from the kept drawables.
        adapter = null;
        indicator.removeAllViews();
        myPager.removeAllViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh adapter is built on every resume over the same drawable list, and the pager and
        // indicator always restart at the first page.
        adapter = new DrawablePagerAdapter();
        adapter.setDrawables(images);
        myPager = (ViewPager) findViewById(R.id.welcome_photos_pager);
        myPager.setAdapter(adapter);
        myPager.setCurrentItem(0);
        // Pager indicator
        indicator = (ViewPagerIndicatorLinearLayout) findViewById(R.id.view_pager_indicator);
        indicator.setViewPager(myPager);
        indicator.setSelectedPosition(0);
    }
}
