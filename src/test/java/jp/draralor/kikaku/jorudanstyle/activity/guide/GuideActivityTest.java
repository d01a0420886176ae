/*
 * Opens the guide and the terms screens from the root menu and checks that each loads its English
 * URL. The terms screen reached from the menu hides its agree buttons and shows a back button once
 * its page has finished. page() fetches the URL itself, so the test also checks the served text.
 */
package jp.draralor.kikaku.jorudanstyle.activity.guide;

import static jp.draralor.kikaku.jorudanstyle.activity.ContentLinks.*;
import static jp.draralor.kikaku.jorudanstyle.activity.Screens.*;
import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.Scanner;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.tos.TosActivity;
import jp.selravo.thru.kansai.activity.root.APPRootActivity;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    /**
     * Reads the whole response as UTF-8. The "\\A" delimiter matches only at the start of input,
     * so next() returns everything; an empty body makes next() throw NoSuchElementException.
     */
    public static String page(String url) throws Exception {
        try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    @Test
    public void theMenuOpensTheGuideAndTheTermsToReadInTheLanguageWithoutTheConfirmButtons() throws Exception {
        APPRootActivity root = start();
        GuideActivity guide = (GuideActivity) open(menu(root, R.string.menu_usage));
        String url = shadowOf(web(guide.findViewById(android.R.id.content))).getLastLoadedUrl();
        assertEquals(guide.getString(R.string.url_guide_en), url);
        assertEquals(guide.getString(R.string.guide_title), ((TextView) view(guide, "TitleTextView")).getText().toString());
        assertTrue(page(url).contains("Switch pages with the menu at the bottom."));

        TosActivity tos = (TosActivity) open(menu(root, R.string.menu_kiyaku));
        WebView web = view(tos, "WebView");
        url = shadowOf(web).getLastLoadedUrl();
        assertEquals(tos.getString(R.string.url_tos_etc_en), url);
        // Robolectric's WebView loads nothing, so the page-finished callback is called by hand
        // before the button visibility is checked.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.GONE, view(tos, "TosButtonLayout").getVisibility());
        assertEquals(View.VISIBLE, view(tos, "button_global_back").getVisibility());
        assertTrue(page(url).contains("Please read these terms before using the app."));
    }
}
