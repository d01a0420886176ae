/*
 * Shared helpers and tests for the app's web view pages. The helpers reach a page from the root's
 * menu, follow its custom links through the WebViewClient the page installed, and feed the screens
 * those links open with QR codes, photos, BLE advertisements or finished results. Each test reads
 * what the page then loads from its last loaded URL and checks what the local server stored. Other
 * test classes reuse these public static helpers, so their behaviour is shared. cameraGranted()
 * must run before any camera link is followed. cameraPhotoIsUploaded() expects the page's camera
 * link to start an image capture with an output URI.
 */
package jp.selravo.thru.kansai.activity.root;

import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Scanner;

import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.ble.JDSBLEManager;
import jp.selravo.thru.kansai.R;
import jp.selravo.thru.kansai.common.APPCommonUtil;
import jp.selravo.thru.kansai.common.view_pager.APPFragmentPagerAdapter;
import jp.selravo.thru.kansai.fragment.web.APPWebViewQRCameraActivity;
import localserver.LocalServer;
import localserver.ShellApi;
import localserver.WebApi;

@RunWith(RobolectricTestRunner.class)
public class APPWebViewActivityTest {

    /** The web view of menu page n of a started root. */
    public static WebView menu(APPRootActivity root, int n) {
        // n counts from 1, as the menu names do, while the pager counts from 0, so menu 3 is index
        // 2.
        ViewPager pager = view(root, "viewpager");
        return web(((APPFragmentPagerAdapter) pager.getAdapter()).findFragmentByPosition(pager, n - 1).getView());
    }

    /** Follows a link of a page as the page's web view hands it to the client the code installed. */
    public static boolean follow(WebView web, String link) {
        // Returns what the client returns: true when the app handles the link itself, false when
        // the web view loads it.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
    }

    /** The screen that a link of menu page n opens, from the app's start. */
    public static Activity fromMenu(int n, String link) {
        APPRootActivity root = firstStart().get();
        while (shadowOf(root).getNextStartedActivity() != null) ;
        assertTrue(follow(menu(root, n), link));
        return open(shadowOf(root).getNextStartedActivity());
    }

    public static WebView page(Activity a) {
        return view(a, "webView");
    }

    public static Uri loaded(Activity a) {
        // The last loaded URL is parsed so tests can read single query parameters.
        return Uri.parse(shadowOf(page(a)).getLastLoadedUrl());
    }

    public static String uuid() {
        return new AppSetting(RuntimeEnvironment.getApplication()).UUID();
    }

