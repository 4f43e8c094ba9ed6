/*
 * Loads an icon pack from another installed package and serves its per-app icons and its
 * decoration layers. loadIconPack opens the pack's Resources through a package context, then
 * getIconResMapFromXml reads appfilter.xml (an xml resource, else an asset) in five passes:
 * package-to-drawable entries, then iconback, iconmask and iconupon layer names, then the scale.
 * When no parser opens or a pass throws, string arrays in the pack supply the entries. Lookup
 * methods resolve the stored drawable names against the loaded Resources. The layer getters build
 * and cache bitmaps on first use until the next load, and getIconpackResources separately parses
 * and caches a drawable.xml listing.
 */
package android.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds the state of one loaded pack at a time; loading a different package clears the layer
 * lists, the layer bitmap caches, the scale and the parsed drawable listing before reading the new
 * pack.
 */
public class OpIconPackHelper implements IOpIconPackHelper {

    static final String TAG = "IconPackHelper";

    /**
     * Tag names for the layer and scale passes, matched case-insensitively against appfilter.xml.
     */
    private static final String ICON_MASK_TAG = "iconmask";
    private static final String ICON_BACK_TAG = "iconback";
    private static final String ICON_UPON_TAG = "iconupon";
    private static final String ICON_SCALE_TAG = "scale";

    public static final String SHARED_PREFERENCES = "icon_pack_shared_preferences";
    public static final String CURRENT_ICON_PACK_PACKAGE_NAME = "current_icon_pack";
    public static final String IS_RESTORING_ICON_PACK = "is_restoring_icon_pack";
    public static final String ICON_PACK_PACKAGE_NAME_SAVED = "icon_pack_saved";
    public static final String CURRENT_ICON_PACK_NAME = "current_icon_pack_name";
    public static final String ICON_PACK_NAME_SAVED = "icon_pack_name_saved";
    public static final String BACKUP_ICON_PACK_PACKAGE_NAME = "backup_icon_pack";
    public static final String BACKUP_ICON_PACK_NAME = "backup_icon_pack_name";

    private static String sSystemDefaultIconPack = null;
    private static String sSystemDefaultIconPackName = null;
    public static final String CURRENT_ICON_SIZE = "current_icon_size";

    /**
     * Appended to the directory returned by findAssetsPath to open the asset form of the drawable
     * listing.
     */
    private static final String DRAWABLE_ASSETS = "drawable.xml";
    /**
     * Name of the xml resource that findResourcesPathId looks up when the asset listing is absent
     * or empty.
     */
    private static final String DRAWABLE_RESOURCES = "drawable";

    /**
     * Attribute names read from item tags, both in appfilter.xml and in the drawable listing.
     */
    private static final String ITEM_TAG = "item";
    private static final String DRAWABLE_ATTR = "drawable";
    private static final String COMPONENT_ATTR = "component";
    private static final String DYNAMIC_DRAWABLE_ATTR = "dynamic_drawable";
    private static final String XML_ATTR = "xml";

    private Context mContext;
    /**
     * Maps a package name, or for string-array entries also a flattened component, to a drawable
     * resource name inside the pack; replaced wholesale on each load.
     */
    private Map<String, String> mIconPackResourceMap;
    private Map<String, String> mDynamicIconPackResourceMap;
    /**
     * Set together with mLoadedIconPackName only after a load finishes; isIconPackLoaded needs
     * both.
     */
    private Resources mLoadedIconPackResource;
    private String mLoadedIconPackName;
    /**
     * Defaults to 1.0 and takes the first attribute of the last scale tag in appfilter.xml.
     */
    private float mIconScale;

    /**
     * Layer drawable names in document order, one entry per attribute of each matching tag; the
     * index given to the layer getters wraps around the resolved list built from these.
     */
    private ArrayList<String> mIconMaskLayers = new ArrayList<String>();
    private ArrayList<String> mIconBackLayers = new ArrayList<String>();
    private ArrayList<String> mIconUponLayers = new ArrayList<String>();

