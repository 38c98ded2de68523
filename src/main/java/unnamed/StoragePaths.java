package unnamed;

import android.os.Environment;

public final class StoragePaths
{
    
    /**
     * Evaluated once when the class loads. GALRIRIX_DIR ends in a slash, so callers append relative
     * paths directly.
     */
    public static final String EXTERNAL_DIR = Environment.getExternalStorageDirectory().getPath();
    public static final String GALRIRIX_DIR = EXTERNAL_DIR + "/Sharebox/";
    public static final String DATA_DIR = GALRIRIX_DIR;
    
}
