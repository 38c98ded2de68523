/*
 * Stand-in for the legacy AdMob SDK's internal ad listener (unnamed.AdListener), used only by the SDK's
 * own runnables in unnamed.
 */
package unnamed;

import com.google.ads.AdRequest;

import java.util.LinkedList;

public interface AdListener {

	AdView getAdView();

	void onAdFailed(AdRequest.ErrorCode errorCode);

	void addItems(LinkedList items);

	void setIndex(int index);

	void flush();
}
