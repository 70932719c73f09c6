/*
 * Wraps a bitmap as a Drawable whose opacity follows setAlpha. The constructor takes the bitmap's
 * size as the intrinsic size and extracts its alpha mask. onBoundsChange moves the top-left corner
 * and rescales bitmap and mask to a new bounds size. draw paints at that corner, straight onto the
 * canvas when fully opaque and otherwise inside an offscreen layer where the mask is applied;
 * color filters are ignored and the opacity is always reported as translucent.
 */
package androidx.util.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class AlphaDrawable extends Drawable
{
    private Bitmap bitmap;
    /**
     * Alpha-only copy of bitmap, remade whenever bitmap is rescaled so both keep the same size for
     * the layer step in draw.
     */
    private Bitmap alphaMask;

    private Paint paint;
    private Paint transferPaint;

    /**
     * Start at the bitmap size and then follow the bounds size, so after a bounds change the
     * intrinsic size reported is the bounds size.
     */
    private int width;
    private int height;

    private int left;
    private int top;

    public AlphaDrawable(Bitmap bitmap)
    {
        width = bitmap.getWidth();
        height = bitmap.getHeight();

        this.bitmap = bitmap;
        alphaMask = bitmap.extractAlpha();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        transferPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // DST_IN keeps what is already in the layer, scaled by the alpha of what is drawn, so
        // drawing the mask with this paint multiplies the layer by the bitmap's own alpha.
        transferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    public void setAlpha(int alpha)
    {
        paint.setAlpha(alpha);
    }

    @Override
    public void setDither(boolean isDither)
    {
        paint.setDither(isDither);
    }

    @Override
    public int getIntrinsicWidth()
    {
        return width;
    }

    @Override
    public int getIntrinsicHeight()
    {
        return height;
    }

    @Override
    protected void onBoundsChange(Rect rect)
    {
        left = rect.left;
        top = rect.top;

        // The bitmap is rescaled only when the size changes, and each rescale starts from the
        // current, already scaled bitmap. The mask follows the bitmap. An empty size keeps both,
        // and draw then shows nothing.
        if (width != (rect.right - left) || height != (rect.bottom - top))
        {
            width = rect.right - left;
            height = rect.bottom - top;

            if (width > 0 && height > 0)
            {
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                alphaMask = bitmap.extractAlpha();
            }
        }
    }

    @Override
    public int getOpacity()
    {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter)
    {
    }

    @Override
    public void draw(Canvas canvas)
    {
        int alpha = (width > 0 && height > 0) ? paint.getAlpha() : 0;

        // At full opacity the layer is skipped, and at alpha 0 or an empty size nothing is drawn.
        if (alpha == 255)
        {
            canvas.drawBitmap(bitmap, left, top, paint);
        }
        else if (alpha > 0)
        {
            // The layer spans just the drawn area, and restoreToCount composites it back onto the
            // canvas.
            int saveCount = canvas.saveLayer(left, top, left + width, top + height, null, Canvas.ALL_SAVE_FLAG);

            canvas.drawBitmap(bitmap, left, top, paint);
            canvas.drawBitmap(alphaMask, left, top, transferPaint);

            canvas.restoreToCount(saveCount);
        }
    }
}
