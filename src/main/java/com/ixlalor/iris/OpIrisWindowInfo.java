/*
 * Empty value type with only a no-argument constructor and no fields.
 */
package com.ixlalor.iris;

/**
 * Window details handed to the Iris service before a display mode change. OneplusIrisManager only
 * passes it on by reference and reads nothing from it.
 */
public class OpIrisWindowInfo {
    public OpIrisWindowInfo() {
    }
}
