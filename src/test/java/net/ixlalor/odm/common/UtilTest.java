/*
 * Unit tests for the Util helpers under Robolectric. They cover values taken from the context and
 * settings, root detection from a system property, and signature checks against GOOGLE_SIGNATURES.
 * They also read the first line of a file as a string or as an int.
 */
package net.ixlalor.odm.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.Signature;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void deviceAndAppInfoComeFromTheContext() {
        // With no ANDROID_ID stored the key is null; once one is stored the key is 64 hex digits,
        // which the test pins for that ID.
        assertNull(Util.getAESKey(app));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
        assertEquals("6caf6c498a81007b510225a8f7a18e73c5fe03d7fa61fa5de97d7a2afba29c1a", Util.getAESKey(app));
        assertEquals("en_US", Util.getLocale(app));
        // Android reports 02:00:00:00:00:00 where the real MAC address is not available to apps.
        assertEquals("02:00:00:00:00:00", Util.getMacAddr(app));
        // "ab?" is bytes 61 62 3f, which standard Base64 writes as YWI/; the expected _ and
        // trailing newline pin URL-safe encoding with line wrapping, and empty input gives null
        // rather than empty text.
        assertEquals("YWI_\n", Util.encodeToBase64("ab?"));
        assertNull(Util.encodeToBase64(""));
        assertEquals(android.os.Process.myPid(), Util.getPid(app));
        assertFalse(Util.checkIsSystemApp(app));
    }

    @Test
    public void rootAndTrustedSignatureChecks() {
        assertFalse(Util.isRooted());
        // The first assert relies on the property being unset; the override then holds for the
        // rest of this test.
        ShadowSystemProperties.override("persist.sys.adbroot", "1");
        assertTrue(Util.isRooted());

        assertTrue(Util.isTrustedSystemSignature(Util.GOOGLE_SIGNATURES));
        assertFalse(Util.isTrustedSystemSignature(null));
        // One trusted signature next to an unknown one is rejected, so every entry of the array
        // has to be trusted, and a null array is not.
        assertFalse(Util.isTrustedSystemSignature(new Signature[]{Util.GOOGLE_SIGNATURES[0], new Signature("3082")}));
    }

    @Test
    public void deviceFilesGiveTheirFirstLine() throws Exception {
        File file = File.createTempFile("odm", ".txt");
        try {
            assertNull(Util.readStringByLines(file.getPath()));
            // An empty file gives null as a string and 0 as an int.
            assertEquals(0, Util.readIntByLines(file.getPath()));
            Files.write(file.toPath(), "-1523400\nx\n".getBytes(StandardCharsets.UTF_8));
            // Only the first line is read, so "-1523400\nx" gives -1523400, sign included.
            assertEquals(-1523400, Util.readIntByLines(file.getPath()));
            Files.write(file.toPath(), " 42\n".getBytes(StandardCharsets.UTF_8));
            // The leading space makes the int parse fail and give 0, while the string keeps the
            // space.
            assertEquals(0, Util.readIntByLines(file.getPath()));
            assertEquals(" 42", Util.readStringByLines(file.getPath()));
            assertTrue(Util.isFileExist(file.getPath()));
        } finally {
            file.delete();
        }
        // After deletion the string read gives empty text, unlike the null for an existing empty
        // file.
        assertEquals("", Util.readStringByLines(file.getPath()));
        assertFalse(Util.isFileExist(file.getPath()));
    }
}
