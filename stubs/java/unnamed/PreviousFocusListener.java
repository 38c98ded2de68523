/*
 * Stand-in for the Flurry AppCircle SDK's focus listener of the catalog's "< Previous" link
 * (unnamed.PreviousFocusListener): the label is highlighted while it has focus.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

final class PreviousFocusListener implements View.OnFocusChangeListener {

	private final PreviousLink link;
	private final TextView label;

	PreviousFocusListener(PreviousLink link, TextView label) {
		this.link = link;
		this.label = label;
	}

	public void onFocusChange(View view, boolean hasFocus) {
		label.setText(hasFocus ? link.highlightLabel : link.normalLabel);
	}
}
