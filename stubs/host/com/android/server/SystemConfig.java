/*
 * Host patch: the maker's addition to the stock com.android.server.SystemConfig, as a stand-in
 * (merged into the framework jar by stubs/host/HostPatch.java).
 */
package com.android.server;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;

public class SystemConfig {
    /** Lets OpCotaConfig read a permission folder into this SystemConfig. */
    public class ScInner {
        public ScInner() {
        }

        public void readPermissions(File libraryDir, int permissionFlag) {
            // Stub readPermissions is empty; stock SystemConfig parses the folder's XML files.
            SystemConfig.this.readPermissions(Xml.newFastPullParser(), libraryDir, permissionFlag);
        }
    }

    /** Stock method (placeholder: the stock body stays). */
    public void readPermissions(XmlPullParser parser, File libraryDir, int permissionFlag) {
    }
}
