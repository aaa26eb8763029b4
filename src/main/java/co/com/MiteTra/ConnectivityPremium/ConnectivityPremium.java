/*
 * An App Inventor non-visible extension that reports network, Wi-Fi, mobile data, Bluetooth and
 * GPS state and switches Wi-Fi and Bluetooth on or off. The constructor caches the connectivity,
 * Wi-Fi and location services and the default Bluetooth adapter, and the block methods then query
 * these objects. The connectivity checks read the active network on each call and write the shared
 * connected field before returning it, so that field holds whichever check ran last. In the
 * Companion the Wi-Fi toggles only show a timed toast.
 */
package co.com.MiteTra.ConnectivityPremium;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.widget.Toast;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.UsesPermissions;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.ReplForm;

import java.util.Locale;

@DesignerComponent(version = ConnectivityPremium.VERSION,
        description = "Verify the connection of the internet of our device by wifi and mobile data",
        category = ComponentCategory.EXTENSION,
        iconName = "aiwebres/icono.png",
        helpUrl = "http://docs.example/verExtension.php?id=10",
        nonVisible = true)
@SimpleObject(external = true)
@UsesPermissions(permissionNames = "android.permission.INTERNET, " +
        "android.permission.ACCESS_NETWORK_STATE, android.permission.ACCESS_WIFI_STATE, android.permission.CHANGE_WIFI_STATE" +
        ", android.permission.BLUETOOTH, android.permission.BLUETOOTH_ADMIN")
public class ConnectivityPremium extends AndroidNonvisibleComponent implements Component {

    public static final int VERSION = 1;
    private static final String LOG_TAG = "ConnectivityPremium";
    /**
     * Set once in the constructor and read only by EneableWiFi and DisableWiFi.
     */
    private boolean isRepl = false;                    //Define is AI in Repl mode or is exported
    private ComponentContainer container;
    private Context context;
    private ConnectivityManager cm;
    private WifiManager wm;
    private LocationManager lm;
    private final Activity activity;
    /**
     * Shared result slot: IsConnectedNetwork, IsConnectedWifi, IsConnectedMobile,
     * IsConnectedBluetooth and IsEneableBluetooth each overwrite it and return it.
     */
    private boolean connected = false;
    private NetworkInfo ni;
    /**
     * Holds the latest toast so the countdown callbacks created in notificationToast show and
     * cancel that same toast; each new call replaces it.
     */
    private Toast mToastToShow;
    /**
     * Taken once from BluetoothAdapter.getDefaultAdapter, which returns null on a device without
     * Bluetooth; only IsEneableBluetooth reads it.
     */
    private BluetoothAdapter bAdapter;

    @SuppressLint({"WifiManagerPotentialLeak"})
    public ConnectivityPremium(ComponentContainer container) {

        // Passing the form sets the inherited form field, which the Companion test on the next
        // line reads.
        super(container.$form());
        // Check if App Inventor Companion.
        if (form instanceof ReplForm) {
            isRepl = true;
        }
        this.container = container;
        this.context = container.$context();
        this.cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        this.lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The same context, held as an Activity, serves as the context for notificationToast's
        // toast.
        this.activity = container.$context();
        bAdapter = BluetoothAdapter.getDefaultAdapter();
    }


    /**
     * Verify Internet connectivity by pinging a remote host
     * @return true if connected to internet else false.
     */

    @SimpleFunction(description = "")
    public boolean CheckIsOnlineNet(){
        // Stays false unless the ping process exits with status 0; an exception from exec or
        // waitFor also leaves it false.
        boolean successfullyPinged = false;
        try {
            // Runs the system ping binary with one echo request (-c 1), so success needs both DNS
            // resolution and a reply from the host.
            Process p = Runtime.getRuntime().exec("ping -c 1 www.google.com.co");
            // Blocks the calling thread until ping exits, which can take several seconds when the
            // host is unreachable.
            int val = p.waitFor();
            p.destroy();
            successfullyPinged = (val == 0);
        } catch (Exception e) {
        }
        return successfullyPinged;
    }

    /**
     * Verify internet connection active
     * @return <p>true if exist connection, false if no exist connection.</p>
     */
    @SimpleFunction(description = "")
    public boolean IsConnectedNetwork(){
        // getActiveNetworkInfo returns null when there is no default network, so the null test
        // comes first and short-circuits the other calls.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        connected = (ni != null && ni.isAvailable() && ni.isConnected());
        return connected;
    }

