/*
 * Holds one event payload as a JSON object with short keys, which the trackers serialize with
 * toString. Callers create an OSBuilder or AppBuilder, both inner classes that need an enclosing
 * TrackData. They set a tag and either a single map or a list of maps, then build. The chosen
 * constructor copies the builder's fields into the JSON. OS payloads get empty package and version
 * values, while app payloads get the values the AppBuilder read from the Context.
 */
package net.ixlalor.odm.insight.tracker;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.ixlalor.odm.common.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackData extends JSONObject {
    public static final String KEY_PROCESS_ID = "pi";
    public static final String KEY_SESSION_ID = "si";
    public static final String KEY_TIMESTAMP = "ts";
    public static final String KEY_PACKAGE_NAME = "pn";
    public static final String KEY_CLASS_NAME = "cn";
    public static final String KEY_EVENT = "en";
    public static final String KEY_IS_SYSTEM_APP = "sa";
    /**
     * Both detail keys are oi, so app and OS payloads store their details under the same name.
     */
    public static final String KEY_APP_DETAIL_DATA = "oi";
    public static final String KEY_OS_DETAIL_DATA = "oi";
    public static final String KEY_VERSION_CODE = "pvc";
    public static final String KEY_VERSION_NAME = "pvn";
    public static final String KEY_IS_ROM_DEBUG_VERSION = "it";
    public static final String KEY_ROM_VERSION = "rv";

    /**
     * Creates an empty payload; the trackers also use one as the outer instance needed to create a
     * builder.
     */
    public TrackData(){};
    /**
     * The builder's subclass decides which fields are written. detailListType selects a JSON
     * object built from data (0) or a JSON array built from dataList. A builder that is neither
     * subclass leaves the object empty.
     */
    public TrackData(Builder builder, int detailListType) {
        if (builder instanceof OSBuilder) {
            try {
                put(KEY_EVENT, builder.tag);
                put(KEY_PACKAGE_NAME, "");
                put(KEY_VERSION_CODE, "");
                put(KEY_TIMESTAMP, System.currentTimeMillis());
                if (detailListType == Builder.TYPE_DETAIL_LIST_ORIGIN) {
                    put(KEY_OS_DETAIL_DATA, new JSONObject(builder.data));
                } else {
                    // Each map in the list becomes one array element, so a three-event batch gives
                    // oi an array of three entries.
                    put(KEY_OS_DETAIL_DATA, new JSONArray(builder.dataList));
                }
                put(KEY_ROM_VERSION, builder.romVersion);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (builder instanceof AppBuilder) {
            try {
                put(KEY_TIMESTAMP, System.currentTimeMillis());
                put(KEY_PACKAGE_NAME, builder.packageName);
                put(KEY_VERSION_CODE, builder.versionCode);
                put(KEY_EVENT, builder.tag);
                if (detailListType == Builder.TYPE_DETAIL_LIST_ORIGIN) {
                    put(KEY_APP_DETAIL_DATA, new JSONObject(builder.data));
                } else {
                    put(KEY_APP_DETAIL_DATA, new JSONArray(builder.dataList));
                }
                put(KEY_ROM_VERSION, builder.romVersion);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as the two-argument constructor, except ts is written only when hasTimestamp is true.
     */
    public TrackData(Builder builder, int detailListType, boolean hasTimestamp) {
        if (builder instanceof OSBuilder) {
            try {
                put(KEY_EVENT, builder.tag);
                put(KEY_PACKAGE_NAME, "");
                put(KEY_VERSION_CODE, "");
                if (hasTimestamp) {
                    put(KEY_TIMESTAMP, System.currentTimeMillis());
                }
                if (detailListType == Builder.TYPE_DETAIL_LIST_ORIGIN) {
                    put(KEY_OS_DETAIL_DATA, new JSONObject(builder.data));
                } else {
                    put(KEY_OS_DETAIL_DATA, new JSONArray(builder.dataList));
                }
                put(KEY_ROM_VERSION, builder.romVersion);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (builder instanceof AppBuilder) {
            try {
                if (hasTimestamp) {
                    put(KEY_TIMESTAMP, System.currentTimeMillis());
                }
                put(KEY_PACKAGE_NAME, builder.packageName);
                put(KEY_VERSION_CODE, builder.versionCode);
                put(KEY_EVENT, builder.tag);
                if (detailListType == Builder.TYPE_DETAIL_LIST_ORIGIN) {
                    put(KEY_APP_DETAIL_DATA, new JSONObject(builder.data));
                } else {
                    put(KEY_APP_DETAIL_DATA, new JSONArray(builder.dataList));
                }
                put(KEY_ROM_VERSION, builder.romVersion);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Non-static, so builders are created as data.new OSBuilder(context) on an existing TrackData.
     */
    public abstract class Builder {

        String packageName;
        String className;
        int uid;
        int pid;
        int versionCode;
        String versionName;
        String tag;
        boolean isSystemApp;
        String romVersion;

        /**
         * detailListType starts at 0. A builder that never had data or dataList called therefore
         * produces an empty oi object from its initial empty map.
         */
        static final int TYPE_DETAIL_LIST_ORIGIN = 0;
        static final int TYPE_DETAIL_LIST_BATCH = 1;
        int detailListType;

        Map<String, String> data;
        ArrayList<HashMap<String,String>> dataList;

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * A null argument is ignored, keeping the earlier map and type. The last non-null call to
         * data or dataList decides which one is serialized.
         */
        public Builder data(Map<String, String> data) {
            if (data != null) {
                detailListType = TYPE_DETAIL_LIST_ORIGIN;
                this.data = data;
            }
            return this;
        }

        public Builder dataList(ArrayList<HashMap<String,String>> dataList) {
            if (dataList != null) {
                detailListType = TYPE_DETAIL_LIST_BATCH;
                this.dataList = dataList;
            }
            return this;
        }

        public TrackData build() {
            return new TrackData(this, detailListType);
        }

        /**
         * Passing false omits ts; buildWithTimestamp(true) yields the same content as build.
         */
        public TrackData buildWithTimestamp(boolean hasTimestamp) {
            return new TrackData(this, detailListType, hasTimestamp);
        }
    }

    public class OSBuilder extends Builder {
        public OSBuilder(Context context) {
            tag = "";
            data = new HashMap<String, String>();
            dataList = new ArrayList<>();
            romVersion = Util.getRomVersion();
        }
    }

    /**
     * Also reads className, uid, pid, versionName and isSystemApp. The TrackData constructors
     * write only package name, version code, tag, details and ROM version.
     */
    public class AppBuilder extends Builder {
        public AppBuilder(Context context) {
            packageName = context.getPackageName();
            className = context.getClass().getSimpleName();
            uid = Util.getUid(context);
            pid = Util.getPid(context);
            versionCode = Util.getVersionCode(context);
            versionName = Util.getVersionName(context);
            tag = "";
            isSystemApp = Util.checkIsSystemApp(context);
            data = new HashMap<String, String>();
            dataList = new ArrayList<>();
            romVersion = Util.getRomVersion();
        }
    }
}
