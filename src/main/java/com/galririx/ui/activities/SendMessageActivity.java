/*
 * Collects recipients, a comment and a list of library items, then sends them as one share request
 * and closes once it succeeds. onCreate loads the items from the database by the ids in the
 * intent, and finishes at once if there are none. A draft of the fields is written to private
 * preferences by saveState, then read back and wiped by restoreState. The send button runs
 * validation, which also fills mRecipients, before sendShare builds the request from those
 * recipients and the item list. Replies come through onResponseReceived, error and timeout and are
 * matched by response type, while contacts picked with request code 2 come back in
 * onActivityResult.
 */
package com.galririx.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galririx.R;
import com.galririx.state.GalririxApplication;
import com.galririx.ui.RecipientEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.Analytics;
import unnamed.MainFolderAdapter;
import unnamed.SharedResourceAdapter;
import unnamed.Response;
import unnamed.ResponseListener;
import unnamed.ResponseType;
import unnamed.ShareRequest;
import unnamed.MediaCategory;
import unnamed.ByteFormatter;
import unnamed.ShareResponse;
import unnamed.Logger2;
import unnamed.LibraryItem;
import unnamed.TransferItem;
import unnamed.ContactAccessor;
import unnamed.ItemType;
import unnamed.DatabaseManager;
import unnamed.InvalidRecipientException;
import unnamed.RecipientAddress;
import unnamed.ShareToastRunnable;
import unnamed.TaskProgressDialog;
import unnamed.AlertDialogs;

/**
 * Acts as its own click listener, list item listener and response listener, so the share request
 * it builds reports back to this same object.
 */
public class SendMessageActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, ResponseListener
{
    /**
     * Keys of the draft that saveState writes to this activity's private preferences; restoreState
     * reads them and clearState removes them.
     */
    private static final String PREFERENCES_KEY_SHARE_CONTEXT_ID = "share_context_id";
    private static final String PREFERENCES_KEY_EMAILS = "emails";
    private static final String PREFERENCES_KEY_RESOURCES = "resources";
    private static final String PREFERENCES_KEY_COMMENT = "comment";
    private static final String PREFERENCES_KEY_FOLDER_SHARE = "folder_share";

    /**
     * Items to share, in list order; it is handed to the list adapter in onCreate, and
     * removeResource calls notifyDataSetChanged after changing it.
     */
    private List mResources;
    /**
     * Set by getErrorMessageAfterValidation from the recipient field and read by
     * getRecipientsEmailAsList, so validation must run before a request is built.
     */
    private List mRecipients;
    private SharedResourceAdapter mResourcesAdapter;
    private EditText mComment;
    private RecipientEditText mToEditText;
    private ListView mResourcesListView;
    private Logger2 mLogger = Logger2.getInstance("UI."
            + SendMessageActivity.this.getClass().getSimpleName());

    /**
     * Id returned by executeTaskAsync for the last share request; it stays 0 until a share is sent
     * and is also checked by restoreState's guard.
     */
    private int mShareRequestID;
    /**
     * Context the draft belongs to, taken from the intent extra or the saved bundle under
     * "context_id"; -1 when the intent gives none.
     */
    private int mShareContextId = -1;
    /**
     * True for a folder share: the request is built with type 2 instead of 1 and the add-more
     * button is hidden.
     */
    private boolean mIsFolderSharing;

    private final Handler handler = new Handler();

    public SendMessageActivity()
    {
        super();
        mResources = new ArrayList();

    }

    /**
     * Builds the address from the picked contact, appends it to the recipient field and resizes
     * the list through updateUI.
     */
    private void addRecipient(String email, String fullName, long contactId)
    {
        RecipientAddress recipientAddress = new RecipientAddress(fullName, email, contactId);

        mToEditText.addRecipient(recipientAddress);
        updateUI();
    }

