/*
 * Sets Build fields by reflection and checks how AntiEmulator.IsVirtualOS classes the device, how
 * a white list set through SetWhilePhoneList overrides that, and the field dump BuildTest returns.
 * device() writes the four fields each check depends on, and clearWhitelist sets the static mKeys
 * to null after every test so a list from one test does not reach the next.
 */
package com.velberia.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AntiEmulatorTest {

    private static void device(String abi, String manufacturer, String model, String id) {
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", abi);
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
        ReflectionHelpers.setStaticField(Build.class, "MODEL", model);
        ReflectionHelpers.setStaticField(Build.class, "ID", id);
    }

    @After
    public void clearWhitelist() {
        ReflectionHelpers.setStaticField(AntiEmulator.class, "mKeys", null);
    }

    @Test
    public void x86IsVirtualUnlessTheMakerIsAKnownPhone() {
        device("x86", "Genymotion", "Custom", "JDQ39");
        // Every check here passes null as the argument.
        assertTrue(AntiEmulator.IsVirtualOS(null));
        device("x86", "XIAOMI", "MI 5", "JDQ39");
        assertFalse(AntiEmulator.IsVirtualOS(null));
        // samsung on x86 is excluded from the phone list
        device("x86", "samsung", "SM-G900", "JDQ39");
        assertTrue(AntiEmulator.IsVirtualOS(null));
    }

    @Test
    public void emulatorSignaturesOnArmAreVirtual() {
        // The build ID IMM76L alone flags an otherwise ordinary Samsung; with KOT49H below, the
        // same device passes.
        device("armeabi-v7a", "samsung", "SM-G900", "IMM76L");
        assertTrue(AntiEmulator.IsVirtualOS(null));
        device("armeabi-v7a", "Foo", "VPhone", "JDQ39");
        assertTrue(AntiEmulator.IsVirtualOS(null));
        device("armeabi-v7a", "iToolsAVM", "X", "JDQ39");
        assertTrue(AntiEmulator.IsVirtualOS(null));
        device("armeabi-v7a", "XXAndroid", "X", "JDQ39");
        assertTrue(AntiEmulator.IsVirtualOS(null));
        device("armeabi-v7a", "samsung", "SM-G900", "KOT49H");
        assertFalse(AntiEmulator.IsVirtualOS(null));
    }

    @Test
    public void aWhitelistedDeviceIsNeverVirtual() {
        device("x86", "Genymotion", "Custom Tablet", "JDQ39");
        // Entries are split on commas with the spaces ignored, and "Custom Tab" matches as part of
        // the model "Custom Tablet"; "Nexus" alone matches nothing, so the device is flagged
        // again.
        AntiEmulator.SetWhilePhoneList("Nexus , Custom Tab");
        assertFalse(AntiEmulator.IsVirtualOS(null));
        AntiEmulator.SetWhilePhoneList("Nexus");
        assertTrue(AntiEmulator.IsVirtualOS(null));
    }

    @Test
    public void buildTestListsTheTenFieldsOneALine() {
        device("x86", "Genymotion", "Custom", "JDQ39");
        // Lines are separated by CRLF; the asserted indexes fix the positions of MODEL,
        // MANUFACTURER, CPU_ABI, ID and PRODUCT.
        String[] lines = AntiEmulator.BuildTest().split("\r\n");
        assertEquals(10, lines.length);
        assertEquals("MODEL:Custom", lines[1]);
        assertEquals("MANUFACTURER:Genymotion", lines[2]);
        assertEquals("CPU_ABI:x86", lines[5]);
        assertEquals("ID:JDQ39", lines[7]);
        assertTrue(lines[9].startsWith("PRODUCT:"));
    }
}
