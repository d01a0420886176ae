package jp.selravo.thru.kansai.fragment.web;

import static jp.selravo.thru.kansai.AppStart.*;
import static jp.selravo.thru.kansai.activity.root.APPWebViewActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import jp.selravo.thru.kansai.R;
import jp.selravo.thru.kansai.activity.root.APPRootActivity;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class APPWebViewFragmentTest {

    private static String lastUrl(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void theHomePageIsSavedForOfflineUse() throws Exception {
        APPRootActivity root = firstStart().get();
        // menu(root, 3) gives the web view of the Menu3 page.
        WebView home = menu(root, 3);
        // The query each loaded page carries: the language and the device UUID.
        String query = "lang=en-US&uuid=" + uuid();
        assertTrue(follow(home, "jstyle://WebSiteArchiveDownload?id=MENU3&url=" + LocalServer.BASE + "web/archive/menu3.zip"));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The saved copy is loaded only after the download and unpacking finish, so the test waits
        // for a file: URL.
        waitFor("the saved page", () -> lastUrl(home).startsWith("file:"));

        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "website_archive/MENU3");
        // Right after saving, the local index.html is loaded with the page's query plus
        // genkiapp=false.
        assertEquals("file://" + dir.getAbsolutePath() + "/index.html?" + query + "&genkiapp=false", lastUrl(home));
        assertTrue(new String(Files.readAllBytes(new File(dir, "index.html").toPath()), "UTF-8").contains("href=\"jstyle://Coupon\""));
        assertTrue(new File(dir, "css/style.css").isFile());
        // The archive's css folder has to be unpacked inside the MENU3 folder, not relative to the
        // working directory.
        assertFalse("folders go nowhere else", new File("css").exists());
        // When done, the progress is 100, the dialog is dismissed and a "done" toast is shown.
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.done), ShadowToast.getTextOfLatestToast());

        // a link to a saved page opens the saved copy, to another one the page online
        assertTrue(follow(home, "jstyle://WebSiteArchiveLink?id=MENU1&url=" + LocalServer.BASE + "web/menu1?"));
        // MENU1 has no saved copy, so the online URL is loaded with the query appended.
        assertEquals(LocalServer.BASE + "web/menu1?" + query, lastUrl(home));
        assertTrue(follow(home, "jstyle://WebSiteArchiveLink?id=MENU3&url=" + LocalServer.BASE + "web/menu3?"));
        // MENU3 is saved, so its link loads the local index.html with the query, here without
        // genkiapp.
        assertEquals("file://" + dir.getAbsolutePath() + "/index.html?" + query, lastUrl(home));
    }

    @Test
    public void aFailedDownloadKeepsThePageOnline() {
        APPRootActivity root = firstStart().get();
        WebView home = menu(root, 3);
        // The download of menu9.zip has to fail.
        assertTrue(follow(home, "jstyle://WebSiteArchiveDownload?id=MENU3&url=" + LocalServer.BASE + "web/archive/menu9.zip"));
        waitFor("the failure", () -> RuntimeEnvironment.getApplication().getString(R.string.failed).equals(ShadowToast.getTextOfLatestToast()));
        // On failure, the page stays at its online URL and no MENU3 folder is created.
        assertEquals(LocalServer.BASE + "web/menu3?lang=en-US&uuid=" + uuid() + "&genkiapp=false", lastUrl(home));
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "website_archive/MENU3").exists());
    }
}
