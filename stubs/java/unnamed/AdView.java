/*
 * Stand-in for the legacy AdMob SDK's ad view (unnamed.AdView). It shows nothing and loads nothing.
 */
package unnamed;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
		setVisibility(GONE);
	}

	public void stopLoading() {
	}
}
