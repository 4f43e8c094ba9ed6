package com.ixlalor.display;

import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's colour display service behind "oneplus_colordisplay_service"
 * (OneplusColorDisplayManager). It logs each call as "name(args)" in calls and keeps the screen
 * colour state the calls set: which mode is active (gray, colour balance, paper), the gamut and the
 * flags the framework reports.
 */
public class OneplusColorDisplayStandIn extends IOneplusColorDisplay.Stub {
    /** One object for the whole JVM: a manager keeps the first service object it finds. */
    public static final OneplusColorDisplayStandIn INSTANCE = new OneplusColorDisplayStandIn();

    public final List<String> calls = new ArrayList<>();
    public int lightGamut;
    public int gamut;
    public boolean forceEVFT;
    public boolean mediaCodec;
    public boolean cameraOpen;
    public boolean gray;
    public boolean colorBalance;
    public boolean paper;
    public int disabledMode;
    public int screenState;
    public boolean dc;
    public int userId;
    public boolean lightSensor;
    public boolean autoAssertive;
    public boolean matrix;
    public boolean qsExpanded;
    public int activeModeId;
    public boolean fpExitWay;

    /** Clears the shared object and registers it under the service name. */
    public static OneplusColorDisplayStandIn register() {
        INSTANCE.reset();
        ShadowServiceManager.addBinderService(OneplusColorDisplayManager.ONEPLUS_COLOR_DISPLAY,
                IOneplusColorDisplay.class, INSTANCE);
        return INSTANCE;
    }

    /** Back to a fresh service: every mode off, the light sensor on. */
    public void reset() {
        calls.clear();
        lightGamut = 0;
        gamut = 0;
        forceEVFT = false;
        mediaCodec = false;
        cameraOpen = false;
        gray = false;
        colorBalance = false;
        paper = false;
        disabledMode = 0;
        screenState = 0;
        dc = false;
        userId = 0;
        lightSensor = true;
        autoAssertive = false;
        matrix = false;
        qsExpanded = false;
        activeModeId = 0;
        fpExitWay = false;
    }
    public void adjustLightColorGamut(int lightColorGamut) {
        calls.add("adjustLightColorGamut(" + lightColorGamut + ")");
        lightGamut = lightColorGamut;
    }

    public void setColorGamutMode(int mode, boolean forceUpdateEVFTMode) {
        calls.add("setColorGamutMode(" + mode + "," + forceUpdateEVFTMode + ")");
        gamut = mode;
        forceEVFT = forceUpdateEVFTMode;
    }

    public void setMediaCodecState(boolean enable) {
        calls.add("setMediaCodecState(" + enable + ")");
        mediaCodec = enable;
    }

    public void notifyCameraStatus(boolean isCameraOpen) {
        calls.add("notifyCameraStatus(" + isCameraOpen + ")");
        cameraOpen = isCameraOpen;
    }

    public void setColorTemperature() {
        calls.add("setColorTemperature()");
    }

    public void setGrayColorActivated(boolean enable) {
        calls.add("setGrayColorActivated(" + enable + ")");
        gray = enable;
    }

    public void setColorBalanceActivated(boolean enable) {
        calls.add("setColorBalanceActivated(" + enable + ")");
        colorBalance = enable;
    }

    public void setColorBalance2GrayColor() {
        calls.add("setColorBalance2GrayColor()");
        colorBalance = false;
        gray = true;
    }

    public void setGrayColor2ColorBalance() {
        calls.add("setGrayColor2ColorBalance()");
        gray = false;
        colorBalance = true;
    }

    public void disableColor(int mode) {
        calls.add("disableColor(" + mode + ")");
        disabledMode = mode;
    }

    public void screenColorModeChange() {
        calls.add("screenColorModeChange()");
    }

    public void screenStateChange(int state) {
        calls.add("screenStateChange(" + state + ")");
        screenState = state;
    }

    public void onDCEnable() {
        calls.add("onDCEnable()");
        dc = true;
    }

    public void setNightBrightness() {
        calls.add("setNightBrightness()");
    }

    public void recoverOneplusColorMatrix() {
        calls.add("recoverOneplusColorMatrix()");
    }

    public void setCustomColorTemperature() {
        calls.add("setCustomColorTemperature()");
    }

    public void setPaperColor2GrayColor() {
        calls.add("setPaperColor2GrayColor()");
        paper = false;
        gray = true;
    }

    public void setGrayColor2PaperColor() {
        calls.add("setGrayColor2PaperColor()");
        gray = false;
        paper = true;
    }

    public void setPaperColorActivated(boolean enable) {
        calls.add("setPaperColorActivated(" + enable + ")");
        paper = enable;
    }

    public void setColorBalance2PaperColor() {
        calls.add("setColorBalance2PaperColor()");
        colorBalance = false;
        paper = true;
    }

    public void setPaperColor2ColorBalance() {
        calls.add("setPaperColor2ColorBalance()");
        paper = false;
        colorBalance = true;
    }

    public void notifySetUp(int userId) {
        calls.add("notifySetUp(" + userId + ")");
        this.userId = userId;
    }

    public void disablelightSensor() {
        calls.add("disablelightSensor()");
        lightSensor = false;
    }

    public void updateAutoAssertiveDisplayStatus(boolean enable) {
        calls.add("updateAutoAssertiveDisplayStatus(" + enable + ")");
        autoAssertive = enable;
    }

    public void enterGoogleMatrix() {
        calls.add("enterGoogleMatrix()");
        matrix = true;
    }

    public void notifyQSExpanded(boolean enable) {
        calls.add("notifyQSExpanded(" + enable + ")");
        qsExpanded = enable;
    }

    public void exitGoogleMatrix() {
        calls.add("exitGoogleMatrix()");
        matrix = false;
    }

    public void setActiveModesId(int id) {
        calls.add("setActiveModesId(" + id + ")");
        activeModeId = id;
    }

    public void resumeColorMode() {
        calls.add("resumeColorMode()");
    }

    public void setExitFingerPrintModeWay(boolean way) {
        calls.add("setExitFingerPrintModeWay(" + way + ")");
        fpExitWay = way;
    }
}
