/*
 * Builds one ViewPager page per HomeBaseServer in pages. Each page shows a searching or not-found
 * placeholder, or a desktop picture with the server's wallpaper scaled into it, plus a select
 * button whose label and visibility depend on the mode and the account plan. instantiateItem and
 * destroyItem share two maps: a per-PC-type count of live pages, and the server each page view was
 * built for. The activity's cached picture for a PC type is recycled only after the last page of
 * that type is destroyed. Clicks on the image, name and buttons all come to onClick, which
 * forwards them to SelectHBActivity.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galririx.state.GalririxApplication;
import com.galririx.ui.activities.SelectHBActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HomebasePagerAdapter extends PagerAdapter
  implements View.OnClickListener
{
  private SelectHBActivity activity;
  /**
   * The button fields are reassigned by each instantiateItem, so they hold the controls of the
   * most recently built page; onClick uses only their ids, which every page shares from the same
   * layout.
   */
  private Button defaultButton;
  /**
   * Null until setMode is called; null takes the same path as SELECT_HB in instantiateItem.
   */
  private HomebaseMode mode;
  /**
   * Page i shows the HomeBaseServer at index i of this list.
   */
  private List pages = new ArrayList();
  // Number of live pages per PC type; the shared picture is recycled when it drops to zero.
  private Map pageRefCounts = new HashMap();
  // Server each live page view was built for, so destroyItem releases the type it counted.
  private Map pageServers = new HashMap();
  private Button selectButton;
  private Button upgradeButton;
  private boolean visible;

  public HomebasePagerAdapter(SelectHBActivity paramSelectHBActivity)
  {
    this.activity = paramSelectHBActivity;
  }

  /**
   * Reverses the bookkeeping of instantiateItem: drops the view from the pager, then lowers the
   * count for the PC type of the server that page was built for.
   */
  @Override
  public final void destroyItem(View paramView, int paramInt, Object paramObject)
  {
    ((ViewPager)paramView).removeView((View)paramObject);
    // The count is looked up by the server the page was built for, even if pages changed since
    // instantiateItem.
    HomeBaseServer localHomeBaseServer = (HomeBaseServer)this.pageServers.remove(paramObject);
    Integer localInteger = (Integer)this.pageRefCounts.get(Integer.valueOf(localHomeBaseServer.getPcType()));
    // A type with no count entry is left alone.
    if (localInteger != null)
    {
      // A count of 1 means this was the last live page of that type, so the entry is removed and
      // the shared picture recycled; e.g. two pages of one type take the count from 2 to 1, then
      // the second removal clears it.
      if (localInteger.intValue() - 1 == 0)
      {
        this.pageRefCounts.remove(Integer.valueOf(localHomeBaseServer.getPcType()));
        SelectHBActivity.recycleBitmap(localHomeBaseServer.getPcType());
      }
      else
      {
        this.pageRefCounts.put(Integer.valueOf(localHomeBaseServer.getPcType()), Integer.valueOf(-1 + localInteger.intValue()));
      }
    }
  }

  /**
   * No work is needed around pager updates, since pages are added and removed directly in
   * instantiateItem and destroyItem.
   */
  @Override
  public final void finishUpdate(View paramView)
  {
  }

  @Override
  public final int getCount()
  {
    return this.pages.size();
  }

  public final HomebaseMode getMode()
  {
    return this.mode;
  }

  public final HomeBaseServer getPage(int paramInt)
  {
    return (HomeBaseServer)this.pages.get(paramInt);
  }

  /**
   * Returns the adapter's own list rather than a copy.
   */
  public final List getPages()
  {
    return this.pages;
  }

  public final boolean isVisible()
  {
    return this.visible;
  }

  /**
   * Counts the page against its PC type before inflating, maps the new view to its server for
   * destroyItem, fills the view, adds it at index 0 of the pager and returns the view itself as
   * the page key.
   */
  @Override
  public final Object instantiateItem(View paramView, int paramInt)
  {
    LayoutInflater localLayoutInflater = LayoutInflater.from(this.activity);
    HomeBaseServer localHomeBaseServer = (HomeBaseServer)this.pages.get(paramInt);
    Integer localInteger1 = (Integer)this.pageRefCounts.get(Integer.valueOf(localHomeBaseServer.getPcType()));
    Integer localInteger2 = localInteger1 == null ? Integer.valueOf(0) : localInteger1;
    this.pageRefCounts.put(Integer.valueOf(localHomeBaseServer.getPcType()), Integer.valueOf(1 + localInteger2.intValue()));
    View localView = localLayoutInflater.inflate(com.galririx.R.layout.home_base_element_layout, null);
    this.pageServers.put(localView, localHomeBaseServer);
    ImageView localImageView = (ImageView)localView.findViewById(com.galririx.R.id.homebase_image);
    TextView localTextView1 = (TextView)localView.findViewById(com.galririx.R.id.home_base_host_name);
    TextView localTextView2 = (TextView)localView.findViewById(com.galririx.R.id.page_info);
    this.selectButton = ((Button)localView.findViewById(com.galririx.R.id.select_hb_button));
    this.defaultButton = ((Button)localView.findViewById(com.galririx.R.id.select_as_default_button));
    this.upgradeButton = ((Button)localView.findViewById(com.galririx.R.id.upgrade_button));
    localImageView.setOnClickListener(this);
    localTextView1.setOnClickListener(this);
    localView.findViewById(com.galririx.R.id.homebase_image).setOnClickListener(this);
    this.selectButton.setOnClickListener(this);
    // Visibility 0 is VISIBLE; both placeholder branches below then set the select button to 4,
    // INVISIBLE.
    localImageView.setVisibility(0);
    this.selectButton.setVisibility(0);
    // The searching and not-found placeholders are matched with isSameServer against the
    // activity's marker servers.
    if (localHomeBaseServer.isSameServer(SelectHBActivity.getSearchingServer()))
    {
      localImageView.setBackgroundDrawable(null);
      localImageView.setImageResource(com.galririx.R.drawable.searching);
      localTextView2.setText(GalririxApplication.getInstance().getResources().getString(com.galririx.R.string.please_wait));
      this.selectButton.setVisibility(4);
    }
    else if (localHomeBaseServer.isSameServer(SelectHBActivity.getNotFoundServer()))
    {
      localImageView.setBackgroundResource(com.galririx.R.drawable.no_hb);
      localImageView.setImageDrawable(null);
      localTextView2.setText(GalririxApplication.getInstance().getResources().getString(com.galririx.R.string.tap_to_continue));
      this.selectButton.setVisibility(4);
    }
    else
    {
      // Real server: the desktop frame is the background, and the wallpaper, if there is one,
      // becomes the image drawn over it.
      localImageView.setBackgroundResource(com.galririx.R.drawable.desktop);
      CachedBitmap localCachedBitmap = SelectHBActivity.getHomebasePicture(localHomeBaseServer.getPcType());
      int i;
      if (localCachedBitmap != null)
      {
        Bitmap localBitmap1 = localCachedBitmap.bitmap;
        // i is the frame height in density-independent units: the cached picture height times 160
        // over the screen dpi, e.g. 480 px at 320 dpi gives 240.
        i = localBitmap1.getHeight() * 160 / GalririxApplication.getInstance().getResources().getDisplayMetrics().densityDpi;
        localImageView.setBackgroundDrawable(new BitmapDrawable(localBitmap1));
      }
      else
      {
        // With no cached picture for this type, the pictures version preference is reset to 0 and
        // the height comes from the desktop background set above.
        AppPreferences.setPicturesVersion(0);
        i = localImageView.getBackground().getIntrinsicHeight();
      }
      localImageView.setImageDrawable(null);
      byte[] arrayOfByte = null;
      // Any exception while reading the wallpaper leaves arrayOfByte null, so the page shows the
      // frame without wallpaper.
      try
      {
        arrayOfByte = localHomeBaseServer.getWallpaperBytes();
      }
      catch (Exception localException)
      {
      }
      if (arrayOfByte != null)
      {
        try
        {
          // decodeByteArray returns null for bytes it cannot decode, which also leaves the image
          // empty.
          Bitmap localBitmap2 = BitmapFactory.decodeByteArray(arrayOfByte, 0, arrayOfByte.length);
          if (localBitmap2 != null)
          {
            int j = localBitmap2.getWidth();
            int k = localBitmap2.getHeight();
            // m is half the frame height minus 5, and the width target f1 is m scaled to 16:9 with
            // integer division; e.g. i = 240 gives m = 115 and f1 = 204 (1840 / 9 truncated).
            int m = i - i * 50 / 100 - 5;
            float f1 = m * 16 / 9;
            // Width and height are scaled independently, so the wallpaper is stretched to f1 by m
            // whatever its own aspect; e.g. 1280x720 with m = 115 scales by 0.159375 across and
            // about 0.1597 down.
            float f2 = f1 / j;
            float f3 = (float)m / k;
            Matrix localMatrix = new Matrix();
            localMatrix.postScale(f2, f3);
            localImageView.setImageBitmap(Bitmap.createBitmap(localBitmap2, 0, 0, j, k, localMatrix, false));
          }
        }
        catch (OutOfMemoryError localOutOfMemoryError)
        {
          // Running out of memory while decoding or scaling leaves the page without wallpaper
          // instead of failing.
          localImageView.setImageDrawable(null);
        }
      }
      // Page info uses a 1-based position out of the page count, e.g. position 0 of 3 pages is
      // formatted with 1 and 3.
      localTextView2.setText(String.format(this.activity.getText(com.galririx.R.string.page_info).toString(), Integer.valueOf(paramInt + 1), Integer.valueOf(getCount())));
    }
    // Both mode branches run only while the select button is still visible, which excludes the
    // placeholder pages.
    if ((this.selectButton.getVisibility() == 0) && (this.mode != null) && (this.mode == HomebaseMode.MARK_DEFAULT_HB))
    {
      this.selectButton.setVisibility(8);
      // In mark-default mode a free server shows the free-server view; otherwise the default and
      // upgrade buttons are shown and wired to onClick.
      if (localHomeBaseServer.isFree())
      {
        localView.findViewById(com.galririx.R.id.free_hb).setVisibility(0);
      }
      else
      {
        ((LinearLayout)localView.findViewById(com.galririx.R.id.mark_default_hb_layout)).setVisibility(0);
        this.defaultButton.setOnClickListener(this);
        this.upgradeButton.setOnClickListener(this);
      }
    }
    else if ((this.selectButton.getVisibility() == 0) && (!localHomeBaseServer.isDefault()) && (!localHomeBaseServer.isFree()) && (this.activity.retrieveGalririxPlan() != null) && (!this.activity.retrieveGalririxPlan().isPaidPlan()))
    {
      // Reached when the select button is visible, the server is neither default nor free, and the
      // activity reports a plan that is not paid; the button is relabelled as an upgrade, with the
      // free wording for subscribed sessions.
      if (GalririxApplication.getSessionInfo().isSubscribed())
        this.selectButton.setText(GalririxApplication.getInstance().getString(com.galririx.R.string.upgrade_for_free));
      else
        this.selectButton.setText(GalririxApplication.getInstance().getString(com.galririx.R.string.upgrade));
    }
    localTextView1.setText(localHomeBaseServer.getName());
    // The tag records the page position.
    localView.setTag(Integer.valueOf(paramInt));
    ((ViewPager)paramView).addView(localView, 0);
    // The view is the page key, which isViewFromObject compares by identity.
    return localView;
  }

  @Override
  public final boolean isViewFromObject(View paramView, Object paramObject)
  {
    return paramView == paramObject;
  }

  /**
   * Dispatches by view id, so a button from any page matches the stored button with the same id;
   * clicks on the image or host name fall through to performClick on the stored select button,
   * which comes back here as a select.
   */
  @Override
  public final void onClick(View paramView)
  {
    if (paramView.getId() == this.selectButton.getId())
      this.activity.onHomebaseSelected(paramView);
    else if (paramView.getId() == this.defaultButton.getId())
      this.activity.onMarkDefaultHBClicked();
    else if (paramView.getId() == this.upgradeButton.getId())
      this.activity.onUpgradeAccountClicked();
    else
      this.selectButton.performClick();
  }

  /**
   * No pager state is saved or restored; saveState returns null.
   */
  @Override
  public final void restoreState(Parcelable paramParcelable, ClassLoader paramClassLoader)
  {
  }

  @Override
  public final Parcelable saveState()
  {
    return null;
  }

  public final void setMode(HomebaseMode paramHomebaseMode)
  {
    this.mode = paramHomebaseMode;
  }

  /**
   * Replaces the page list without calling notifyDataSetChanged.
   */
  public final void setPages(List paramList)
  {
    this.pages = paramList;
  }

  public final void setVisible(boolean paramBoolean)
  {
    this.visible = paramBoolean;
  }

  /**
   * Empty for the same reason as finishUpdate.
   */
  @Override
  public final void startUpdate(View paramView)
  {
  }
}
