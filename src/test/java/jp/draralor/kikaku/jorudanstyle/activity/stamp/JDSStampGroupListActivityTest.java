/*
 * Drives the stamp rally screens with Robolectric against the local server: the group list, a
 * rally's list, the registration and application forms, the QR screen and the state screen. The
 * static helpers chain screens together: open one, click a button, then open the next intent it
 * started. Form values are written straight into default shared preferences, under the keys the
 * forms' preferences use. QR scans skip the camera: a code is encoded with zxing, decoded again,
 * and the result is handed to the barcode view's callback. Each test starts from groups(), which
 * clears stored settings, and judges outcomes by toasts, the last request's parameters and the
 * group state held in JDSStampSettingDataManager.
 */
package jp.draralor.kikaku.jorudanstyle.activity.stamp;

import static jp.draralor.kikaku.jorudanstyle.activity.ContentLinks.*;
import static jp.draralor.kikaku.jorudanstyle.activity.Screens.*;
import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.data.JDSStampData;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.data.JDSStampSettingData;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.data.JDSStampSettingDataManager;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.regist.JDSStampRegistPreferenceActivity;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.subscribe.JDSStampSubscribePreferenceActivity;

@RunWith(RobolectricTestRunner.class)
public class JDSStampGroupListActivityTest {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The stamp rally from its start, with no registration kept from before. */
    static JDSStampGroupListActivity groups() {
        server();
        // Both the saved rally settings and the form values are wiped. Otherwise a registration or
        // a field filled by an earlier test would change which screen a button opens and what a
        // form sends.
        JDSStampSettingDataManager.getInstance().clear(app());
        PreferenceManager.getDefaultSharedPreferences(app()).edit().clear().commit();
        return open(JDSStampGroupListActivity.class, new Intent(app(), JDSStampGroupListActivity.class));
    }

    static Activity next(Activity a) {
        // Opens whatever the given screen started last; it fails if the screen started nothing
        // since the previous call.
        return open(shadowOf(a).getNextStartedActivity());
    }

    /** Sets a field of a form as its preference saves it. */
    static void fill(int key, String value) {
        // The key comes from a string resource, so the value lands under the same key the form's
        // preference reads. The synchronous commit makes it visible before the form is sent.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString(app().getString(key), value).commit();
    }

    /** Taps the button at the foot of a form. */
    static void send(PreferenceActivity form) {
        // The form's preferences live in a fragment placed in android.R.id.content. The button is
        // reached through the view its preference builds, inflated here with a throwaway ListView
        // as parent, and its R.id.button is clicked.
        PreferenceFragment f = (PreferenceFragment) form.getFragmentManager().findFragmentById(android.R.id.content);
        f.findPreference("button_ok").getView(null, new ListView(form)).findViewById(R.id.button).performClick();
    }

