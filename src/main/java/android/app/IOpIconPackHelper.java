/*
 * Contract of an icon-pack helper: it takes a Context, loads a pack by package name, then answers
 * with the pack's icon scale, its per-density mask, back and upon bitmaps and drawables found by
 * resource or package name.
 */
package android.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public interface IOpIconPackHelper {
    void setContext(Context ctx);

    /**
     * Declares NameNotFoundException, the PackageManager failure for a package name that is not
     * installed.
     */
    void loadIconPack(String packageName) throws PackageManager.NameNotFoundException;

    boolean isIconPackLoaded();

    String getIconPackPkg();

    float getIconScale();

    BitmapDrawable getIconMaskBitmapDrawable(int iconDpi, int index);

    BitmapDrawable getIconBackBitmapDrawable(int iconDpi, int index);

    BitmapDrawable getIconUponBitmapDrawable(int iconDpi, int index);

    float getDrawableNormalizeScale(Drawable d);

    int getResourceIdForDrawable(String resource);

    int getResourceIdFromPackageName(String packageName);

    Drawable getDrawableFromPackagename(String packageName);

    Drawable getDrawable(String resourceName, int density);
}
