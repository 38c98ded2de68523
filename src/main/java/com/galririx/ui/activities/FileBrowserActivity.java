/*
 * Lists the folders and files of external storage, starting at the storage root, and returns the
 * URI of the file the user taps as the activity result. Tapping a folder descends into it. The
 * back key climbs one level at a time and behaves normally once the root is reached. Without
 * mounted storage, the activity ends at once with RESULT_NO_SD_CARD.
 */
package com.galririx.ui.activities;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.galririx.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import unnamed.EmptyDialogClickListener;
import unnamed.FileEntry;
import unnamed.FileListAdapter;
import unnamed.FileNameComparator;

/**
 * Lets the user pick a file from the external storage
 */
public class FileBrowserActivity extends ListActivity {
	
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd/yy HH:mm");
	/**
	 * RESULT_FIRST_USER is 1, so this equals 2.
	 */
	public static final int RESULT_NO_SD_CARD = RESULT_FIRST_USER + 1;
	/**
	 * Set in each onCreate; back navigation stops climbing when the current folder equals it.
	 */
	private static String ROOT_FOLDER;
	public Comparator mSelectedSorter;
	
	private FileListAdapter mAdapter = null;	
	private String mCurrentFolder = null;
	
	/**
	 * Returns the id of the file icon that will be displayed
	 */
	public final int getFileResourceID(){
		return R.drawable.icon_file;
	}
	
	/**
	 * Returns the id of the folder icon that will be displayed
	 */
	public final int getFolderResourceID(){
		return R.drawable.folder;
	}
	
	private void loadFiles(File[] files) {
	    List<FileEntry> list = new ArrayList<FileEntry>();
	    for (File f : files) {
	    	// Hidden entries are left out, and the list keeps the order returned by listFiles.
	    	if(!f.isHidden()) list.add(new FileEntry(this,f.getName(),f.isDirectory(),f.getPath(),f.length(),f.lastModified()));
	    }
	    FileListAdapter fileList = new FileListAdapter(this,list, this, null);
	    this.setListAdapter(fileList);
	    
	    mAdapter = fileList;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);	    
	    this.setContentView(R.layout.filelist);

	    String state = Environment.getExternalStorageState();
	    // Read-only storage is accepted, since the activity only reads files.
	    if (!(Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))) {
	      this.setResult(RESULT_NO_SD_CARD);
	      this.finish();
	      return;
	    }

	    ROOT_FOLDER = Environment.getExternalStorageDirectory().getPath();
	    mCurrentFolder = ROOT_FOLDER;	    
	    
	    mSelectedSorter = new FileNameComparator(this, null);
	    
	  	loadFiles(new File(mCurrentFolder).listFiles());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0 && !ROOT_FOLDER.equals(mCurrentFolder)) {
			// Cuts the last path segment, so /mnt/sdcard/DCIM becomes /mnt/sdcard.
			mCurrentFolder = mCurrentFolder.substring(0, mCurrentFolder.lastIndexOf("/"));
			this.setTitle(mCurrentFolder);
			loadFiles(new File(mCurrentFolder).listFiles());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// The row id is used as the adapter position.
		String path = mAdapter.getItem((int)id).getPath();
		
		File f = new File(path);

		if (f.isDirectory()) {
			this.setProgressBarIndeterminateVisibility(true);
			// listFiles returns null when the folder cannot be read. In that case the alert is
			// shown and the current folder is kept.
			if (f.listFiles() == null) {
				new AlertDialog.Builder(this).setTitle("Cannot access folder " + f.getName()).setNeutralButton("OK", new EmptyDialogClickListener(this)).show();
			} else {
				mCurrentFolder = f.getPath();
				this.setTitle(mCurrentFolder);
				this.loadFiles(f.listFiles());			
			}
			this.setProgressBarIndeterminateVisibility(false);
		} else {
			Intent result = new Intent();
			result.setData(Uri.fromFile(f));
			setResult(RESULT_OK, result);
			finish();
		}
	}
}
