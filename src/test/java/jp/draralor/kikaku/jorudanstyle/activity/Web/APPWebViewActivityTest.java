/*
 * Checks that the page a push opens, built from the url_portliner_info resource, hands QR codes
 * and photos back to itself. portliner() builds the launch intent, and the tests drive the page
 * through the helpers of the root package's APPWebViewActivityTest. qrCode() follows the QR link,
 * feeds the scan screen a generated code and returns the URL the page then loads.
 * cameraPhotoIsUploaded() covers the camera path, and the gallery path is then run here by hand.
 * Results are read back from the page's last loaded URL and from what the local server recorded.
 */
package jp.draralor.kikaku.jorudanstyle.activity.Web;

import static jp.selravo.thru.kansai.AppStart.*;
import static jp.selravo.thru.kansai.activity.root.APPWebViewActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;

import jp.draralor.kikaku.jorudanstyle.R;
import localserver.LocalServer;
import localserver.WebApi;

@RunWith(RobolectricTestRunner.class)
public class APPWebViewActivityTest {

    /** The Portliner page as a push opens it. */
    private static APPWebViewActivity portliner() {
        String base = RuntimeEnvironment.getApplication().getString(R.string.url_portliner_info);
        // Both the bare base and the full URL travel in the intent. The full one is what
        // APPWebUtil.URL builds from the base with no action and all-null arguments, with
        // content=2 appended.
        return open(APPWebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), APPWebViewActivity.class)
                .putExtra("URL_BASE", base)
                .putExtra("URL", APPWebUtil.URL(base, APPWebUtil.ActionType.None, null, null, null, null) + "&content=2")
                .putExtra("ENABLE_GPS", "1").putExtra("CLOSE", false));
    }

    @Test
    public void qrCodeFromThePortlinerPage() throws Exception {
        cameraGranted();
        APPWebViewActivity portliner = portliner();
        Uri result = qrCode(portliner, APPWebViewQRCameraActivity.class, "https://example.jp/q?k=1&v=2");
        // Everything from timestamp= on changes from run to run, so only the part before it is
        // compared. That part shows the page loads its own base path again.
        assertEquals(LocalServer.BASE + "web/portliner_info?", result.toString().split("timestamp=")[0]);
        assertEquals("0", result.getQueryParameter("errorcode"));
        assertEquals("https://example.jp/q?k=1&v=2", result.getQueryParameter("data"));
    }

    @Test
    public void photoFromThePortlinerPageIsUploaded() throws Exception {
        LocalServer server = server();
        APPWebViewActivity portliner = portliner();
        cameraGranted();
        cameraPhotoIsUploaded(portliner);
        // The gallery link is followed on the same first page that the camera helper saved and
        // recreated, so its request comes from that instance.
        assertTrue(follow(page(portliner), "jstyle://PhotoSelect?type=saved"));
        ShadowActivity.IntentForResult pick = shadowOf(portliner).getNextStartedActivityForResult();
        Uri chosen = Uri.parse("content://media/external/images/media/7");
        // Registers the bytes under the chosen URI, so reading that URI through the content
        // resolver yields a 1600 by 1200 JPEG.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(chosen, new ByteArrayInputStream(photo(1600, 1200)));
        shadowOf(portliner).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(chosen));
        // The page is told only some time after receiveResult returns, so the check is polled
        // rather than made at once.
        waitFor("the page told", () -> loaded(portliner).getQueryParameter("action") != null);

        Uri result = loaded(portliner);
        assertEquals("photoselectresult", result.getQueryParameter("action"));
        assertEquals("0", result.getQueryParameter("errorcode"));
        String name = result.getQueryParameter("data");
        assertTrue(name, name.startsWith(uuid() + "-"));
        // The camera upload above recorded a request too, so only the last photo_upload request
        // belongs to the gallery pick.
        LocalServer.Request upload = server.requests("/api/photo_upload").get(server.requests("/api/photo_upload").size() - 1);
        assertEquals("saved", upload.param("type"));
        // The server keeps one entry per uuid, and the name is its first space-separated token, so
        // this entry now holds the gallery photo and no longer the camera one.
        assertEquals(name, WebApi.PHOTOS.get(uuid()).split(" ")[0]);
    }
}
