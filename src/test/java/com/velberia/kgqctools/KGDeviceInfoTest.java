/*
 * Runs KGDeviceInfo's static getters against Robolectric's shadow services. setUp grants
 * READ_PHONE_STATE and gives the wifi manager a connection with a fixed MAC and IP, and each test
 * then sets telephony or connectivity values before reading them back. Identifiers come from
 * TelephonyManager with the MAC as fallback, and the network label combines connection type,
 * mobile generation and subscriber ID prefix. A null context makes the string getters return ""
 * and the screen sizes -1.
 */
package com.velberia.kgqctools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class KGDeviceInfoTest {

    private Application context;
    private TelephonyManager telephony;
    private WifiManager wifi;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Granted up front for the telephony identifiers these tests read.
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("aa:bb:cc:dd:ee:ff");
        shadowOf(info).setInetAddress(ipOf(192, 168, 1, 20));
        shadowOf(wifi).setConnectionInfo(info);
    }

    /**
     * Builds an address from four octets; getByAddress throws only for a wrong array length, so an
     * exception here is an error in the test itself.
     */
    private static java.net.InetAddress ipOf(int a, int b, int c, int d) {
        try {
            return java.net.InetAddress.getByAddress(new byte[]{(byte) a, (byte) b, (byte) c, (byte) d});
        } catch (java.net.UnknownHostException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Makes a connected active network of the given type; the type name is written straight into
     * the mTypeName field.
     */
    private void network(int type, String typeName) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    @Test
    public void identifiersComeFromTelephonyElseTheMac() {
        shadowOf(telephony).setDeviceId("35840000");
        shadowOf(telephony).setSubscriberId("460011234");
        shadowOf(telephony).setSimSerialNumber("8986");
        assertEquals("35840000", KGDeviceInfo.getDeviceId(context));
        // getDeviceIdEx appends the MAC to the device ID: "35840000" + "aa:bb:cc:dd:ee:ff".
        assertEquals("35840000aa:bb:cc:dd:ee:ff", KGDeviceInfo.getDeviceIdEx(context));
        assertEquals("35840000", KGDeviceInfo.getImei(context));
        assertEquals("460011234", KGDeviceInfo.getImsi(context));
        assertEquals("8986", KGDeviceInfo.getIccid(context));
        assertEquals("aa:bb:cc:dd:ee:ff", KGDeviceInfo.getMac(context));

        // With no device ID, getDeviceId falls back to the MAC while getImei returns null.
        shadowOf(telephony).setDeviceId(null);
        assertEquals("aa:bb:cc:dd:ee:ff", KGDeviceInfo.getDeviceId(context));
        assertNull(KGDeviceInfo.getImei(context));
    }

    @Test
    public void deviceFacts() {
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "MI 5");
        assertEquals("MI 5", KGDeviceInfo.getPhoneModel());
        assertEquals(Build.VERSION.RELEASE, KGDeviceInfo.getPhoneVersion());
        assertEquals("android", KGDeviceInfo.getPlatform());
        // The package version of the test application.
        assertEquals("1.0", KGDeviceInfo.getPackageVersion(context));
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels, KGDeviceInfo.getScreenWidth(context));
        assertEquals(metrics.heightPixels, KGDeviceInfo.getScreenHeight(context));
    }

    @Test
    public void ipAddressIsDottedFromTheLowByteOrNullTextWithWifiOff() {
        wifi.setWifiEnabled(true);
        // WifiInfo keeps the first octet in the lowest byte of its int, and the getter reads
        // upward from that byte to print 192.168.1.20.
        assertEquals("192.168.1.20", KGDeviceInfo.getIpAddress(context));
        wifi.setWifiEnabled(false);
        // With wifi disabled the result is the four-letter text "null", not a null reference.
        assertEquals("null", KGDeviceInfo.getIpAddress(context));
    }

    @Test
    public void networkClassAndItsText() {
        network(ConnectivityManager.TYPE_WIFI, "WIFI");
        // A wifi connection is labelled "Wifi" without looking at telephony.
        assertEquals("Wifi", KGDeviceInfo.getKGNetWorkType(context));

        network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        shadowOf(telephony).setSubscriberId("460001234");
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        // On mobile, LTE gives 4G and the subscriber ID prefix 46000 gives the suffix _10086; UMTS
        // with 46003 gives 3G_10000, and EDGE with 46001 gives 2G_10010.
        assertEquals("Mobile4G_10086", KGDeviceInfo.getKGNetWorkType(context));
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
        shadowOf(telephony).setSubscriberId("460031234");
        assertEquals("Mobile3G_10000", KGDeviceInfo.getKGNetWorkType(context));
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        shadowOf(telephony).setSubscriberId("460011234");
        assertEquals("Mobile2G_10010", KGDeviceInfo.getKGNetWorkType(context));
        // A subscriber ID with none of those prefixes leaves only "MobileUnknow", with the
        // generation dropped as well.
        shadowOf(telephony).setSubscriberId("310260000");
        assertEquals("MobileUnknow", KGDeviceInfo.getKGNetWorkType(context));
        // NR is not classed as 2G, 3G or 4G here, and the whole label becomes "Unknow".
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_NR);
        assertEquals("Unknow", KGDeviceInfo.getKGNetWorkType(context));

        // A set http.proxyHost system property makes the label "Wap" even on the mobile network
        // that just gave "Unknow"; finally clears it so the next check and later tests do not see
        // it.
        System.setProperty("http.proxyHost", "10.0.0.172");
        try {
            assertEquals("Wap", KGDeviceInfo.getKGNetWorkType(context));
        } finally {
            System.clearProperty("http.proxyHost");
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives "Unknow".
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("Unknow", KGDeviceInfo.getKGNetWorkType(context));
    }

    @Test
    public void aNullContextGivesEmptyAnswers() {
        // Each string getter answers "" for a null context, and the screen sizes answer -1.
        assertEquals("", KGDeviceInfo.getDeviceId(null));
        assertEquals("", KGDeviceInfo.getDeviceIdEx(null));
        assertEquals("", KGDeviceInfo.getImei(null));
        assertEquals("", KGDeviceInfo.getImsi(null));
        assertEquals("", KGDeviceInfo.getIccid(null));
        assertEquals("", KGDeviceInfo.getMac(null));
        assertEquals("", KGDeviceInfo.getPackageVersion(null));
        assertEquals(-1, KGDeviceInfo.getScreenWidth(null));
        assertEquals(-1, KGDeviceInfo.getScreenHeight(null));
    }
}
