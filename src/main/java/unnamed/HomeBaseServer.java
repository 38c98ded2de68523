/*
 * Holds the address and settings of one server and moves them between a database row, a JSON
 * object and connection code. fromCursor reads columns by index in the order of COLUMNS, and
 * bindStatement binds the same fields in the same order starting at 1. Booleans are stored as
 * "true"/"false" text and the connection type by its constant name. getTargetIp and getTargetPort
 * pick the local, external or relay endpoint from the current connection type. The old database
 * version is only accepted once dbVersion is set, so code that fills a server sets dbVersion
 * before calling setOldDbVersion.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class HomeBaseServer implements Nameable, Serializable, Cloneable {
    /**
     * This order is the index contract for fromCursor and, shifted by one, for bindStatement;
     * reordering one without the others misreads every later field.
     */
    public static final String[] COLUMNS = {"id", "name", "lip", "lport", "eip", "eport", "rip", "rport", "selected", "conn_type", "owned", "tcp", "dbversion", "wallpaper", "pctype", "features", "olddbversion", "is_default", "is_free"};

    private String externalIp;
    private String localIp;
    private String name;
    private String oldDbVersion;
    private boolean owned;
    private int features;
    private int pcType;
    private boolean isDefault;
    private boolean isFree;
    private boolean selected;
    private boolean tcp;
    private String uuid;
    private String wallpaper;
    private String dbVersion;
    private int externalPort;
    private int localPort;
    private String relayIp;
    private int relayPort;

    /**
     * Starts as None, which makes the target getters fall back to the relay endpoint until a type
     * is set.
     */
    private ConnectionType connType = ConnectionType.None;

    public static HomeBaseServer fromCursor(Cursor cursor) {
        HomeBaseServer server = new HomeBaseServer();
        server.uuid = cursor.getString(0);
        server.name = cursor.getString(1);
        server.localIp = cursor.getString(2);
        server.localPort = cursor.getInt(3);
        server.externalIp = cursor.getString(4);
        server.externalPort = cursor.getInt(5);
        server.relayIp = cursor.getString(6);
        server.relayPort = cursor.getInt(7);
        // Boolean.valueOf is true only for "true" in any case, so null or any other text reads as
        // false.
        server.selected = Boolean.valueOf(cursor.getString(8)).booleanValue();
        // Enum.valueOf throws IllegalArgumentException when the stored name matches no constant.
        server.connType = ConnectionType.valueOf(cursor.getString(9));
        server.owned = Boolean.valueOf(cursor.getString(10)).booleanValue();
        server.tcp = Boolean.valueOf(cursor.getString(11)).booleanValue();
        server.dbVersion = cursor.getString(12);
        server.wallpaper = cursor.getString(13);
        server.pcType = cursor.getInt(14);
        server.features = cursor.getInt(15);
        // Column 12 has already filled dbVersion, which setOldDbVersion compares against.
        server.setOldDbVersion(cursor.getString(16));
        server.isDefault = Boolean.valueOf(cursor.getString(17)).booleanValue();
        server.isFree = Boolean.valueOf(cursor.getString(18)).booleanValue();
        return server;
    }

    public String getName() {
        return this.name;
    }

    public void bindStatement(SQLiteStatement statement) {
        statement.bindString(1, this.uuid);
        statement.bindString(2, this.name);
        statement.bindString(3, this.localIp);
        statement.bindLong(4, this.localPort);
        statement.bindString(5, this.externalIp);
        statement.bindLong(6, this.externalPort);
        statement.bindString(7, this.relayIp);
        statement.bindLong(8, this.relayPort);
        statement.bindString(9, String.valueOf(this.selected));
        statement.bindString(10, this.connType.name());
        statement.bindString(11, String.valueOf(this.owned));
        statement.bindString(12, String.valueOf(this.tcp));
        statement.bindString(13, this.dbVersion);
        statement.bindString(14, this.wallpaper);
        statement.bindLong(15, (long) this.pcType);
        statement.bindLong(16, (long) this.features);
        // A missing old version is written as an empty string rather than null.
        statement.bindString(17, getOldDbVersionOrEmpty());
        statement.bindString(18, String.valueOf(this.isDefault));
        statement.bindString(19, String.valueOf(this.isFree));
    }

    public void setConnType(ConnectionType connType) {
        this.connType = connType;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * getString, getInt and getBoolean throw JSONException for a missing required key, while the
     * opt calls fall back to empty text, 0 or false. Selection, ownership, connection type and the
     * old version keep their previous values.
     */
    public void readJson(JSONObject json) throws JSONException {
        this.name = json.getString("hname");
        this.localIp = json.getString("lip");
        this.localPort = json.getInt("lport");
        this.externalIp = json.getString("eip");
        this.externalPort = json.getInt("eport");
        this.relayIp = json.getString("rip");
        this.relayPort = json.getInt("rport");
        this.uuid = json.getString("uuid");
        this.tcp = json.getBoolean("tcp");
        this.dbVersion = json.optString("dbversion", "");
        this.wallpaper = json.optString("wallpaper", "");
        this.pcType = json.optInt("pc_type", 0);
        this.features = json.optInt("features", 0);
        this.isDefault = json.optBoolean("is_default", false);
        this.isFree = json.optBoolean("is_free", false);
    }

    public void setOwned(boolean owned) {
        this.owned = owned;
    }

    /**
     * Two servers without a uuid never count as the same, even when both uuids are null.
     */
    public boolean isSameServer(HomeBaseServer another) {
        return this.uuid != null && another.uuid != null && this.uuid.equals(another.uuid);
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isOwned() {
        return this.owned;
    }

    /**
     * With newer true and an old version recorded, the old version is returned instead of the
     * current one; in every other case the current one is returned.
     */
    public String getDbVersion(boolean newer) {
        if (newer && this.oldDbVersion != null) {
            return getOldDbVersionOrEmpty();
        }
        return this.dbVersion;
    }

    // Only kept when it differs from the current database version
    public void setOldDbVersion(String oldDbVersion) {
        // An empty, null or case-insensitively equal value is ignored and leaves any earlier old
        // version in place. With dbVersion "5", a value of "5" is dropped and "4" is kept; while
        // dbVersion is null nothing is kept.
        if (this.dbVersion != null && oldDbVersion != null && oldDbVersion.length() > 0 && !this.dbVersion.equalsIgnoreCase(oldDbVersion)) {
            this.oldDbVersion = oldDbVersion;
        }
    }

    public boolean isSelected() {
        return this.selected;
    }

    @Override
    public Object clone() {
        // Returns the field-by-field copy built by copy() rather than using Object.clone.
        return copy();
    }

    public String getLocalIp() {
        return this.localIp;
    }

    public void setDefault(boolean aDefault) {
        this.isDefault = aDefault;
    }

    public int getLocalPort() {
        return this.localPort;
    }

    public String getExternalIp() {
        return this.externalIp;
    }

    public boolean hasExternalIp() {
        // True only for a non-null, non-empty address.
        return (this.externalIp == null || this.externalIp.length() <= 0) ? false : true;
    }

    public int getExternalPort() {
        return this.externalPort;
    }

    public boolean hasRelayIp() {
        return (this.relayIp == null || this.relayIp.length() <= 0) ? false : true;
    }

    public int getPcType() {
        return this.pcType;
    }

    public boolean supportsSearch() {
        // features is a bit set. A value of 13 (1 + 4 + 8) makes this check and the two below
        // true, while 2 makes all three false.
        return (this.features & 1) == 1;
    }

    public boolean hasFeatureFlag4() {
        return (this.features & 4) == 4;
    }

    public boolean supportsFolderSharing() {
        return (this.features & 8) == 8;
    }

    // Address picked by the connection type, the relay address otherwise
    public String getTargetIp() {
        // A connection type outside the three cases, such as None, falls through to the relay
        // address.
        String owner = this.relayIp;
        switch (this.connType) {
            case External:
                return this.externalIp;
            case Relay:
                return this.relayIp;
            case Local:
                return this.localIp;
        }
        return owner;
    }

    public int getTargetPort() {
        // Uses the same selection as getTargetIp, so the port always comes from the same endpoint
        // as the address.
        int port = this.relayPort;
        switch (this.connType) {
            case External:
                return this.externalPort;
            case Relay:
                return this.relayPort;
            case Local:
                return this.localPort;
        }
        return port;
    }

    public String getUuid() {
        return this.uuid;
    }

    public String getDbVersion() {
        return this.dbVersion;
    }

    public ConnectionType getConnType() {
        return this.connType;
    }

    public byte[] getWallpaperBytes() {
        return RequestUtil.encodeForPost(this.wallpaper);
    }

    public String getOldDbVersionOrEmpty() {
        return this.oldDbVersion == null ? "" : this.oldDbVersion;
    }

    @Override
    public String toString() {
        return "HomeBaseServer{mName='" + this.name + '\'' + ", mUUID='" + this.uuid + '\'' + ", mDbVersion='" + this.dbVersion + '\'' + ", mLocalIP='" + this.localIp + '\'' + ", mLocalPort=" + this.localPort + ", mExternalIP='" + this.externalIp + '\'' + ", mExternalPort=" + this.externalPort + ", mRelayIp='" + this.relayIp + '\'' + ", mRelayPort=" + this.relayPort + ", mSelected=" + this.selected + ", mOwned=" + this.owned + ", mOnlineHB=" + this.connType + ", mOldDbVersion='" + this.oldDbVersion + '\'' + '}';
    }

    public boolean isDefault() {
        return this.isDefault;
    }

    public boolean isFree() {
        return this.isFree;
    }

    public HomeBaseServer copy() {
        HomeBaseServer newServer = new HomeBaseServer();
        newServer.name = this.name;
        newServer.uuid = this.uuid;
        newServer.dbVersion = this.dbVersion;
        newServer.localIp = this.localIp;
        newServer.localPort = this.localPort;
        newServer.externalIp = this.externalIp;
        newServer.externalPort = this.externalPort;
        newServer.relayIp = this.relayIp;
        newServer.relayPort = this.relayPort;
        newServer.selected = this.selected;
        newServer.tcp = this.tcp;
        newServer.owned = this.owned;
        newServer.wallpaper = this.wallpaper;
        newServer.pcType = this.pcType;
        newServer.features = this.features;
        // Goes through the setter after dbVersion is copied, so a null old version stays null and
        // a stored one passes the same check again.
        newServer.setOldDbVersion(this.oldDbVersion);
        newServer.isDefault = this.isDefault;
        newServer.isFree = this.isFree;
        // Every field is a primitive, a String or the enum, so this shallow copy does not depend
        // on the source afterwards.
        newServer.connType = this.connType;
        return newServer;
    }
}
