/*
 * Represents one share message. fromJson builds it from a change record, bindStatement writes it
 * as a 16-column row, and fromCursor reads such a row back in the same column order. The cursor
 * index starts at 0 where the bind index starts at 1. applyChange uses the change type either to
 * save the message or to delete it and its attachments through DatabaseManager. compareTo sorts
 * messages by date.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ShareNotification implements Nameable, Comparable {
    private List attachments;
    private int attachmentCount;
    private String body;
    private long changeId;
    private ChangeType changeType;
    private long date;
    private String hbDbVersion;
    private String hbId;
    private String hbName;
    private long messageId;
    private boolean read;
    private String senderEmail;
    private String senderFirstName;
    private String senderLastName;
    private long shareId;
    private ShareType shareType;
    private String subject;
    /**
     * Starts true, so a message stays unread until a stored row or setUnread says otherwise; a
     * Delete change parsed from JSON keeps this value.
     */
    private boolean unread = true;

    private ShareNotification() {
    }

    public static ShareNotification fromCursor(Cursor c) {
        ShareNotification message = new ShareNotification();
        // Each read uses the current index while the next variable holds that index plus one, so
        // columns 0 through 15 are read in bindStatement's order.
        int col = 0 + 1;
        message.messageId = c.getLong(0);
        int col2 = col + 1;
        message.shareType = ShareType.fromValue(c.getInt(col));
        int col3 = col2 + 1;
        message.changeId = c.getLong(col2);
        int col4 = col3 + 1;
        message.date = c.getLong(col3);
        int col5 = col4 + 1;
        message.senderEmail = c.getString(col4);
        int col6 = col5 + 1;
        message.senderFirstName = c.getString(col5);
        int col7 = col6 + 1;
        message.senderLastName = c.getString(col6);
        int col8 = col7 + 1;
        // Boolean.valueOf turns stored "true"/"false" text back into the flag and turns null into
        // false.
        message.read = Boolean.valueOf(c.getString(col7)).booleanValue();
        int col9 = col8 + 1;
        message.subject = c.getString(col8);
        int col10 = col9 + 1;
        message.body = c.getString(col9);
        int col11 = col10 + 1;
        message.attachmentCount = c.getInt(col10);
        int col12 = col11 + 1;
        message.hbId = c.getString(col11);
        int col13 = col12 + 1;
        message.hbDbVersion = c.getString(col12);
        int col14 = col13 + 1;
        message.shareId = c.getLong(col13);
        int col15 = col14 + 1;
        message.unread = Boolean.valueOf(c.getString(col14)).booleanValue();
        // changeType has no column, so a message read here has a null change type.
        message.hbName = c.getString(col15);
        return message;
    }

    public static ShareNotification fromJson(JSONObject json) throws JSONException {
        ShareNotification message = new ShareNotification();
        message.messageId = (long) json.getInt("message_id");
        message.changeId = (long) json.getInt("change_id");
        message.changeType = ChangeType.fromCode(json.getInt("change_type"));
        // A Delete change carries only the ids and the type; every other field keeps its default.
        if (message.changeType != ChangeType.Delete) {
            message.body = json.getString("body");
            message.subject = json.getString("subject");
            message.senderEmail = json.getString("sender_email");
            message.senderFirstName = json.getString("sender_fname");
            message.senderLastName = json.getString("sender_lname");
            message.read = json.getBoolean("read");
            // Multiplied by 1000 before storing, so 1500 becomes 1500000; getDate and the stored
            // row carry the scaled value.
            message.date = json.getLong("date") * 1000;
            // optString gives an empty string for a missing key, so these two fields are never
            // null after a non-delete parse.
            message.hbId = json.optString("hb_id");
            message.hbDbVersion = json.optString("hb_db_version");
            message.shareId = (long) json.getInt("share_id");
            // Checked with has, so a missing name stays null and is later bound as SQL NULL
            // instead of empty text.
            if (json.has("hb_name")) {
                message.hbName = json.optString("hb_name");
            }
            message.shareType = ShareType.fromValue(json.getInt("share_type"));
            if (message.changeType == ChangeType.New) {
                message.unread = true;
            }
            // getJSONArray throws JSONException when the key is missing, so every non-delete
            // change must carry an attachment array.
            JSONArray attachments = json.getJSONArray("attachments");
            for (int i = 0; i < attachments.length(); i++) {
                ResourceRecord attachment = ResourceRecord.fromJson(attachments.getJSONObject(i));
                attachment.setLibraryId(Long.valueOf(message.messageId).longValue());
                // The list is created on the first attachment, so an empty array leaves
                // attachments null while attachmentCount is 0.
                if (message.attachments == null) {
                    message.attachments = new ArrayList();
                }
                message.attachments.add(attachment);
                attachment.onFinished();
            }
            message.attachmentCount = attachments.length();
        }
        return message;
    }

    public String getSenderEmail() {
        return this.senderEmail;
    }

    public void bindStatement(SQLiteStatement stmt) {
        stmt.bindLong(1, Long.valueOf(this.messageId).longValue());
        stmt.bindLong(2, (long) this.shareType.getValue());
        stmt.bindLong(3, this.changeId);
        stmt.bindLong(4, this.date);
        stmt.bindString(5, this.senderEmail);
        stmt.bindString(6, this.senderFirstName);
        stmt.bindString(7, this.senderLastName);
        stmt.bindString(8, String.valueOf(this.read));
        stmt.bindString(9, this.subject);
        stmt.bindString(10, this.body);
        stmt.bindLong(11, (long) this.attachmentCount);
        stmt.bindString(12, this.hbId);
        stmt.bindString(13, this.hbDbVersion);
        stmt.bindLong(14, this.shareId);
        stmt.bindString(15, String.valueOf(this.unread));
        // bindString rejects null, so the one nullable column is bound explicitly with bindNull.
        if (this.hbName == null) {
            stmt.bindNull(16);
        } else {
            stmt.bindString(16, this.hbName);
        }
    }

    public void setHbId(String hbId) {
        this.hbId = hbId;
    }

    public void setAttachments(List attachments) {
        this.attachments = attachments;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getSubject() {
        return this.subject;
    }

    public void setHbName(String hbName) {
        this.hbName = hbName;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public String getBody() {
        return this.body;
    }

    // Newest first
    @Override
    public int compareTo(Object another) {
        // The arguments are swapped: with this.date 10 and another.date 20 it compares 20 to 10
        // and returns 1, which places this after the newer message.
        return Long.valueOf(((ShareNotification) another).date).compareTo(Long.valueOf(this.date));
    }

    public boolean isRead() {
        return this.read;
    }

    public long getDate() {
        return this.date;
    }

    public Long getMessageId() {
        return Long.valueOf(this.messageId);
    }

    public List getAttachments() {
        return this.attachments;
    }

    public String getSenderFirstName() {
        return this.senderFirstName;
    }

    public String getSenderLastName() {
        return this.senderLastName;
    }

    public long getChangeId() {
        return this.changeId;
    }

    public ChangeType getChangeType() {
        return this.changeType;
    }

    public String getHbId() {
        return this.hbId;
    }

    public String getHbDbVersion() {
        return this.hbDbVersion;
    }

    public long getShareId() {
        return this.shareId;
    }

    public String getDisplayName() {
        String display = this.senderEmail;
        // The email is used only when both names are empty or null; otherwise the two names are
        // joined with a space.
        if (TextUtils.isEmpty(this.senderFirstName) && TextUtils.isEmpty(this.senderLastName)) {
            return display;
        }
        return this.senderFirstName + " " + this.senderLastName;
    }

    public void applyChange() {
        switch (this.changeType) {
            case New:
            case Update:
                // New and Update share one path, so an update is saved the same way as a new
                // message.
                DatabaseManager.saveMessage(this);
                return;
            case Delete:
                // A Delete change built by fromJson carries no attachments, so they are found
                // through the stored copy, looked up by id.
                ShareNotification message = DatabaseManager.getMessageById(Long.valueOf(this.messageId).longValue());
                if (message != null) {
                    // The stored copy's attachments are deleted first and then the message; if no
                    // stored copy exists, nothing is deleted.
                    for (ResourceRecord attachment : (List<ResourceRecord>) DatabaseManager.getAttachmentsForMessage(message)) {
                        DatabaseManager.deleteAttachment(attachment);
                    }
                    DatabaseManager.deleteMessage(message);
                    return;
                }
                return;
            default:
                return;
        }
    }

    public int getAttachmentCount() {
        return this.attachmentCount;
    }

    public boolean isUnread() {
        return this.unread;
    }

    public ShareType getShareType() {
        return this.shareType;
    }

    public String getHbName() {
        return this.hbName;
    }
}
