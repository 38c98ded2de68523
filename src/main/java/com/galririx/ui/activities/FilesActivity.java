/*
 * Browses the folders and libraries of one file category. When started with the paths of
 * externally shared files, it also lets the user pick a destination directory and upload them
 * there. enterFolderOrLibrary saves the current parent and scroll position before going down a
 * level, and exitFolderOrLibrary pops the saved parent. Both end in showFolderOrLibraryContent,
 * which repoints and reloads the adapter and sets the footer buttons. The pending paths read in
 * onCreate stay set until the upload or cancel button in onClick clears them, and the back key
 * climbs the navigation stack before finishing.
 */
package com.galririx.ui.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.galririx.R;
import com.galririx.state.GalririxApplication;

import unnamed.ByteFormatter;
import unnamed.FileCategory;
import unnamed.FolderContentList;
import unnamed.LibraryItem;
import unnamed.ItemType;

public class FilesActivity extends MainFolderActivity {

    /**
     * Paths from the "external_content_received" extra. Null means no upload is pending, and
     * showFolderOrLibraryContent uses that to decide which footer rows to show.
     */
    private String[] mExternalFilesPath;

    /**
     * A null tag returns to the top level and resets the library flag. A non-null tag is shown
     * only after the current parent is saved, so exitFolderOrLibrary can restore it.
     */
    protected void enterFolderOrLibrary(LibraryItem tag) {
        if (tag != null) {
            if (tag.getResourceType() == ItemType.Library) {
                // Only library items update mCurrentLibraryFlag, so entering a plain folder keeps
                // the library it sits in.
                mCurrentLibraryFlag = tag.getPosition();
            }
            mNavigationStack.addLast(mParent);
            // record the folder scrolling position
            int position = mCurrentAbsListView.getFirstVisiblePosition();
            // Two entries are added per step: the first visible position of the folder being left,
            // then 0 for the folder being entered.
            mFolderIndexesList.addLast(position);
            mFolderIndexesList.addLast(0);
        } else {
            // Leaving the library
            mCurrentLibraryFlag = 0;
        }
        showFolderOrLibraryContent(tag);
    }

    protected void exitFolderOrLibrary() {
        // Pops the parent saved by the latest enterFolderOrLibrary; onKeyDown calls this only
        // while mParent is non-null.
        showFolderOrLibraryContent((LibraryItem) mNavigationStack.removeLast());
    }

    @Override
    protected FolderContentList getAdapter() {
        return new FolderContentList(this, mParent, mCurrentViewType, mCategoryType);
    }

    @Override
    protected int getCategoryType() {
        return 64;
    }

    @Override
    protected boolean isUploadSupported() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_folder_button:
                // Ignored unless paths are pending, no share is running and the current parent is
                // a directory, the same conditions under which showFolderOrLibraryContent shows
                // this button.
                if (mExternalFilesPath == null || GalririxApplication.isSharing()
                        || mParent == null || mParent.getResourceType() != ItemType.Directory)
                    break;
                if (isUploadSupported()) {
                    // With 3 pending paths, the message reports 3 and each of the three uploadFile
                    // calls gets true. An empty array shows no message and uploads nothing, but
                    // still clears the pending state below.
                    boolean isMultiple = mExternalFilesPath.length > 0;
                    if (isMultiple) {
                        ByteFormatter.showMessage(this, getHandler(), getString(
                                R.string.start_upload_multiple, mExternalFilesPath.length));
                    }
                    for (String f : mExternalFilesPath)
                        uploadFile(f, isMultiple);

                    // Clearing the paths and hiding the row ends the upload flow, so later folder
                    // changes no longer show the upload footer.
                    mExternalFilesPath = null;
                    findViewById(R.id.footer_buttons_row)
                    .setVisibility(ByteFormatter.toVisibility(false));
                    onActionbarLogoClicked();
                }
                break;
            case R.id.cancel_external_upload_button:
                // Cancelling drops the pending paths without uploading, and leaves through the
                // same action bar logo handler as a finished upload.
                mExternalFilesPath = null;
                findViewById(R.id.footer_buttons_row)
                .setVisibility(ByteFormatter.toVisibility(false));
                onActionbarLogoClicked();
                break;
            default:
                break;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        // Set the screen type before the base setup
        mScreenType = FileCategory.FILES;
        super.onCreate(savedInstanceState);
        if (getIntent() != null && getIntent().getExtras() != null) {
            // Any extras make both footer rows visible here, even when this key is absent and
            // mExternalFilesPath stays null.
            mExternalFilesPath = getIntent().getExtras()
                    .getStringArray("external_content_received");
            findViewById(R.id.footer_buttons_info_bar_row).setVisibility(
                    ByteFormatter.toVisibility(true));
            findViewById(R.id.footer_buttons).setVisibility(ByteFormatter.toVisibility(true));
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back button behavior
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // During a share, back either sends the selected ids or leaves share mode. Otherwise
            // it climbs one level or finishes at the top, and in every case the back key is
            // consumed.
            if (GalririxApplication.isSharing()) {
                if (mSelectMoreFilesToShare) {
                    shareResource(FolderContentList.getSelectedIds());
                } else {
                    exitShareMode();
                }
            } else if (mParent != null) {
                exitFolderOrLibrary();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void showFolderOrLibraryContent(LibraryItem tag) {
        // The casts need mAdapter to be a FolderContentList. The new parent is set before reload
        // so the list loads that parent's contents.
        mParent = tag;
        ((FolderContentList) mAdapter).setParent(mParent);
        ((FolderContentList) mAdapter).reload();
        updateTitle();
        updateUI();
        // With pending paths, the info bar shows while the user navigates. It is swapped for the
        // select and cancel buttons once a directory is open, no share is running and uploading is
        // allowed.
        if (mExternalFilesPath != null) {
            findViewById(R.id.footer_buttons_info_bar_row)
                    .setVisibility(ByteFormatter.toVisibility(true));
            if (!GalririxApplication.isSharing() && mParent != null
                    && mParent.getResourceType() == ItemType.Directory
                    && isUploadSupported()) {
                findViewById(R.id.footer_buttons_info_bar_row).setVisibility(
                        ByteFormatter.toVisibility(false));
                findViewById(R.id.footer_buttons_row).setVisibility(ByteFormatter.toVisibility(true));
                findViewById(R.id.select_folder_button).setOnClickListener(this);
                findViewById(R.id.cancel_external_upload_button).setOnClickListener(this);
            } else {
                findViewById(R.id.footer_buttons_row).setVisibility(
                        ByteFormatter.toVisibility(false));
            }
        } else {
            // With no pending upload, both footer rows are hidden.
            findViewById(R.id.footer_buttons_row).setVisibility(ByteFormatter.toVisibility(false));
            findViewById(R.id.footer_buttons_info_bar_row).setVisibility(
                    ByteFormatter.toVisibility(false));
        }
    }

}
