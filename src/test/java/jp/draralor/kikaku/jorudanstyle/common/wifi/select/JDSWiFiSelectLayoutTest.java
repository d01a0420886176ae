package jp.draralor.kikaku.jorudanstyle.common.wifi.select;

import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import jp.draralor.kikaku.jorudanstyle.activity.top.MainActivity;
import jp.draralor.kikaku.jorudanstyle.activity.top.Tops;
import jp.draralor.kikaku.jorudanstyle.common.wifi.state.JDSWiFiStateChangeBroadcastReceiveManager;

@RunWith(RobolectricTestRunner.class)
public class JDSWiFiSelectLayoutTest {

    @Test
    public void theTopKeepsThePickerClosedAndScansNothingForKTP() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        ScanResult free = new ScanResult();
        free.SSID = "KANSAI_FREE_WIFI";
        free.level = -50;
        shadowOf(wm).setScanResults(Collections.singletonList(free));

        MainActivity top = Tops.start(MainActivity.class).get();
        waitFor("the top", () -> view(top, "top_tenki_temp").getVisibility() == View.VISIBLE);
        idle(100);

        // isEnableWiFi is off for KTP: the picker the layout holds stays hidden, and no scan,
        // network or state receiver is started
        assertEquals(View.GONE, ((JDSWiFiSelectLayout) view(top, "layout_selectwifi")).getVisibility());
        assertFalse(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(i.getAction())));
        assertTrue(wm.getConfiguredNetworks().isEmpty());
        assertFalse(JDSWiFiStateChangeBroadcastReceiveManager.getInstance().isStarted());
    }
}
