/*
 * Declares the manager operations: setup and teardown for a package, status and supported-game
 * queries, zone data save, set and get, and screen size update.
 */
package com.ixlalor.core.gamevibrate;

public interface IGameVibrateManager {
    public void init(String packageName);
    public void release();
    public boolean getGameStartFlag();
    public boolean isOnlineConfigEnable();
    public String[] getSupportedGame();
    public void saveZoneInfo(boolean init, boolean requestUpdate);
    public void setZoneInfo(int[] data);
    public int[] getZoneInfo();
    public void setScreenSize();
}