    /**
     * Ends with result code 4 after the draft is saved, so a later start with the same context id
     * can bring back the recipients and comment.
     */
    private void attachNewResource()
    {
        saveState();
        // Instead of finishing and coming back, we could start the activity for
        // result from here
        // but it would prevent us to see attached files list enough long...
        setResult(4);
        finish();
    }

    /**
     * Removes every key in this activity's preferences, not only the draft keys listed above.
     */
    private void clearState()
    {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Parses a JSON array of numbers, e.g. "[3,7]" gives {3, 7}; a malformed string becomes
     * IllegalArgumentException, which restoreState catches and logs.
     */
    private long[] fromIdsStringArray(String resources)
    {
        try
        {
            JSONArray array = new JSONArray(resources);
            long[] ids = new long[array.length()];
            for (int i = 0; i < array.length(); i++)
            {
                ids[i] = array.getLong(i);
            }
            return ids;
        }
        catch (JSONException je)
        {
            throw new IllegalArgumentException("Invalid array representation.");
        }
    }

    /**
     * This function validates user input and returns the appropriate error
     * message, if any exists.
     * 
     * @return error message resource id on error, -1 if everything is okay
     */
    private int getErrorMessageAfterValidation()
    {

        // Checks run in a fixed order and the first failure wins: a malformed address, then no
        // recipients, then no items, then an empty comment. E.g. an empty recipient field and no
        // comment report empty_recipients.
        try
        {
            // mRecipients is replaced on every call that gets past this parse, even when a later
            // check fails.
            mRecipients = mToEditText.getRecipients();
        }
        catch (InvalidRecipientException e)
        {
            return R.string.invalid_email;
        }

        // No recipient provided
        if (mRecipients == null || mRecipients.size() == 0)
        {
            return R.string.empty_recipients;
        }

        // No resource attached
        if (mResources.isEmpty())
        {
            return R.string.no_resource_specified;
        }

        // No comment provided
        if (TextUtils.isEmpty(mComment.getText()))
        {
            return R.string.no_comment_specified;
        }

        return -1;
    }

    /**
     * Collects the address of each recipient in mRecipients order; sendShare calls it twice, once
     * for the request and once for the analytics count.
     */
    private List getRecipientsEmailAsList()
    {
        List list = new ArrayList();

        for (Iterator iterator = mRecipients.iterator(); iterator.hasNext();)
        {
            RecipientAddress recipientAddress = (RecipientAddress) iterator.next();
            list.add(recipientAddress.address);
        }

        return list;
    }

    /**
     * Check to see if all user input fields are valid.
     * 
     * @return <b>true</b> if all user input are valid else <b>false</b>. Or a message is
     *         shown to notify user the error.
     */
    private boolean isValidInput()
    {
        mLogger.info("Verifying input info...");
        boolean valid = true;

        // Any value other than -1 is a string resource id, shown in an error dialog through the
        // handler.
        int errorMessageId = getErrorMessageAfterValidation();

        // If errors exist, show the error message
        if (errorMessageId != -1)
        {
            AlertDialogs.showMessage(this, handler, errorMessageId, R.string.error);
            valid = false;
        }

        return valid;
    }

    /**
     * Removes only the first item with a matching key, then deselects that key in
     * MainFolderAdapter even if no item matched.
     */
    private void removeResource(LibraryItem libraryItem)
    {
        for (int i = 0; i < mResources.size(); i++)
        {
            if (((LibraryItem) mResources.get(i)).getKey() == libraryItem.getKey())
            {
                mResources.remove(i);
                break;
            }
        }
        MainFolderAdapter.deselect(libraryItem.getKey());
        mResourcesAdapter.notifyDataSetChanged();

        // To update the size of list. To be removed once we adjust the list
        updateUI();
    }

    private void restoreState()
    {

        // Restores only when the saved context id equals the current one or mShareRequestID is -1;
        // a draft from another context is skipped but still wiped by the finally block.
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        try
        {
            int shareContextId = prefs.getInt(PREFERENCES_KEY_SHARE_CONTEXT_ID, -1);
            if (shareContextId != mShareContextId && mShareRequestID != -1)
            {
                // Do not restore
                return;
            }
            // Missing keys fall back to empty text and a file share.
            mToEditText.setText(prefs.getString(PREFERENCES_KEY_EMAILS, ""));
            mComment.setText(prefs.getString(PREFERENCES_KEY_COMMENT, ""));
            mIsFolderSharing = prefs.getBoolean(PREFERENCES_KEY_FOLDER_SHARE, false);

            // Without a stored resource array the item list is left as it is.
            String longsString = prefs.getString(PREFERENCES_KEY_RESOURCES, null);
            if (longsString == null)
                return;
            try
            {
                long[] ids = fromIdsStringArray(longsString);
                for (long id : ids)
                {
                    // Each stored key is looked up again in the database and the result is
                    // appended to mResources.
                    mResources.add(DatabaseManager.getResourceById(id));
                }
            }
            catch (IllegalArgumentException iae)
            {
                mLogger.debug("Resources array is not represented correctly for restoring state.");
            }
        }
        finally
        {
            // Clearing in finally means a draft is read at most once, also when restoring is
            // skipped or the array fails to parse.
            clearState();
        }
    }

    /**
     * Stores the context id, the raw recipient text, item keys as a JSON array (keys 3 and 7 give
     * "[3,7]"), the comment and the folder flag; commit writes them synchronously.
     */
    private void saveState()
    {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREFERENCES_KEY_SHARE_CONTEXT_ID, mShareContextId);
        editor.putString(PREFERENCES_KEY_EMAILS, mToEditText.getText().toString());
        editor.putString(PREFERENCES_KEY_RESOURCES, toIdsStringArray(mResources));
        editor.putString(PREFERENCES_KEY_COMMENT, mComment.getText().toString());
        editor.putBoolean(PREFERENCES_KEY_FOLDER_SHARE, mIsFolderSharing);

        editor.commit();
    }