    /** Shows the camera a QR code of the text: zxing decodes its picture and the screen's callback gets the result. */
    static void scan(JDSStampQRActivity qr, String text) throws Exception {
        // The text becomes a QR matrix of at least 120 by 120 modules, which is then turned into
        // an ARGB pixel array.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 120, 120);
        int[] pixels = new int[m.getWidth() * m.getHeight()];
        for (int i = 0; i < pixels.length; i++) {
            // Pixel i sits at x = i % width and y = i / width, so with width 120, i = 121 is (1,
            // 1); set modules become opaque black and the rest white.
            pixels[i] = m.get(i % m.getWidth(), i / m.getWidth()) ? 0xFF000000 : 0xFFFFFFFF;
        }
        com.google.zxing.Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(m.getWidth(), m.getHeight(), pixels))));
        // The private callback field holds the listener the QR screen registered. Calling it
        // directly delivers the decoded result as if the live camera had read it.
        Field f = BarcodeView.class.getDeclaredField("callback");
        f.setAccessible(true);
        ((BarcodeCallback) f.get(((CompoundBarcodeView) view(qr, "barcodeView")).getBarcodeView())).barcodeResult(new BarcodeResult(result, null));
    }

    /** The QR screen as the list's or state screen's button opens it, with the camera allowed. */
    static JDSStampQRActivity camera(Activity from, String button) {
        // The camera feature and permission are granted before the click, since the click is what
        // opens the QR screen.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        view(from, button).performClick();
        return (JDSStampQRActivity) next(from);
    }

    /** Brings a screen back to the front as Android does when the screen above it closes. */
    static <T extends Activity> T back(ActivityController<T> c) {
        // Runs the same instance through the lifecycle calls of returning to the front, so the
        // loop keeps using the one list screen built from the controller.
        return c.pause().stop().restart().start().resume().get();
    }

    static String last(String path, String param) {
        // Reads a parameter of the latest request to the path. It throws if the path was never
        // requested, because get(-1) is out of range.
        return server().requests(path).get(server().requests(path).size() - 1).param(param);
    }

    static Intent rally(Class<?> screen) {
        // Targets group SG0001 with two stamps, the same NUM that the first group row carries.
        return new Intent(app(), screen).putExtra("GROUP_ID", "SG0001").putExtra("NUM", 2);
    }

    /** Registers to the Osaka rally with its form left as it opens; returns the saved setting. */
    static JDSStampSettingData register() {
        // The form is sent untouched, so it carries whatever its preferences start with.
        send(open(JDSStampRegistPreferenceActivity.class, rally(JDSStampRegistPreferenceActivity.class)));
        // Polls until the manager holds a setting for SG0001 rather than reading it straight away.
        waitFor("the registration", () -> JDSStampSettingDataManager.getInstance().get("SG0001") != null);
        return JDSStampSettingDataManager.getInstance().get("SG0001");
    }

    @Test
    public void aRallyIsJoinedItsQrStampsTakenAndThePrizeAppliedFor() throws Exception {
        JDSStampGroupListActivity groups = groups();
        ListView rows = list(groups, "special_group_list_view");
        assertEquals("Osaka Castle stamp rally, Kyoto stamp rally", rows(rows.getAdapter(), "Title"));
        // The top picture is fetched under a name that carries the device language, en-US here.
        waitFor("the top picture", () -> !server().requests("/img/stamp_top_en-US.png").isEmpty());
        Intent open = tap(groups, rows, 0);
        assertEquals(2, open.getIntExtra("NUM", 0));
        // The list is built through a controller that is kept in c, so back(c) can bring this same
        // screen forward again after each screen opened above it.
        ActivityController<JDSStampListActivity> c = Robolectric.buildActivity(JDSStampListActivity.class, open).setup();
        JDSStampListActivity list = c.get();
        assertEquals("Castle keep, Otemon gate", rows(list(list, "special_list_view").getAdapter(), "Title"));
        assertEquals("Castle keep", text(open(tap(list, view(list, "special_list_view"), 0)), "textview_detailtitle"));

        view(list, "button_regist").performClick();
        JDSStampRegistPreferenceActivity regist = (JDSStampRegistPreferenceActivity) next(list);
        // Gender choice "1" and area choice "2" go out as the texts 女性 and 兵庫県, as the two asserts
        // below show.
        fill(R.string.pref_key_stamp_gender, "1");
        fill(R.string.pref_key_stamp_area, "2");
        send(regist);
        assertEquals(list.getString(R.string.regist_success), toast());
        assertEquals("女性", last("/api/stamp_preregist", "text01"));
        assertEquals("兵庫県", last("/api/stamp_preregist", "text02"));
        // The pre-registration id saved with the setting must come back as pre_id on every stamp
        // access.
        String preId = JDSStampSettingDataManager.getInstance().get("SG0001").mPreID;

        // SP0002 is scanned before SP0001, and the application below lists the stamps in that scan
        // order.
        for (String code : new String[] {"SP0002", "SP0001"}) {
            // Toasts are reset per scan so toast() reads only this scan's message.
            ShadowToast.reset();
            scan(camera(back(c), "button_state"), code);
            assertEquals(list.getString(R.string.stamp_qr_get), toast());
            waitFor("the stamp access", () -> server().requests("/api/stamp_access").stream()
                    .anyMatch(r -> code.equals(r.param("code")) && preId.equals(r.param("pre_id"))));
        }
        // With both of the rally's two stamps taken, the same state button now opens the state
        // screen instead of the QR screen.
        view(back(c), "button_state").performClick();
        JDSStampStateActivity state = (JDSStampStateActivity) next(list);
        assertEquals("Castle keep, Otemon gate", rows(list(state, "listview_stamp").getAdapter(), "Title"));
        view(state, "button_subscribe").performClick();
        JDSStampSubscribePreferenceActivity form = (JDSStampSubscribePreferenceActivity) next(state);
        int[] fields = {R.string.pref_key_stamp_name, R.string.pref_key_stamp_zipcode, R.string.pref_key_stamp_home, R.string.pref_key_stamp_tel, R.string.pref_key_stamp_age};
        // One value in every field is enough to pass the form's checks.
        for (int field : fields) {
            fill(field, "山田花子");
        }
        ShadowToast.reset();
        send(form);
        assertEquals(form.getString(R.string.subscribe_success), toast());
        // Stamps are sent as id@time pairs, each ending with a semicolon, in the order they were
        // taken.
        assertTrue(last("/api/stamp_appregist", "stamps").matches("SP0002@[0-9/ :]+;SP0001@[0-9/ :]+;"));
        // A successful application puts the group back to UNREGISTERD.
        assertEquals(JDSStampSettingData.GROUPSTATE.UNREGISTERD, JDSStampSettingDataManager.getInstance().getGroupState("SG0001"));
    }

    @Test
    public void aFailedRegistrationKeepsTheFormAnUnsetOneSendsItsFirstChoicesAndOnlyAQrOfTheGroupNotYetTakenIsAStamp() throws Exception {
        groups();
        // While the preregistration path is made to fail, sending shows regist_error, and no
        // setting is saved for the group.
        failing("/api/stamp_preregist", () -> {
            send(open(JDSStampRegistPreferenceActivity.class, rally(JDSStampRegistPreferenceActivity.class)));
            assertEquals(app().getString(R.string.regist_error), toast());
        });
        assertEquals(JDSStampSettingData.GROUPSTATE.UNREGISTERD, JDSStampSettingDataManager.getInstance().getGroupState("SG0001"));
        register();
        // A form left as it opens sends its first choices, 男性 and 大阪府.
        assertEquals("男性", last("/api/stamp_preregist", "text01"));
        assertEquals("大阪府", last("/api/stamp_preregist", "text02"));

        JDSStampListActivity list = open(JDSStampListActivity.class, rally(JDSStampListActivity.class));
        list(list, "special_list_view");
        // Each row pairs a code with the string resource expected as its toast. SP0101 is outside
        // the group; SP0001 is taken once, then refused as already taken.
        String[][] scans = {{"SP0101", "stamp_qr_outside"}, {"SP0001", "stamp_qr_get"}, {"SP0001", "stamp_qr_already"}};
        for (String[] s : scans) {
            ShadowToast.reset();
            scan(camera(list, "button_state"), s[0]);
            // The expected message is looked up by resource name, and that name doubles as the
            // assertion message.
            assertEquals(s[1], app().getString(app().getResources().getIdentifier(s[1], "string", app().getPackageName())), toast());
        }
        // Only the first SP0001 scan was stored; the outside code and the repeat added nothing.
        assertEquals(1, JDSStampSettingDataManager.getInstance().get("SG0001").mStamps.size());
    }

    @Test
    public void theApplicationChecksItsFieldsAndAStateRowOpensTheDetailWithTheGroupsStamps() {
        groups();
        JDSStampSettingData setting = register();
        for (String id : new String[] {"SP0001", "SP0002"}) {
            // Stamps are added to the in-memory setting directly, skipping the QR flow.
            setting.mStamps.add(new JDSStampData(id, Calendar.getInstance()));
        }
        JDSStampStateActivity state = open(JDSStampStateActivity.class, rally(JDSStampStateActivity.class));
        // Row 1 is SP0002. The detail intent also carries the rally size and every taken id in
        // list order.
        Intent detail = tap(state, list(state, "listview_stamp"), 1);
        assertEquals("SP0002", detail.getStringExtra("ITEM_ID"));
        assertEquals(2, detail.getIntExtra("NUM", 0));
        assertEquals(Arrays.asList("SP0001", "SP0002"), detail.getStringArrayListExtra("ARRAY"));

        view(state, "button_subscribe").performClick();
        JDSStampSubscribePreferenceActivity form = (JDSStampSubscribePreferenceActivity) next(state);
        // The request count before sending, used to prove that failed checks send nothing.
        int sent = server().requests("/api/stamp_appregist").size();
        // With only the home field filled, the name check fails first; once a name is added, the
        // phone check fails next.
        fill(R.string.pref_key_stamp_home, "大阪市");
        send(form);
        assertEquals(form.getString(R.string.input_name_error), toast());
        fill(R.string.pref_key_stamp_name, "山田花子");
        ShadowToast.reset();
        send(form);
        assertEquals(form.getString(R.string.input_tel_error), toast());
        assertEquals(sent, server().requests("/api/stamp_appregist").size());
        for (int field : new int[] {R.string.pref_key_stamp_tel, R.string.pref_key_stamp_zipcode, R.string.pref_key_stamp_age}) {
            fill(field, "1");
        }
        // An unknown pre-registration id makes the send end in subscribe_error, and the group
        // stays in SUBSCRIBE.
        setting.mPreID = "P-unknown";
        ShadowToast.reset();
        send(form);
        assertEquals(form.getString(R.string.subscribe_error), toast());
        assertEquals(JDSStampSettingData.GROUPSTATE.SUBSCRIBE, JDSStampSettingDataManager.getInstance().getGroupState("SG0001"));
    }
}
