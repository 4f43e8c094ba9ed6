/*
 * Records how the user opened the assistant. collectOpenAssistantEvent reads the current user's
 * assistant package from secure settings and pairs it with a trigger code. It posts the pair as an
 * "open_assistant" message to a background handler thread, which hands it to OSTracker.onEvent so
 * the caller never waits on the tracker. One shared instance, created on the first getInstance
 * call, owns the thread and the tracker.
 */
package net.ixlalor.odm.insight;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;

import java.util.HashMap;

import net.ixlalor.odm.insight.tracker.OSTracker;

public class AssistantEventCollector{

    private static final String TAG = "AssistantEvent";
    public static final String APPID="YOUR_APP_ID";
    private Context mContext;
    private OSTracker mOSTracker;
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    public static final int MSG_SUBMIT = 1;
    /**
     * Shared instance, assigned only inside the synchronized getInstance.
     */
    private static AssistantEventCollector mCollector = null;
    private ContentResolver mContentResolver = null;
    private static final String DEFAULT_ASSISTANT = "default_assistant";
    /**
     * Static, but overwritten from the build's debug flag each time an instance is built; it gates
     * verbose logging.
     */
    private static boolean DEBUG_ONEPLUS = false;
    /**
     * Trigger codes passed as method and sent as their decimal string, for example LAUNCHER as
     * "10".
     */
    public static final int LONG_PRESS_POWER = 1;
    public static final int VOICE = 2;
    public static final int LONG_PRESS_HOME = 3;
    public static final int DOUBLE_CLICK_HOME = 4;
    public static final int LONG_PRESS_BACK = 5;
    public static final int DOUBLE_CLICK_BACK = 6;
    public static final int LONG_PRESS_RECENT = 7;
    public static final int DOUBLE_CLICK_RECENT = 8;
    public static final int KEYGUARD_SHORTCUT = 9;
    public static final int LAUNCHER = 10;

    /**
     * The handler thread is started here, so submit can post as soon as the constructor returns.
     */
    private AssistantEventCollector(Context context){
        mContext = context;
        mOSTracker = new OSTracker(context, APPID);
        DEBUG_ONEPLUS = Build.DEBUG_ONEPLUS;
        initHandler();
        mContentResolver = context.getContentResolver();
    }

    /**
     * Synchronized so concurrent first calls build only one instance; later calls ignore their
     * context and return the first instance.
     */
    public static synchronized AssistantEventCollector getInstance(Context context){
        if (mCollector == null) {
            mCollector = new AssistantEventCollector(context);
        }
        return mCollector;
    }

    public void collectOpenAssistantEvent(int method){
        String pn = getCurrentAssistantPackageName();
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("pn", pn);
        data.put("method", String.valueOf(method));
        if (DEBUG_ONEPLUS){
            Log.v(TAG, "collectOpenAssistant:"+pn+", method:"+method);
        }
        submit("open_assistant", data);
    }

    /**
     * Reads the ASSISTANT setting for the current user and returns "default_assistant" when it is
     * unset.
     */
    public String getCurrentAssistantPackageName(){
        String packageName = Settings.Secure.getStringForUser(mContentResolver,
                Settings.Secure.ASSISTANT, UserHandle.USER_CURRENT);
        if (packageName == null){
            packageName = DEFAULT_ASSISTANT;
        }
        return packageName;
    }

    private void submit(String event, HashMap<String, String> data){
        // The event name travels in obj and the map in a Bundle under "hashmap", the key
        // handleMessage reads back; a null map attaches no bundle.
        Message msg = mHandler.obtainMessage(MSG_SUBMIT);
        msg.obj = event;
        if (data != null){
            Bundle bundle = new Bundle();
            bundle.putSerializable("hashmap", data);
            msg.setData(bundle);
        }
        mHandler.sendMessage(msg);
    }

    private void initHandler() {
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        // Bound to the worker thread's looper, so handleMessage and the tracker call run there, in
        // posting order.
        mHandler = new Handler(mHandlerThread.getLooper()) {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String event = (String) msg.obj;
                HashMap<String, String> data = null;
                // peekData yields null when no bundle was attached, leaving data null for onEvent.
                Bundle bundle = msg.peekData();
                if (bundle != null) {
                    data = (HashMap<String, String>) bundle.getSerializable("hashmap");
                }
                switch (msg.what) {
                    case MSG_SUBMIT:
                        // Rebuilds the tracker if it is null before forwarding the event.
                        if(mOSTracker == null){
                            mOSTracker = new OSTracker(mContext, APPID);
                        }
                        mOSTracker.onEvent(event, data);
                        break;
                    default:
                        break;
                }
            }
        };
    }
}
