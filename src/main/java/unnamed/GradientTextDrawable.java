/*
 * Draws an image shape with a caption below it. A raw image resource is reduced to its alpha mask
 * and painted with a two-colour vertical gradient picked by a scheme number. The caption is
 * painted beneath it in a colour that depends on the highlighted flag. The mask and all shaders
 * are built once in the constructor, and draw only reuses them.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.galririx.R;

public final class GradientTextDrawable extends Drawable {
    private String text;
    private Bitmap textMask;
    private Shader fillShader;
    private Shader highlightShader;
    private boolean highlighted;

    public GradientTextDrawable(Context context, int resId, String text, boolean highlighted, int colorScheme) {
        this.highlighted = highlighted;
        this.text = text;
        // Keeping only the alpha channel makes drawBitmap take its colour from the paint's shader,
        // so the same image can be tinted with any scheme.
        this.textMask = BitmapFactory.decodeStream(context.getResources().openRawResource(resId)).extractAlpha();
        // A scheme outside 0 to 6 leaves both colours at 0, which is fully transparent, so the
        // mask draws invisibly.
        int[] colors = new int[2];
        switch (colorScheme) {
            case 0:
                colors = new int[]{Color.LTGRAY, Color.DKGRAY};
                break;
            case 1:
                colors = new int[]{Color.rgb(87, 184, 218), Color.rgb(76, 154, 206)};
                break;
            case 2:
                colors = new int[]{Color.MAGENTA, Color.rgb(292, 52, 100)};
                break;
            case 3:
                colors = new int[]{Color.YELLOW, Color.rgb(255, 126, 0)};
                break;
            case 4:
                colors = new int[]{Color.GREEN, Color.rgb(0, 79, 4)};
                break;
            case 5:
                colors = new int[]{Color.MAGENTA, Color.RED};
                break;
            case 6:
                colors = new int[]{Color.rgb(255, 126, 0), Color.rgb(255, 90, 0)};
                break;
        }
        // The gradient runs from the top of the mask to its bottom; MIRROR repeats it reversed
        // beyond that range.
        this.fillShader = new LinearGradient(0, 0, 0, textMask.getHeight(), colors, null,
                Shader.TileMode.MIRROR);
        // Both ends of the caption gradient share one colour, so the caption is effectively solid:
        // blue when highlighted, dark gray otherwise, over a 13dp band.
        if (this.highlighted) {
            highlightShader = new LinearGradient(0, 0, 0, ByteFormatter.dpToPx(13), new int[]{
                    Color.rgb(76, 154, 206), Color.rgb(76, 154, 206)}, null, Shader.TileMode.MIRROR);
        } else {
            highlightShader = new LinearGradient(0, 0, 0, ByteFormatter.dpToPx(13), new int[]{
                    Color.DKGRAY, Color.DKGRAY}, null, Shader.TileMode
                    .MIRROR);
        }
        BitmapFactory.decodeResource(context
                .getResources(), R.drawable.bottom_bar_highlight);
    }

    @Override
    public void draw(Canvas canvas) {
        int x = 0;
        int y = 0;

        int w = this.textMask.getWidth();
        int h = this.textMask.getHeight();
        // With x at 0 this centres the mask on the canvas origin: a mask 60 pixels wide starts at
        // -30, which matches the centre-aligned caption drawn at x 0.
        int adjustedX = (x - w) / 2;
        canvas.drawColor(Color.TRANSPARENT);
        Paint p = new Paint();
        p.setColor(Color.WHITE);
        p.setStyle(Paint.Style.FILL);
        p.setTextSize(ByteFormatter.dpToPx(13));
        p.setTypeface(Typeface.DEFAULT_BOLD);
        p.setFakeBoldText(true);
        p.setTextAlign(Paint.Align.CENTER);
        p.setShader(this.highlightShader);
        p.setAntiAlias(true);
        // The baseline sits 13dp, one text size, below the mask's bottom edge, so the caption
        // lands under the image.
        canvas.drawText(this.text, 0, y + h
                + ByteFormatter.dpToPx(13), p);
        p.setShader(fillShader);
        canvas.drawBitmap(this.textMask, adjustedX, 2, p);
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }
}
