/*
 * Partial RequestListener that handles all three error callbacks by logging the message under the
 * "Facebook" tag and printing the stack trace; these are final, so subclasses supply only
 * onProgress and onComplete.
 */
package unnamed;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public abstract class BaseRequestListener implements RequestListener {

    @Override
    public final void onFileNotFound (final FileNotFoundException e){
        Log.e("Facebook", e.getMessage());
        e.printStackTrace();
    }

    @Override
    public final void onIoError (final IOException e){
        Log.e("Facebook", e.getMessage());
        e.printStackTrace();
    }

    @Override
    public final void onMalformedUrl (final MalformedURLException e){
        Log.e("Facebook", e.getMessage());
        e.printStackTrace();
    }
}
