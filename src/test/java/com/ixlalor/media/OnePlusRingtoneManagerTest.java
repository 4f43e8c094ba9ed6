/*
 * Robolectric tests of the ringtone manager, run against a media provider under the authority
 * "media" and the system settings table. media() fills the provider, grants READ_EXTERNAL_STORAGE
 * and sets the default-ringtone property. Tests that call it can resolve IDs and fall back to
 * Default_Tune.ogg, while tests that skip it see no provider. The tests cover checking a sound and
 * replacing a lost one with the default, per-SIM ringtone settings and their cache URIs, mirroring
 * default sounds into second-SIM settings, and the vibration scene.
 */
package com.ixlalor.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;

import com.ixlalor.android.context.EType;
import com.ixlalor.android.context.OneplusContextImpl;
import com.ixlalor.os.OnePlusExServiceStandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnePlusRingtoneManagerTest {
    /**
     * Row 17's _data path does not exist, so the provider cannot open it. Row 18 points at a real
     * temporary file, and TUNE is the internal default.
     */
    private static final Uri GONE = Uri.parse("content://media/external/audio/media/17");
    private static final Uri THERE = Uri.parse("content://media/external/audio/media/18");
    private static final Uri TUNE = Uri.parse("content://media/internal/audio/media/5");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private ContentResolver cr;
    private IOnePlusRingtoneManager manager;

    /**
     * The test's media provider: audio rows {volume, id, _data, display name, type flag}. Rows are
     * found by the id in the URI, by "_id=?" or by "<flag>=1 and Lower(_display_name)=?"; a row
     * opens when its _data file exists and it is not pending.
     */
    public static class Media extends ContentProvider {
        final List<String[]> rows = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // MatrixCursor's row builder drops columns that are not in the projection, so adding
            // all five names is harmless. With no projection, only _id and _data come back.
            MatrixCursor c = new MatrixCursor(projection != null ? projection : new String[] {"_id", "_data"});
            String last = uri.getLastPathSegment();
            for (String[] r : rows) {
                // Chooses the match rule. A numeric last segment matches the row id, and a
                // selection of "_id=?" matches the first argument. Anything else must start with
                // the row's flag column followed by "=1 " and carry the lowercased display name as
                // its first argument; for example, "is_ringtone=1 ..." with "default_tune.ogg"
                // finds row 5. The volume in the first path segment must also match.
                boolean hit = TextUtils.isDigitsOnly(last) ? r[1].equals(last)
                        : "_id=?".equals(selection) ? r[1].equals(args[0])
                        : selection.startsWith(r[4] + "=1 ") && r[3].toLowerCase().equals(args[0]);
                if (r[0].equals(uri.getPathSegments().get(0)) && hit) {
                    c.newRow().add("_id", r[1]).add("_data", r[2]).add("title", r[3])
                            .add("_display_name", r[3]).add("mime_type", "audio/ogg");
                }
            }
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            for (String[] r : rows) {
                // A row flagged is_pending is never opened. ParcelFileDescriptor.open throws
                // FileNotFoundException when the _data file is missing, so row 17 fails here too.
                if (r[0].equals(uri.getPathSegments().get(0)) && r[1].equals(uri.getLastPathSegment())
                        && !"is_pending".equals(r[4])) {
                    return ParcelFileDescriptor.open(new File(r[2]), ParcelFileDescriptor.MODE_READ_ONLY);
                }
            }
            throw new FileNotFoundException(uri.toString());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        manager = (IOnePlusRingtoneManager) new OneplusContextImpl().queryInterface(EType.ONEPLUS_RINGTONE_MANAGER);
    }

    /** The media provider of example A, with permission granted. */
    private Media media() throws Exception {
        // This must run before any lookup through the resolver, because until then the authority
        // has no provider.
        Media media = Robolectric.setupContentProvider(Media.class, "media");
        media.rows.add(new String[] {"external", "17", "/nonexistent/Ringtones/gone.ogg", "gone.ogg", "is_ringtone"});
        media.rows.add(new String[] {"external", "18", tmp.newFile("there.ogg").getPath(), "there.ogg", "is_ringtone"});
        media.rows.add(new String[] {"internal", "5", "/system/media/Default_Tune.ogg", "Default_Tune.ogg", "is_ringtone"});
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Set to the display name of row 5, so the default-tune lookup finds it by name.
        ShadowSystemProperties.override("ro.config.ringtone", "Default_Tune.ogg");
        return media;
    }

    @Test
    public void goneSoundFallsBackToTheDefaultTune() throws Exception {
        media();
        Settings.System.putString(cr, Settings.System.RINGTONE, GONE.toString());

        // GONE's file cannot be opened, so the manager is expected to return TUNE and also write
        // it into the RINGTONE setting that held GONE. THERE opens and is kept. With no type
        // given, the default-ringtone URI is expected to come out as TUNE.
        assertEquals(TUNE, manager.validForSound(app, GONE, "ringtone"));
        assertEquals(TUNE.toString(), Settings.System.getString(cr, Settings.System.RINGTONE));
        assertEquals(THERE, manager.validForSound(app, THERE, "ringtone"));
        assertEquals(TUNE, manager.validForSound(app, Settings.System.DEFAULT_RINGTONE_URI, null));
    }

    @Test
    public void validForSoundKeepsWhatItCannotCheck() throws Exception {
        Uri file = Uri.parse("file:///sdcard/a.ogg");
        // Nothing is checked here. Without the provider, with a null URI, with a file URI and with
        // a null context, the input comes back as is.
        assertEquals(GONE, manager.validForSound(app, GONE, "ringtone"));
        assertNull(manager.validForSound(app, null, "ringtone"));
        assertEquals(file, manager.validForSound(app, file, "ringtone"));
        assertEquals(GONE, manager.validForSound(null, GONE, "ringtone"));

        Media media = media();
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Without the read permission, GONE is kept even though the provider is now there.
        assertEquals(GONE, manager.validForSound(app, GONE, "ringtone"));

        // Type guessed from the setting that holds the id; an unset setting gives null.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Settings.System.putString(cr, Settings.System.ALARM_ALERT, GONE.toString());
        media.rows.add(new String[] {"internal", "6", "/system/media/Alarm.ogg", "Alarm.ogg", "is_alarm"});
        // This value is in a different case from the row's Alarm.ogg. The provider compares
        // against the lowercased name, so the match at row 6 relies on the manager lowercasing it.
        ShadowSystemProperties.override("ro.config.alarm_alert", "alarm.OGG");
        assertEquals(Uri.parse("content://media/internal/audio/media/6"), manager.validForSound(app, GONE, null));
        assertNull(manager.validForSound(app, GONE, "notification_sound"));

        // A sound the provider cannot open stays while its _data file exists.
        media.rows.add(new String[] {"external", "19", tmp.newFile("kept.ogg").getPath(), "kept.ogg", "is_pending"});
        Uri kept = Uri.parse("content://media/external/audio/media/19");
        // Row 19 is pending, so openFile refuses it, but its temporary file exists.
        assertEquals(kept, manager.validForSound(app, kept, "ringtone"));
    }

    @Test
    public void onlySystemCallersCheckTheFile() throws Exception {
        media();
        // A caller without FLAG_SYSTEM gets true even for GONE. With the flag set, the file is
        // checked, unless the read permission is missing.
        assertTrue(manager.ringtoneCheckUriValid(app, GONE));

        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_SYSTEM;
        assertFalse(manager.ringtoneCheckUriValid(app, GONE));
        assertTrue(manager.ringtoneCheckUriValid(app, THERE));
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertTrue(manager.ringtoneCheckUriValid(app, GONE));
    }

    @Test
    public void thirdPartySoundIsKept() throws Exception {
        media();
        // Registers the temporary folder, which holds there.ogg, as external storage.
        ShadowEnvironment.addExternalDir(tmp.getRoot().getPath());

        // A sound that has a media row (18) and an id the provider has no row for (99) both come
        // back unchanged, for subs 1 and 8.
        assertEquals(THERE, manager.ringtoneCopyFrom3rdParty(app, 1, THERE));
        Uri unknown = Uri.parse("content://media/external/audio/media/99");
        assertEquals(unknown, manager.ringtoneCopyFrom3rdParty(app, 8, unknown));
    }

    @Test
    public void secondSimRingtoneIsStoredAndCached() throws Exception {
        Uri sim2 = Uri.parse("content://settings/system/ringtone_2");
        Uri sound = Uri.parse("content://media/external/audio/media/42");
        // Sub 1 pairs with the ringtone_2 setting, and the default ringtone pairs with ringtone.
        // Each cache URI adds "_cache" to the setting name under user 0, which is the "0@"
        // authority prefix.
        assertEquals(Uri.parse("content://0@settings/system/ringtone_2_cache"), manager.getCacheForUri(1, sim2, 0));
        assertEquals(Uri.parse("content://0@settings/system/ringtone_cache"),
                manager.getCacheForUri(1, Settings.System.DEFAULT_RINGTONE_URI, 0));
        assertNull(manager.getCacheForUri(8, null, 0));
        assertEquals(sim2, manager.getDefaultRingtoneUriBySubId(1));
        assertEquals(1, manager.getDefaultRingtoneSubIdByUri(sim2));

        // The shadow resolver serves the sound's bytes and captures what is written to the
        // ringtone_2 cache URI. So the checks below show that the set both stores the URI in
        // ringtone_2 and copies the sound's data into the cache.
        ByteArrayOutputStream cache = new ByteArrayOutputStream();
        shadowOf(cr).registerInputStream(sound, new ByteArrayInputStream("RINGDATA".getBytes(StandardCharsets.UTF_8)));
        shadowOf(cr).registerOutputStream(Uri.parse("content://0@settings/system/ringtone_2_cache"), cache);
        manager.setActualRingtoneUriBySubId(app, 1, sound);

        assertEquals(sound.toString(), Settings.System.getString(cr, "ringtone_2"));
        assertEquals("RINGDATA", cache.toString("UTF-8"));
        assertEquals(sim2, manager.getActualRingtoneUriBySubId(app, 1));
        assertNull(manager.getActualRingtoneUriBySubId(app, 0));
    }

    @Test
    public void perSimRulesAndOutOfRangeSubIds() throws Exception {
        Uri sound = Uri.parse("content://media/external/audio/media/18");
        Uri fallback = Uri.parse("content://media/internal/audio/media/5");
        Settings.System.putString(cr, "ringtone_2", sound.toString());
        Settings.System.putString(cr, "ringtone_default", fallback.toString());
        // Before media() there is no provider, and the test expects the ringtone_default value
        // instead of the stored ringtone_2 sound. Once row 18 with its existing file is there, the
        // stored sound comes back.
        assertEquals(fallback, manager.getActualRingtoneUriBySubId(app, 1));
        media();
        assertEquals(sound, manager.getActualRingtoneUriBySubId(app, 1));

        // Subs 2 and -1 are out of range, so nothing is written to ringtone_3 or ringtone_0 and
        // lookups give null. Mapping back, the default ringtone URI gives 0, while ringtone_3, a
        // cache URI and null give -1.
        manager.setActualRingtoneUriBySubId(app, 2, sound);
        manager.setActualRingtoneUriBySubId(app, -1, sound);
        assertNull(Settings.System.getString(cr, "ringtone_3"));
        assertNull(Settings.System.getString(cr, "ringtone_0"));
        assertNull(manager.getActualRingtoneUriBySubId(app, 2));
        assertNull(manager.getDefaultRingtoneUriBySubId(2));
        assertNull(manager.getDefaultRingtoneUriBySubId(-1));
        assertEquals(0, manager.getDefaultRingtoneSubIdByUri(Settings.System.DEFAULT_RINGTONE_URI));
        assertEquals(-1, manager.getDefaultRingtoneSubIdByUri(Uri.parse("content://settings/system/ringtone_3")));
        assertEquals(-1, manager.getDefaultRingtoneSubIdByUri(Uri.parse("content://settings/system/ringtone_cache")));
        assertEquals(-1, manager.getDefaultRingtoneSubIdByUri(null));
    }

    @Test
    public void defaultSoundsAreMirrored() {
        Uri ring = Uri.parse("content://media/internal/audio/media/9");
        Uri note = Uri.parse("content://media/internal/audio/media/10");
        // The caller has no FLAG_SYSTEM and op_sim_sw is unset. The ringtone is copied to
        // ringtone_2 and the notification sound to mms_notification, and the test expects RINGTONE
        // itself to stay unset.
        manager.setActualDefaultRingtoneUri(app, Settings.System.RINGTONE, ring);
        manager.setActualDefaultRingtoneUri(app, Settings.System.NOTIFICATION_SOUND, note);

        assertEquals(ring.toString(), Settings.System.getString(cr, "ringtone_2"));
        assertEquals(note.toString(), Settings.System.getString(cr, "mms_notification"));
        assertNull(Settings.System.getString(cr, Settings.System.RINGTONE));
    }

    @Test
    public void mirrorsStopForEachSimRingingAndForSystemCallers() {
        Uri ring = Uri.parse("content://media/internal/audio/media/9");
        // With op_sim_sw at 1 and a system caller, neither setting is mirrored.
        Settings.System.putInt(cr, "op_sim_sw", 1);
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_SYSTEM;
        manager.setActualDefaultRingtoneUri(app, Settings.System.RINGTONE, ring);
        manager.setActualDefaultRingtoneUri(app, Settings.System.NOTIFICATION_SOUND, ring);
        assertNull(Settings.System.getString(cr, "ringtone_2"));
        assertNull(Settings.System.getString(cr, "mms_notification"));

        // With op_sim_sw back at 0 and the system flag still set, mirroring runs again, so a null
        // URI clears the ringtone_2 value stored just before.
        Settings.System.putInt(cr, "op_sim_sw", 0);
        Settings.System.putString(cr, "ringtone_2", ring.toString());
        manager.setActualDefaultRingtoneUri(app, Settings.System.RINGTONE, null);
        assertNull(Settings.System.getString(cr, "ringtone_2"));
    }

    @Test
    public void vibrationSceneComesFromTheExService() {
        // The ex service answers scene 3 for TUNE's string with 0 as the second key part. GONE has
        // no entry and gives -1.
        OnePlusExServiceStandIn.install().sceneIds.put(Pair.create(TUNE.toString(), 0), 3);

        assertEquals(3, manager.getVibratorSceneId(app, TUNE));
        assertEquals(-1, manager.getVibratorSceneId(app, GONE));
    }

    @Test
    public void customOperatorSoundsAreOff() {
        assertNull(manager.confirmCustSounds(app, "ringtone"));
        assertFalse(manager.isCustomFlagOn(app));
    }
}
