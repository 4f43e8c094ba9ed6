/*
 * Repeats IOnePlusService's calls with the same parameters and return types but without
 * RemoteException, so framework code can call the registry entry without try/catch. An
 * implementation that forwards to the binder must catch failures itself. It must also choose
 * fallback values for the list, int and boolean results.
 */
package com.ixlalor.os;

import com.ixlalor.appboot.AppControlMode;
import com.ixlalor.frontmonitor.IFrontListener;
import com.ixlalor.highpower.HighPowerApp;

import java.util.List;

/**
 * What the registry's ONEPLUS_OPSERVICE entry offers: OnePlusServiceManager's calls to the
 * "opservice" service.
 */
public interface IOnePlusServiceManager {
    public List<HighPowerApp> getBgPowerHungryList();
    public void stopBgPowerHungryApp(String pkg, int powerLevel);
    public List<AppControlMode> getAllAppControlModes(int mode);
    public int getAppControlMode(String packageName, int mode);
    public int setAppControlMode(String packageName, int mode, int value);
    public int getAppControlState(int mode);
    public int setAppControlState(int mode, int on);
    /**
     * type selects which list is searched, and verifyStr is the entry looked up in it.
     */
    public boolean isInConfigList(int type, String verifyStr);
    public boolean isInSpecialTesting();
    public void flingEvent(String pkgName, int duration);
    public void resume(String reason);
    public void updateVelocity(String pkgName, float currVelocity, double distance);
    public int getDynamicVsyncConfig(String pkgName);
    public void noteStartVideo(int uid, int pid);
    public void noteStopVideo(int uid, int pid);
    public void noteStartAudio(int uid, int pid);
    public void noteStopAudio(int uid, int pid);
    public void noteBluetoothConnectedChanged(String packageName, boolean using);
    public void noteRfcommSocketToServiceRecord(int uid, int pid);
    public boolean checkPreLoadCacheEnable(String packageName);
    public void registerFrontActivityListener(IFrontListener listener);
    public void unregisterFrontActivityListener(IFrontListener listener);
}
