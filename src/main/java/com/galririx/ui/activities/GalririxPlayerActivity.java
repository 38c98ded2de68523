/*
 * Shows playback of one song: it reads the song's title, artist, album, file path and resource ID
 * from the launching intent and drives the static GalririxPlayerService controls. onCreate
 * compares the incoming path with the static sFilePath to decide whether to resume, restart or
 * leave the current playback alone. The seek bar and time labels are refreshed from the service by
 * Runnables posted on mHandler with a 500 ms delay, and startPlayProgressUpdater reposts itself
 * while playing. Favorite toggles go through an asynchronous FavoriteUpdateRequest whose success,
 * timeout and error callbacks update the item and its icon.
 */
package com.galririx.ui.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galririx.R;
import com.galririx.services.GalririxPlayerService;
import com.galririx.state.GalririxApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import unnamed.AlbumTrackItem;
import unnamed.ByteFormatter;
import unnamed.DatabaseManager;
import unnamed.FavoriteClickListener;
import unnamed.FavoriteIconUpdater;
import unnamed.FavoriteUpdateRequest;
import unnamed.ImageCache;
import unnamed.LibraryItem;
import unnamed.PlayProgressStarter;
import unnamed.PlayerButtonStateUpdater;
import unnamed.PlayerSeekBarListener;
import unnamed.PlayerShareClickListener;
import unnamed.Response;
import unnamed.ResponseType;
import unnamed.StatusResponse;
import unnamed.SyncState;
import unnamed.ThumbSize;
import unnamed.TransferItem;

/*
 * Handles the UI components of song play, delegating heavy work to the GalririxPlayerService.
 */
public class GalririxPlayerActivity extends BaseActivity {
    public ProgressBar mFavoriteProgress;
    public ImageView mFavoriteIcon;
    /**
     * Read from the launching intent in onCreate; when true, updateUI hides share and favorite and
     * skips the library lookup.
     */
    public boolean mFromInbox = false;
    public LibraryItem mSelectedResource;
    public Handler mHandler = new Handler();
    private String mSongTitle;
    private String mSongArtist;
    private String mSongAlbum;
    /**
     * Static, so it outlives this activity instance; onCreate compares it with the new path before
     * overwriting it, to detect that the same file was reopened.
     */
    private static String sFilePath;
    private long mResourceID;
    private String mTotalTime;
    /**
     * These cached values are written by updateSongProgress and startPlayProgressUpdater, and
     * reapplied by restoreSongProgress after the layout is rebuilt.
     */
    private String mCurrentElapsedTime;
    private String mCurrentRemainingTime;
    private int mCurrentProgress;
    private SeekBar mSongProgress;
    private TextView mElapsedTime;
    private TextView mRemainingTime;
    private ImageView mSongControls;
    private ImageView mSongAlbumCover;
    /**
     * Both Runnables are only ever posted with a 500 ms delay, and onDestroy removes them.
     */
    private Runnable progressNotification = new PlayProgressStarter(this);
    private Runnable updateButtonState = new PlayerButtonStateUpdater(this);

    

