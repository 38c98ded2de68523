package com.galririx.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galririx.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ListBackedAdapter;
import unnamed.LibraryItem;
import unnamed.TransferItem;
import unnamed.ItemType;

/**
 * This activity is used when user searches for something from 'everywhere'
 * button on dashboard. User is shown libraries with Pictures, Videos, Music,
 * Documents and Files options. If the search data already names a library, the
 * search is started immediately. This activity is a direct sub-class of
 * MainFolderActivity for reusability purposes.
 */
public class SelectLibraryToSearchActivity extends MainFolderActivity
{
    private List mResources = new ArrayList();
    
    public SelectLibraryToSearchActivity()
    {
        super();
    }

    /**
     * Once user selects the desired library to search a query in, this method is called
     * and we switch to search results activity.
     */
    private void startSearchByCategory(int category, String query)
    {
        // Replaces this screen with the results. finish() keeps back navigation from landing on
        // the library picker again.
        Intent intent = new Intent(this, SearchResultsDialog.class);
        intent.putExtra("query", query);
        intent.putExtra("LibIds", category);
        startActivity(intent);
        finish();
    }

    private void startSearchByLibrary(long libraryId, String query)
    {
        Intent intent = new Intent(this, SearchResultsDialog.class);
        intent.putExtra("query", query);
        intent.putExtra("LibraryID", libraryId);
        startActivity(intent);
        finish();
    }

    /** {@inheritDoc} */
    @Override
    protected ListBackedAdapter getAdapter()
    {
        // Backed by mResources itself, so the list filled in onCreate is what the adapter shows.
        return new ListBackedAdapter(SelectLibraryToSearchActivity.this, null, mResources);
    }

    /** {@inheritDoc} */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getBundleExtra("app_data");

        int libIds = -1;
        long libId = -1;
        // The library entries are only picked by a plain click, so the inherited context menu is
        // turned off.
        unregisterForContextMenu(mCurrentAbsListView);

        // An absent key keeps its -1, so only a bundle that names a category or a library starts a
        // search at once.
        if (bundle != null)
        {
            libIds = bundle.getInt("LibIds", -1);
            libId = bundle.getInt("LibraryID", -1);
        }

        // The category takes precedence over the library when both are set.
        if (libIds != -1)
        {
            startSearchByCategory(libIds, getIntent().getStringExtra("query"));
        }
        else if (libId != -1)
        {
            startSearchByLibrary(libId, getIntent().getStringExtra("query"));
        }
        else
        {
            // The order of adding does not matter, because the list is sorted before it is shown.
            LibraryItem tmpTransferItem = new LibraryItem();
            tmpTransferItem.setPriority((byte) 2);
            tmpTransferItem.setName(getString(R.string.dashboard_pictures));
            tmpTransferItem.setType(ItemType.Library);
            mResources.add(tmpTransferItem);

            tmpTransferItem = new LibraryItem();
            tmpTransferItem.setPriority((byte) 4);
            tmpTransferItem.setName(getString(R.string.dashboard_videos));
            tmpTransferItem.setType(ItemType.Library);
            mResources.add(tmpTransferItem);

            tmpTransferItem = new LibraryItem();
            tmpTransferItem.setPriority((byte) 8);
            tmpTransferItem.setName(getString(R.string.dashboard_music));
            tmpTransferItem.setType(ItemType.Library);
            mResources.add(tmpTransferItem);

            tmpTransferItem = new LibraryItem();
            tmpTransferItem.setPriority((byte) 1);
            tmpTransferItem.setName(getString(R.string.dashboard_documents));
            tmpTransferItem.setType(ItemType.Library);
            mResources.add(tmpTransferItem);

            tmpTransferItem = new LibraryItem();
            tmpTransferItem.setPriority((byte) 64);
            tmpTransferItem.setName(getString(R.string.dashboard_files));
            tmpTransferItem.setType(ItemType.Library);
            mResources.add(tmpTransferItem);

            Collections.sort(mResources);

            // Set the title
            setTitle(String.format(getString(R.string.where_to_search),
                    getIntent().getStringExtra("query")));

            // Shrinks the inherited folder layout to wrap its content on a solid background, so
            // the picker does not fill the screen.
            LinearLayout mainLayout = (LinearLayout) findViewById(R.id.main_folder_layout);
            mainLayout.setBackgroundDrawable(null);
            mainLayout.setBackgroundResource(R.color.galririx_light_blue);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
            layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

            mainLayout.setLayoutParams(layoutParams);
        }
    }

    /** 
     * {@inheritDoc}
     * We have to change title's text since new search query has come.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        // In this case, we need to update the title to set the search query,
        // which is obtained from extra of the intent
        setIntent(intent);
        setTitle(String.format(getString(R.string.where_to_search),
                intent.getStringExtra("query")));
    }

    /** {@inheritDoc} */
    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id)
    {

        // The item's priority is passed on as the search category.
        TransferItem item = (TransferItem) ((ListBackedAdapter) mAdapter).getItem(position);
        int category = item.getPriority();
        startSearchByCategory(category, getIntent().getStringExtra("query"));
    }

    /** {@inheritDoc} */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    protected void setupActionBar(boolean hasLogo, boolean hasHomeButton, int homeIconResId,
            boolean hasTitle, int titleResId, boolean hasNextButton, int nextButtonResId)
    {
        // Ignores every argument and hides the action bar entirely.
        View actionBar = findViewById(R.id.action_bar);
        if (actionBar != null)
            actionBar.setVisibility(View.GONE);
    }

    /** {@inheritDoc} */
    @Override
    public boolean hasStatusBar()
    {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public void updateTitle()
    {
        // NOOP
    }
}
