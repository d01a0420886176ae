/*
 * Types a station name into the timetable-and-floor screen's suggest box and taps the timetable
 * accessory on the one suggestion. It then checks that the started intent carries a page URL on
 * the local server with the language and the encoded station name. The URL is opened in the web
 * view screen and fetched directly to confirm the served page names the station, and the page's
 * photo upload is checked last.
 */
package jp.draralor.kikaku.jorudanstyle.activity.timetable_and_floor;

import static jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeMapActivityTest.row;
import static jp.selravo.thru.kansai.AppStart.*;
import static jp.selravo.thru.kansai.activity.root.APPWebViewActivityTest.cameraPhotoIsUploaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.Scanner;

import jp.draralor.kikaku.jorudanstyle.activity.Web.APPWebViewTimetableActivity;
import jp.draralor.kikaku.jorudanstyle.common.suggest.APPSuggestLayout;

@RunWith(RobolectricTestRunner.class)
public class TimetableAndFloorActivityTest {

    @Test
    public void aTypedStationsTimetableButtonOpensItsTimetableAndFloorPage() throws Exception {
        server();
        TimetableAndFloorActivity a = open(TimetableAndFloorActivity.class, new Intent(RuntimeEnvironment.getApplication(), TimetableAndFloorActivity.class));
        APPSuggestLayout suggest = view(a, "layout_suggest");
        assertEquals(View.VISIBLE, suggest.getVisibility());
        ((EditText) view(suggest, "edittext_keyword")).setText("Umeda");
        ListView list = view(suggest, "listview");
        // Suggestions arrive after typing, so the test polls until the adapter exists and holds a
        // single row.
        waitFor("the stations", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("[S][Umeda][梅田(関西鉄道)][時刻表＆構内図]", row(list, 0));
        // The accessory view is taken from a fresh row view built by the adapter, and clicking it
        // fires that row's listener.
        view(list.getAdapter().getView(0, null, list), "textview_accessory_timetable_floor").performClick();

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TimetableAndFloorActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        String url = next.getStringExtra("URL");
        // The URL starts with the page path and a timestamp, then ends with lang and the
        // percent-encoded station name shown in the row. It carries no data parameter.
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/web/timetable_and_floor?timestamp="));
        assertTrue(url, url.endsWith("&lang=en-US&name=%E6%A2%85%E7%94%B0%28%E9%96%A2%E8%A5%BF%E9%89%84%E9%81%93%29"));
        assertFalse(url, url.contains("&data="));
        APPWebViewTimetableActivity page = (APPWebViewTimetableActivity) open(next);
        // The web view loads the intent's URL unchanged.
        assertEquals(url, shadowOf(web(page.findViewById(android.R.id.content))).getLastLoadedUrl());
        // The \A delimiter makes next() return the whole response body as one token.
        try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8")) {
            assertTrue(s.useDelimiter("\\A").next().contains("<h1>Umeda</h1>"));
        }
        // the page's photo link uploads the photo
        cameraPhotoIsUploaded(page);
    }
}
