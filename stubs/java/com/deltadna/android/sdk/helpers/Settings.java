/*
 * Stand-in for DeltaDNA's settings: keeps the three event flags.
 */
package com.deltadna.android.sdk.helpers;

public class Settings {
    /**
     * All three flags start false here, whereas the real settings start with each of these events
     * enabled.
     */
    private boolean clientDevice, gameStarted, newPlayer;

    public void setOnInitSendClientDeviceEvent(boolean b) { clientDevice = b; }
    public void setOnInitSendGameStartedEvent(boolean b) { gameStarted = b; }
    public void setOnFirstRunSendNewPlayerEvent(boolean b) { newPlayer = b; }
    public boolean onInitSendClientDeviceEvent() { return clientDevice; }
    public boolean onInitSendGameStartedEvent() { return gameStarted; }
    public boolean onFirstRunSendNewPlayerEvent() { return newPlayer; }
}
