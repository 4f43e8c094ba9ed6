/*
 * Host patch: the maker's change to the stock android.graphics.BitmapShader, as a stand-in (merged
 * into the framework jar by stubs/host/HostPatch.java): mBitmap is public.
 */
package android.graphics;

public class BitmapShader extends Shader {
    public Bitmap mBitmap;
}
