/* Stand-in for the game engine's Android runtime: the application's images by handle. */
package Banks;

import android.util.SparseArray;

public class CImageBank
{
    public final SparseArray<CImage> images = new SparseArray<CImage>();

    public CImage getImageFromHandle(short handle) { return images.get(handle); }
}
