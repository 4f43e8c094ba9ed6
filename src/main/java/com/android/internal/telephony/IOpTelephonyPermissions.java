/*
 * Contract deciding whether the calling package may read device identifiers.
 */
package com.android.internal.telephony;

import android.content.Context;

public interface IOpTelephonyPermissions {
    boolean checkReadDeviceIdentifiers(Context context, String callingPackage);
}
