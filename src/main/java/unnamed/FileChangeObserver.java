/*
 * Watches one directory for files moved out, moved in or deleted, and cancels the transfer tied to
 * any watched file name such an event reports. watch links a name to a transfer key; once no names
 * remain, through an event or unwatch, TransferManager is asked to stop watching the path.
 */
package unnamed;

import android.os.FileObserver;

import java.util.HashMap;
import java.util.Map;

public final class FileChangeObserver extends FileObserver {
    private Logger2 log = Logger2.getInstance("Misc." + this.getClass().getSimpleName());
    /**
     * File name within the watched path mapped to the transfer key to cancel; a repeated name
     * keeps only its last key.
     */
    private Map watchedFiles = new HashMap();
    private String path;

    public FileChangeObserver(String path, int mask) {
        // MOVED_FROM | MOVED_TO | DELETE | DELETE_SELF
        super(path, 1728);
        this.path = path;
    }

    public final void unwatch(String fileName) {
        this.watchedFiles.remove(fileName);
        if (this.watchedFiles.isEmpty()) {
            TransferManager.getInstance().unwatchFile(this.path);
        }

    }

    public final void watch(String fileName, String transferKey) {
        this.watchedFiles.put(fileName, transferKey);
    }

    @Override
    public final void onEvent(int event, String fileName) {
        this.log.info("Received: " + event + " file changed notification on : " + fileName + " in: " + this.toString());
        switch (event) {
            case 64:
            case 128:
            case 512:
            case 1024:
                // The case values are the same four events as the mask; a null name or one never
                // watched is ignored.
                if (fileName != null && this.watchedFiles.containsKey(fileName)) {
                    this.log.info("Received file changed notification on : " + fileName);
                    TransferManager.getInstance().cancelTransfer((String) this.watchedFiles.get(fileName));
                    this.watchedFiles.remove(fileName);
                    if (this.watchedFiles.isEmpty()) {
                        TransferManager.getInstance().unwatchFile(this.path);
                    }
                }

            default:
        }
    }
}
