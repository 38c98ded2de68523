/*
 * Preload listener that sends the same message code, 32, to the adapter's activity whether the
 * next photo's load succeeds, fails or times out. It calls handleMessage directly, so the message
 * is handled at once on the thread that delivers the callback instead of being queued.
 */
package unnamed;

import android.os.Message;

final class NextPreloadCallback implements ResponseListener
{
    private PhotoPagerAdapter adapter;

    NextPreloadCallback(PhotoPagerAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public final void error(int type, Response response)
    {
        Message message = adapter.activity
                .obtainMessage(32);
        adapter.activity.handleMessage(message);
    }

    @Override
    public final void onResponseReceived(int type, Response response)
    {
        Message message = adapter.activity
                .obtainMessage(32);
        adapter.activity.handleMessage(message);
    }

    @Override
    public final void timeout(int type, Response response)
    {
        Message message = adapter.activity
                .obtainMessage(32);
        adapter.activity.handleMessage(message);
    }
}