    /**
     * Sends the share request for the attached resources to the recipients.
     */
    private void sendShare()
    {
        // Without a network the send stops before any dialog is shown or request is made.
        if (!GalririxApplication.getInstance().isNetworkConnected())
        {
            AlertDialogs.showMessage(this, handler, R.string.no_internet_connection, -1);
            return;
        }

        // The progress dialog shown here is dismissed in onResponseReceived.
        final TaskProgressDialog taskProgressDialog = TaskProgressDialog.getInstance(this);
        taskProgressDialog.setMessage(getString(R.string.sharing));
        taskProgressDialog.show();

        ShareRequest shareRequest = null;

        // The two branches differ only in subject text and the last argument, 1 for a file share
        // and 2 for a folder share.
        if (!mIsFolderSharing)
        {
            shareRequest = new ShareRequest("Galririx File Sharing", mComment.getText(), // Just
                                                                                        // use a
                                                                                        // non-empty
                                                                                        // subject,
                    getRecipientsEmailAsList(), // Need to add recipients email
                    mResources,
                    1);
        }
        else
        {
            shareRequest = new ShareRequest("Galririx Folder Sharing", mComment.getText(), // Just
                                                                                          // use a
                                                                                          // non-empty
                                                                                          // subject,
                    getRecipientsEmailAsList(), // Need to add recipients email
                    mResources,
                    2);
        }

        // Registering this activity before executeTaskAsync routes this request's reply to
        // onResponseReceived, error or timeout.
        shareRequest.addListener(SendMessageActivity.this);

        int receipeintCount = this.getRecipientsEmailAsList().size();
        int attachmentCount = mResources.size();

        // Analytics get one summary event with counts, e.g. 2 items to 3 people give "2
        // attachment(s)" and "3 recipient(s)", then one event per item with its display name.
        Map data = new HashMap();
        data.put("Number of files shared", attachmentCount + " attachment(s)");
        data.put("Number of recipients", receipeintCount + " recipient(s)");

        Analytics.logEvent("Share", data);

        for (Iterator iterator = mResources.iterator(); iterator.hasNext();)
        {
            LibraryItem libraryItem = (LibraryItem) iterator.next();
            Analytics.logEvent("Share File",
                    MediaCategory.toCategoryMap("Share File", libraryItem.getDisplayName()));
        }

        // The returned id is kept in mShareRequestID; the response handlers in this class match on
        // response type only, not on this id.
        mShareRequestID = shareRequest.executeTaskAsync();
    }

