/*
 * Shows one stored share notification as a message (sender, subject, formatted body and a list of
 * its attachments) and lets the user download, open or stream those attachments. onCreate loads
 * the message by the id in the launching intent, fills the views and, when there are attachments,
 * asks for the server that holds the first attachment's passphrase. onResponseReceived checks that
 * answer and links the message to a home base, while error reacts to share and server failures by
 * updating the message and adapter. Taps, the options menu and context menu choices all end in
 * openResource, streamResource or onStartDownload. The context-menu callbacks share
 * attachedResource and mSelectedView.
 */
package com.galririx.ui.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galririx.R;
import com.galririx.state.GalririxApplication;
import com.galririx.ui.view.ResourceView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import unnamed.ClientHolder;
import unnamed.ConnectionDiscoveryTask;
import unnamed.DatabaseManager;
import unnamed.ByteFormatter;
import unnamed.ErrorCode;
import unnamed.FileDownloadTask;
import unnamed.GetServerRequest;
import unnamed.HomeBaseServer;
import unnamed.TransferItem;
import unnamed.Logger2;
import unnamed.TaskProgressDialog;
import unnamed.ReadMessageNotifyRunnable;
import unnamed.ResourceRecord;
import unnamed.Response;
import unnamed.ResponseType;
import unnamed.ServerErrorCode;
import unnamed.ServersResponse;
import unnamed.ShareNotification;
import unnamed.SharedResourceAdapter;
import unnamed.InvalidShareException;

public class ReadMessageActivity extends BaseActivity implements OnItemClickListener {
	private TextView emailSubject;
	private TextView emailFrom;
	private TextView emailBody;
	private ListView mListView;
	public SharedResourceAdapter mResourcesAdapter;
	private ShareNotification emailMessage;
	private Logger2 mLogger = Logger2.getInstance("UI." + ReadMessageActivity.class.getSimpleName());
	/**
	 * Set in onCreateContextMenu and read in onContextItemSelected, so a menu choice acts on the
	 * row the menu was built for.
	 */
	private View mSelectedView;
	private ResourceRecord attachedResource = null;

	/**
	 * Copies every adapter row into one batch for onStartDownload; with zero or one row nothing is
	 * started, while three attachments give one batch of three.
	 */
	private void downloadAll() {
		int count = mResourcesAdapter.getCount();
		if (count > 1) {
			List<TransferItem> resources = new ArrayList<TransferItem>();
			for (int index = 0; index < count; index ++) {
				TransferItem resource = (TransferItem) mResourcesAdapter.getItem(index);
				resources.add(resource);
			}
			onStartDownload(resources, true);
		}
	}

	/**
	 * Needs emailMessage already loaded; the header uses the plural string only when the count is
	 * above 1, so both 0 and 1 use the singular string.
	 */
	private void initiateEmail() {
		emailFrom = (TextView) findViewById(R.id.emailFrom);
		emailSubject = (TextView) findViewById(R.id.emailSubject);
		emailBody = (TextView) findViewById(R.id.emailBody);
		emailFrom.setText(emailMessage.getSenderEmail());
		emailSubject.setText(emailMessage.getSubject());
		emailBody.setText(ByteFormatter.formatBody(emailMessage.getBody()));
		TextView attachmentsHeader = (TextView) findViewById(R.id.attachments_header);

		attachmentsHeader.setText(String.format(getString((emailMessage.getAttachmentCount() > 1) ? R.string.attachments_count : R.string.attachment_count),
				emailMessage.getAttachmentCount()));
	}

