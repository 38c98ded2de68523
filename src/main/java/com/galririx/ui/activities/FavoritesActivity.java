/*
 * Shows favorite folders by reusing the main folder screen with a favorites adapter, layout and
 * empty text. It reloads the list whenever a favorite mark response arrives.
 */
package com.galririx.ui.activities;

import android.os.Bundle;

import com.galririx.R;

import unnamed.AllFoldersList;
import unnamed.FileCategory;
import unnamed.Response;
import unnamed.ResponseType;

/**
 * This activity is used to display a list of the favorites folders
 */
public class FavoritesActivity extends MainFolderActivity {
	
	@Override
	protected AllFoldersList getAdapter() {
		return new AllFoldersList(this, null);
	}
	
	@Override
	public int getEmptyStringId() {
		return R.string.no_favorites;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.folder_view_layout_favorites;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		// Set before super.onCreate, so the category is already in place while the inherited setup
		// runs.
		mScreenType = FileCategory.FAVORITES;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResponseReceived(int requestId, Response response) {
		super.onResponseReceived(requestId, response);
		switch(ResponseType.fromClass(response.getClass())){
		case MarkFavoriteResponse:
			((AllFoldersList)mAdapter).reload();			
			break;
		}
	}	
}
