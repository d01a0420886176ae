/*
 * Checks that the QR camera command in a coupon web page answers the page with an error code in
 * its reloaded address. Two cases are covered: a device without a camera and a user who denies the
 * camera permission. The page starts the camera screen for a result. The test opens that screen
 * from the recorded intent, hands its result back with answer, and reads the address the page
 * loads next.
 */
package jp.draralor.kikaku.jorudanstyle.common;

import static jp.selravo.thru.kansai.AppStart.open;
import static jp.selravo.thru.kansai.activity.root.APPWebViewActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import jp.draralor.kikaku.jorudanstyle.R;

@RunWith(RobolectricTestRunner.class)
public class APPWebViewActivityTest {

    @Test
    public void qrErrorsReachTheKtpCouponPage() {
        // the KTP coupon page as the spot detail opens it
        String url = RuntimeEnvironment.getApplication().getString(R.string.url_couponForKTP) + "lang=en-US&item_id=LM0001";
        // The base is the page URL plus '&', so the reload keeps the page's own query and appends
        // the result parameters after it.
        APPWebViewActivity coupon = open(APPWebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), APPWebViewActivity.class)
                .putExtra("URL", url).putExtra(APPWebViewActivity.KEY_URL_BASE, url + "&"));

        // a device without a camera
        assertTrue(follow(page(coupon), "jstyle://QRCameraStart"));
        // Takes the camera request the QR link started; the screen itself is opened from its
        // intent below.
        ShadowActivity.IntentForResult request = shadowOf(coupon).getNextStartedActivityForResult();
        answer(coupon, request, open(APPWebViewQRCameraActivity.class, request.intent));
        Uri result = loaded(coupon);
        // Splitting at timestamp= must leave exactly the base, so the timestamp is the first
        // parameter after it.
        assertEquals(url + "&", result.toString().split("timestamp=")[0]);
        assertEquals("qrcameraresult", result.getQueryParameter("action"));
        assertEquals("101", result.getQueryParameter("errorcode"));
        // An error result carries no data parameter.
        assertNull(result.getQueryParameter("data"));

        // a camera that the user doesn't allow
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        assertTrue(follow(page(coupon), "jstyle://QRCameraStart"));
        request = shadowOf(coupon).getNextStartedActivityForResult();
        APPWebViewQRCameraActivity qr = open(APPWebViewQRCameraActivity.class, request.intent);
        ShadowActivity.PermissionsRequest asked = shadowOf(qr).getLastRequestedPermission();
        // Denies using the same request code and permission names the screen asked with; the 102
        // answer follows from that denial.
        qr.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        answer(coupon, request, qr);
        assertEquals("102", loaded(coupon).getQueryParameter("errorcode"));
    }
}
