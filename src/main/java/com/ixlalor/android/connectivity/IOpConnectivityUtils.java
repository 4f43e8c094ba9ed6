/*
 * Contract with one call mapping an OUI string to another string.
 */
package com.ixlalor.android.connectivity;

public interface IOpConnectivityUtils {
    String ouiToString(String oui);
}
