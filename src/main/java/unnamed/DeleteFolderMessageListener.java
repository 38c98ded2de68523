/*
 * Runs when a button is pressed in the dialog about deleting a shared folder message. It ignores
 * which button was pressed. It first saves whether the eject confirmation should keep appearing,
 * which is the inverse of the checkbox, and then asks the activity to delete the message.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.galririx.ui.activities.InboxActivity;

public final class DeleteFolderMessageListener implements DialogInterface.OnClickListener
{
    final InboxActivity activity;
    final ShareNotification folderMessage;
    final CheckBox dontShowAgain;

    public DeleteFolderMessageListener(final InboxActivity activity, final CheckBox checkBox,
                                       final ShareNotification message)
    {
        this.activity=activity;
        this.dontShowAgain=checkBox;
        this.folderMessage=message;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which)
    {
            AppPreferences.setShowEjectConfirmation(!dontShowAgain.isChecked());
            activity.deleteMessage(folderMessage);
    }
}
