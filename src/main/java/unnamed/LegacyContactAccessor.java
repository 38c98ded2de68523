/*
 * Contact accessor built on the older Contacts provider. It maps numeric column ids to that
 * provider's column names and supplies the provider's people pick intent and email URI.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.provider.Contacts;

public final class LegacyContactAccessor extends ContactAccessor {

    @Override
    public final String getColumnName(int colId) {
        String ret = null;
        switch (colId) {

            case 1:
                ret = "_id";
                break;

            case 2:
                ret = "person";
                break;

            case 3:
                ret = "data";
                break;

            case 4:
                ret = "name";
                break;

            default:
                break;
        }
        return ret;
    }

    public LegacyContactAccessor() {
        super();
        Logger2.getInstance("UI." + this.getClass().getSimpleName());
    }

    @Override
    public final Intent getPickIntent() {
        return new Intent("android.intent.action.PICK", Contacts.People.CONTENT_URI);
    }

    @Override
    public final Uri getEmailUri() {
        return Contacts.ContactMethods.CONTENT_EMAIL_URI;
    }

}
