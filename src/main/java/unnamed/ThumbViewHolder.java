/*
 * Caches the child views of one grid thumbnail cell, kept as the view's tag so a recycled cell
 * skips the lookups; the adapter argument is ignored.
 */
package unnamed;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class ThumbViewHolder {

	TextView title;
	ImageView thumb;
	RelativeLayout frame;
	CheckBox checkBox;
	ProgressBar progress;

	private ThumbViewHolder(MainFolderAdapter mainfolderadapter) {
	}

	ThumbViewHolder(MainFolderAdapter mainfolderadapter, byte byte0) {
		this(mainfolderadapter);
	}
}
