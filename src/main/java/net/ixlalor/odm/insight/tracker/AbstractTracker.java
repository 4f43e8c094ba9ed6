/*
 * Base for event trackers that pass finished payload rows to a content provider without blocking
 * the caller. Subclasses build a ContentValues row and call insertValues or insertUrgentValues.
 * Each posts work to the main thread, where a lazily created TrackerAsyncQueryHandler starts an
 * asynchronous insert into the normal or the urgent table. The insert itself runs on the handler's
 * worker thread inside ExceptionHandler, so provider errors are logged instead of thrown. Every
 * subclass implements onEvent, onEventWithTrackData and setDefaultConfig.
 */
package net.ixlalor.odm.insight.tracker;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.Map;

public abstract class AbstractTracker {
    private static final String TAG = AbstractTracker.class.getSimpleName();
    /**
     * System Events
     */
    public static final String EVENT_SCREEN_ON = "screen_on";
    public static final String EVENT_SCREEN_OFF = "screen_off";
    public static final String EVENT_UNLOCK = "unlock";
    public static final String EVENT_START_SESSION = "start";
    public static final String EVENT_END_SESSION = "stop";
    public static final String EVENT_NOT_RESPOND = "anr";
    public static final String EVENT_CRASH = "crash";
    public static final String EVENT_REBOOT = "reboot";

    /**
     * Data
     */
    public static final String DATA_MESSAGE = "message";

    /**
     * Both tables live under the same provider authority. insertValues targets CONTENT_URI and
     * insertUrgentValues targets URGENT_CONTENT_URI; otherwise the two paths are identical.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://net.ixlalor.odm.provider.PayloadProvider/OP_payload_upload_table");
    public static final Uri URGENT_CONTENT_URI = Uri.parse("content://net.ixlalor.odm.provider.PayloadProvider/OP_urgent_payload_upload_table");

    /**
     * Context
     */
    Context mContext;

    /**
     * Exception handling handler for the ContentProvider
     */
    private TrackerAsyncQueryHandler mTrackerAsyncQueryHandler;

    public AbstractTracker(Context context) {
        mContext = context;
    }

    public abstract void onEvent(String tag, Map<String, String> eventData);
    public abstract void onEventWithTrackData(String tag, TrackData eventData);
    public abstract void setDefaultConfig();

    protected void insertValues (final ContentValues values) {
        // Posting to the main-thread handler means the query handler is always created and used on
        // the main thread. AsyncQueryHandler binds its completion callbacks to the Looper of the
        // thread that constructs it.
        mContext.getMainThreadHandler().post(
                new Runnable() {
                    @Override
                    public void run() {
                        // Created on the first insert and then reused. If construction throws, the
                        // field stays null, and the next posted insert tries to create it again.
                        if (mTrackerAsyncQueryHandler == null) {
                            try {
                                mTrackerAsyncQueryHandler = new TrackerAsyncQueryHandler(mContext.getContentResolver());
                            } catch (RuntimeException e) {
                                Log.e(TAG, e.getMessage());
                            }
                        }

                        try {
                            // While the handler is still null this call throws
                            // NullPointerException, which is caught below. The row is then dropped
                            // with a log line instead of crashing the main thread.
                            mTrackerAsyncQueryHandler.startInsert(0, null, CONTENT_URI, values);
                        } catch (IllegalArgumentException e) {
                            Log.e(TAG, "Content URI is invalid: " + CONTENT_URI + "(is OPDeviceManager not installed)");
                        } catch (NullPointerException e) {
                            Log.e(TAG, "mTrackerAsyncQueryHandler is null");
                        }
                    }
                });
    }

    /**
     * Same flow as insertValues but writes to the urgent table; both methods share one handler
     * instance.
     */
    protected void insertUrgentValues (final ContentValues values) {
        mContext.getMainThreadHandler().post(
            new Runnable() {
                @Override
                public void run() {
                    if (mTrackerAsyncQueryHandler == null) {
                        try {
                            mTrackerAsyncQueryHandler = new TrackerAsyncQueryHandler(mContext.getContentResolver());
                        } catch (RuntimeException e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }

                    try {
                        mTrackerAsyncQueryHandler.startInsert(0, null, URGENT_CONTENT_URI, values);
                    } catch (IllegalArgumentException e) {
                        Log.e(TAG, "Content URI is invalid: " + URGENT_CONTENT_URI + "(is OPDeviceManager not installed)");
                    } catch (NullPointerException e) {
                        Log.e(TAG, "mTrackerAsyncQueryHandler is null");
                    }
                }
            });
    }

    /**
     * ContentProvider AsyncQueryHandler
     */
    class TrackerAsyncQueryHandler extends AsyncQueryHandler {
        public TrackerAsyncQueryHandler(ContentResolver cr) throws RuntimeException {
            super(cr);
        }

        /**
         * Exception handling
         */
        @Override
        protected Handler createHandler(Looper looper) {
            // Replacing the worker handler lets provider exceptions be caught, because
            // AsyncQueryHandler performs the insert inside its worker handler's handleMessage.
            return new ExceptionHandler(looper);
        }

        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
            // Runs on the main thread after a successful insert. Only a debug line is written; the
            // returned row Uri is not used.
            super.onInsertComplete(token, cookie, uri);
            Log.d(TAG, "Event success");
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

        protected class ExceptionHandler extends AsyncQueryHandler.WorkerHandler {
            public ExceptionHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                WorkerArgs args = (WorkerArgs) msg.obj;
                Handler handler = args.handler;
                Message message = handler.obtainMessage(msg.what);
                try {
                    // An exception from the provider call is logged and swallowed. The worker then
                    // posts no completion reply, so onInsertComplete does not run for that insert.
                    super.handleMessage(msg);
                } catch (IllegalArgumentException x) {
                    Log.e(TAG, String.valueOf(x.getMessage()));
                } catch(RuntimeException e){
                    Log.e(TAG, String.valueOf(e.getMessage()));
                }
            }
        }
    }

}
