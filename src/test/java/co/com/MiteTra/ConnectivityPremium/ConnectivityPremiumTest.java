/*
 * Checks ConnectivityPremium against Robolectric's shadows of the connectivity, WiFi, location and
 * Bluetooth services. Each test opens a fresh Screen1, sets the device state through a shadow,
 * calls the component, and then reads the result back from the block or from the system service.
 * One test builds the component on a ReplForm to check the companion path, where WiFi switches
 * must only show a toast.
 */
package co.com.MiteTra.ConnectivityPremium;

import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import com.example.extensions.Screen1;
import com.google.appinventor.components.runtime.ReplForm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityPremiumTest {
    private Screen1 screen;
    private ConnectivityPremium connectivity;

    @Before
    public void openScreen() {
        // setup takes the activity through create, start and resume, so the components made in
        // onCreate exist before each test.
        screen = Robolectric.buildActivity(Screen1.class).setup().get();
        connectivity = screen.ConnectivityPremium1;
    }

    /**
     * Sets what the screen's ConnectivityManager reports as active; null means no network at all.
     */
    private void activeNetwork(NetworkInfo info) {
        shadowOf(screen.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    /**
     * A network of the given type in CONNECTED state; the 0 is the subtype and true marks it
     * available.
     */
    private static NetworkInfo connected(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
    }

    /**
     * The leading "" makes the expression a string concatenation and not boolean addition. The
     * four results come in the order network, WiFi, mobile, Bluetooth, so a connected WiFi reads
     * "truetruefalsefalse".
     */
    private String checks() {
        return "" + connectivity.IsConnectedNetwork() + connectivity.IsConnectedWifi()
                + connectivity.IsConnectedMobile() + connectivity.IsConnectedBluetooth();
    }

    @Test
    public void networkChecksFollowTheActiveNetwork() {
        activeNetwork(null);
        assertEquals("falsefalsefalsefalse", checks());
        activeNetwork(connected(ConnectivityManager.TYPE_WIFI));
        assertEquals("truetruefalsefalse", checks());
        activeNetwork(connected(ConnectivityManager.TYPE_MOBILE));
        assertEquals("truefalsetruefalse", checks());
        activeNetwork(connected(ConnectivityManager.TYPE_BLUETOOTH));
        assertEquals("truefalsefalsetrue", checks());
        // A WiFi network in DISCONNECTED state must count as no connection at all, not as WiFi.
        activeNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals("falsefalsefalsefalse", checks());
    }

    @Test
    public void wifiSwitchesOnAScreen() {
        WifiManager wifi = screen.getSystemService(WifiManager.class);
        connectivity.DisableWiFi();
        assertFalse(wifi.isWifiEnabled());
        connectivity.EneableWiFi();
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void wifiSwitchesOnlyToastInTheCompanion() {
        // ReplForm is the companion's form. A component built on it must leave WiFi as it was and
        // show the toast text below.
        ReplForm companion = Robolectric.buildActivity(ReplForm.class).setup().get();
        ConnectivityPremium inCompanion = new ConnectivityPremium(companion);
        WifiManager wifi = companion.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        inCompanion.DisableWiFi();
        assertTrue(wifi.isWifiEnabled());
        assertEquals("Function not compatible with the companion", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wifiAddressIsDotted() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The address set on the shadow comes back from GetIPWiFi as the same dotted string.
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.20"));
        shadowOf(screen.getSystemService(WifiManager.class)).setConnectionInfo(info);
        assertEquals("192.168.1.20", connectivity.GetIPWiFi());
    }

    @Test
    public void gpsStateAndSettings() {
        LocationManager location = screen.getSystemService(LocationManager.class);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(connectivity.IsConnectedGPS());
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertFalse(connectivity.IsConnectedGPS());
        // ChangeTurnGPS does not switch the provider; it only starts the location settings screen,
        // so the test checks the action of the next started activity.
        connectivity.ChangeTurnGPS();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void bluetoothSwitches() {
        // Enable, disable, then enable again checks that both directions are read back and that a
        // repeated switch still works.
        connectivity.EnableBluetooth();
        assertTrue(connectivity.IsEneableBluetooth());
        connectivity.DisableBluetooth();
        assertFalse(connectivity.IsEneableBluetooth());
        connectivity.EnableBluetooth();
        assertTrue(connectivity.IsEneableBluetooth());
    }

    @Test
    public void toastStaysForItsDurationThenCancels() {
        // The toast is asked to last 3000 ms. At 2500 ms it must still show, and by 3500 ms it
        // must be cancelled, which pins the cancel to between those two times.
        connectivity.notificationToast("Hello", 3000);
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertFalse(shadowOf(toast).isCancelled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(shadowOf(toast).isCancelled());
    }
}
