/*
 * Empty class: one public no-argument constructor, no fields, no methods.
 */
package com.oem.debug;

/**
 * Created by the OneplusContextImpl registry; nothing calls a member on it.
 */
public class ASSERT {
    public ASSERT() {
    }
}