	/**
	 * Counts a resource as downloaded only when its file exists and its length equals the recorded
	 * size; image files never count as downloaded here, so they always take the download branch.
	 * For example, 500 of 1000 bytes on disk starts a download.
	 */
	private void openResource(ResourceRecord resource, ResourceView view) {
		if (resource != null) {
			boolean isDownloaded = false;
			File file = new File(resource.getPath());
			if (file.exists()) {
				if (!ByteFormatter.isImageFile(resource.getName())) {
					isDownloaded = (file.length() == resource.getSize());
				} else {
					isDownloaded = false;
				}
			}

			if (isDownloaded) {
				super.openResource(resource);
			} else {
				// Marks the resource as both the playing and the streaming one and stores the
				// target computed for it in application-wide state before the download begins.
				GalririxApplication.setPlayingResourceId(resource.getKey());
				GalririxApplication.setStreamingResourceId(resource.getKey());
				GalririxApplication.setStreamingTarget(ByteFormatter.getStreamingTarget(resource));
				onStartDownload(resource);
				if (view != null) {
					view.refreshDownloadStatus();
				}
			}
		}
	}

	/**
	 * Has three outcomes: a complete file is handed to openResource; a partial file that already
	 * reached the streaming target is opened at once; otherwise a cancellable progress dialog is
	 * shown and the resource becomes the streaming one with a fresh target.
	 */
	private void streamResource(ResourceRecord resource, ResourceView view) {
		if (resource != null) {
			boolean isDownloaded = false;
			File file = new File(resource.getPath());
			boolean exists = file.exists();
			if (exists) {
				isDownloaded = (file.length() == resource.getSize());
			}
			if (isDownloaded) {
				openResource(resource, view);
			} else {
				// Compares against the application-wide target currently stored, which may have
				// been set by an earlier request; e.g. with a target of 200 KB and 300 KB
				// transferred, the partial file is opened immediately.
				if (exists && (resource.getTransferredBytes() >= GalririxApplication.getStreamingTarget())) {
					GalririxApplication.setPlayingResourceId(resource.getKey());
					super.openResource(resource);
				} else {
					TaskProgressDialog progressHelper = TaskProgressDialog.getInstance(this);
					progressHelper.setMessage(getString(R.string.streaming, resource.getName()));
					progressHelper.setCancelable(true);
					progressHelper.setCanceledOnTouchOutside(true);
					progressHelper.show();
					GalririxApplication.setStreamingResourceId(resource.getKey());
					GalririxApplication.setStreamingTarget(ByteFormatter.getStreamingTarget(resource));
				}
				// Runs for both incomplete branches, so a download is started unless the file
				// exists and the resource reports itself as transferred.
				if (!exists || !resource.isTransferred()) {
					onStartDownload(resource);
					if (view != null) {
						view.refreshDownloadStatus();
					}
				}
			}
		}
	}

	/**
	 * Posts the refresh to the inherited handler rather than touching views directly; the response
	 * and error callbacks refresh only through this method.
	 */
	private void updateElements() {
		handler.post(new ReadMessageNotifyRunnable(this));
	}

	/**
	 * A failed file download marks its target as in progress. An InvalidShareException marks the
	 * message as not unread, saves it and updates the adapter's availability flag. Server code
	 * incorrectSignature shows a notice naming the sender and still reaches super.error;
	 * incorrectDbVersion updates the message and adapter without saving and returns before
	 * super.error.
	 */
	@Override
	public void error(int reqId, Response request) {
		mLogger.info("Request failed. Error code : " + request.errorCode + ". Error Message : "
				+ request.errorMessage);
		ErrorCode errCode = request.errorCode;
		switch (ResponseType.fromClass(request.getClass())) {
		case FileDownloadResponse:
			((FileDownloadTask) request).getTarget().markInProgress();
			break;
		}
		if (request.exception instanceof InvalidShareException) {
			emailMessage.setUnread(false);
			DatabaseManager.updateMessage(emailMessage);
			mResourcesAdapter.setUnavailable(false);
			updateElements();
		}
		if (errCode instanceof ServerErrorCode) {
			switch ((ServerErrorCode) errCode) {
			case incorrectSignature:
				ByteFormatter.showMessage(GalririxApplication.getInstance(), GalririxApplication
						.getInstance().getHandler(),
						String.format(getString(R.string.shared_home_base_not_online), emailMessage.getSenderFirstName()));
				break;
			case incorrectDbVersion:
				emailMessage.setUnread(false);
				mResourcesAdapter.setUnavailable(false);
				updateElements();
				ByteFormatter.showMessage(GalririxApplication.getInstance(),
						GalririxApplication.getInstance().getHandler(),
						getString(R.string.db_version_modified_share_message));
				return;
			}
		}
		super.error(reqId, request);
	}

