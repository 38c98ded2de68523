/*
 * A black bar holding one focusable, clickable "< Previous" text view, white by default, whose
 * clicks go to the CatalogActivity passed in. Two HTML labels are prepared, a plain one and an
 * orange one, and a PreviousFocusListener is given the bar and the text view to react to focus
 * changes.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Html;
import android.text.SpannedString;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.CatalogActivity;

public final class PreviousLink
  extends RelativeLayout
{
  final SpannedString highlightLabel;
  final SpannedString normalLabel;
  
  public PreviousLink(CatalogActivity paramCatalogActivity, Context paramContext)
  {
    super(paramContext);
    this.normalLabel = new SpannedString(Html.fromHtml("<html><div='style:font-size:7px'>&lt; Previous</div></html>"));
    this.highlightLabel = new SpannedString(Html.fromHtml("<html><div='style:font-size:7px;color:#ffA500'>&lt; Previous</div></html>"));
    // -16777216 is 0xFF000000, opaque black; the text colour -1 is opaque white.
    setBackgroundColor(-16777216);
    TextView localTextView = new TextView(paramContext);
    localTextView.setTextColor(ColorStateList.valueOf(-1));
    localTextView.setId(10001);
    localTextView.setText(this.normalLabel);
    localTextView.setPadding(5, 2, 5, 2);
    localTextView.setFocusable(true);
    localTextView.setOnFocusChangeListener(new PreviousFocusListener(this, localTextView));
    localTextView.setOnClickListener(paramCatalogActivity);
    localTextView.setEnabled(true);
    // -2 is WRAP_CONTENT, so both the bar and its text view size to their content.
    RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(-2, -2);
    localLayoutParams2.setMargins(0, 0, 0, 0);
    setLayoutParams(localLayoutParams2);
    RelativeLayout.LayoutParams localLayoutParams1 = new RelativeLayout.LayoutParams(-2, -2);
    localLayoutParams1.setMargins(2, 0, 0, 0);
    localLayoutParams1.addRule(4);
    addView(localTextView, localLayoutParams1);
  }
}