    /**
     * Each flag turns true once its bitmap list has been built for the current pack, so the
     * iconDpi of the first call fixes the density used until the next load.
     */
    private boolean mIconMaskLayerDrawableReady = false;
    private boolean mIconBackLayerDrawableReady = false;
    private boolean mIconUponLayerDrawableReady = false;

    private ArrayList<BitmapDrawable> mIconMaskBitmapDrawable = null;
    private ArrayList<BitmapDrawable> mIconBackBitmapDrawable = null;
    private ArrayList<BitmapDrawable> mIconUponBitmapDrawable = null;

    /**
     * Records every drawable passed to getDrawableNormalizeScale; each value stored is 1.
     */
    private HashMap<Drawable, Float> mIconBitmapScaleMap = new HashMap<Drawable, Float>();

    @Override
    public void setContext(Context ctx) {
        // Must be called before loadIconPack, which otherwise returns at once; the layer getters
        // also wrap their bitmaps with this context's Resources.
        this.mContext = ctx;
    }

    public OpIconPackHelper() {
        mIconScale = 1.0f;
        mIconPackResourceMap = new HashMap<String, String>();
        mDynamicIconPackResourceMap = new HashMap<String, String>();
    }

    /**
     * Looks for a set of tags <item component="ComponentInfo{com.mPackage/com.example.SampleClass}" drawable="sample" />
     *
     * If both attributes exist and the component is well formed, an entry is placed in the
     * drawable Map where the package name "com.mPackage" is the key and "sample" is
     * the value.
     *
     */
    private void loadResourcesFromXmlParser(XmlPullParser parser, Map<String, String> iconPackResources)
            throws XmlPullParserException, IOException {

        // Starts from the parser's current event so the first event is examined too; in this
        // do-while a continue jumps to the loop condition, which still advances with
        // parser.next().
        int eventType = parser.getEventType();
        do {
            if (eventType != XmlPullParser.START_TAG) {
                continue;
            }

            if (!parser.getName().equalsIgnoreCase(ITEM_TAG)) {
                continue;
            }
            String component = parser.getAttributeValue(null, COMPONENT_ATTR);
            String drawable = parser.getAttributeValue(null, DRAWABLE_ATTR);
            // The length check rejects a bare "ComponentInfo{}" shell; malformed items are skipped
            // rather than failing the pass.
            if (TextUtils.isEmpty(component) || TextUtils.isEmpty(drawable) ||
                    !component.startsWith("ComponentInfo{") ||
                    !component.endsWith("}") || component.length() < 16 ||
                    drawable.length() == 0) {
                continue;
            }

            String packageName = null;
            // Extract the package name from the component
            if (component!= null) {
                // "ComponentInfo{com.example/com.example.Main}" splits on "/" to
                // "ComponentInfo{com.example", then on "{" to "com.example"; the key is only the
                // package, so a later item for the same package replaces the earlier drawable.
                packageName = component.split("/")[0].split("\\{")[1];
                iconPackResources.put(packageName, drawable);
            }
        } while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT);
    }

    /**
     * Looks for <iconmask> tags and collects all their attribute values
     * as icon mask layers.
     */
    private void extractIconMaskLayers(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Every attribute value of every iconmask tag is appended whatever the attribute's name,
        // so a tag with two attributes adds two layer names in order.
        int eventType = parser.getEventType();
        do {
            if (eventType != XmlPullParser.START_TAG) {
                continue;
            }
            if (!parser.getName().equalsIgnoreCase(ICON_MASK_TAG)) {
                continue;
            }
            int attrCount = parser.getAttributeCount();
            for (int i = 0; i < attrCount; i++) {
                mIconMaskLayers.add(parser.getAttributeValue(i));
            }
        } while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT);
    }

    /**
     * Same pass as the mask layers, collecting iconback attribute values into mIconBackLayers.
     */
    private void extractIconBackLayers(XmlPullParser parser) throws XmlPullParserException, IOException {
        int eventType = parser.getEventType();
        do {
            if (eventType != XmlPullParser.START_TAG) {
                continue;
            }

            if (!parser.getName().equalsIgnoreCase(ICON_BACK_TAG)) {
                continue;
            }
            int attrCount = parser.getAttributeCount();
            for (int i = 0; i < attrCount; i++) {
                mIconBackLayers.add(parser.getAttributeValue(i));
            }

        } while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT);
    }

    /**
     * Same pass again for iconupon tags, filling mIconUponLayers.
     */
    private void extractIconUponLayers(XmlPullParser parser) throws XmlPullParserException, IOException {
        int eventType = parser.getEventType();
        do {
            if (eventType != XmlPullParser.START_TAG) {
                continue;
            }

            if (!parser.getName().equalsIgnoreCase(ICON_UPON_TAG)) {
                continue;
            }
            int attrCount = parser.getAttributeCount();
            for (int i = 0; i < attrCount; i++) {
                mIconUponLayers.add(parser.getAttributeValue(i));
            }
        } while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT);
    }

    /**
     * Each scale tag overwrites mIconScale, so the last one in the document wins; a tag without
     * attributes leaves the value unchanged.
     */
    private void extractIconScale(XmlPullParser parser) throws XmlPullParserException, IOException {
        int eventType = parser.getEventType();
        do {
            if (eventType != XmlPullParser.START_TAG) {
                continue;
            }

            if (!parser.getName().equalsIgnoreCase(ICON_SCALE_TAG)) {
                continue;
            }
            int attrCount = parser.getAttributeCount();
            if (attrCount > 0) {
                // Parses the text as a float, so an attribute value of "0.85" sets the scale to
                // 0.85.
                mIconScale = Float.valueOf(parser.getAttributeValue(0));
            }
        } while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT);
    }

    /**
     * Attempts to load the corresponding appfilter.xml from the given package.
     *
     * @param packageName, package name of the targeted icon pack
     * @throws PackageManager.NameNotFoundException
     */
    @Override
    public void loadIconPack(String packageName) throws PackageManager.NameNotFoundException {
        // Without a context no package context can be created, so loading is a logged no-op.
        if (mContext == null) {
            Log.v(TAG, "Context is null");
            return;
        }
        // Reloading the pack already loaded keeps the built layer caches and parsed listing.
        if (mLoadedIconPackName != null && mLoadedIconPackName.equals(packageName)) {
            Log.v(TAG, "Don't need to load same iconpack");
            return;
        }

        // State is reset before the package lookup; if createPackageContext then throws
        // NameNotFoundException, mLoadedIconPackName stays null and isIconPackLoaded reports
        // false.
        mIconBackLayers.clear();
        mIconMaskLayers.clear();
        mIconUponLayers.clear();
        mIconMaskLayerDrawableReady = false;
        mIconBackLayerDrawableReady = false;
        mIconUponLayerDrawableReady = false;
        mIconScale = 1.0f;

        mIconMaskBitmapDrawable = null;
        mIconUponBitmapDrawable = null;
        mIconBackBitmapDrawable = null;
        // Clearing this makes the next getIconpackResources call parse the new pack's drawable
        // listing.
        mIconpackResources = null;
        mLoadedIconPackName = null;

        // load resources from an iconpack
        Resources res = mContext.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY)
                .getResources();

        // Parses appfilter.xml and fills the three layer lists and the scale as a side effect,
        // besides returning the entry map.
        mIconPackResourceMap = getIconResMapFromXml(res, packageName);
        for (Map.Entry<String, String> entry : mIconPackResourceMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
        }


        // Assigned only after parsing, so a pack that throws partway never appears loaded under
        // its name.
        mLoadedIconPackResource = res;
        mLoadedIconPackName = packageName;

        Log.d(TAG, "IconPack " + packageName + " was loaded !");
    }


    @Override
    public boolean isIconPackLoaded() {
        // True only after a load completed; getResourceIdFromPackageName and getDrawable return
        // nothing until then.
        return mLoadedIconPackResource != null && mLoadedIconPackName != null
                && mIconPackResourceMap != null;
    }


    @Override
    public String getIconPackPkg() {
        return mLoadedIconPackName;
    }

    @Override
    public float getIconScale() {
        // Reflects the scale tag of the loaded pack, or 1.0 when it has none.
        return mIconScale;
    }

    @Override
    public BitmapDrawable getIconMaskBitmapDrawable(int iconDpi, int index) {
        // The first call builds the cache from the layer names, and later calls reuse it whatever
        // iconDpi they pass.
        if (!mIconMaskLayerDrawableReady) {
            mIconMaskBitmapDrawable = new ArrayList<BitmapDrawable>();
            for (String resource : mIconMaskLayers) {
                BitmapDrawable iconMaskDrawable;
                // getDrawable yields null when no pack is loaded or the name is not a drawable in
                // the pack; such names are skipped, so the cache can be shorter than
                // mIconMaskLayers.
                Drawable drawable = getDrawable(resource, iconDpi);
                if (drawable != null) {
                    // Non-bitmap drawables are rasterized at their intrinsic size by
                    // drawableToBitmap before wrapping.
                    iconMaskDrawable = new BitmapDrawable(mContext.getResources(),
                            drawableToBitmap(drawable));
                } else {
                    iconMaskDrawable = null;
                }

                if (iconMaskDrawable != null) {
                    mIconMaskBitmapDrawable.add(iconMaskDrawable);
                }
            }
            Log.d(TAG, "iconpack: " + mLoadedIconPackName + "iconMaskDrawables size = "
                    + mIconMaskBitmapDrawable.size() + ", resourceSize = " + mIconMaskLayers.size());
            mIconMaskLayerDrawableReady = true;
        }

        // Returns null when the pack has no usable mask layer, including when it lists none.
        if (mIconMaskBitmapDrawable.size() == 0) {
            return null;
        }
        // With two cached masks, index 5 selects 5 % 2 = 1; index must not be negative, since a
        // negative remainder is not a valid list position.
        return mIconMaskBitmapDrawable.get(index % mIconMaskBitmapDrawable.size());
    }

    @Override
    public BitmapDrawable getIconBackBitmapDrawable(int iconDpi, int index) {
        // Builds the iconback cache the same way as the mask cache, on first call only.
        if (!mIconBackLayerDrawableReady) {
            mIconBackBitmapDrawable = new ArrayList<BitmapDrawable>();
            for (String resource : mIconBackLayers) {
                BitmapDrawable iconBackDrawable;

                Drawable drawable = getDrawable(resource, iconDpi);
                if (drawable != null) {
                    iconBackDrawable = new BitmapDrawable(mContext.getResources(),
                            drawableToBitmap(drawable));
                } else {
                    iconBackDrawable = null;
                }

                if (iconBackDrawable != null) {
                    mIconBackBitmapDrawable.add(iconBackDrawable);
                }
            }
            mIconBackLayerDrawableReady = true;
            Log.d(TAG, "iconpack: " + mLoadedIconPackName + "iconBackDrawables size = "
                    + mIconBackBitmapDrawable.size() + ", resourceSize = "
                    + mIconBackLayers.size());
        }
        // Null when no back layer resolved; otherwise the index wraps as for masks.
        if (mIconBackBitmapDrawable.size() == 0) {
            return null;
        }
        return mIconBackBitmapDrawable.get(index % mIconBackBitmapDrawable.size());

    }

    @Override
    public BitmapDrawable getIconUponBitmapDrawable(int iconDpi, int index) {
        // Builds the iconupon cache the same way as the mask cache, on first call only.
        if (!mIconUponLayerDrawableReady) {
            mIconUponBitmapDrawable = new ArrayList<BitmapDrawable>();
            for (String resource : mIconUponLayers) {
                BitmapDrawable iconUponDrawable;
                Drawable drawable = getDrawable(resource, iconDpi);
                if (drawable != null) {
                    iconUponDrawable = new BitmapDrawable(mContext.getResources(),
                            drawableToBitmap(drawable));
                } else {
                    iconUponDrawable = null;
                }

                if (iconUponDrawable != null) {
                    mIconUponBitmapDrawable.add(iconUponDrawable);
                }
            }

            Log.d(TAG, "iconpack: " + mLoadedIconPackName + " iconUponDrawablesList size = "
                    + mIconUponBitmapDrawable.size() + ", resourceSize = "
                    + mIconUponLayers.size());
            mIconUponLayerDrawableReady = true;
        }
        // Null when no upon layer resolved; otherwise the index wraps as for masks.
        if (mIconUponBitmapDrawable.size() == 0) {
            return null;
        }

        return mIconUponBitmapDrawable.get(index % mIconUponBitmapDrawable.size());
    }

    @Override
    public float getDrawableNormalizeScale(Drawable d) {
        // Returns 0 for null and 1 for any other drawable, remembering each drawable it has seen.
        if (d == null) {
            return 0;
        }
        float scale = 1;
        if (!mIconBitmapScaleMap.containsKey(d)) {
            mIconBitmapScaleMap.put(d, scale);
        } else {
            scale = mIconBitmapScaleMap.get(d);
        }
        return scale;
    }

    /**
     * Attempts to get the appfilter.xml file from the given icon pack package
     * name, falling back to the "theme_iconpack" or "icon_pack" string arrays.
     */
    private Map<String, String> getIconResMapFromXml(Resources res, String packageName) {
        Map<String, String> iconPackResources = new HashMap<String, String>();
        // getIdentifier returns 0 when the pack has no xml resource named appfilter, and
        // resetParser then reads the asset copy instead.
        int resId = res.getIdentifier("appfilter", "xml", packageName);
        // A null parser skips all five passes and goes straight to the string arrays.
        XmlPullParser parser = resetParser(res, resId);

        if (parser != null) {
            try {
                // Each pass reads its parser to END_DOCUMENT, so a fresh parser is opened for
                // every following pass and the spent one closed.
                loadResourcesFromXmlParser(parser, iconPackResources);
                if (parser instanceof XmlResourceParser) {
                    ((XmlResourceParser)parser).close();
                }

                parser = resetParser(res, resId);
                extractIconBackLayers(parser);
                if (parser instanceof XmlResourceParser) {
                    ((XmlResourceParser)parser).close();
                }

                parser = resetParser(res, resId);
                extractIconMaskLayers(parser);
                if (parser instanceof XmlResourceParser) {
                    ((XmlResourceParser)parser).close();
                }

                parser = resetParser(res, resId);
                extractIconUponLayers(parser);
                if (parser instanceof XmlResourceParser) {
                    ((XmlResourceParser)parser).close();
                }

                // The parser of this last pass is closed by the finally block rather than here.
                parser = resetParser(res, resId);
                extractIconScale(parser);
                // This return is reached only when all five passes finish. If any pass throws an
                // XmlPullParserException or IOException, control falls through to the string-array
                // lookup with whatever entries were already collected.
                return iconPackResources;
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on both success and failure, releasing the last parser and any asset stream
                // resetParser left open.
                if (parser instanceof XmlResourceParser) {
                    ((XmlResourceParser)parser).close();
                }
                if (mIconResourceMapInputStream != null) {
                    try {
                        mIconResourceMapInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mIconResourceMapInputStream = null;
                }
            }
        }
        // "theme_iconpack" is tried first and "icon_pack" only when the first is absent; entries
        // are added to the same map the XML pass may already have filled.
        int arrayId = res.getIdentifier("theme_iconpack", "array", packageName);
        if (arrayId == 0) {
            arrayId = res.getIdentifier("icon_pack", "array", packageName);
        }
        if (arrayId != 0) {
            String[] iconPack = res.getStringArray(arrayId);
            ComponentName compName = null;
            for (String entry : iconPack) {
                if (TextUtils.isEmpty(entry)) {
                    continue;
                }

                String icon = entry;
                // The entry "com_android_chrome" becomes "com.android.chrome". It is stored first
                // under "com.android.chrome", then under "com.android/com.android.chrome" from the
                // package and activity split below. Both keys map to the unaltered underscored name.
                entry = entry.replaceAll("_", ".");
                // Only the map key is lower-cased; the stored value keeps the entry exactly as
                // written, underscores included.
                compName = new ComponentName(entry.toLowerCase(), "");
                iconPackResources.put(compName.getPackageName(), icon);
                int activityIndex = entry.lastIndexOf(".");
                // Entries with no dot, a leading dot or a trailing dot get only the package-name
                // key and no component key.
                if (activityIndex <= 0 || activityIndex == entry.length() - 1) {
                    continue;
                }

                String iconPackage = entry.substring(0, activityIndex);
                if (TextUtils.isEmpty(iconPackage)) {
                    continue;
                }

                String iconActivity = entry.substring(activityIndex + 1);
                if (TextUtils.isEmpty(iconActivity)) {
                    continue;
                }

                // Store entries as lower case
                iconPackage = iconPackage.toLowerCase();
                iconActivity = iconActivity.toLowerCase();
                // The activity becomes fully qualified by prefixing the package, as
                // ComponentName's class name expects.
                iconActivity = iconPackage + "." + iconActivity;

                compName = new ComponentName(iconPackage, iconActivity);
                iconPackResources.put(compName.flattenToString(), icon);
            }
        }

        return iconPackResources;
    }

    // Stream backing the asset-based appfilter.xml parser, closed on each reset
    private InputStream mIconResourceMapInputStream = null;
    /**
     * Closes the stream from any previous call first, so at most one asset stream is held open at
     * a time.
     */
    private XmlPullParser resetParser(Resources res, int resId) {
        XmlPullParser parser = null;
        if (mIconResourceMapInputStream != null) {
            try {
                mIconResourceMapInputStream.close();
                mIconResourceMapInputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A non-zero id reads the compiled xml resource; otherwise the raw asset is parsed as
        // UTF-8.
        if (resId != 0) {
            parser = res.getXml(resId);
        } else {
            try {
                // Any failure here is printed and leaves the parser null; on the first call that
                // sends getIconResMapFromXml to the string arrays.
                mIconResourceMapInputStream = res.getAssets().open("icons/res/xml/appfilter.xml");
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                parser = factory.newPullParser();
                parser.setInput(mIconResourceMapInputStream, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return parser;
    }

    @Override
    public int getResourceIdForDrawable(String resource) {
        // Needs a loaded pack, since it reads mLoadedIconPackResource; getIdentifier returns 0
        // when the name is not a drawable of the pack.
        return mLoadedIconPackResource.getIdentifier(resource, "drawable",
                mLoadedIconPackName);
    }

    @Override
    public int getResourceIdFromPackageName(String packageName) {
        // Guards the lookup below, so nothing here touches the pack's Resources before a load
        // finishes.
        if (!isIconPackLoaded()) {
            return 0;
        }

        // The key is the package name as stored by the appfilter or string-array passes; packages
        // the pack does not map give 0.
        String drawableName = mIconPackResourceMap.get(packageName);
        if (drawableName == null) {
            return 0;
        }

        return getResourceIdForDrawable(drawableName);
    }

     @Override
     public Drawable getDrawableFromPackagename(String packageName) {
        // Null names and unmapped packages both return null without touching Resources.
        if (packageName == null) {
            return null;
        }
        int resourceId = getResourceIdFromPackageName(packageName);
        if (resourceId == 0) {
            return null;
        }

        Drawable icon = null;
        try {
            // Passes a null theme, so the drawable is inflated without any theme attributes.
            icon = mLoadedIconPackResource.getDrawable(resourceId, null);
        } catch (Resources.NotFoundException ex) {
            Log.w(TAG, "getDrawableForComponentNameWithDensity:" +
                    "cannot found resource, " + ex.toString());
        }
        return icon;
    }

    @Override
    public Drawable getDrawable(String resourceName, int density) {
        // Resolves a drawable name of the loaded pack at the given screen density; null when no
        // pack is loaded or the name is unknown.
        if (isIconPackLoaded()) {
            int resourceId = getResourceIdForDrawable(resourceName);
            if (resourceId == 0) {
                return null;
            }

            Drawable icon = null;
            try {
                // A drawable whose id exists but which cannot be loaded at this density logs a
                // warning and returns null.
                icon = mLoadedIconPackResource.getDrawableForDensity(resourceId, density);
            } catch (Resources.NotFoundException ex) {
                Log.w(TAG, "getDrawable:cannot found resource, " + ex.toString());
            }
            return icon;
        } else {
            return null;
        }
    }

    private static HashSet<String> sDefaultIconpackCandidateMap;
    private static final int NEED_TRIM_DYNAMIC_RESOURCE_VERSION = 1;
    private static final String ICONPACK_METADATA_KEY_OS = "os";
    private static final String ICONPACK_METADATA_KEY_EMPTY = "empty";
    private static final String IGNORE_ICONPACK_OS = "h2";
    public static final String SQUARE_ICONPACK_NAME = "com.ixlalor.iconpack.square";

    private static class IntentCategory {
        int actionId;
        String categoryString;
        public IntentCategory(int id, String category) {
            actionId = id;
            categoryString = category;
        }
    }

    /**
     * Rasterizes a drawable for the layer caches; a BitmapDrawable hands back its own bitmap
     * rather than a copy.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // The drawable needs positive intrinsic dimensions, since Bitmap.createBitmap rejects a
        // width or height of zero or less.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds are set to the whole canvas so the drawable fills the new bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Parsed drawable listing: plain drawable names from items without a component, and dynamic
     * entries keyed by component.
     */
    public class IconpackResources {
        String[] drawableResources;
        HashMap<ComponentName, DynamicIconResource> dynamicIconResourceMap;

        public IconpackResources() {
            dynamicIconResourceMap = new HashMap<ComponentName, DynamicIconResource>();
        }

        /**
         * Empty only when there are neither plain names nor dynamic entries; getIconpackResources
         * uses this to decide on the fallback source.
         */
        public boolean isEmpty() {
            if ((drawableResources == null || drawableResources.length == 0)
                    && dynamicIconResourceMap.size() == 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Pairs the xml attribute of an item with its dynamic_drawable name, which parseResourceList
     * has already checked against the pack.
     */
    public class DynamicIconResource {
        String xmlResource;
        String drawableResource;

        public DynamicIconResource(String xml, String drawable) {
            xmlResource = xml;
            drawableResource = drawable;
        }
    }

    /**
     * Cached listing for the loaded pack; loadIconPack sets it back to null.
     */
    private IconpackResources mIconpackResources = null;

    /**
     * Needs a loaded pack; tries the asset listing first and the xml resource second, and an empty
     * result is returned as null without caching, so later calls parse again.
     */
    public IconpackResources getIconpackResources() {
        if (mIconpackResources == null) {
            AssetManager assets = mLoadedIconPackResource.getAssets();
            try {
                // findAssetsPath returns null when the asset is missing, which makes
                // parseResourceList return an empty listing and triggers the resource fallback.
                IconpackResources res = parseResourceList(assets, findAssetsPath(assets), 0);
                if (res.isEmpty()) {
                    res = parseResourceList(
                            mLoadedIconPackResource, null, findResourcesPathId(mLoadedIconPackResource));
                    if (res.isEmpty()) {
                        return null;
                    }
                }
                mIconpackResources = res;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mIconpackResources;
    }

    /**
     * The container decides the source: an AssetManager uses path, Resources uses id, and the
     * unused argument is ignored.
     */
    private IconpackResources parseResourceList(Object container, String path, int id) {
        ArrayList<String> items = new ArrayList<String>();
        InputStream is = null;
        IconpackResources resource = new IconpackResources();
        Object parser = null;
        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();

            if (container instanceof AssetManager) {
                if (path != null) {
                    is = ((AssetManager) container).open(path + DRAWABLE_ASSETS);

                    parser = parserFactory.newPullParser();
                    ((XmlPullParser) parser).setInput(is, "UTF-8");
                }
            } else if (container instanceof Resources) {
                // An id of 0 means the pack has no such xml resource, so an empty listing is
                // returned at once.
                if (id != 0) {
                    parser = ((Resources) container).getXml(id);
                } else {
                    resource.drawableResources = items.toArray(new String[items.size()]);
                    return resource;
                }
            }
            if (parser != null) {
                for (int eventType = ((XmlPullParser) parser).getEventType();
                        eventType != XmlPullParser.END_DOCUMENT;
                        eventType = ((XmlPullParser) parser).next()) {
                    if (eventType != XmlPullParser.START_TAG) {
                        continue;
                    }
                    // Unlike the appfilter passes, the tag name is compared case-sensitively here.
                    if (!ITEM_TAG.equals(((XmlPullParser) parser).getName())) {
                        continue;
                    }

                    String drawable = ((XmlPullParser) parser).getAttributeValue(null, DRAWABLE_ATTR);
                    String xml = ((XmlPullParser) parser).getAttributeValue(null, XML_ATTR);
                    String component = ((XmlPullParser) parser).getAttributeValue(null, COMPONENT_ATTR);
                    String dynamicDrawable = ((XmlPullParser) parser).getAttributeValue(null,
                            DYNAMIC_DRAWABLE_ATTR);

                    ComponentName componentName = null;
                    if (component != null) {
                        // unflattenFromString expects the flattened "package/class" form, not the
                        // ComponentInfo{} form used in appfilter.xml.
                        componentName = ComponentName.unflattenFromString(component);
                    }

                    if (component != null) {
                        // Items with a component are kept only as dynamic entries, and only when
                        // they carry an xml attribute and a dynamic_drawable that resolves in the
                        // pack.
                        if (xml != null && isResourceDrawable(dynamicDrawable)) {
                            resource.dynamicIconResourceMap.put(componentName,
                                    new DynamicIconResource(xml, dynamicDrawable));
                        }
                    } else {
                        // Items without a component are kept as plain names only when the drawable
                        // exists in the loaded pack.
                        if (isResourceDrawable(drawable)) {
                            items.add(drawable);
                        }
                    }
                }
            }
        } catch (XmlPullParserException | IOException | Resources.NotFoundException e) {
            // A parse or read error is printed and the names collected so far are still returned
            // below.
            e.printStackTrace();
        } finally {
            if (parser instanceof XmlResourceParser) {
                ((XmlResourceParser)parser).close();
            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        resource.drawableResources = items.toArray(new String[items.size()]);
        return resource;
    }

    /**
     * A name counts as a drawable only when getIdentifier finds it in the loaded pack; null never
     * does.
     */
    private boolean isResourceDrawable(String resName) {
        if (resName == null) {
            return false;
        }

        int resId = mLoadedIconPackResource.getIdentifier(resName, "drawable", mLoadedIconPackName);
        return resId != 0;
    }

    /**
     * Checks each candidate directory for the drawable listing and returns it with a trailing
     * separator, so "icons/res/xml" becomes "icons/res/xml/" and the open call appends
     * "drawable.xml".
     */
    private String findAssetsPath(AssetManager assets) throws IOException {
        final String[] paths = { "icons/res/xml" };
        for (String path : paths) {
            List<String> rootDir = Arrays.asList(assets.list(path));
            if (rootDir.contains(DRAWABLE_ASSETS)) {
                return path + ("".equals(path) ? "" : File.separator);
            }
        }
        return null;
    }

    /**
     * Returns 0 when the loaded pack has no xml resource named "drawable".
     */
    private int findResourcesPathId(Resources res) {
        return res.getIdentifier(DRAWABLE_RESOURCES, "xml", mLoadedIconPackName);
    }
}