    /**
     * Verify wifi connection active
     * @return <p>true if exist wifi connection, false if no exist wifi connection.</p>
     */
    @SimpleFunction(description = "")
    public boolean IsConnectedWifi(){
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // Same active-network lookup, accepting only a connected network whose type is Wi-Fi.
        this.connected = (ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_WIFI);
        return connected;
    }

    /**
     * Enables wifi
     */
    @SuppressLint("MissingPermission")
    @SimpleFunction(description = "")
    public void EneableWiFi() {
        // Companion mode shows a 3000 ms toast instead of calling setWifiEnabled.
        if (isRepl)
            notificationToast("Function not compatible with the companion", 3000);
        else
            wm.setWifiEnabled(true);
    }

    @SuppressLint("MissingPermission")
    @SimpleFunction(description = "")
    public void DisableWiFi() {
        if (isRepl)
            notificationToast("Function not compatible with the companion", 3000);
        else
            wm.setWifiEnabled(false);
    }

    @SuppressLint("MissingPermission")
    @SimpleFunction(description = "")
    public String GetIPWiFi() {
        // Remains null if reading the connection info or formatting throws, so the block can
        // receive null rather than a string.
        String wifiIp = null;
        try {
            WifiInfo wifiInfo = wm.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            // getIpAddress packs the IPv4 address with the first octet in the low byte, so octets
            // are taken low to high; masking with 0xff after the shift keeps each in 0–255 even
            // when the int is negative. Example: 0x0101A8C0 gives 192.168.1.1.
            wifiIp = String.format(Locale.getDefault(), "%d.%d.%d.%d",
                    (ipAddress & 0xff), (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
        } catch (Exception e) {
        }

        return wifiIp;
    }

    /**
     * Verify data connection active
     *
     * @return <p>true if exist data connection, false if no exist data connection.</p>
     */
    @SimpleFunction(description = "")
    public boolean IsConnectedMobile() {
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // Accepts only a connected active network of the mobile type; a Wi-Fi connection makes
        // this false even when mobile data is on.
        this.connected = (ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_MOBILE);
        return connected;
    }

    @SimpleFunction(description = "")
    public boolean IsConnectedGPS() {
        // Reports whether the GPS provider is switched on in settings, not whether a position fix
        // is available.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @SimpleFunction(description = "")
    public void ChangeTurnGPS() {
        // Opens the system location settings screen, leaving the GPS switch to the user.
        Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(viewIntent);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @SimpleFunction(description = "")
    public boolean IsConnectedBluetooth() {
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // Matches only when the active network is a Bluetooth-type network, such as a Bluetooth
        // tethered connection.
        this.connected = (ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_BLUETOOTH);
        return connected;
    }

    @SuppressLint("MissingPermission")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @SimpleFunction(description = "")
    public boolean IsEneableBluetooth() {
        // Copies the adapter's enabled state into the shared connected field and returns it.
        if (bAdapter.isEnabled()) {
            connected = true;
        } else {
            connected = false;
        }
        return connected;
    }

    @SuppressLint("MissingPermission")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @SimpleFunction(description = "")
    public void EnableBluetooth() {
        // Fetches the default adapter again rather than using bAdapter, and only calls enable when
        // the adapter is off.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }
    }

    @SuppressLint("MissingPermission")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @SimpleFunction(description = "")
    public void DisableBluetooth() {
        // Calls disable only when the adapter is currently on.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.disable();
        }
    }

    /**
     * @param text     the text of notification
     * @param duration the duration time in millisecond
     */
    public void notificationToast(String text, int duration) {
        // LENGTH_LONG is the base display time; the countdown below re-shows the toast to stretch
        // or trim it to duration.
        mToastToShow = Toast.makeText(activity, text,
                Toast.LENGTH_LONG);
        CountDownTimer toastCountDown;
        // With duration 3000 and a 1000 ms interval, onTick re-shows the toast about once a second
        // and onFinish cancels it once the 3 s pass.
        toastCountDown = new CountDownTimer(duration, 1000) {
            public void onTick(long millisUntilFinished) {
                mToastToShow.show();
            }

            public void onFinish() {
                mToastToShow.cancel();
            }
        };

        // Show the toast and starts the countdown
        mToastToShow.show();
        toastCountDown.start();
    }
}
