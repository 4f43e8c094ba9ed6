/*
 * Records operating-system events, without package details, into the payload tables, and can also
 * group events per tag before sending. Single-event methods require an app id. They build the
 * payload with an OSBuilder or take a prebuilt TrackData, then insert it through the base class
 * into the normal or urgent table. onEventBatch keeps each event's map in a static per-tag list
 * and sends the whole list as one payload once the list reaches mLimitBatchSize. The app id and
 * the batch limit both default to values that stop their paths until they are set.
 */
package net.ixlalor.odm.insight.tracker;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.util.OpFeatures;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OSTracker extends AbstractTracker {
    private static final String TAG = OSTracker.class.getSimpleName();

    /**
     * A null app id makes every single-event method log a warning and drop the event. The batch
     * methods do not check it, so their category can be null.
     */
    private static final String DEFAULT_APPID = null;
    /**
     * Any value of -1 or below makes onEventBatch refuse to queue. A limit must be given through a
     * constructor or setLimitBatchSize first.
     */
    private static final int DEFAULT_LIMIT_BATCH_SIZE = -1;
    private String mAppId = DEFAULT_APPID;
    private int mLimitBatchSize = DEFAULT_LIMIT_BATCH_SIZE;

    /**
     * Keyed by tag and static, so batches from different OSTracker instances with the same tag
     * share one list. Pending events are held only in memory.
     */
    private static HashMap<String, ArrayList<HashMap<String,String>>> sBatchEventMap = new HashMap<>();
    private static OSTracker sOSTracker = null;

    public OSTracker(Context context) {
        super(context);
    }
    public OSTracker(Context context, int limitBatchSize) {
        super(context);
        mLimitBatchSize = limitBatchSize;
    }
    public OSTracker(Context context, String appId) {
        super(context);
        mAppId = appId;
    }
    public OSTracker(Context context, String appId, int limitBatchSize) {
        super(context);
        mAppId = appId;
        mLimitBatchSize = limitBatchSize;
    }

    @Override
    public void onEvent(String tag, Map<String, String> eventData) {
        if (!OpFeatures.isSupport(new int[]{2})) return;

        if (mAppId == null) {
            // The Exception passed here only supplies a stack trace for the log; nothing is
            // thrown.
            Log.w(TAG, new StringBuilder().append("Event ").append(tag).append(": Need add appid").toString(), new Exception("No appid. MDM fail"));
            return;
        }
        Log.d(TAG, "OS Event: " + tag);
        TrackData data = new TrackData();

        // This mContext is the field inherited from AbstractTracker.
        if (mContext == null) {
            Log.e(TAG, "Context is null");
            return;
        }

        // OSBuilder leaves package name and version code empty and adds the ROM version.
        TrackData.OSBuilder builder = data.new OSBuilder(mContext);
        if (eventData != null) {
            data = builder.tag(tag).data(eventData).build();
        } else {
            data = builder.tag(tag).build();
        }
        ContentValues values = new ContentValues();
        values.put("OP_payload", data.toString());
        values.put("OP_payload_timestamp", System.currentTimeMillis());
        values.put("OP_payload_category", mAppId);
        insertValues(values);
    }

    /**
     * Same as onEvent, except the row goes to the urgent table.
     */
    public void onUrgentEvent(String tag, Map<String, String> eventData) {
        if (!OpFeatures.isSupport(new int[]{2})) return;

        if (mAppId == null) {
            Log.w(TAG, new StringBuilder().append("Event ").append(tag).append(": Need add appid").toString(), new Exception("No appid. MDM fail"));
            return;
        }
        Log.d(TAG, "OS Event: " + tag);
        TrackData data = new TrackData();

        if (mContext == null) {
            Log.e(TAG, "Context is null");
            return;
        }

        TrackData.OSBuilder builder = data.new OSBuilder(mContext);
        if (eventData != null) {
            data = builder.tag(tag).data(eventData).build();
        } else {
            data = builder.tag(tag).build();
        }
        ContentValues values = new ContentValues();
        values.put("OP_payload", data.toString());
        values.put("OP_payload_timestamp", System.currentTimeMillis());
        values.put("OP_payload_category", mAppId);
        insertUrgentValues(values);
    }

    @Override
    public void onEventWithTrackData(String tag, TrackData eventData) {
        if (!OpFeatures.isSupport(new int[]{2})) return;

        if (mAppId == null) {
            Log.w(TAG, new StringBuilder().append("Event ").append(tag).append(": Need add appid").toString(), new Exception("No appid. MDM fail"));
            return;
        }
        Log.d(TAG, "OS Event: " + tag);
        ContentValues values = new ContentValues();
        values.put("OP_payload", eventData.toString());
        values.put("OP_payload_timestamp", System.currentTimeMillis());
        values.put("OP_payload_category", mAppId);
        insertValues(values);
    }

    public void onUrgentEventWithTrackData(String tag, TrackData eventData) {
        if (!OpFeatures.isSupport(new int[]{2})) return;

        if (mAppId == null) {
            Log.w(TAG, new StringBuilder().append("Event ").append(tag).append(": Need add appid").toString(), new Exception("No appid. MDM fail"));
            return;
        }
        Log.d(TAG, "OS Event: " + tag);
        ContentValues values = new ContentValues();
        values.put("OP_payload", eventData.toString());
        values.put("OP_payload_timestamp", System.currentTimeMillis());
        values.put("OP_payload_category", mAppId);
        insertUrgentValues(values);
    }

    public void onEventBatch(String tag, HashMap<String, String> eventData) {
        if (!OpFeatures.isSupport(new int[]{2})) return;

        Log.d(TAG, "OS Event: " + tag);
        TrackData data = new TrackData();
        if (mContext == null) {
            Log.e(TAG, "Context is null");
            return;
        }

        // Checked before the map is touched, so with the default limit nothing is queued.
        if (mLimitBatchSize <= -1) {
            Log.e(TAG, "Wrong constructor or wrong limit batch size.");
            return;
        }

        // Worked case with limit 3: the first two calls leave lists of size 1 and 2 in the map.
        // The third call reaches size 3, skips the early return and sends all three maps. A limit
        // of 0 or 1 sends every event at once in a one-element list.
        ArrayList <HashMap<String,String>> batchEventList = sBatchEventMap.get(tag);
        if (batchEventList != null) {
            batchEventList.add (eventData);
            if (batchEventList.size() < mLimitBatchSize) {
                sBatchEventMap.put(tag, batchEventList);
                return;
            }
        } else {
            batchEventList = new ArrayList<>();
            batchEventList.add (eventData);
            if (batchEventList.size() < mLimitBatchSize) {
                sBatchEventMap.put(tag, batchEventList);
                return;
            }
        }

        TrackData.OSBuilder builder = data.new OSBuilder(mContext);
        // If the flushing call's eventData is null, the payload carries an empty oi object instead
        // of the collected list. The list is still discarded below.
        if (eventData != null) {
            data = builder.tag(tag).dataList(batchEventList).build();
        } else {
            data = builder.tag(tag).build();
        }
        ContentValues values = new ContentValues();
        values.put("OP_payload", data.toString());
        values.put("OP_payload_timestamp", System.currentTimeMillis());
        values.put("OP_payload_category", mAppId);
        insertValues(values);
        // Clearing the tag after the insert is posted makes the next batch for this tag start
        // empty.
        sBatchEventMap.remove(tag);

    }

    /**
     * Sends a caller-built payload at once and drops any events still queued for the tag without
     * sending them.
     */
    public void onEventBatchWithTrackData(String tag, TrackData eventData) {
        if (!OpFeatures.isSupport(new int[]{2})) return;

        Log.d(TAG, "OS Event: " + tag);
        ContentValues values = new ContentValues();
        values.put("OP_payload", eventData.toString());
        values.put("OP_payload_timestamp", System.currentTimeMillis());
        values.put("OP_payload_category", mAppId);
        insertValues(values);
        sBatchEventMap.remove(tag);
    }

    public void setAppId (String appId) {
        mAppId = appId;
    }

    public void setDefaultAppId () {
        mAppId = DEFAULT_APPID;
    }

    /**
     * The new limit applies from the next onEventBatch call. A list already at or above it flushes
     * on its next event.
     */
    public void setLimitBatchSize (int limitBatchSize) {
        mLimitBatchSize = limitBatchSize;
    }

    public void setDefaultLimitBatchSize () {
        mLimitBatchSize = DEFAULT_LIMIT_BATCH_SIZE;
    }

    @Override
    public void setDefaultConfig() {
        mAppId = DEFAULT_APPID;
        mLimitBatchSize = DEFAULT_LIMIT_BATCH_SIZE;
    }
    
    /**
     * Creates one shared tracker with no app id and no batch limit; contexts passed on later calls
     * are ignored.
     */
    public static OSTracker getInstance(Context context) {
        if (sOSTracker == null) {
            sOSTracker = new OSTracker(context);
        }
        return sOSTracker;
    }
}
