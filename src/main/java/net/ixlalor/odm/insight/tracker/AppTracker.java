/*
 * Records application-level events into the payload tables. onEvent assembles a TrackData through
 * an AppBuilder that fills package and version details from the Context. The onEventWithTrackData
 * variants instead accept an already built TrackData. Each path serializes the payload to JSON and
 * stores it with a timestamp and mAppId as its category. getInstance hands out one shared instance
 * that uses the default custom-app id.
 */
package net.ixlalor.odm.insight.tracker;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.util.OpFeatures;

import java.util.Map;

public class AppTracker extends AbstractTracker {
    private static final String TAG = AppTracker.class.getSimpleName();

    /**
     * Separate from the inherited mContext field. Both constructors set both fields to the same
     * Context, and onEvent checks this one.
     */
    private Context mContext;
    private static AppTracker mAppTracker = null;
    private static final long DEFAULT_TIMESTAMP = 0;

    /**
     * App Event Name
     */
    public static final String EVENT_START_SESSION = "start";
    public static final String EVENT_END_SESSION = "stop";
    public static final String EVENT_CRASH = "crash";

    /**
     * Data
     */
    public static final String DATA_MESSAGE = "message";
    
    /**
     * App ID
     */
    public static final String APP_ID_SYSTEM_APP_EVENT = "1000000002";
    public static final String APP_ID_CUSTOM_APP_EVENT = "1000000005";
    public static final String APP_ID_THIRDPARTY_APP_EVENT = "1000000004";
    /**
     * Written into OP_payload_category of every row. setAppId, setDefaultAppId and
     * setDefaultConfig change it for later events only.
     */
    private String mAppId = APP_ID_CUSTOM_APP_EVENT;

    public AppTracker(Context context) {
        super(context);
        mContext = context;
    }
    public AppTracker(Context context, String appId) {
        super(context);
        mContext = context;
        mAppId = appId;
    }

    /**
     * Start and end markers carry no detail data, so the oi value in their payload is an empty
     * JSON object.
     */
    public void startSession() {
        onEvent(EVENT_START_SESSION, null);
    }

    public void endSession() {

        onEvent(EVENT_END_SESSION, null);
    }

    @Override
    public void onEvent(String tag, Map<String, String> eventData) {
        // Every event entry point returns silently unless OpFeatures reports support for {2}.
        if (!OpFeatures.isSupport(new int[]{2})) return;

        if (mContext == null) {
            Log.e(TAG, "Context is null.");
            return;
        }
        Log.d(TAG, "App Event: " + tag);
        TrackData data = new TrackData();
        String category = "";
        try {
            // AppBuilder is an inner class of TrackData, so a TrackData instance is needed to
            // create it. If building throws, that empty instance is what gets stored, giving the
            // payload {}.
            TrackData.AppBuilder builder = data.new AppBuilder(mContext);
            if (eventData != null) {
                data = builder.tag(tag).data(eventData).build();
            } else {
                data = builder.tag(tag).build();
            }
        } catch (RuntimeException re) {
            Log.w(TAG, "onEvent RuntimeException: ", re);
        }
        ContentValues values = new ContentValues();
        values.put("OP_payload", data.toString());
        values.put("OP_payload_timestamp", System.currentTimeMillis());
        values.put("OP_payload_category", mAppId);
        insertValues(values);
    }

    @Override
    public void onEventWithTrackData(String tag, TrackData eventData) {
        if (!OpFeatures.isSupport(new int[]{2})) return;

        Log.d(TAG, "App Event: " + tag);
        ContentValues values = new ContentValues();
        values.put("OP_payload", eventData.toString());
        values.put("OP_payload_timestamp", System.currentTimeMillis());
        values.put("OP_payload_category", mAppId);
        insertValues(values);
    }

    public void onUrgentEventWithTrackData(String tag, TrackData eventData) {
        if (!OpFeatures.isSupport(new int[]{2})) return;

        Log.d(TAG, "App Event: " + tag);
        ContentValues values = new ContentValues();
        values.put("OP_payload", eventData.toString());
        values.put("OP_payload_timestamp", System.currentTimeMillis());
        values.put("OP_payload_category", mAppId);
        insertUrgentValues(values);
    }

    /**
     * With hasTimestamp false the row timestamp is 0 instead of the current time; the payload
     * itself is unchanged.
     */
    public void onEventWithTrackData(String tag, TrackData eventData, boolean hasTimestamp) {
        if (!OpFeatures.isSupport(new int[]{2})) return;

        Log.d(TAG, "App Event: " + tag);
        ContentValues values = new ContentValues();
        values.put("OP_payload", eventData.toString());
        if (hasTimestamp) {
            values.put("OP_payload_timestamp", System.currentTimeMillis());
        } else {
            values.put("OP_payload_timestamp", DEFAULT_TIMESTAMP);
        }
        values.put("OP_payload_category", mAppId);
        insertValues(values);
    }

    public void setAppId (String appId) {
        mAppId = appId;
    }

    public void setDefaultAppId () {
        mAppId = APP_ID_CUSTOM_APP_EVENT;
    }

    @Override
    public void setDefaultConfig() {
        mAppId = APP_ID_CUSTOM_APP_EVENT;
    }

    /**
     * Creates one shared tracker on the first call; the context passed on later calls is ignored.
     */
    public static AppTracker getInstance(Context context) {
        if (mAppTracker == null) {
            mAppTracker = new AppTracker(context);
        }
        return mAppTracker;
    }
}
