package com.gh.accelerator.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.gh.accelerator.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdentityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void gidIsFetchedFromServerAndKeptInGidPrefs() throws Exception {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The permissions are declared in the shadow package manager and then granted, so
        // permission checks in the code under test see both storage permissions as held.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions = storage;
        shadowOf(app).grantPermissions(storage);
        // Clears the cached preferences and manager so the GID is fetched from the server, not
        // reused from an earlier test.
        GidStore.prefs = null;
        GidManager.instance = null;
        StandInServer server = StatisticsTest.startPlugin();
        try {
            EventFactory factory = EventFactory.getInstance();
            // Polls for up to 10 s while running the main looper, since the GID arrives
            // asynchronously.
            ExampleHost.waitFor(() -> factory.deviceInfo.gid != null);
            assertEquals(32, factory.deviceInfo.gid.length());
            assertEquals(factory.deviceInfo.gid, app.getSharedPreferences("Gid", Context.MODE_PRIVATE).getString("gid", ""));
        } finally {
            // Stops the server and clears the address even when an assertion fails, so later tests
            // do not reach a dead server.
            server.stop();
            System.clearProperty("accplugin.server");
        }
    }

    @Test
    public void romIsDetectedFromProperties() {
        Map<String, String> props = new HashMap<>();
        props.put("ro.build.display.id", "amigo3.5.1");
        assertEquals(RomType.AmigoOS, RomDetector.detect(new RomProperties(props)));
        // majorVersion is read from the enum constant itself, where the matching checker stored
        // it.
        assertEquals(3, RomType.AmigoOS.majorVersion);

        // The display id is replaced as well, so this map now describes a Flyme build.
        props.put("ro.flyme.published", "true");
        props.put("ro.build.display.id", "Flyme 8.0.5.0A");
        assertEquals(RomType.Flyme, RomDetector.detect(new RomProperties(props)));
        assertEquals(8, RomType.Flyme.majorVersion);

        props.clear();
        props.put("ro.build.display.id", "amigo3.5 beta");
        // A display id that begins like the first one but does not satisfy the Amigo checker falls
        // through to Other.
        assertEquals(RomType.Other, RomDetector.detect(new RomProperties(props)));
    }

    @Test
    public void elfHeaderGivesMachineOf32And64BitLibraries() throws Exception {
        // Initialises blankj Utils with the test application before the reader is used.
        com.blankj.utilcode.util.Utils.init(app);
        File dir = new File(app.getFilesDir(), "lib");
        dir.mkdirs();
        // Points the app's native library directory at a folder the test writes into.
        app.getApplicationInfo().nativeLibraryDir = dir.getPath();
        ElfBitnessReader reader = ElfBitnessReader.SingletonHolder.INSTANCE;
        // Each pair is the ELF class byte (1 for 32-bit, 2 for 64-bit) and the value written at
        // offset 18.
        for (int[] elf : new int[][]{{1, 40}, {2, 183}}) {
            byte[] header = new byte[64];
            // These are the four magic bytes that open every ELF file.
            header[0] = 0x7F;
            header[1] = 'E';
            header[2] = 'L';
            header[3] = 'F';
            header[4] = (byte) elf[0];
            header[18] = (byte) elf[1];
            try (FileOutputStream out = new FileOutputStream(new File(dir, "libgame.so"))) {
                out.write(header);
            }
            // Reset before each read, so the second header is read from the rewritten file instead
            // of a value kept from the first pass.
            reader.cachedDirBits = Integer.MAX_VALUE;
            // The expected result is the byte written at offset 18.
            assertEquals(elf[1], reader.readNativeDirBits());
        }
    }

    @Test
    public void hmacSignerSignsKnownString() {
        byte[] signature = new HmacSigner().sign("key".getBytes(StandardCharsets.UTF_8),
                "The quick brown fox jumps over the lazy dog".getBytes(StandardCharsets.UTF_8));
        // BigInteger(1, …) reads the signature as a positive number, and %040x pads it to 40 hex
        // digits so leading zeros survive.
        assertEquals("de7c9b85b8b78aa6bc8a7a36f70a90701c9db4d9", String.format("%040x", new BigInteger(1, signature)));
    }

    @Test
    public void lastKnownLocationIsNullWithProviderOff() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // A stored GPS fix exists, so only the provider state changes between the two checks.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, new Location(LocationManager.GPS_PROVIDER));
        LocationHelper helper = new LocationHelper(app, manager);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With GPS disabled, the helper returns null even though a last location is stored.
        assertNull(helper.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertNotNull(helper.getLastKnownLocation(LocationManager.GPS_PROVIDER));
    }
}
