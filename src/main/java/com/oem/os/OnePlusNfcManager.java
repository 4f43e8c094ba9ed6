/*
 * Empty class with only a public no-argument constructor and no state.
 */
package com.oem.os;

/**
 * Created by the OneplusContextImpl registry; nothing calls a member on it.
 */
public class OnePlusNfcManager {
    public OnePlusNfcManager() {
    }
}
