/*
 * Chooses a contact accessor by platform level. getInstance builds a class name from the SDK
 * number and loads that class by reflection into a shared static field. The first successful load
 * is cached. Subclasses supply column names, a pick intent and an email URI.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

public abstract class ContactAccessor {

    private static ContactAccessor instance;

    public abstract String getColumnName(int colId);

    public abstract Intent getPickIntent();

    public abstract Uri getEmailUri();

    public ContactAccessor() {
        Logger2.getInstance("UI." + getClass().getSimpleName());
    }

    public static ContactAccessor getInstance() {
        if (instance == null) {
            // SDK levels below 4 pick ContactAccessorOldApi, for example "3". Level 4 and up pick
            // ContactAccessorNewApi, looked up in this class's own package.
            String className = Integer.parseInt(Build.VERSION.SDK) < 4? "ContactAccessorOldApi" : "ContactAccessorNewApi";
            try {
                // Any load failure is swallowed and leaves instance null, so the next call tries
                // again.
                instance = Class.forName(ContactAccessor.class.getPackage().getName() + "." + className).asSubclass(ContactAccessor.class).newInstance();
            }  catch (Exception exc) {}
        }
        // The legacy accessor is returned whatever instance was loaded
        return new LegacyContactAccessor();
    }

}
