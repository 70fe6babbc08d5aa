/* Stand-in for the game engine's Android runtime: an image of the image bank. */
package Banks;

import android.graphics.Bitmap;

public class CImage
{
    private final int width;
    private final int height;
    private final int[] pixels;

    public CImage(int width, int height, int[] pixels)
    {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public int[] getRawPixels() { return pixels; }

    public Bitmap.Config getFormat() { return Bitmap.Config.ARGB_8888; }
}
