/*
 * Drives the COTA configuration entry against a folder tree under the root that the build
 * environment gives. Rec hands itself to init and records each readPermissions call instead of
 * parsing, so the first test can see which folders collectCotaSystemConfigs reads and in what
 * order. The second test uses a real SystemConfig.ScInner, so a permissions file really adds its
 * feature to the config. Both isCotaEnabled and the folder reads follow sys.cotaimg.verify as it
 * stands at each collect call.
 */
package com.android.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.VintfRuntimeInfo;

import com.ixlalor.android.context.EType;
import com.ixlalor.android.context.OneplusContextImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OpCotaConfigTest.ShadowVintfRuntimeInfo.class)
public class OpCotaConfigTest {
    /** target/cota, set by the build. */
    private final String root = System.getenv("OPPO_COTA_ROOT");
    private final IOpCotaConfig cota = (IOpCotaConfig) new OneplusContextImpl().queryInterface(EType.ONEPLUS_COTA_CONFIG);

    /** Stock SystemConfig asks the kernel version, which the host does not give. */
    @Implements(VintfRuntimeInfo.class)
    public static class ShadowVintfRuntimeInfo {
        @Implementation
        protected static String getKernelVersion() {
            // Any fixed version lets the SystemConfig constructor finish on the host; the value
            // itself is never checked.
            return "5.10.0";
        }
    }

    /** Records the folders to read; it calls init itself (outside the sandbox there is no ScInner). */
    static class Rec extends SystemConfig.ScInner {
        /**
         * Each entry is the folder path and the flags joined by a bar, kept in call order.
         */
        final List<String> calls = new ArrayList<>();

        Rec(SystemConfig sc, IOpCotaConfig cota) {
            // ScInner is an inner class, so its constructor needs the enclosing SystemConfig,
            // passed explicitly through this qualified super call.
            sc.super();
            // Handing the recorder to init is what routes the folder reads of later collect calls
            // to readPermissions below.
            cota.init(this);
        }

        @Override
        public void readPermissions(File dir, int flags) {
            calls.add(dir + "|" + flags);
        }
    }

    @After
    public void removeRoot() throws Exception {
        // Paths run deepest first because File.delete removes only empty folders; the empty path
        // resolves to the root itself, which goes last.
        for (String path : new String[]{"etc/permissions/cota.xml", "etc/permissions", "etc", ""}) {
            new File(root, path).delete();
        }
    }

    @Test
    public void cotaFoldersAreReadOnlyWhenTheImageIsVerified() {
        Rec rec = new Rec(new SystemConfig(false), cota);

        cota.collectCotaSystemConfigs();
        assertFalse(cota.isCotaEnabled());
        ShadowSystemProperties.override("sys.cotaimg.verify", "true");
        // Only the value 1 counts: with the property unset or set to true, nothing is read and
        // COTA stays off.
        cota.collectCotaSystemConfigs();
        assertFalse(cota.isCotaEnabled());
        assertEquals(0, rec.calls.size());

        ShadowSystemProperties.override("sys.cotaimg.verify", "1");
        cota.collectCotaSystemConfigs();
        assertTrue(cota.isCotaEnabled());
        // Each folder is read with flags -1, in the order feature, etc/sysconfig, etc/permissions,
        // all under the root.
        assertEquals(Arrays.asList(root + "/feature|-1", root + "/etc/sysconfig|-1", root + "/etc/permissions|-1"), rec.calls);
        // The three app folders are fixed names under the root.
        assertEquals(new File(root, "priv-app"), cota.getCotaPrivAppDirectory());
        assertEquals(new File(root, "app"), cota.getCotaAppDirectory());
        assertEquals(new File(root, "del-app"), cota.getCotaReserveAppDirectory());
    }

    @Test
    public void cotaPermissionFilesAddTheirFeatures() throws Exception {
        File permissions = new File(root, "etc/permissions");
        permissions.mkdirs();
        Files.write(new File(permissions, "cota.xml").toPath(),
                "<permissions><feature name=\"com.example.cota.feature\"/></permissions>".getBytes(StandardCharsets.UTF_8));
        ShadowSystemProperties.override("sys.cotaimg.verify", "1");
        SystemConfig config = new SystemConfig(false);
        // The plain ScInner parses for real, so the feature named in cota.xml reaches the config's
        // available features.
        cota.init(config.new ScInner());

        cota.collectCotaSystemConfigs();
        assertTrue(config.getAvailableFeatures().containsKey("com.example.cota.feature"));
    }
}
