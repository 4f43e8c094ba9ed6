/*
 * Holds shared constants: two rule flags, four action codes and the string names that identify
 * functions. OIMCRemoteActionStub compares against the action codes to choose start, stop or
 * config.
 */
package com.ixlalor.core.oimc;

/**
 * Statics of OIMCRule.
 *
 */

public class OIMCFunction {

    // Flag must be set when add rule
    public static final int FLAG_ONESHOT = 0x0001;
    /**
     * The two flags are separate bits (1 and 2), so a mask can test an int for either one.
     */
    public static final int FLAG_REPEAT  = 0x0002;

    // Action definitions
    public static final int ACTION_INVALID = 0x0000;
    public static final int ACTION_START   = 0x0001;
    public static final int ACTION_STOP    = 0x0002;
    /**
     * Actions are plain codes compared by equality, not bits: CONFIG is 3, which equals
     * START|STOP, so they must not be ORed together.
     */
    public static final int ACTION_CONFIG  = 0x0003;

    // Function definitions


    public static final String GRAYCOLOR   = "GrayColor";
    public static final String COLORBALANCE =  "ColorBalance";
    public static final String COLORDISABLE = "ColorDisable";
    public static final String PAPERCOLOR = "PaperColor";
    public static final String GOOGLEMATRIX  = "gooleMatrix";
    public static final String TURNOFF_AUTOBACKLIGHT    = "TurnOffAutoBacklight";
    public static final String KEYBLOCKING         = "KeyBlocking";
    public static final String HEADSUP_NOTIFICATION = "HeadsUpNotification";
    public static final String HEADSUP_NOTIFICATION_ZEN = "HeadsUpNotificationZen";
    public static final String ZEN_MODE_OBSERVER = "ZenModeObserver";
    public static final String GAME_MODE_OBSERVER = "GameModeObserver";
    public static final String CAR_MODE_OBSERVER = "CarModeObserver";
    public static final String WIFI_BACKGROUD_NETLIMIT = "WiFiBackgroudNetLimit";
    public static final String ANSWERWITHOUTUI = "AnswerWithoutUI";
    public static final String FINGERPRINTGESTURELIMIT =  "FingerprintGestureLimit";
    public static final String NOTIFYFOR3PTYCALLSBLOCKING = "NotifyFor3PtyCallsBlocking";
    public static final String NOTIFYFOR3PTYCALLSBLOCKING_CARMODE = "NotifyFor3PtyCallsBlocking_CarMode";
    public static final String SPECIAL_IMCALLING_HANDLER = "SpecialIMCallingHandler";
    public static final String CAR_MODE_DOCKHANDLER = "CarModeDockHandler";
    public static final String ONEPLUSRAMBOOST        = "OnePlusRamboost";
    public static final String ALLOWWHITE_VIBRATION = "AllowWhiteVibration";
    public static final String ALLOWWHITE_ACTIVITY = "AllowWhiteActivity";
    public static final String ZEN_MODE_LEDCONTROLLER = "ZenModeLedController";
    public static final String ESPORTMODE = "ESportMode";

    public static final String ADMODE_CONTROLLER = "AdModeController";
    public static final String XLVMOTOR_CONTROLLER = "XLVMotorController";
    public static final String TOUCH_PANEL_CONTROLLER = "TouchPanelController";
    public static final String FLOATINGWINDOW_CONTROLLER = "FloatingWindowController";
    public static final String AUDIOPROCESSES_CONTROLLER = "AudioProcessesController";

}