	@Override
	public int getConnectionIconId() {
		return ByteFormatter.getConnectionIconId();
	}

	@Override
	public CharSequence getConnectionStatus() {
		return ByteFormatter.getConnectionStatus(this);
	}

	/**
	 * Uses the singular string only for exactly one attachment, so 0 and 2 both take the plural
	 * form; before the adapter exists the base status is returned.
	 */
	@Override
	public CharSequence getContextStatus() {
		CharSequence status;
		if (mResourcesAdapter != null) {
			status = String.format(
					getString((mResourcesAdapter.getCount() == 1) ? R.string.attachment_count
							: R.string.attachments_count),
					mResourcesAdapter.getCount());
			mLogger.info("Context status : " + status);
		} else {
			status = super.getContextStatus();
		}
		return status;
	}

	@Override
	public CharSequence getHomeBaseStatus() {
		// Shows the current home base's name, falling back to the base text when none is stored.
		HomeBaseServer currentHomebase = DatabaseManager.getCurrentHomebase();
		return (currentHomebase != null) ? currentHomebase.getName() : super.getHomeBaseStatus();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Acts only when a row was captured by onCreateContextMenu; download also requires external
	 * storage to be mounted and otherwise shows a toast, and stream passes the row view only when
	 * it is a ResourceView.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled;
		View view = mSelectedView;
		if (attachedResource != null) {
			switch (item.getItemId()) {
			case R.id.download_attachment: {
				if (attachedResource != null) {
					if (ByteFormatter.isExternalStorageMounted(true)) {
						onStartDownload(attachedResource);
					} else {
						Toast.makeText(this, getString(R.string.sd_card_not_mounted), Toast.LENGTH_SHORT)
								.show();
					}
				}
				if (view instanceof ResourceView) {
					((ResourceView) view).refreshDownloadStatus();
				}
				handled = super.onContextItemSelected(item);
				break;
			}
			case R.id.stream_attachment: {
				ResourceView view2 = ((view != null) && (view instanceof ResourceView)) ? (ResourceView) view : null;
				streamResource(attachedResource, view2);
				handled = true;
				break;
			}
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.read_message_layout);
		Intent intent = getIntent();
		// A missing extra gives id 0; when no message is found the screen closes before any view
		// or adapter is set up.
		long notifyId = intent.getLongExtra("selected_message_id", 0);
		emailMessage = DatabaseManager.getMessageById(notifyId);
		if (emailMessage == null) {
			finish();
			return;
		}
		mListView = (ListView) findViewById(R.id.shared_files);
		// The adapter receives the message's unread flag as well as its attachments.
		mResourcesAdapter = new SharedResourceAdapter(this, -1, emailMessage.getAttachments(),
				emailMessage.isUnread());
		mListView.setAdapter(mResourcesAdapter);
		mListView.setOnItemClickListener(this);
		initiateEmail();
		registerForContextMenu(mListView);
		if (emailMessage.getAttachmentCount() > 0) {
			// Only the first attachment's passphrase is used to look up the server for the whole
			// share.
			GetServerRequest request = new GetServerRequest(((ResourceRecord) emailMessage.getAttachments().get(0)).getPassphrase());
			request.addListener(this);
			request.executeTaskAsync();
		}
	}

	/**
	 * Replaces the menu built by super with the attachment menu only for playable or image files
	 * that are not fully downloaded; other rows keep the base menu.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menuInfo != null) {
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
			attachedResource = (ResourceRecord) mResourcesAdapter.getItem(info.position);
			if (attachedResource != null) {
				mSelectedView = info.targetView;
				File file = new File(attachedResource.getPath());
				// Same completeness rule as openResource: the file must exist and its length must
				// match the recorded size.
				boolean downloaded = file.exists() && (file.length() == attachedResource.getSize());
				if (!downloaded && (ByteFormatter.isPlayableFile(attachedResource.getName())
						|| ByteFormatter.isImageFile(attachedResource.getName()))) {
					menu.clear();
					MenuInflater inflater = getMenuInflater();
					inflater.inflate(R.menu.attachment_context_menu, menu);
					menu.setHeaderTitle(attachedResource.getDisplayName());
				}
			} else {
				if (ByteFormatter.isFileDownloaded(attachedResource)) {
					openResource(attachedResource);
				} else {
					onStartDownload(attachedResource, true);
					if (v instanceof ResourceView) {
						((ResourceView) v).refreshDownloadStatus();
					}
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.read_message, menu);
		return true;
	}

	/**
	 * A downloaded file opens directly; an undownloaded image or playable file opens the context
	 * menu so the user can choose download or stream; any other file starts downloading at once.
	 */
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		TransferItem resource = (TransferItem) mResourcesAdapter.getItem(position);
		if (ByteFormatter.isFileDownloaded(resource)) {
			openResource(resource);
		} else {
			if (ByteFormatter.isImageFile(resource.getName()) || ByteFormatter.isPlayableFile(resource.getName())) {
				v.showContextMenu();
			} else {
				onStartDownload(resource, true);
				if (v instanceof ResourceView) {
					((ResourceView) v).refreshDownloadStatus();
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case R.id.download_all: {
			downloadAll();
			handled = true;
			break;
		}
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public void onResponseReceived(int reqId, Response request) {
		super.onResponseReceived(reqId, request);
		ResponseType resolver = ResponseType.fromClass(request.getClass());
		if (resolver == ResponseType.GetServerResponse) {
			ServersResponse response = (ServersResponse) request;
			// An empty or missing server list, or a DB version that differs from the first
			// attachment's, rejects the share with InvalidShareException.
			if (response.getServers() == null || response.getServers().isEmpty()) {
				throw new InvalidShareException("Invalid share");
			} else {
				// Only the first server in the list is used.
				HomeBaseServer hb = (HomeBaseServer) response.getServers().get(0);
				if (!hb.getDbVersion().equals(((ResourceRecord) emailMessage.getAttachments().get(0)).getHbDbVersion())) {
					throw new InvalidShareException("Invalid share");
				}
				// When the answering server has the same uuid as the current home base, its id is
				// stored without discovery; otherwise ConnectionDiscoveryTask runs synchronously
				// in this callback and the discovered client's uuid is stored.
				HomeBaseServer currentHomebase = DatabaseManager.getCurrentHomebase();
				if ( currentHomebase != null && currentHomebase.getUuid().equals(hb.getUuid())) {
					emailMessage.setHbId(currentHomebase.getUuid());
					updateElements();
				} else {
					ConnectionDiscoveryTask task = new ConnectionDiscoveryTask(hb);

					try {
						hb = ((ClientHolder) task.executeTaskSync()).getClient();
						emailMessage.setHbId(hb.getUuid());
						updateElements();
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (ExecutionException e) {
						e.printStackTrace();
					}
				}
				// Requests a refresh even when no branch above changed the message.
				updateElements();
			}
		}
	}

	/**
	 * Resizes the list only once the window has focus, by which time the list rows are laid out
	 * and have a height.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			updateUI();
		}
	}

	/**
	 * Keeps this screen open on a database-version change error.
	 */
	@Override
	public boolean shouldFinishOnDBVersionChangedError() {
		return false;
	}

	@Override
	protected void updateUI() {
		super.updateUI();
		// force the lists to show all its elements out
		if (emailMessage.getAttachmentCount() > 0) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mListView.getLayoutParams();
			// Height is (first row height + 2) × attachment count; e.g. 60 px rows and 3
			// attachments give 186 px.
			layoutParams.height = (mListView.getChildAt(0).getHeight() + 2) * emailMessage.getAttachmentCount();
			mListView.setLayoutParams(layoutParams);
		}
	}
}
