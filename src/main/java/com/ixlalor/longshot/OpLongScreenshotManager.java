/*
 * Client-side forwarding layer for a system binder service that takes long screenshots. Each
 * public method looks up the shared interface through getDefault and passes its arguments on
 * unchanged. The interface is resolved lazily by a process-wide Singleton keyed on
 * LONGSCREENSHOT_SERVICE, so the first call pays for the ServiceManager lookup and later calls
 * reuse the cached proxy. When the lookup yields nothing, calls do nothing and queries return
 * false or null. A RemoteException is rethrown as an unchecked RuntimeException, so callers need
 * no try/catch but must expect it to propagate.
 */
package com.ixlalor.longshot;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import android.util.Singleton;

public final class OpLongScreenshotManager implements IOpLongScreenshotManager{
	private static final String TAG = "Longshot.Manager";
	
    /**
     * Name passed to ServiceManager.getService in SCREATOR; it must match the name under which the
     * service registers.
     */
    public final static String LONGSCREENSHOT_SERVICE = "oneplus_longshot_manager_service";
	
	/**
	 * Returns the cached proxy, or null while the lookup has not succeeded. android.util.Singleton
	 * calls create again whenever its stored value is null, so a failed lookup is retried on the
	 * next call.
	 */
	public static ILongScreenshotManager getDefault(){
		return SCREATOR.get();
	}
	
    private static final Singleton<ILongScreenshotManager> SCREATOR = new Singleton<ILongScreenshotManager>() {
        @Override
        protected ILongScreenshotManager create() {
			ILongScreenshotManager ret = null;
			IBinder b = ServiceManager.getService(LONGSCREENSHOT_SERVICE);
			if(null == b){
				Log.e(TAG, "can't get service binder: longshot");
			}
			// Execution reaches asInterface even with a null binder, which makes asInterface
			// return null. Both error messages are then logged and null is returned.
			ret = ILongScreenshotManager.Stub.asInterface(b);
			if(null == ret){
				Log.e(TAG, "can't get service interface: longshot");
			}
			return ret;
        }
    };
	
	/**
	 * Passes the two bar visibility flags straight through; when the service is unavailable, the
	 * request is dropped without any signal to the caller.
	 */
	public void takeLongshot(boolean statusBarVisible, boolean navBarVisible){
		try{
			ILongScreenshotManager longshot = getDefault();
			if(longshot!=null){
				longshot.takeLongshot(statusBarVisible, navBarVisible);
			}
		}catch(RemoteException e){
            throw new RuntimeException(e);
		}
	}
	
	/**
	 * When the service is missing, registration is a silent no-op. A listener registered at that
	 * moment is never known to the service, even after the service appears later.
	 */
	public void registerLongshotListener(ILongScreenshotListener listener){
        try{
        	ILongScreenshotManager longshot = getDefault();
        	if(longshot!=null){
                longshot.registerLongshotListener(listener);
        	}
        }catch(RemoteException e){
        	throw new RuntimeException(e);
        }
	}
	
	public void unregisterLongshotListener(ILongScreenshotListener listener){
        try{
        	ILongScreenshotManager longshot = getDefault();
        	if(longshot!=null){
				longshot.unregisterLongshotListener(listener);
			}
        }catch(RemoteException e){
        	throw new RuntimeException(e);
		}
	}
	public void notifyLongshotScroll(boolean isOverScroll){
	    try{
            ILongScreenshotManager longshot = getDefault();
            if(longshot!=null){
                longshot.notifyLongshotScroll(isOverScroll);
            }
        }catch(RemoteException e){
            throw new RuntimeException(e);
        }
	}
	/**
	 * result starts at false, so a missing service reads as "not in this state"; the two queries
	 * below follow the same pattern.
	 */
	public boolean isLongshotMoveState(){
	    try{
            ILongScreenshotManager longshot = getDefault();
            boolean result = false;
            if(longshot!=null){
                result = longshot.isLongshotMoveState();
            }
            return result;
        }catch(RemoteException e){
            throw new RuntimeException(e);
        }
	}
	public boolean isLongshotHandleState(){
	    try{
            ILongScreenshotManager longshot = getDefault();
            boolean result = false;
            if(longshot!=null){
                result = longshot.isLongshotHandleState();
            }
            return result;
        }
        catch(RemoteException e){
            throw new RuntimeException(e);
        }
	}
	public boolean isLongshotMode(){
	    try{
            ILongScreenshotManager longshot = getDefault();
            boolean result = false;
            if(longshot!=null){
                result = longshot.isLongshotMode();
            }
            return result;
        }catch(RemoteException e){
            throw new RuntimeException(e);
        }
	}
	public void notifyScrollViewTop(int viewTop){
	    try{
            ILongScreenshotManager longshot = getDefault();
            if(longshot!=null){
                longshot.notifyScrollViewTop(viewTop);
            }
        }catch(RemoteException e){
            throw new RuntimeException(e);
        }
	}
	public void onUnscrollableView(){
	    try{
            ILongScreenshotManager longshot = getDefault();
            if(longshot!=null){
                longshot.onUnscrollableView();
            }
        }catch(RemoteException e){
            throw new RuntimeException(e);
        }
	}
	/**
	 * Current and previous scroll offsets are forwarded exactly as given; no delta is computed
	 * here.
	 */
	public void notifyLongshotScrollChanged(int x, int y, int oldx, int oldy){
	    try{
            ILongScreenshotManager longshot = getDefault();
            if(longshot!=null){
                longshot.notifyLongshotScrollChanged(x, y, oldx, oldy);
            }
        }catch(RemoteException e){
            throw new RuntimeException(e);
        }
	}
	public void notifyWindowLayerChange(android.os.IBinder windowToken){
	    try{
            ILongScreenshotManager longshot = getDefault();
            if(longshot!=null){
                longshot.notifyWindowLayerChange(windowToken);
            }
        }catch(RemoteException e){
            throw new RuntimeException(e);
        }
	}
	public void notifyScrollViewSearchComplete(int top, int bottom, int scrollViewType){
	    try{
            ILongScreenshotManager longshot = getDefault();
            if(longshot!=null){
                longshot.notifyScrollViewSearchComplete(top, bottom, scrollViewType);
            }
        }catch(RemoteException e){
            throw new RuntimeException(e);
        }
	}
	public void stopLongshot(int stop){
	    try{
            ILongScreenshotManager longshot = getDefault();
            if(longshot!=null){
                longshot.stopLongshot(stop);
            }
        }catch(RemoteException e){
            throw new RuntimeException(e);
        }
	}
	public void dumpViewInfo(String info, IViewPropCallback listener){
	    try{
            ILongScreenshotManager longshot = getDefault();
            if(longshot!=null){
                longshot.dumpViewInfo(info, listener);
            }
        }catch(RemoteException e){
            throw new RuntimeException(e);
        }
	}
    /**
     * Unlike the boolean queries, a missing service is reported as null here, so callers must
     * null-check the returned string.
     */
    public String getConfigValues(){
        try{
            ILongScreenshotManager longshot = getDefault();
            if(null==longshot){
                return null;
            }
            return longshot.getConfigValues();
        }catch(RemoteException e){
            throw new RuntimeException(e);
        }
    }
}
