/*
 * Keeps a notification with its pinned flag and a timestamp.
 */
package unnamed;

import android.app.Notification;

public final class NotificationHolder {
    Notification notification;
    public boolean pinned;
    long timestamp;

    NotificationHolder() {
    }
}