    public static void cameraGranted() {
        // Both the camera feature and the camera and storage permissions are set, so camera links
        // go straight to the camera.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Shows a QR code made here to a QR screen's zxing view: zxing decodes it and the view hands it on. */
    public static void showQRCode(Activity qr, String text) throws Exception {
        // Encodes the text as a 120 by 120 module matrix.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 120, 120);
        int[] pixels = new int[m.getWidth() * m.getHeight()];
        for (int i = 0; i < pixels.length; i++) {
            // Pixel i lies at x = i % width, y = i / width: with width 120, i = 241 is x 1, y 2.
            // Set modules become opaque black and the rest opaque white.
            pixels[i] = m.get(i % m.getWidth(), i / m.getWidth()) ? 0xFF000000 : 0xFFFFFFFF;
        }
        // Decodes the image made above, so the result handed on is a real zxing result for this
        // text.
        com.google.zxing.Result decoded = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(m.getWidth(), m.getHeight(), pixels))));
        // as the view's decoder thread reports a decoded frame
        BarcodeView barcode = view(qr, "zxing_barcode_surface");
        // The view's handler is private, so it is read by reflection.
        java.lang.reflect.Field handler = BarcodeView.class.getDeclaredField("resultHandler");
        handler.setAccessible(true);
        // Posts the same message the decoder thread sends on success. sendToTarget only queues it,
        // so the idle call follows before anyone checks the result.
        Message.obtain((Handler) handler.get(barcode), R.id.zxing_decode_succeeded, new BarcodeResult(decoded, null)).sendToTarget();
        idle(10);
    }

    /** Hands the result of the screen a page opened back to the page. */
    public static void answer(Activity page, ShadowActivity.IntentForResult request, Activity opened) {
        // The opened screen must already have finished, or no result would exist to hand back.
        assertTrue(opened.isFinishing());
        // Passes the screen's result code and result intent to the page, as the system does when
        // it returns.
        shadowOf(page).receiveResult(request.intent, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
    }

    /** Follows a page's QR link, shows the QR screen it opens a code, and answers the page: what the page then loads. */
    public static Uri qrCode(Activity page, Class<? extends Activity> qrScreen, String text) throws Exception {
        assertTrue(follow(page(page), "jstyle://QRCameraStart"));
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        Activity qr = open(qrScreen, request.intent);
        showQRCode(qr, text);
        answer(page, request, qr);
        return loaded(page);
    }

    /** A photo of w x h pixels as the camera or the gallery stores it (JPEG). */
    public static byte[] photo(int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank ARGB bitmap compressed at JPEG quality 90 gives real JPEG bytes of the requested
        // size.
        android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void couponLogoutAndWithdrawPages() throws Exception {
        server();
        // Marks the uuid as logged in on the server before the root starts.
        ShellApi.LOGGED_IN.add(uuid());
        APPRootActivity root = firstStart().get();
        while (shadowOf(root).getNextStartedActivity() != null) ;

        assertTrue(follow(menu(root, 3), "jstyle://Coupon"));
        // Built through a controller, not open(), so the page can be destroyed below and its flag
        // checked.
        ActivityController<APPWebViewActivity> coupon = Robolectric.buildActivity(APPWebViewActivity.class, shadowOf(root).getNextStartedActivity()).setup();
        // The login flag is raised while the coupon page exists.
        assertTrue(APPCommonUtil.APPLoginActivityIsVisible);
        // The URL up to the timestamp shows the coupon page, and the uuid travels as a parameter.
        assertEquals(LocalServer.BASE + "web/coupon?", loaded(coupon.get()).toString().split("timestamp=")[0]);
        assertEquals(uuid(), loaded(coupon.get()).getQueryParameter("uuid"));
        back(coupon.get());
        assertTrue("the coupon page closes", coupon.get().isFinishing());
        coupon.destroy();
        // The flag drops only once the page is destroyed, not when back finishes it.
        assertFalse(APPCommonUtil.APPLoginActivityIsVisible);

        assertTrue(follow(menu(root, 5), "jstyle://Withdraw"));
        // The withdraw link starts a screen whose URL extra is the withdraw page.
        assertEquals(LocalServer.BASE + "web/withdraw?", shadowOf(root).getNextStartedActivity().getStringExtra("URL").split("timestamp=")[0]);
        assertTrue(follow(menu(root, 5), "jstyle://Logout"));
        APPWebViewLoginActivity logout = open(APPWebViewLoginActivity.class, shadowOf(root).getNextStartedActivity());
        // The logout page hides its back button, and the back key leaves the page open.
        assertEquals(View.INVISIBLE, view(logout, "button_global_back").getVisibility());
        back(logout);
        assertFalse("back doesn't leave the logout page", logout.isFinishing());
        // the page as the web view loads it ends the session
        new URL(loaded(logout).toString()).openStream().close();
        try (Scanner s = new Scanner(new URL(LocalServer.BASE + "api/active_login_session?uuid=" + uuid()).openStream())) {
            assertEquals("false", s.next());
        }
        assertTrue(follow(page(logout), "jstyle://WebViewClose"));
        assertTrue(logout.isFinishing());
        // Closing reports RESULT_OK to the screen that opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(logout).getResultCode());
    }

    @Test
    public void qrCodeFromTheCouponPage() throws Exception {
        cameraGranted();
        Activity coupon = fromMenu(3, "jstyle://Coupon");
        Uri result = qrCode(coupon, APPWebViewQRCameraActivity.class, "KTP-COUPON 0042");
        assertEquals(LocalServer.BASE + "web/coupon?", result.toString().split("timestamp=")[0]);
        // The coupon page is loaded again with action qrcameraresult, errorcode 0 and the scanned
        // text as data.
        assertEquals("qrcameraresult", result.getQueryParameter("action"));
        assertEquals("0", result.getQueryParameter("errorcode"));
        assertEquals("KTP-COUPON 0042", result.getQueryParameter("data"));
    }

    /**
     * Follows a page's camera photo link and takes a photo while the system recreates the page, as it may while the
     * camera app is open; checks that the page was told of it and the server holds it.
     */
    public static void cameraPhotoIsUploaded(Activity first) throws Exception {
        // FileProvider keeps the paths it first read, and Robolectric gives each test a new external storage folder
        java.lang.reflect.Field paths = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        // The static cache is cleared so that this test's external storage folder is read afresh.
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
        assertTrue(follow(page(first), "jstyle://PhotoSelect?type=camera"));
        ShadowActivity.IntentForResult camera = shadowOf(first).getNextStartedActivityForResult();
        Bundle state = new Bundle();
        // Saves the first page's state and builds a new page of the same class from a copy of its
        // intent and that state. This is how the system recreates a page while the camera app is
        // open.
        new Instrumentation().callActivityOnSaveInstanceState(first, state);
        Activity page = Robolectric.buildActivity(first.getClass(), new Intent(first.getIntent())).setup(state).get();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        String name = output.getLastPathSegment();
        // The output file is named with the uuid, a hyphen and a .jpg ending.
        assertTrue(name, name.startsWith(uuid() + "-") && name.endsWith(".jpg"));
        // the camera app stores its photo where it was told
        File file = new File(Environment.getExternalStorageDirectory(), "ExternalShare/" + name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(photo(2000, 1500));
        }
        // The result goes to the recreated page, not the first, so what the page needs for it must
        // come through the saved Bundle.
        shadowOf(page).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, new Intent());
        waitFor("the page told", () -> "photoselectresult".equals(loaded(page).getQueryParameter("action")));
        assertEquals("0", loaded(page).getQueryParameter("errorcode"));
        // The page is told the file name without .jpg: a name like uuid-x.jpg is reported as
        // uuid-x.
        assertEquals(name.replace(".jpg", ""), loaded(page).getQueryParameter("data"));
        // the photo reached the server, under the name the page was told
        assertEquals(name.replace(".jpg", ""), WebApi.PHOTOS.get(uuid()).split(" ")[0]);
    }

    @Test
    public void photoFromTheCouponPage() throws Exception {
        cameraGranted();
        Activity coupon = fromMenu(3, "jstyle://Coupon");
        cameraPhotoIsUploaded(coupon);

        assertTrue(follow(page(coupon), "jstyle://PhotoSelect?type=saved"));
        ShadowActivity.IntentForResult pick = shadowOf(coupon).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The saved-photo link opens a content picker limited to images.
        assertEquals("image/*", pick.intent.getType());
    }

    @Test
    public void photoFromTheLoginPage() throws Exception {
        APPRootActivity root = firstStart().get();
        // The survey is taken off the queue first, so the next started activity is the login page.
        assertEquals(jp.draralor.kikaku.jorudanstyle.activity.question.QuestionActivity.class.getName(), shadowOf(root).getNextStartedActivity().getComponent().getClassName());
        Activity login = open(APPWebViewLoginActivity.class, shadowOf(root).getNextStartedActivity());
        // without the camera permission the link asks for it first
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        assertTrue(follow(page(login), "jstyle://PhotoSelect?type=camera"));
        assertEquals(Manifest.permission.CAMERA, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
        // Takes whatever the link started off the queue so it cannot be mistaken for the camera
        // start later.
        shadowOf(login).getNextStartedActivityForResult();
        cameraGranted();
        cameraPhotoIsUploaded(login);
    }

    /** An iBeacon advertisement as a BLE scan record. */
    public static byte[] beacon(String uuid, int major, int minor) {
        // 31 bytes; the fixed head fills bytes 0 to 8 and the rest is built below.
        byte[] r = new byte[31];
        byte[] head = {2, 1, 6, 26, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, r, 0, head.length);
        String hex = uuid.replace("-", "");
        for (int i = 0; i < 16; i++) {
            // Each pair of hex digits becomes one byte in order, so the 16 UUID bytes fill indexes
            // 9 to 24.
            r[9 + i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        r[25] = (byte) (major >> 8);
        // Major and minor are stored high byte first: major 300 gives r[25] = 1 and r[26] = 44.
        r[26] = (byte) major;
        r[27] = (byte) (minor >> 8);
        r[28] = (byte) minor;
        // Index 29 holds a fixed byte, and index 30 stays 0.
        r[29] = (byte) -59;
        return r;
    }

    @Test
    public void bleScanFromTheCouponPage() throws Exception {
        // Bluetooth is off, so the scan link must ask for it first.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Activity coupon = fromMenu(3, "jstyle://Coupon");
        assertTrue(follow(page(coupon), "jstyle://BLEScan"));
        // with Bluetooth off the scan starts once the user has turned it on
        ShadowActivity.IntentForResult enable = shadowOf(coupon).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The adapter is switched on before RESULT_OK is delivered, so the page finds it enabled
        // when it starts the scan.
        shadowOf(coupon).receiveResult(enable.intent, Activity.RESULT_OK, null);
        // the adapter the manager took when it was first prepared (it is kept from test to test)
        java.lang.reflect.Field held = JDSBLEManager.class.getDeclaredField("mAdapter");
        held.setAccessible(true);
        // The adapter is taken from the manager itself, since the manager may hold one obtained in
        // an earlier test.
        BluetoothAdapter adapter = (BluetoothAdapter) held.get(JDSBLEManager.getInstance());
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getLeScanCallbacks().iterator().next();
        String ours = "69C896C0-2EC4-11E6-93B2-0002A5D5C51B";
        // Two advertisements carry the page's UUID at -60 and -75, and a third has another UUID at
        // -90.
        scan.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:01"), -60, beacon(ours, 1, 2));
        scan.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:02"), -75, beacon(ours, 300, 4));
        scan.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:03"), -90, beacon("11111111-2222-3333-4444-555555555555", 5, 6));
        idle(1000);
        // After the idle the scan has been stopped, with its callback removed.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        Uri result = loaded(coupon);
        assertEquals("bleresult", result.getQueryParameter("action"));
        assertEquals("0", result.getQueryParameter("errorcode"));
        // the nearest of ours: the strongest signal
        assertEquals("1", result.getQueryParameter("data"));
        assertEquals("2", result.getQueryParameter("data2"));
        // The strongest of the matching signals wins: major 1, minor 2 and RSSI -60. The -75
        // beacon and the foreign UUID are left out.
        assertEquals("-60", result.getQueryParameter("data3"));
    }

    @Test
    public void nextPageCloseAndOtherLinks() {
        Activity coupon = fromMenu(3, "jstyle://Coupon");
        String query = loaded(coupon).getEncodedQuery();
        assertTrue(follow(page(coupon), "jstyle://NextWeb?url=" + LocalServer.BASE + "web/coupon?"));
        Activity next = open(shadowOf(coupon).getNextStartedActivity());
        assertEquals(APPWebViewActivity.class, next.getClass());
        // The next page loads the given URL with the current page's encoded query appended.
        assertEquals(LocalServer.BASE + "web/coupon?" + query, loaded(next).toString());

        // A plain http link is not taken over, so the web view loads it in place.
        assertFalse("http pages load in place", follow(page(next), LocalServer.BASE + "web/coupon?"));
        assertTrue(follow(page(next), "tel:0612345678"));
        Intent tel = shadowOf(next).getNextStartedActivity();
        // A tel link from a page opens ACTION_VIEW, not a dial action.
        assertEquals(Intent.ACTION_VIEW, tel.getAction());
        assertEquals("tel:0612345678", tel.getDataString());
        assertTrue(follow(page(next), "jstyle://WebViewClose"));
        assertTrue(next.isFinishing());
        // Closing from a page also sets RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(next).getResultCode());
    }
}
