/*
 * A library item standing for a folder and known only by its path, which comes from JSON, from a
 * Path data value or from setPath; getPath, getPathFor and getFolderName all return it unchanged.
 * The item is a folder only when that path is non-empty, and then getChildren yields a single Path
 * data value. Child TransferItems are held by index for lookup through getChild.
 */
package unnamed;

import android.text.TextUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class FolderPathItem extends LibraryItem implements Serializable {
    /**
     * Transient; set in the constructor and recreated empty in readObject, since the constructor
     * does not run during deserialization.
     */
    private transient Map childItems;

    public FolderPathItem() {
        Logger2.getInstance("UI." + this.getClass().getSimpleName());
        this.childItems = new HashMap();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        this.childItems = new HashMap();
    }

    public final TransferItem getChild(int index) {
        // Keys are boxed Integer indexes from putChild, so an index never stored returns null.
        return (TransferItem) this.childItems.get(index);
    }

    @Override
    public final String getPath(LibraryItem libraryItem) {
        return this.path;
    }

    @Override
    public final String getPathFor(TransferItem transferItem) {
        return this.getPath((LibraryItem) transferItem);
    }

    public final void putChild(int index, TransferItem child) {
        this.childItems.put(index, child);
    }

    @Override
    protected final void setDataValue(InfoType type, String value) {
        // Any type other than Path is ignored.
        switch (type) {
            case Path:
                this.setPath(value);
            default:
        }
    }

    @Override
    public final void parseJson(JSONObject json) throws JSONException {
        super.parseJson(json);
        // A missing "path" key leaves the path null, so isFolder then returns false.
        this.setPath(json.optString("path", (String) null));
    }

    @Override
    public final String getFolderName() {
        return this.path;
    }

    @Override
    public final List getChildren() {
        ArrayList dataValues = new ArrayList();
        String path = this.path;
        // TextUtils.isEmpty covers both null and "", so either gives an empty list.
        if (!TextUtils.isEmpty(path)) {
            dataValues.add(this.toDataValues(InfoType.Path, path));
        }

        return dataValues;
    }

    @Override
    public final boolean isFolder() {
        return !TextUtils.isEmpty(this.path);
    }
}
