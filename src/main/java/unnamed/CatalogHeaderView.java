/*
 * Builds a header strip for a catalog screen. When the HeaderImage returned through
 * CatalogActivity.c(activity) is present, its raw bytes are decoded into a bitmap and shown in one
 * ImageView. The image view's size comes from the header's width and height, each passed through
 * RequestUtil.dipToPx and then applied with RequestUtil.setImageSize.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.flurry.android.CatalogActivity;

final class CatalogHeaderView extends LinearLayout {
    public CatalogHeaderView(CatalogActivity activity, Context context) {
        super(context);
        setBackgroundColor(-1);
        HeaderImage headerImage = CatalogActivity.c(activity).getHeaderImage();
        // With no header image no child is added, so the strip shows only its background color.
        if (headerImage != null) {
            ImageView imageView = new ImageView(context);
            imageView.setId(0x2710);
            byte[] imageData = headerImage.imageData;
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            imageView.setImageBitmap(bitmap);
            int width = RequestUtil.dipToPx(context, headerImage.width);
            int height = RequestUtil.dipToPx(context, headerImage.height);
            RequestUtil.setImageSize(context, imageView, width, height);
            android.widget.LinearLayout.LayoutParams layoutparams = new android.widget.LinearLayout.LayoutParams(
                    -2, -2);
            layoutparams.setMargins(0, 0, 0, -3);
            setGravity(3);
            addView(imageView, layoutparams);
        }
    }
}
