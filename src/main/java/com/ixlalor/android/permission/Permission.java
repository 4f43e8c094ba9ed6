package com.ixlalor.android.permission;

/**
 * Created by the OneplusContextImpl registry; nothing calls a member on it.
 */
public class Permission {
    public Permission() {
    }
}
