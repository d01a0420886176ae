/*
 * Checks the Wi-Fi picker on the app's top screen under Robolectric, with scan results set on the
 * shadow WifiManager. One test starts the top as built and expects the picker hidden, with no
 * scan, no added network and no state receiver running. The other runs by hand the load a Wi-Fi
 * build would run: the registered list updated off the UI thread, then the select manager started.
 * It expects the picker to list only registered networks in range and to connect the chosen one.
 */
package jp.draralor.kikaku.jorudanstyle.common.wifi.select;

import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import jp.draralor.kikaku.jorudanstyle.activity.top.MainActivity;
import jp.draralor.kikaku.jorudanstyle.activity.top.Tops;
import jp.draralor.kikaku.jorudanstyle.common.wifi.configuration.JDSWiFiConfigurationUtil;
import jp.draralor.kikaku.jorudanstyle.common.wifi.data.JDSWiFiData;
import jp.draralor.kikaku.jorudanstyle.common.wifi.data.JDSWiFiDataManager;
import jp.draralor.kikaku.jorudanstyle.common.wifi.state.JDSWiFiStateChangeBroadcastReceiveManager;

@RunWith(RobolectricTestRunner.class)
public class JDSWiFiSelectLayoutTest {

    @Test
    public void theTopKeepsThePickerClosedAndScansNothingForKTP() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched on, so any lack of scanning comes from the app and not from the radio.
        wm.setWifiEnabled(true);
        ScanResult free = new ScanResult();
        free.SSID = "KANSAI_FREE_WIFI";
        free.level = -50;
        shadowOf(wm).setScanResults(Collections.singletonList(free));

        MainActivity top = Tops.start(MainActivity.class).get();
        // The weather temperature becoming visible marks the top as loaded. The idle(100) after it
        // gives any Wi-Fi work time to start.
        waitFor("the top", () -> view(top, "top_tenki_temp").getVisibility() == View.VISIBLE);
        idle(100);

        // isEnableWiFi is off for KTP: the picker the layout holds stays hidden, and no scan,
        // network or state receiver is started
        assertEquals(View.GONE, ((JDSWiFiSelectLayout) view(top, "layout_selectwifi")).getVisibility());
        // No scan-results broadcast means no scan was requested.
        assertFalse(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(i.getAction())));
        // No network was added to the device's configuration.
        assertTrue(wm.getConfiguredNetworks().isEmpty());
        assertFalse(JDSWiFiStateChangeBroadcastReceiveManager.getInstance().isStarted());
    }

    /**
     * Builds a scan result with only an SSID and a level, the two fields these tests set.
     */
    static ScanResult scanned(String ssid, int level) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.level = level;
        return r;
    }

    @Test
    public void thePickerShowsTheRegisteredNetworksInRangeAndConnectsTheChosenOne() throws Exception {
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        // The list below expects only the two free networks, so HOME_NETWORK must not be shown
        // even though it is the strongest.
        shadowOf(wm).setScanResults(Arrays.asList(scanned("KANSAI_FREE_WIFI", -80), scanned("HOME_NETWORK", -40), scanned("OSAKA_STATION_FREE", -55)));
        MainActivity top = Tops.start(MainActivity.class).get();

        // what the top's Wi-Fi load runs when a build has Wi-Fi on: the registered list off the UI thread, then the picker
        Thread load = new Thread(() -> {
            ArrayList<JDSWiFiData> prev = JDSWiFiDataManager.getInstance().array();
            JDSWiFiDataManager.getInstance().update();
            // The previous list is captured before update, so the configuration util gets both the
            // old and the new list.
            JDSWiFiConfigurationUtil.update(prev, JDSWiFiDataManager.getInstance().array());
        });
        load.start();
        // join makes sure the registered list and the network configurations are ready before the
        // picker starts.
        load.join();
        JDSWiFiSelectManager.getInstance().start(top, false);

        JDSWiFiSelectLayout picker = view(top, "layout_selectwifi");
        assertEquals(View.VISIBLE, picker.getVisibility());
        ListView list = view(picker, "listview");
        // Robolectric's WifiManager gives every scan the same signal level: same strength, SSID order
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("KANSAI_FREE_WIFI", ((JDSWiFiData) list.getAdapter().getItem(0)).mSSID);
        assertEquals("OSAKA_STATION_FREE", ((JDSWiFiData) list.getAdapter().getItem(1)).mSSID);

        // Choosing the first row hides the picker and enables that network.
        list.performItemClick(null, 0, 0);
        assertEquals(View.GONE, picker.getVisibility());
        WifiConfiguration chosen = JDSWiFiConfigurationUtil.configured(wm, "KANSAI_FREE_WIFI");
        // The network the shadow enabled last must be the configured KANSAI_FREE_WIFI entry.
        assertEquals(chosen.networkId, (int) shadowOf(wm).getLastEnabledNetwork().first);
    }
}