    /**
     * Inverse of fromIdsStringArray: writes each item's key in list order.
     */
    private String toIdsStringArray(List resources)
    {
        JSONArray array = new JSONArray();
        for (Iterator iterator = resources.iterator(); iterator.hasNext();)
        {
            LibraryItem item = (LibraryItem) iterator.next();
            array.put(item.getKey());
        }
        return array.toString();
    }

    /** {@inheritDoc} */
    public void error(int requestId, Response request)
    {
        // Only share responses get handling here; other types pass through the switch after the
        // base class has seen them.
        super.error(requestId, request);
        switch (ResponseType.fromClass(request.getClass()))
        {
            case ShareResourcesResponse:
                mLogger.info("Share resource error occurred : " + request.errorMessage);
                // The error text from the response is only logged; the user sees the generic
                // unknown_issue message.
                AlertDialogs.showMessage(SendMessageActivity.this, handler,
                        R.string.unknown_issue, -1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK with request code 2, the contact picker started from onClick and
        // onMenuItemSelected, is handled; other codes and results are ignored.
        switch (resultCode)
        {
            case RESULT_OK:
                switch (requestCode)
                {
                    case 2:
                        Uri contactUri = data.getData();
                        // managedQuery leaves this cursor to the activity's lifecycle, which is
                        // why only emailCursor is closed below.
                        Cursor cursor = managedQuery(contactUri, null, null, null, null);

                        if (cursor.moveToFirst())
                        {
                            // The display name column must exist (getColumnIndexOrThrow), while
                            // the id column is looked up with plain getColumnIndex.
                            String displayName = cursor.getString(cursor
                                    .getColumnIndexOrThrow(ContactAccessor.getInstance()
                                            .getColumnName(4)));

                            // Look up email of that contact
                            String contactIdString = cursor.getString(cursor
                                    .getColumnIndex(ContactAccessor.getInstance().getColumnName(1)));

                            // Emails are selected by putting the picked contact's id into the
                            // selection string as an equality on the contact-id column.
                            Cursor emailCursor = getContentResolver().query(
                                    ContactAccessor.getInstance().getEmailUri(),
                                    null,

                                    ContactAccessor.getInstance().getColumnName(2)
                                            + " = " + contactIdString,
                                    null,
                                    null);

                            // Take the last non-null email address of the contact
                            String email = "";
                            while (emailCursor.moveToNext())
                            {
                                if (emailCursor.getString(emailCursor
                                        .getColumnIndex(ContactAccessor.getInstance().getColumnName(3))) != null)
                                {
                                    email = emailCursor.getString(emailCursor
                                            .getColumnIndex(ContactAccessor.getInstance()
                                                    .getColumnName(3)));
                                }
                            }

                            emailCursor.close();

                            // A contact without any email adds nothing; otherwise the id string is
                            // parsed to a long for RecipientAddress.
                            if (!TextUtils.isEmpty(email))
                            {
                                long contactId = Long.parseLong(contactIdString);
                                addRecipient(email, displayName, contactId);
                            }

                        }

                        break;
                }
                break;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onBackPressed()
    {
        // Back keeps the draft by saving before finishing, unlike Cancel, which finishes with code
        // 3 and saves nothing.
        saveState();
        finish();
    }

    /** {@inheritDoc} */
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.add_more_resources:
                GalririxApplication.getInstance().notifyLogsChanged();
                attachNewResource();
                break;

            case R.id.add_contact:
                Intent intent = ContactAccessor.getInstance().getPickIntent();

                // Request code 2 is the value onActivityResult checks to read the picked contact.
                startActivityForResult(intent, 2);
                break;
            case R.id.send_button:
                // Validation runs first because it fills mRecipients, which sendShare reads.
                if (isValidInput())
                    sendShare();
                break;
            case R.id.cancel:
                setResult(3);
                GalririxApplication.getInstance().notifyDevicesChanged();
                finish();
                break;
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {

        switch (item.getItemId())
        {
            case R.id.share_resource_remove:
                // The menu info position indexes the adapter, so the item removed is the one that
                // was long-pressed.
                AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                LibraryItem transferItem = (LibraryItem) mResourcesAdapter
                        .getItem(menuInfo.position);
                if (transferItem != null)
                {
                    removeResource(transferItem);
                }
                break;
        }
        // Sending true here prevents further propagation of this event to
        // other handler functions
        return true;
    }

    /** {@inheritDoc} */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_message_layout);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Add comment text field
        mComment = (EditText) findViewById(R.id.comment);
        mToEditText = (RecipientEditText) findViewById(R.id.recipient_editText);

        // Set button click listener
        findViewById(R.id.send_button).setOnClickListener(this);
        findViewById(R.id.add_more_resources).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);

        mResourcesListView = (ListView) findViewById(R.id.shared_files);

        // Check if this activity is being recreated after getting killed.
        if (savedInstanceState == null)
        {

            // Check if we are receiving resources ids with the current intent
            long[] ids = getIntent().getLongArrayExtra("selected_file");
            // With no ids there is nothing to share, so the activity ends before the list is set
            // up.
            if (ids == null || ids.length == 0)
            {
                finish();
                return;
            }

            // This extra only sets the starting visibility; a folder share hides add-more again
            // further down.
            if (getIntent().getBooleanExtra("hide_more_button", false))
            {
                findViewById(R.id.add_more_resources).setVisibility(View.GONE);
            }
            else
            {
                findViewById(R.id.add_more_resources).setVisibility(View.VISIBLE);
            }

            // Retrieve the context
            mShareContextId = getIntent().getIntExtra("context_id", -1);

            // Try to restore the preferences for this context.
            restoreState();

            // Retrieve the resources objects from DB. Clear all existing ones first
            // to prevent duplicates
            mResources.clear();
            // restoreState may have added items, but the list was cleared just above, so the
            // intent's ids alone make up the items, in the intent's order; the folder flag from
            // the draft is likewise overwritten by the intent extra below.
            for (long id : ids)
            {
                mResources.add(DatabaseManager.getResourceById(id));
            }

            // Check if it is folder sharing
            mIsFolderSharing = getIntent().getBooleanExtra("folder_sharing", false);
        }
        else
        {
            // On recreation the ids extra is not read; the items come only from the draft that
            // onSaveInstanceState stored in preferences.
            mShareContextId = savedInstanceState.getInt("context_id");

            // Restore state
            restoreState();
        }

        // Checked after both branches, so a restored folder share also hides add-more.
        if (mIsFolderSharing)
        {
            findViewById(R.id.add_more_resources).setVisibility(View.GONE);
        }

        // Hook this list to its adapter (so items are displayed in the
        // list) and add continuation options.
        mResourcesAdapter = new SharedResourceAdapter(this, 0, mResources, true);
        mResourcesListView.setAdapter(mResourcesAdapter);
        // Attaches the context menu that offers the remove action for items in this list.
        registerForContextMenu(mResourcesListView);
        mResourcesListView.setOnItemClickListener(this);
    }

    /** {@inheritDoc} */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        switch (v.getId())
        {
            case R.id.shared_files:
                AdapterView.AdapterContextMenuInfo mInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
                // The remove menu is offered only when the pressed position maps to an item.
                LibraryItem log = (LibraryItem) mResourcesAdapter.getItem(mInfo.position);
                if (log != null)
                {
                    inflater.inflate(R.menu.resource_to_share_context_menu, menu);
                }
                break;
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.send_message_menu, menu);
        return true;
    }

