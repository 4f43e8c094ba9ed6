/*
 * Takes start, stop and config calls that arrive over Binder and posts each one to the given
 * Handler as a runnable, so the local IOPFunction runs on that handler's thread.
 */
package com.ixlalor.core.oimc;

import android.os.Handler;

/**
 * Binder stub that runs incoming remote actions on a local function via the given handler.
 *
 */

 final class OIMCRemoteActionStub extends IOIMCRemoteAction.Stub {

    String name;
    IOPFunction func;
    Handler handler;

    OIMCRemoteActionStub(String name, IOPFunction func, Handler handler) {
        this.name = name;
        this.func = func;
        this.handler = handler;
    }

    /**
     * Stores the action code and arguments when the call arrives; run dispatches on the code and
     * ignores any other value.
     */
    private class FuncRunnable implements Runnable {

        int action;
        String args[];

        public FuncRunnable(int action, String[] args) {
            this.action = action;
            this.args = args;
        }

        /**
         * Wraps the single config string in a one-element array, so the function always receives a
         * String[].
         */
        public FuncRunnable(int action, String args) {
            this.action = action;
            this.args = new String[] { args };
        }

        public void run() {
            if (this.action == OIMCFunction.ACTION_START) {
                func.start(args);
            } else if (this.action == OIMCFunction.ACTION_STOP) {
                func.stop(args);
            } else if (this.action == OIMCFunction.ACTION_CONFIG) {
                func.config(args);
            }
        }
    }


    public int onStart(String[] args) {
        // Returns 0 once the task is queued; the function's own result never goes back to the
        // caller.
        handler.post(new FuncRunnable(OIMCFunction.ACTION_START, args));
        return 0;
    }

    public int onStop(String[] args) {
        handler.post(new FuncRunnable(OIMCFunction.ACTION_STOP, args));
        return 0;
    }

    public int onConfig(String args) {
        handler.post(new FuncRunnable(OIMCFunction.ACTION_CONFIG, args));
        return 0;
    }

}
