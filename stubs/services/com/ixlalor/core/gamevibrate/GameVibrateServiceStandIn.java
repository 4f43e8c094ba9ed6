package com.ixlalor.core.gamevibrate;

import android.view.MotionEvent;

import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the "game_vibrate_service" system service (IGameVibrateService): keeps the game
 * state, the touch zones and the last pointer event it got. A test fills onlineConfig and games.
 */
public class GameVibrateServiceStandIn extends IGameVibrateService.Stub {
    /** The one instance of the JVM: the manager keeps the first service it finds. */
    public static final GameVibrateServiceStandIn INSTANCE = new GameVibrateServiceStandIn();

    public boolean started;
    public String pkg;
    public boolean onlineConfig;
    public String[] games;
    public int[] zones;
    /** "init/requestUpdate" of each saveZoneInfo call. */
    public final List<String> saves = new ArrayList<>();
    public int screenSizeCount;
    /** (action, x, y) of the last pointer event, copied when it came. */
    public float[] lastEvent;

    /** Clears INSTANCE and registers it as "game_vibrate_service"; call in each @Before. */
    public static GameVibrateServiceStandIn install() {
        INSTANCE.reset();
        ShadowServiceManager.addBinderService(GameVibrateManager.ONEPLUS_GAME_VIBRATE_SERVICE,
                IGameVibrateService.class, INSTANCE);
        return INSTANCE;
    }

    public void reset() {
        started = false;
        pkg = null;
        onlineConfig = false;
        games = null;
        zones = null;
        saves.clear();
        screenSizeCount = 0;
        lastEvent = null;
    }

    @Override
    public void init(String packageName) {
        started = true;
        pkg = packageName;
    }

    @Override
    public void release() {
        started = false;
    }

    @Override
    public boolean getGameStartFlag() {
        return started;
    }

    @Override
    public boolean isOnlineConfigEnable() {
        return onlineConfig;
    }

    @Override
    public String[] getSupportedGame() {
        return games == null ? null : games.clone();
    }

    @Override
    public void saveZoneInfo(boolean init, boolean requestUpdate) {
        if (init) {
            zones = null;
        }
        saves.add(init + "/" + requestUpdate);
    }

    @Override
    public void setZoneInfo(int[] data) {
        zones = data == null ? null : data.clone();
    }

    @Override
    public int[] getZoneInfo() {
        return zones == null ? null : zones.clone();
    }

    @Override
    public void setScreenSize() {
        screenSizeCount++;
    }

    @Override
    public void onPointerEvent(MotionEvent event) {
        lastEvent = new float[]{event.getAction(), event.getX(), event.getY()};
    }
}
