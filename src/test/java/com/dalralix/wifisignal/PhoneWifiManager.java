package com.dalralix.wifisignal;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * The WifiManager as the phone has it (robolectric.properties names it): each getScanResults() is a
 * new list, and calculateSignalLevel maps the RSSI by the framework's own code. Robolectric's hands
 * out the list it was given and a level that is set, not computed.
 */
@Implements(WifiManager.class)
public class PhoneWifiManager extends ShadowWifiManager {
    @Implementation
    protected List<ScanResult> getScanResults() {
        return new ArrayList<>(super.getScanResults());
    }

    @Implementation
    protected static int calculateSignalLevel(int rssi, int numLevels) {
        return reflector(Framework.class).calculateSignalLevel(rssi, numLevels);
    }

    @ForType(WifiManager.class)
    interface Framework {
        @Static
        @Direct
        int calculateSignalLevel(int rssi, int numLevels);
    }
}