    /** {@inheritDoc} */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Only items whose file is already downloaded open on tap, and directories never do; other
        // taps do nothing.
        TransferItem transferItem = (TransferItem) mResourcesAdapter.getItem(position);
        if (ByteFormatter.isFileDownloaded(transferItem))
        {
            // If it is not a directory then we can open it
            if (transferItem.getResourceType() != ItemType.Directory)
            {
                openResource(transferItem);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result;
        // Build.VERSION.SDK is the API level as a string; below level 5 the platform has no
        // onBackPressed dispatch, so the back key is routed to it here to keep saving the draft.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
                && Short.parseShort(Build.VERSION.SDK) < 5)
        {
            onBackPressed();
            result = true;
        }
        else
        {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /** {@inheritDoc} */
    public boolean onMenuItemSelected(int featureId, MenuItem item)
    {
        boolean ret;
        switch (item.getItemId())
        {
            // Opens the same contact picker as onClick, from the options menu inflated in
            // onCreateOptionsMenu.
            case R.id.add_contact:
                Intent intent = ContactAccessor.getInstance().getPickIntent();

                startActivityForResult(intent, 2);
                ret = true;
                break;
            default:
                ret = super.onMenuItemSelected(featureId, item);
                break;
        }
        return ret;
    }

    /** {@inheritDoc} */
    public void onResponseReceived(int requestId, Response request)
    {
        super.onResponseReceived(requestId, request);
        switch (ResponseType.fromClass(request.getClass()))
        {
            case ShareResourcesResponse:
                ShareResponse shareInfoTask = (ShareResponse) request;
                int type = shareInfoTask.getType();

                // Dismisses the dialog shown by sendShare, posts a toast for the response type to
                // the UI thread and ends with RESULT_OK.
                TaskProgressDialog.dismissInstance();

                runOnUiThread(new ShareToastRunnable(this, type));
                this.setResult(Activity.RESULT_OK);
                finish();
                GalririxApplication.getInstance().notifyDevicesChanged();

                mLogger.info("Share resource response received. Share id : "
                        + shareInfoTask.getId());
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Saves the context id in the bundle and the draft in preferences; onCreate's recreation
        // branch needs both to rebuild the screen.
        super.onSaveInstanceState(outState);

        // Save the context
        outState.putInt("context_id", mShareContextId);

        // Preserve the state
        saveState();
    }

    @Override
    public boolean shouldFinishOnDBVersionChangedError()
    {
        return true;
    }

    /** {@inheritDoc} */
    public void timeout(int requestId, Response request)
    {
        super.timeout(requestId, request);
        // As in error, only share responses get a message, here the timeout string.
        switch (ResponseType.fromClass(request.getClass()))
        {
            case ShareResourcesResponse:
                mLogger.info("Share resource timed out.");
                AlertDialogs.showMessage(SendMessageActivity.this, handler, R.string.timeout, -1);
                break;
        }
    }

    @Override
    protected void updateUI()
    {
        super.updateUI();
        // Resources list size adjustment
        LinearLayout.LayoutParams listViewParams = (LinearLayout.LayoutParams) mResourcesListView.getLayoutParams();
        // Without a laid-out first row the height is left unchanged; otherwise each row counts as
        // its height plus one pixel, e.g. rows 48 high with 3 items give 147.
        if (mResourcesListView.getChildAt(0) != null)
        {
            listViewParams.height =
                    (mResourcesListView.getChildAt(0).getHeight() + 1) * mResources.size();
        }
        mResourcesListView.setLayoutParams(listViewParams);
    }

    /** {@inheritDoc} */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Rows have heights only after layout, so the list is resized again whenever the window
        // gains focus.
        if (hasFocus)
        {
            updateUI();
        }
    }
}
