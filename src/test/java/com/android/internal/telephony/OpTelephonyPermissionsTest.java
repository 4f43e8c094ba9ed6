/*
 * Checks who may read device identifiers through the telephony-permissions entry. A package passes
 * only when it has the expected name, every one of its signers matches the class's listed
 * signature, a context is given and 11 is in the feature list. install puts a package with the
 * given signers into the package manager, and installing the same name again changes what the
 * check sees.
 */
package com.android.internal.telephony;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import com.ixlalor.android.context.EType;
import com.ixlalor.android.context.OneplusContextImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class OpTelephonyPermissionsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void install(String pkg, Signature... signers) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.signingInfo = new SigningInfo();
        shadowOf(pi.signingInfo).setSignatures(signers);
        shadowOf(app.getPackageManager()).installPackage(pi);
    }

    @Test
    public void onlyTheAccountAppWithTheListedSignerMayReadDeviceIds() throws Exception {
        ShadowSystemProperties.override("ro.ixlalor.features", "11");
        IOpTelephonyPermissions permissions = (IOpTelephonyPermissions) new OneplusContextImpl()
                .queryInterface(EType.ONEPLUS_TELEPHONYPERMISSIONS);
        // The listed signatures are private, so they are read by reflection; the first one is
        // copied through its char string, which gives a Signature equal to the one the check
        // compares against.
        Field listed = OpTelephonyPermissions.class.getDeclaredField("FORUMSSIGNATURES");
        listed.setAccessible(true);
        Signature forums = new Signature(((Signature[]) listed.get(null))[0].toCharsString());
        Signature other = new Signature("308201a2");

        // The package is not installed yet, so the check fails.
        assertFalse(permissions.checkReadDeviceIdentifiers(app, "com.ixlalor.account"));
        install("com.ixlalor.account", forums);
        assertTrue(permissions.checkReadDeviceIdentifiers(app, "com.ixlalor.account"));
        // A null context is refused even though the package is installed.
        assertFalse(permissions.checkReadDeviceIdentifiers(null, "com.ixlalor.account"));
        install("com.other", forums);
        // The same signer under another package name is still refused, so the name is part of the
        // rule.
        assertFalse(permissions.checkReadDeviceIdentifiers(app, "com.other"));

        ShadowSystemProperties.override("ro.ixlalor.features", "2");
        // Without 11 in the feature list the check fails; the list is put back afterwards for the
        // remaining cases.
        assertFalse(permissions.checkReadDeviceIdentifiers(app, "com.ixlalor.account"));
        ShadowSystemProperties.override("ro.ixlalor.features", "11");

        install("com.ixlalor.account", forums, forums);
        // Two copies of the listed signer pass, but one other signer beside it makes the check
        // fail, so every signer must match.
        assertTrue(permissions.checkReadDeviceIdentifiers(app, "com.ixlalor.account"));
        install("com.ixlalor.account", forums, other);
        assertFalse(permissions.checkReadDeviceIdentifiers(app, "com.ixlalor.account"));
        install("com.ixlalor.account", other);
        assertFalse(permissions.checkReadDeviceIdentifiers(app, "com.ixlalor.account"));
    }
}
