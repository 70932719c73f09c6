/*
 * Decodes a drawable resource into an ARGB_8888 bitmap without dithering and wraps it in an
 * AlphaDrawable. The decode options are created on the first call and reused afterwards.
 */
package androidx.util.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

public class GraphicLoader
{
    private static BitmapFactory.Options option = null;

    public static Drawable load(Resources res, int id)
    {
        if(option == null)
        {
            option = new BitmapFactory.Options();
            option.inDither = false;
            option.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }

        Bitmap bmp = BitmapFactory.decodeResource(res, id, option);
        return new AlphaDrawable(bmp);
    }
}
