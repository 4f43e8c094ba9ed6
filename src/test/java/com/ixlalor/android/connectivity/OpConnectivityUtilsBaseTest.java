/*
 * Writes a small OUI table to the fixed vendor path that the connectivity utilities read, then
 * checks ouiToString against it. The before and after methods share the list of folders created,
 * so only those folders are removed.
 */
package com.ixlalor.android.connectivity;

import static org.junit.Assert.assertEquals;

import com.ixlalor.android.context.EType;
import com.ixlalor.android.context.OneplusContextImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OpConnectivityUtilsBaseTest {
    private final List<File> made = new ArrayList<>();
    private File table;

    @Before
    public void writeTable() throws Exception {
        // Walking up from the table folder to the first one that exists collects the missing
        // folders deepest first, which is the order removeTable needs, since a folder must be
        // empty before it can be deleted.
        for (File dir = new File("/vendor/etc/oui"); !dir.exists(); dir = dir.getParentFile()) {
            made.add(dir);
        }
        new File("/vendor/etc/oui").mkdirs();
        table = new File("/vendor/etc/oui/ieee_oui_A0.json");
        Files.write(table.toPath(), ("{\"ieee_oui\":[{\"addr\":\"AC0000\",\"manu\":\"Other\"},\n"
                + "{\"addr\":\"ACDE48\",\"manu\":\"Private\"}]}\n").getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void removeTable() {
        table.delete();
        for (File dir : made) {
            dir.delete();
        }
    }

    @Test
    public void ouiGivesTheManufacturer() {
        IOpConnectivityUtils utils = (IOpConnectivityUtils) new OneplusContextImpl().queryInterface(EType.ONEPLUS_CONNECTIVITY_UTILS);

        // A lowercase colon-separated address and bare uppercase digits both match, so the first
        // three bytes are what decides the result.
        assertEquals("Private", utils.ouiToString("ac:de:48:00:11:22"));
        assertEquals("Private", utils.ouiToString("ACDE48"));
        // Dashes are not taken as separators; a prefix shorter than three bytes, null, and an OUI
        // missing from the table all give Unknow, while an empty string comes back empty.
        assertEquals("Unknow", utils.ouiToString("AC-DE-48-00-11-22"));
        assertEquals("Unknow", utils.ouiToString("ac:de:4"));
        assertEquals("Unknow", utils.ouiToString(null));
        assertEquals("", utils.ouiToString(""));
        assertEquals("Unknow", utils.ouiToString("00:11:22"));
    }
}
