package com.ixlalor.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Binder;

import com.ixlalor.android.context.EType;
import com.ixlalor.android.context.OneplusContextImpl;
import com.ixlalor.android.scene.IOnePlusSceneCallBlockManager;
import com.ixlalor.android.screenmode.IOpScreenModeManager;
import com.ixlalor.core.gamevibrate.GameVibrateManager;
import com.ixlalor.permissioncontrol.IOPPermissionControlManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

/** Runs in a JVM of its own (surefire reuseForks=false), where no stand-in was ever registered. */
@RunWith(RobolectricTestRunner.class)
public class ServiceManagersWithoutServiceTest {
    private static void assertLogged(String tag, String start) {
        assertTrue(tag + ": " + start, ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.startsWith(start)));
    }

    @Test
    public void missingServicesGiveTheFailureValues() {
        ShadowSystemProperties.override("ro.ixlalor.features", "11,96");
        OneplusContextImpl context = new OneplusContextImpl();
        IOnePlusServiceManager opservice = (IOnePlusServiceManager) context.queryInterface(EType.ONEPLUS_OPSERVICE);
        GameVibrateManager gameVibrate = new GameVibrateManager();

        assertTrue(opservice.getBgPowerHungryList().isEmpty());
        assertEquals(-1, opservice.getAppControlMode("com.a", 0));
        assertEquals(-1, opservice.setAppControlMode("com.a", 0, 1));
        assertNull(opservice.getAllAppControlModes(0));
        assertFalse(opservice.isInConfigList(572, "com.example.provider"));
        ((IOnePlusExServiceManager) context.queryInterface(EType.ONEPLUS_EXSERVICEMANAGER)).dumpLightBugreport("anr");
        assertNull(((IOPPermissionControlManager) context.queryInterface(EType.ONEPLUS_PERMISSION_CONTROL_MANAGER))
                .getPermissionService(0));
        assertFalse(((IOnePlusSceneCallBlockManager) context.queryInterface(EType.ONEPLUS_SCENE_CALL_BLOCK))
                .isCallBlockedWithUid("com.blocked", 0, new Intent(), null, 10050, false));
        ((IOpScreenModeManager) context.queryInterface(EType.ONEPLUS_SCREENMODE_MANAGER)).setRefreshRate(new Binder(), 1);
        assertFalse(gameVibrate.getGameStartFlag());
        assertNull(gameVibrate.getZoneInfo());

        assertLogged("OnePlusServiceManager", "can't get service binder");
        assertLogged("OnePlusServiceManager", "opservice disconnected");
        assertLogged("OnePlusExServiceManager", "OnePlusExService disconnected");
        assertLogged("OPPermissionControlManager", "can't get service binder");
        assertLogged("OnePlusSceneCallBlockManager", "can't get service interface");
        assertLogged("OpScreenModeManager", "OpScreenMode service disconnected");
        assertLogged("GameVibrateManager", "getZoneInfo(), GameVibrateService disconnected");
    }
}
