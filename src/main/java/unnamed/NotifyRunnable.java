/*
 * Runs the adapter's base-class data-change notification when posted to the UI thread.
 */
package unnamed;

final class NotifyRunnable implements Runnable {

	private MainFolderAdapter adapter;

	NotifyRunnable(MainFolderAdapter mainfolderadapter) {
		adapter = mainfolderadapter;
	}

	public final void run() {
		adapter.superNotifyDataSetChanged();
	}
}
