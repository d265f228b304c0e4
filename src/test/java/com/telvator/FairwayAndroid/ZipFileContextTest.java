/*
 * Robolectric tests that drive the "Zip" native-extension context by name through Host.call and
 * check three things: the values it returns, the status events Host.events lists, and the files it
 * writes. setUp writes an expansion zip at the path the context itself reports, so each test reads
 * real entries from where the context looks. Each Host.events call sees only the events raised
 * since the previous call. unknownEntryFailsAndAnEmptyOneSucceeds shows this, since its second
 * list holds only the second load.
 */
package com.telvator.FairwayAndroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.telvator.FairwayAndroid.extensions.FairwayNativeExtensions;
import com.telvator.FairwayAndroid.extensions.FairwayOBBDownloader;
import com.telvator.FairwayAndroid.extensions.SampleAlarmReceiver;
import com.telvator.FairwayAndroid.extensions.ZipFileContextGoogle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.attribute.FileTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipFileContextTest {
    private static final byte[] README = "Fairway expansion".getBytes();
    /**
     * Filled with 7 in setUp and stored as both click.wav and music.wav, so two entries have the
     * same 3000 bytes.
     */
    private static final byte[] CLICK = new byte[3000];

    private Activity activity;
    private FREContext zip;
    private File obb;

    @Before
    public void setUp() throws Exception {
        Arrays.fill(CLICK, (byte) 7);
        activity = Host.start();
        zip = new FairwayNativeExtensions().createContext("Zip");
        // The cast holds because the "Zip" context is a ZipFileContextGoogle. The zip is written
        // to its OBB path.
        obb = new File(((ZipFileContextGoogle) zip).getOBBFileName());
        // The parent folder may not exist yet in Robolectric's file system, and FileOutputStream
        // would fail without it.
        obb.getParentFile().mkdirs();
        // stored entries, as an expansion file holds them
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(obb))) {
            // Each row is {entry name, contents}. empty.txt covers a zero-length entry.
            for (Object[] entry : new Object[][] {{"readme.txt", README}, {"click.wav", CLICK}, {"music.wav", CLICK},
                    {"empty.txt", new byte[0]}}) {
                byte[] bytes = (byte[]) entry[1];
                ZipEntry ze = new ZipEntry((String) entry[0]);
                CRC32 crc = new CRC32();
                crc.update(bytes);
                // ZipOutputStream needs the size and CRC of a STORED entry before putNextEntry and
                // throws a ZipException without them.
                ze.setMethod(ZipEntry.STORED);
                ze.setSize(bytes.length);
                ze.setCrc(crc.getValue());
                // a local header longer than the central one, as aligning tools make it
                ze.setLastAccessTime(FileTime.fromMillis(1700000000000L));
                out.putNextEntry(ze);
                out.write(bytes);
            }
        }
    }

    @Test
    public void entryArrivesInTheBackgroundAndIsGivenOnce() {
        // The archive is named "expansion" here and "Expansion" in the other tests, and both load.
        // With the last argument true, a STREAM event comes before SUCCESS.
        Host.call(zip, "LoadZipFile", "expansion", "readme.txt", true);
        assertEquals(Arrays.asList("STREAM readme.txt", "SUCCESS readme.txt"), Host.events(zip));
        assertArrayEquals(README, ((FREByteArray) Host.call(zip, "GetZipContents", "readme.txt")).toByteArray());
        // Contents are given only once. A second request for the same entry gives null.
        assertNull(Host.call(zip, "GetZipContents", "readme.txt"));
    }

    @Test
    public void unknownEntryFailsAndAnEmptyOneSucceeds() {
        // An entry the zip lacks raises FAILED and leaves no contents to fetch.
        Host.call(zip, "LoadZipFile", "Expansion", "missing.txt", false);
        assertEquals(Arrays.asList("FAILED missing.txt"), Host.events(zip));
        assertNull(Host.call(zip, "GetZipContents", "missing.txt"));

        Host.call(zip, "LoadZipFile", "Expansion", "empty.txt", false);
        assertEquals(Arrays.asList("SUCCESS empty.txt"), Host.events(zip));
        // An empty entry gives a zero-length array, not null.
        assertEquals(0, ((FREByteArray) Host.call(zip, "GetZipContents", "empty.txt")).toByteArray().length);
    }

    @Test
    public void soundFunctionsGiveWhatSoundManagerComputes() {
        // The sounds are named by archive, entry and channel, and PlaySound takes three more
        // values. Each call answers with a boolean.
        assertEquals(true, Host.call(zip, "CacheSound", "Expansion", "click.wav", "effects").getAsBool());
        assertEquals(true, Host.call(zip, "PlaySound", "Expansion", "music.wav", 1.0, true, "music", 5).getAsBool());
        assertEquals(true, Host.call(zip, "StopSound", "Expansion", "click.wav", "effects").getAsBool());
        assertEquals(true, Host.call(zip, "StopSound", "Expansion", "music.wav", "music").getAsBool());
        assertEquals(true, Host.call(zip, "SetVolume", "Expansion", "click.wav", "effects", 0.5).getAsBool());
        assertEquals(true, Host.call(zip, "UnloadSound", "Expansion", "click.wav", "effects").getAsBool());
        // After UnloadSound, the same sound can no longer take a volume.
        assertEquals(false, Host.call(zip, "SetVolume", "Expansion", "click.wav", "effects", 0.5).getAsBool());
        // drum.wav is not in the zip, so stopping it fails.
        assertEquals(false, Host.call(zip, "StopSound", "Expansion", "drum.wav", "effects").getAsBool());
        // No sound ever used "voices", so unloading it fails. "effects" still unloads after its
        // sound was unloaded.
        assertEquals(false, Host.call(zip, "UnloadChannel", "Expansion", "voices").getAsBool());
        assertEquals(true, Host.call(zip, "UnloadChannel", "Expansion", "effects").getAsBool());
    }

    @Test
    public void wrapperOffsetsPointAtTheStoredBytes() throws Exception {
        // The Google wrapper opens the zip by file path, and init succeeds with null assets.
        ZipFileWrapperGoogle wrapper = new ZipFileWrapperGoogle();
        assertTrue(wrapper.init(null, obb.getPath()));
        // "README.TXT" finds readme.txt, so lookups here ignore case.
        for (Object[] entry : new Object[][] {{"README.TXT", README}, {"music.wav", CLICK}}) {
            // getLength gives the stored size, for example 17 bytes for readme.txt. Reading that
            // many bytes from getOffset must give back the exact contents.
            byte[] stored = new byte[(int) wrapper.getLength((String) entry[0])];
            try (RandomAccessFile file = new RandomAccessFile(obb, "r")) {
                file.seek(wrapper.getOffset((String) entry[0]));
                file.readFully(stored);
            }
            assertArrayEquals((byte[]) entry[1], stored);
        }
        // A name the zip lacks gives offset -1.
        assertEquals(-1, wrapper.getOffset("drum.wav"));

        ZipFileWrapperAmazon missing = new ZipFileWrapperAmazon();
        // The Amazon wrapper reads from the app's assets. There is no sounds.zip there, so init
        // fails and lookups give -1.
        assertFalse(missing.init(activity.getAssets(), "sounds.zip"));
        assertEquals(-1, missing.getOffset("click.wav"));
    }

    @Test
    public void saveIsEncryptedAndReadBack() throws Exception {
        Host.call(zip, "EncryptAndWrite", "save.dat", "level=3");
        // The save goes to the app's private files folder, where getFileStreamPath finds it.
        byte[] file = java.nio.file.Files.readAllBytes(activity.getFileStreamPath("save.dat").toPath());
        // The first byte is 17. The next test sets it to 16 and gets VERSION_ERROR, so this byte
        // is checked on read.
        assertEquals(17, file[0]);
        // The plain text "level" does not appear anywhere in the file.
        assertEquals(-1, new String(file).indexOf("level"));
        assertEquals("level=3", Host.call(zip, "ReadAndDecrypt", "save.dat").toString());
        // A successful write and read raises no events.
        assertEquals(Collections.emptyList(), Host.events(zip));
    }

    @Test
    public void decryptReportsAMissingFileAndAWrongVersion() throws Exception {
        // A missing file reads as the empty string and raises FILE_NOT_FOUND.
        assertEquals("", Host.call(zip, "ReadAndDecrypt", "never.dat").toString());
        assertEquals(Arrays.asList("FILE_DECRYPT_FAILED FILE_NOT_FOUND"), Host.events(zip));

        Host.call(zip, "EncryptAndWrite", "old.dat", "level=1");
        try (RandomAccessFile file = new RandomAccessFile(activity.getFileStreamPath("old.dat"), "rw")) {
            // Opening in "rw" starts at position 0, so only the first byte is overwritten, from 17
            // to 16.
            file.write(16);
        }
        Host.call(zip, "ReadAndDecrypt", "old.dat");
        assertEquals(Arrays.asList("FILE_DECRYPT_FAILED VERSION_ERROR"), Host.events(zip));
    }

    @Test
    public void initObbReportsOrDownloadsTheExpansionFile() {
        Host.call(zip, "InitObb");
        // With the zip present, InitObb reports DOWNLOAD_FINISHED with an empty level.
        assertEquals(Arrays.asList("DOWNLOAD_FINISHED "), Host.events(zip));

        obb.delete();
        // With no file and no external storage, InitObb gives FILESAVE_FAILED and starts no
        // download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Host.call(zip, "InitObb");
        assertEquals(Arrays.asList("FILESAVE_FAILED "), Host.events(zip));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Services started earlier are cleared, so the next started service must come from the
        // InitObb call below.
        shadowOf(activity.getApplication()).clearStartedServices();
        Host.call(zip, "InitObb");
        assertEquals(Collections.emptyList(), Host.events(zip));
        // Starting the download stores this context in the downloader's static sContext.
        assertSame(zip, FairwayOBBDownloader.sContext);
        assertEquals(FairwayOBBDownloader.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals("new log state 19", ShadowLog.getLogsForTag("ZipFileContextGoogle").get(0).msg);
    }

    @Test
    public void screenEventsOnlyWhileTheGameIsOnTop() {
        // InitObb runs first, and its DOWNLOAD_FINISHED event is drained so the next list holds
        // only screen events.
        Host.call(zip, "InitObb");
        Host.events(zip);
        for (String action : new String[] {Intent.ACTION_SCREEN_OFF, Intent.ACTION_DREAMING_STARTED,
                Intent.ACTION_SCREEN_ON, Intent.ACTION_DREAMING_STOPPED}) {
            activity.sendBroadcast(new Intent(action));
        }
        // Each broadcast gives one event, with the same code and level, in the order sent.
        assertEquals(Arrays.asList("SCREEN_OFF SCREEN_OFF", "DREAM_STARTED DREAM_STARTED", "SCREEN_ON SCREEN_ON",
                "DREAM_STOPPED DREAM_STOPPED"), Host.events(zip));

        // Once another app's activity is on top, the same broadcast raises nothing.
        Host.setTopActivity(activity, new ComponentName("com.example.mail", "com.example.mail.Inbox"));
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals(Collections.emptyList(), Host.events(zip));
    }

    @Test
    public void processorCount() {
        assertEquals(Runtime.getRuntime().availableProcessors(), Host.call(zip, "GetProcessorCount").getAsInt());
    }

    @Test
    public void alarmRestartsTheDownloadWhileTheFileIsMissing() {
        // While the zip exists, the alarm starts no service.
        new SampleAlarmReceiver().onReceive(activity, new Intent());
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());

        obb.delete();
        // Once the zip is gone, the alarm starts FairwayOBBDownloader.
        new SampleAlarmReceiver().onReceive(activity, new Intent());
        assertEquals(FairwayOBBDownloader.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
    }
}
