/*
 * Static helpers shared by the odm tests. One drains pending asynchronous writes and collects what
 * was inserted for one content URI from Robolectric's record of the content resolver. One builds
 * string maps from pairs. One zeroes payload timestamps, so whole payload texts can be compared
 * exactly.
 */
package net.ixlalor.odm;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Test helper: lets the payload path (collector thread, main looper, AsyncQueryWorker) run, then
 * reads back the rows inserted for the provider.
 */
public final class Payloads {
    public static List<ContentValues> rows(Uri uri) throws InterruptedException {
        // Five rounds of idling every looper and then sleeping 40 ms give work posted from another
        // thread time to reach a looper and run; a write still pending after about 200 ms in all
        // is not seen.
        for (int i = 0; i < 5; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
            Thread.sleep(40);
        }
        List<ContentValues> rows = new ArrayList<>();
        // Insert statements build up for the whole test, so a later call returns the earlier rows
        // too; that is why tests read get(1) for a second event.
        for (ShadowContentResolver.InsertStatement insert : shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements()) {
            if (insert.getUri().equals(uri)) {
                rows.add(insert.getContentValues());
            }
        }
        return rows;
    }

    /** A map of the given keys and values, in pairs. */
    public static HashMap<String, String> map(String... keysAndValues) {
        HashMap<String, String> map = new HashMap<>();
        // An odd number of arguments throws ArrayIndexOutOfBoundsException on the last key, and a
        // repeated key keeps its later value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** The OP_payload text with its time stamp set to 0. */
    public static String payload(ContentValues row) {
        // Only an unquoted number is rewritten: "ts":1234 becomes "ts":0, while a quoted value
        // such as "ts":"123" in the install payload stays as it is.
        return row.getAsString("OP_payload").replaceAll("\"ts\":\\d+", "\"ts\":0");
    }
}
