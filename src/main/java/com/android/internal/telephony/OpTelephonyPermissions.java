/*
 * Decides whether a calling package may read device identifiers. checkReadDeviceIdentifiers first
 * rejects a null context or any package other than one fixed name, then requires a feature check
 * to pass. After that it fetches the package's signing certificates from PackageManager and
 * accepts only when they exactly equal one of the embedded certificate sets. compareSignatures
 * returns PackageManager's comparison codes by treating each signature array as a set. A failed
 * certificate lookup leaves the signatures null, which also ends in false.
 */
package com.android.internal.telephony;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.OpFeatures;
import android.util.Slog;

import java.util.HashSet;

public class OpTelephonyPermissions implements IOpTelephonyPermissions {
    private static final String TAG = "OpTelephonyPermissions";
    private static final boolean DEBUG_ONEPLUS = Build.DEBUG_ONEPLUS;

    //add for trusted signatures
    private static final Signature[] FORUMSSIGNATURES = {
        new Signature("308203e5308202cda0030201020209008abe4e1ae1d847f1300d06092a864886f70d0101050500308188310b300906035504061302434e3112301006035504080c094775616e67646f6e673111300f06035504070c085368656e7a68656e3110300e060355040a0c074f6e65506c7573310b3009060355040b0c0253573110300e06035504030c074f6e65506c75733121301f06092a864886f70d01090116126f6e65706c7573406f6e65706c75732e636e301e170d3135303530373037323531395a170d3432303932323037323531395a308188310b300906035504061302434e3112301006035504080c094775616e67646f6e673111300f06035504070c085368656e7a68656e3110300e060355040a0c074f6e65506c7573310b3009060355040b0c0253573110300e06035504030c074f6e65506c75733121301f06092a864886f70d01090116126f6e65706c7573406f6e65706c75732e636e30820122300d06092a864886f70d01010105000382010f003082010a0282010100ac8d956dd82aaaef6be8155aef7df2ded387cca9bb0e004caa7fbef85a78d14c3ce7f4526cb8b520d42ad404cf80645f97b3e23462002c12a64e1899925268a769463bdf001486bd34feaa5362d53d029b19d7547eac64fd46dae0d005c20ea8fd5cfffed4fcb4440bffa74b0bbe46b38d2790ed16437d3cd68c4bbee0116f4e9a22eda8530f458465f0b53c60da55c4f57c787fbcf4a790f642d04daea4842ab8a65476258536b0e75630e71457d7a93bcc19112368740d97843d1a5eba316b347b05ab9c9d35173af2b204cf3e9b7379c12049fcc9c90e82670968f44cc3434fd05299f6bdbedb049f79328322d9c023581a3b1eb883e4c2728f439fa9aec10203010001a350304e301d0603551d0e041604145461e2b1a915e14d9f0f92dd48011331a849ae64301f0603551d230418301680145461e2b1a915e14d9f0f92dd48011331a849ae64300c0603551d13040530030101ff300d06092a864886f70d0101050500038201010025ad495adea98e3b65da3ed4b058d90ae244dde2498cea26888761a0c4f3a970bd582e7d64b4276b2098bd87528e7dfebfb13803f74bdb530c0a0cbe9455ec99681ecd30d0b781537e17db8729743f6b06a6e2749102cc6de22525ebf06eb94ee82ad72423658af6985f05f7a9db424892ac760a37c1586952e9c5aa30cab56ed365415ab6911c33877620f28f7c877797f81d1e802ea1b98e903b8e551dfa1f01b30990cc8f1733f0e9823cbc8366449630892b2fabb0d109a4a86fefcdd357d69604d0ddacaa9fa79e1aea3dd9d5d818c1727be66fa527d925b0a8414ca2ac35e46147b034c373de8eebfad7ffcc0d88aa9350a910817e6a422ab89bf244b7")
    };

    /**
     * Each inner array is one complete certificate set that must match as a whole; a package
     * matches if it equals any one set.
     */
    private static final Signature[][] TRUSTEDSIGNATURES = {
        FORUMSSIGNATURES
    };

    /**
     * Compares two sets of signatures, returning the PackageManager signature comparison codes.
     */
    private static int compareSignatures(Signature[] s1, Signature[] s2) {
        // The trusted sets passed in as s1 are non-null constants, so here only the
        // second-array-null case, from a failed lookup, can arise.
        if (s1 == null) {
            return s2 == null ? PackageManager.SIGNATURE_NEITHER_SIGNED : PackageManager.SIGNATURE_FIRST_NOT_SIGNED;
        }
        if (s2 == null) {
            return PackageManager.SIGNATURE_SECOND_NOT_SIGNED;
        }
        // Set comparison ignores order and duplicates. For example, [A,B] matches [B,A,A], but [A]
        // does not match [A,B], so an extra signer makes the check fail.
        HashSet<Signature> set1 = new HashSet<Signature>();
        for (Signature sig : s1) {
            set1.add(sig);
        }
        HashSet<Signature> set2 = new HashSet<Signature>();
        for (Signature sig : s2) {
            set2.add(sig);
        }
        if (set1.equals(set2)) {
            return PackageManager.SIGNATURE_MATCH;
        }
        return PackageManager.SIGNATURE_NO_MATCH;
    }

    private boolean isTrustedSystemSignature(Signature[] signature) {
        boolean signatureMatched = false;
        for (int i = 0; i < TRUSTEDSIGNATURES.length; i++) {
            Signature[] sig = TRUSTEDSIGNATURES[i];
            int signatureMatchedRes = compareSignatures(sig, signature);
            // Stops at the first matching trusted set; any other code, including SECOND_NOT_SIGNED
            // for a null array, leaves the result false.
            if (signatureMatchedRes == PackageManager.SIGNATURE_MATCH) {
                signatureMatched = true;
                if (DEBUG_ONEPLUS)
                    Slog.d(TAG, "trusted signature");
                break;
            }
        }
        return signatureMatched;
    }

    public boolean checkReadDeviceIdentifiers(Context context,
            String callingPackage) {
        if (DEBUG_ONEPLUS)
            Slog.d(TAG, "OpTelephonyPermissions.checkReadDeviceIdentifiers");
        
        //only the account package may read device identifiers
        if (context == null || !"com.ixlalor.account".equals(callingPackage)) {
            return false;
        }

        // Even the permitted package is refused unless the feature check for code 11 passes.
        if (!OpFeatures.isSupport(new int[] { 11 })) {
            if (DEBUG_ONEPLUS)
                Slog.d(TAG, "build version doesn't support");
            return false;
        }

        // get the signature for the callingPackage
        Signature[] packageSig = getSignatures(context, callingPackage);
        // check the signature is trusted
        return isTrustedSystemSignature(packageSig);
    }

    private Signature[] getSignatures(Context context, String callingPackage) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        Signature[] signatures = null;
        try {
            // GET_SIGNING_CERTIFICATES fills signingInfo, and getApkContentsSigners returns the
            // certificates that signed the APK contents.
            packageInfo = pm.getPackageInfo(callingPackage, PackageManager.GET_SIGNING_CERTIFICATES);
            signatures = packageInfo.signingInfo.getApkContentsSigners();
        } catch (Exception e) {
            if (DEBUG_ONEPLUS)
                Slog.w(TAG, "Failed to get signatures", e);
        }
        return signatures;
    }
}
