/*
 * Builds and shows alert dialogs from string resource ids or plain strings, either on the calling
 * thread or by posting a runnable to a given Handler. showMessage, showTextDialog and
 * showWelcomeDialog first look the context up in sDialogsByContext, and if that dialog is still
 * showing they only replace its message instead of opening a second one. Otherwise they build a
 * dialog and pass it to showBuilder, which records it; the shared DialogDismissListener removes
 * the entry on dismiss. showDialog and showYesNoDialog neither look up nor record, so each call
 * opens a new dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Handler;

import com.galririx.R;

import java.util.HashMap;
import java.util.Map;

public final class AlertDialogs
{

    // Dialog currently shown for each context, removed again when it is dismissed
    static Map sDialogsByContext = new HashMap();
    /**
     * One stateless listener is shared by every dialog that showBuilder shows with the default
     * dismiss handling; it removes that dialog's entry from sDialogsByContext.
     */
    static DialogDismissListener sDismissListener = new DialogDismissListener((byte)0);

    /**
     * A messageId or titleId of -1 leaves that part unset, but iconId is skipped only when it is
     * 0. The positive button gets the ok string and a listener that only dismisses, and
     * setCancelable(true) lets the back key close the dialog as well.
     */
    private static AlertDialog.Builder createBuilder(Context context, int messageId, int titleId, int iconId)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if(messageId != -1)
        {
            builder.setMessage(messageId);
        }
        if(titleId != -1)
        {
            builder.setTitle(titleId);
        }
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.ok, new DismissOnClickListener());
        if(iconId != 0)
        {
            builder.setIcon(iconId);
        }
        return builder;
    }

    /**
     * Callers that pass a Handler reach this through a posted runnable, so create, show and the
     * map update all run on that Handler's thread.
     */
    static void showBuilder(AlertDialog.Builder builder, DialogInterface.OnDismissListener ondismisslistener)
    {
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(ondismisslistener);
        dialog.show();
        // Recorded after show, so a later call for the same context can reuse the visible dialog.
        // The dialog's own context wraps the caller's in its theme, so the base is the key.
        sDialogsByContext.put(((ContextWrapper)dialog.getContext()).getBaseContext(), dialog);
    }

    public static void showMessage(Context context, Handler handler, int messageId, int titleId)
    {
        AlertDialog dialog = (AlertDialog)sDialogsByContext.get(context);
        // A dialog that is still in the map but no longer showing is ignored and a new one is
        // built; the put in showBuilder then overwrites the stale entry under the same key.
        if(dialog != null && dialog.isShowing())
        {
            Runnable update = new SetDialogMessageByIdRunnable(dialog, context, messageId);
            // With no Handler the message changes at once on the calling thread; otherwise the
            // change is posted and happens later on the handler's thread.
            if(handler == null)
            {
                update.run();
            } else
            {
                handler.post(update);
            }
            return;
        }
        AlertDialog.Builder builder = createBuilder(context, messageId, titleId, -1);
        if(handler == null)
        {
            showBuilder(builder, sDismissListener);
            return;
        } else
        {
            handler.post(new ShowBuilderRunnable(builder));
            return;
        }
    }

    /**
     * A button id of -1 leaves that button out. Ids are resolved to strings here, on the calling
     * thread, and all buttons share one listener, which tells them apart by its which argument. A
     * positiveTextId other than -1 replaces the ok button that createBuilder set.
     */
    public static void showDialog(Context context, Handler handler, int messageId, int titleId, int iconId, int positiveTextId, int negativeTextId, int neutralTextId, DialogInterface.OnClickListener onclicklistener)
    {
        AlertDialog.Builder builder = createBuilder(context, messageId, titleId, iconId);
        if(positiveTextId != -1)
        {
            builder.setPositiveButton(context.getString(positiveTextId), onclicklistener);
        }
        if(negativeTextId != -1)
        {
            builder.setNegativeButton(context.getString(negativeTextId), onclicklistener);
        }
        if(neutralTextId != -1)
        {
            builder.setNeutralButton(context.getString(neutralTextId), onclicklistener);
        }
        if(iconId != -1)
        {
            builder.setIcon(iconId);
        }
        if(handler == null)
        {
            // The dialog is created without a dismiss listener and is not put into
            // sDialogsByContext, so later calls never reuse it.
            builder.create().show();
            return;
        } else
        {
            handler.post(new CreateAndShowDialogRunnable(builder));
            return;
        }
    }

    /**
     * Follows the same reuse rule as showMessage, but the message and title are plain strings
     * where null leaves them unset, and the ok button uses OkDismissOnClickListener.
     */
    public static void showTextDialog(Context context, Handler handler, String message, String title, int iconId)
    {
        AlertDialog dialog = (AlertDialog)sDialogsByContext.get(context);
        if(dialog != null && dialog.isShowing())
        {
            Runnable update = new SetDialogMessageRunnable(dialog, message);
            if(handler == null)
            {
                update.run();
            } else
            {
                handler.post(update);
            }
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if(message != null)
        {
            builder.setMessage(message);
        }
        if(title != null)
        {
            builder.setTitle(title);
        }
        if(builder != null)
        {
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.ok, new OkDismissOnClickListener());
        }
        if(iconId != -1)
        {
            builder.setIcon(iconId);
        }
        if(handler == null)
        {
            showBuilder(builder, sDismissListener);
            return;
        } else
        {
            handler.post(new ShowDialogBuilderRunnable(builder));
            return;
        }
    }

    /**
     * The message, title and icon come from fixed welcome, title and app-icon resources; a dialog
     * already showing for the context just has its message reset to the welcome text.
     */
    public static void showWelcomeDialog(Context context, Handler handler, int messageId, int titleId, int iconId, DialogInterface.OnDismissListener ondismisslistener)
    {
        AlertDialog dialog = (AlertDialog)sDialogsByContext.get(context);
        if(dialog != null && dialog.isShowing())
        {
            Runnable update = new SetWelcomeMessageRunnable(dialog, context, R.string.first_usage_welcome_message);
            if(handler == null)
            {
                update.run();
            } else
            {
                handler.post(update);
            }
            return;
        }
        AlertDialog.Builder builder = createBuilder(context, R.string.first_usage_welcome_message, R.string.welcome, R.drawable.icon);
        if(handler == null)
        {
            // The caller's dismiss listener replaces sDismissListener here, so the map entry stays
            // after dismiss unless that listener removes it.
            showBuilder(builder, ondismisslistener);
            return;
        } else
        {
            handler.post(new ShowBuilderWithDismissRunnable(builder, ondismisslistener));
            return;
        }
    }

    /**
     * Delegates to showDialog with the yes and no strings as positive and negative buttons, no
     * neutral button and an iconId of -1.
     */
    public static void showYesNoDialog(Context context, Handler handler, int messageId, int titleId, int positiveTextId, int negativeTextId, DialogInterface.OnClickListener onclicklistener)
    {
        showDialog(context, handler, messageId, titleId, -1, R.string.yes, R.string.no, -1, onclicklistener);
    }
}