    public void onActionbarLogoClicked(View v)
    {
    	// Runs the base logo handling first, then opens MainActivity only when nobody is signed
    	// in.
    	onActionbarLogoClicked();
    	   	
    	if(GalririxApplication.isSignedIn() == false){
    		Intent i = new Intent(this, MainActivity.class);
    		startActivity(i);
    	}
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
    }
    
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// The layout is inflated again, so the view fields are looked up anew and refilled.
    	// Polling is restarted, and the cached progress is restored last because the new SeekBar
    	// starts empty.
    	setContentView(R.layout.player);
    	setupUI();
    	updateUI();
    	mHandler.postDelayed(progressNotification, 500);
    	restoreSongProgress();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.player);
        setupUI();
        Intent i = getIntent();
        mSongTitle = i.getExtras().getString("Galririx.SongTitle");
        mSongArtist = i.getExtras().getString("Galririx.SongArtist");
        mSongAlbum = i.getExtras().getString("Galririx.SongAlbum");
        String filepath = i.getExtras().getString("Galririx.SongFilename");
        mResourceID = i.getExtras().getLong("Galririx.Resource.ID");
        // Playback restarts by default, unless the activity was opened from the notification.
        boolean shouldRestart = !i.getBooleanExtra("Galririx.From.Notification", false);
        mFromInbox = getIntent().getBooleanExtra("player_opened_from_inbox", false);
        updateUI();
        // TextUtils.equals treats two nulls as equal. The comparison has to run before sFilePath
        // is replaced below.
        boolean sameFile =  TextUtils.equals(filepath, sFilePath);
        sFilePath = filepath;

        // These branches apply only to the same file. Paused resumes, stopped forces a restart
        // even when launched from the notification, and playing is left untouched. A different
        // file keeps the default chosen above.
        if ((sameFile)&&(GalririxPlayerService.isPaused()==true)){
            resumePlaying();
            shouldRestart=false;      	
        }
        else if ((sameFile)&&(GalririxPlayerService.isStopped()==true)){
        	shouldRestart=true;
        }
        else if ((sameFile)&&(GalririxPlayerService.isPlaying()==true)){
            shouldRestart=false;      	
        }
        // startMusicService posts the polling Runnable itself, so only the non-restart path posts
        // it here.
        if (shouldRestart==true){
            startMusicService();        	
        }
        else{
            mHandler.postDelayed(progressNotification, 500);
        }
    }

    public void setupUI(){
        setupNoButtonsActionBar();
        mSongAlbumCover = (ImageView)findViewById(R.id.song_album_cover);
        mSongControls = (ImageView)findViewById(R.id.playback_play_button);
        mElapsedTime = (TextView)findViewById(R.id.song_elapsed_time);
        mRemainingTime = (TextView)findViewById(R.id.song_remaining_time);
        mSongProgress = (SeekBar)findViewById(R.id.song_seek);
        mSongProgress.setOnSeekBarChangeListener(new PlayerSeekBarListener(this));
    }

    private void restoreSongProgress() {
        // Stopped shows the full duration as remaining. Otherwise the values cached by the last
        // update are written back to the new views.
        if (GalririxPlayerService.isStopped()){
	        //when stopped, the progress bar is already at 0, only the time needs to be reset
        	mRemainingTime.setText("-" + mTotalTime);
        }
        else{
	        mSongProgress.setProgress(mCurrentProgress);
	        mElapsedTime.setText(mCurrentElapsedTime);
	        mRemainingTime.setText(mCurrentRemainingTime);
        }
    }
    
    /* resumes the paused media player */
    private void resumePlaying() {
        // The icon is switched before play() so it shows the pause state straight away. Polling is
        // posted because it stops while paused.
        mSongControls.setImageResource(R.drawable.player_pause);
        GalririxPlayerService.play();
    	mHandler.postDelayed(progressNotification, 500);
    }

    private void startMusicService() {
        // Passes the same extra keys that onCreate read, so the service gets the song metadata,
        // path, ID and inbox flag. It also schedules a progress poll and a button refresh.
        Intent svc = new Intent(this, GalririxPlayerService.class);
        svc.putExtra("Galririx.SongTitle", mSongTitle);
        svc.putExtra("Galririx.SongArtist", mSongArtist);
        svc.putExtra("Galririx.SongAlbum", mSongAlbum);
        svc.putExtra("Galririx.SongFilename", sFilePath);
        svc.putExtra("Galririx.Resource.ID", mResourceID);
        svc.putExtra("player_opened_from_inbox", mFromInbox);
        startService(svc);
    	mHandler.postDelayed(progressNotification, 500);
    	mHandler.postDelayed(updateButtonState, 500);
    }

    public void startPlayProgressUpdater() {
        // Paused or error states do not repost the Runnable, so polling ends until resumePlaying
        // or startMusicService posts it again. Stopped also ends polling, after zeroing the bar
        // and resetting the icon.
        if ((GalririxPlayerService.isPaused()) || (GalririxPlayerService.hasError())){
        	//if the song is paused, the progress notification is stopped
        }
        else if (GalririxPlayerService.isStopped()){
        	//when stopped, the progress bar remains at 0
        	mSongProgress.setProgress(0);
        	updateButtonState();
        }
        else{
	        float progress = GalririxPlayerService.getPlaybackProgress();
	        // The service's fraction is scaled to a whole percent, and the cast truncates; for
	        // example, 0.374 becomes 37.
	        mCurrentProgress = (int)(progress * 100);
	        mSongProgress.setProgress(mCurrentProgress);
	        updateSongProgress();
        	mHandler.postDelayed(progressNotification, 500);
        }
    }
    
    public final void updateButtonState() {
        // The play icon shows whenever the service is stopped, paused or in error; the pause icon
        // shows only otherwise.
        if ((GalririxPlayerService.isStopped()==true)||(GalririxPlayerService.isPaused()==true)||(GalririxPlayerService.hasError()==true)) {
            mSongControls.setImageResource(R.drawable.player_play);
        }
        else{
        	mSongControls.setImageResource(R.drawable.player_pause);        	
        }    	
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the application's playing resource ID to -1, but only when leaving while the song
        // is playing.
        if (GalririxPlayerService.isPlaying()==true){
            GalririxApplication.setPlayingResourceId(-1L);       	
        }
    }

    @Override
    protected void onDestroy() {
        // Removing both Runnables keeps pending posts from touching this activity's views after it
        // is destroyed.
        mHandler.removeCallbacks(progressNotification);
        mHandler.removeCallbacks(updateButtonState);
        super.onDestroy();
    }

    public void onPlayPauseClicked(View v){
        // Stopped starts the service again, playing pauses, and paused resumes; in any other state
        // nothing happens.
        if (GalririxPlayerService.isStopped()==true){
            mSongControls.setImageResource(R.drawable.player_play);
            startMusicService(); 	
        }
        else if (GalririxPlayerService.isPlaying()==true){
            GalririxPlayerService.pause(); 
            mSongControls.setImageResource(R.drawable.player_play);
        }
        else if (GalririxPlayerService.isPaused()==true){
        	resumePlaying();
        }
    }
    
    public void onPlayStopClicked(View v){
        // Stop applies only while playing or paused. updateSongProgress then rereads the times
        // from the service after stopping.
        if ((GalririxPlayerService.isPlaying()==true)||(GalririxPlayerService.isPaused()==true)){
            GalririxPlayerService.stop(); 
            mSongControls.setImageResource(R.drawable.player_play);
            updateSongProgress();
        }
    }
    
    @Override
	protected void updateUI() {
        /* text displayed */
        TextView songTitle = (TextView)findViewById(R.id.song_title);
        songTitle.setText(mSongTitle);
        TextView songArtist = (TextView)findViewById(R.id.song_artist);
        songArtist.setText(mSongArtist);
        TextView songAlbum = (TextView)findViewById(R.id.song_album);
        songAlbum.setText(mSongAlbum);

        /* actions */
        ImageView shareButton = (ImageView)findViewById(R.id.share_icon);
        // The click listeners are rebuilt on every call, because onConfigurationChanged replaces
        // the views.
        shareButton.setOnClickListener(new PlayerShareClickListener(this));
        shareButton.setVisibility(mFromInbox?View.GONE:View.VISIBLE);
        mFavoriteIcon = (ImageView)findViewById(R.id.favorite_icon);
        mFavoriteIcon.setOnClickListener(new FavoriteClickListener(this));
        mFavoriteProgress = (ProgressBar)findViewById(R.id.favorite_progress);
        mFavoriteIcon.setVisibility(mFromInbox?View.GONE:View.VISIBLE);
        shareButton.setEnabled(GalririxApplication.isSignedIn());
		try {
			if(!mFromInbox){
				// Looked up by the intent's ID, with -1 as the default. Any exception is printed
				// and swallowed, which leaves mSelectedResource unchanged.
				mSelectedResource = DatabaseManager.getResourceById(
		        		getIntent().getLongExtra("Galririx.Resource.ID", -1));
				updateFavoriteStatus(mSelectedResource);
			}
			else{
				// files opened from the inbox have no library resource
				mSelectedResource = null;
			}
        } catch (Exception e) {
			e.printStackTrace();
		}
        
        // Only a positive ID that resolves to an AlbumTrackItem gets a cached cover thumbnail; all
        // other cases show the generic audio thumbnail.
        if (!mFromInbox && mResourceID > 0) {
            LibraryItem resource = DatabaseManager.getResourceById(mResourceID);
            if (resource instanceof AlbumTrackItem) {
                AlbumTrackItem song = (AlbumTrackItem) resource;
                ImageCache.getInstance().display(mSongAlbumCover, song, R.drawable.thumb_audio, ThumbSize.THUMB, this);
            } else {
                mSongAlbumCover.setImageResource(R.drawable.thumb_audio);
            }
        } else {
            mSongAlbumCover.setImageResource(R.drawable.thumb_audio);
        }
        
        updateButtonState();
        updateSongProgress();
    }

    @Override
    public boolean shouldFinishOnDBVersionChangedError() {
        return false;
    }

    private void updateSongProgress() {
        // total song time
        int totalTime = GalririxPlayerService.getDuration();
        
        // how much the song has played so far
        int progress = GalririxPlayerService.getCurrentPosition();
        
        // Positions are in milliseconds, and integer division truncates to whole seconds. For
        // example, with a duration of 200000 and a position of 65000, elapsed is
        // formatDuration(65). Because 200000 > 65100, remaining is "-" followed by
        // formatDuration(135).
        String progressTime = ByteFormatter.formatDuration(progress/1000);
        String remainingTime = "";
        // Within 100 ms of the end, the minus sign is dropped from the remaining time.
        int tolerance = 100;
        if(totalTime > (progress + tolerance))
        	remainingTime += "-";
        remainingTime += ByteFormatter.formatDuration((totalTime - progress)/1000);
        mTotalTime = ByteFormatter.formatDuration(totalTime/1000);

        mCurrentElapsedTime = progressTime;
        mCurrentRemainingTime = remainingTime;

        mElapsedTime.setText(progressTime);
        mRemainingTime.setText(remainingTime);
    }

    @Override
    public void onResponseReceived(int requestId, final Response response) {
        // Only MarkFavoriteResponse is handled. Its params map each item to its new checked value.
        switch (ResponseType.fromClass(response.getClass())) {
            case MarkFavoriteResponse:
                StatusResponse markResponse = (StatusResponse) response;
                Map<TransferItem, Boolean> itemsMap = markResponse.getParams();
                for (TransferItem item : itemsMap.keySet()) {
                	// The checked state is applied and the pending marker cleared. Library items
                	// are marked Updated and persisted; other items are finished instead.
                	item.setChecked(itemsMap.get(item));
                	item.setActive(false);
                	if (item instanceof LibraryItem) {
	                	((LibraryItem) item).setSyncState(SyncState.Updated);
	                    ((LibraryItem) item).persistIfUpdated();
                	} else {
                		item.onFinished();
                	}
                    updateFavoriteStatus(item);
                }
                // Peers are notified once, after every item has been processed.
                GalririxApplication.getInstance().notifyPeersChanged();
                break;
        }
    }
    
    private void handleMarkAsFavoriteFailure(final StatusResponse markResponse) {
    	// The checked state is left as it was, and only the icons are refreshed. itemName ends up
    	// as the last key's display name, which is the only one when the request came from
    	// markFavorite.
    	Map<TransferItem, Boolean> itemsMap = markResponse.getParams();
        String itemName = "";
    	
    	for (TransferItem item : itemsMap.keySet()) {
            updateFavoriteStatus(item);
            itemName = item.getDisplayName();
        }
        GalririxApplication.getInstance().notifyPeersChanged();

        String errorMessage = String.format(getString(R.string.resource_could_not_be_updated), itemName);
        ByteFormatter.showMessage(GalririxApplication.getInstance(), GalririxApplication.getInstance().getHandler(), errorMessage);
    }

    @Override
    public void timeout(int requestId, final Response response) {
        // A timeout and an error both take the same failure path, after the base class has handled
        // them.
        super.timeout(requestId, response);

        switch (ResponseType.fromClass(response.getClass())) {
            case MarkFavoriteResponse:
            	handleMarkAsFavoriteFailure((StatusResponse) response);
            	break;
        }
    }

    @Override
    public void error(int requestId, final Response response) {
        super.error(requestId, response);

        switch (ResponseType.fromClass(response.getClass())) {
            case MarkFavoriteResponse:
            	handleMarkAsFavoriteFailure((StatusResponse) response);
            	break;
        }
    }

    public final void startShare(TransferItem selectedResource) {
        Intent intent;
        // A random context ID is sent along with the single selected key, and the request code is
        // 3.
        Random generator = new Random();
        int contextId = generator.nextInt();

        intent = new Intent(this, SendMessageActivity.class);
        long[] resources = new long[1];
        resources[0] = selectedResource.getKey();
        intent.putExtra("selected_file", resources);
        intent.putExtra("context_id", contextId);
        intent.putExtra("hide_more_button", true);
        startActivityForResult(intent, 3);
    }

    public final void markFavorite(TransferItem selectedResource) {
    	Map<TransferItem, Boolean> selectedItems = new HashMap<TransferItem, Boolean>();
    	// Requests the inverse of the current checked state. This activity registers as listener,
    	// so the response, timeout and error callbacks above receive the result.
    	selectedItems.put(selectedResource, !selectedResource.isChecked());
        FavoriteUpdateRequest markRequest = new FavoriteUpdateRequest(selectedItems);
        markRequest.addListener(this);
        markRequest.executeTaskAsync();
    }
    

    private void updateFavoriteStatus(final TransferItem item) {
        // Refreshes the icon only when the item's key matches mSelectedResource, which must be
        // set. The update is posted with runOnUiThread because it changes a view.
        if (mSelectedResource.getKey() == item.getKey()) {
            runOnUiThread(new FavoriteIconUpdater(this, item));
        }
    }
}
