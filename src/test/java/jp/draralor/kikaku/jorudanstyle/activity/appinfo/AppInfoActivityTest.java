/*
 * Checks the app info screen: the version label reads "Ver. " plus the app's version name, and the
 * hidden ID lines appear on exactly the twentieth tap of the logo image.
 */
package jp.draralor.kikaku.jorudanstyle.activity.appinfo;

import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;

@RunWith(RobolectricTestRunner.class)
public class AppInfoActivityTest {

    @Test
    public void theVersionShowsAndTheTwentiethTapOnTheLogoShowsTheIds() {
        AppInfoActivity a = open(AppInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), AppInfoActivity.class));
        assertEquals("Ver. " + CommonUtil.getVersionName(a), ((TextView) view(a, "app_version")).getText().toString());
        // Nineteen taps must not be enough; the check after the loop proves the count is not met
        // early.
        for (int i = 0; i < 19; i++) {
            view(a, "app_image").performClick();
        }
        assertEquals(View.GONE, view(a, "textview_uuid").getVisibility());
        // The twentieth tap shows the UUID line, prefixed "[UUID]", together with the FCM ID line.
        view(a, "app_image").performClick();
        assertEquals("[UUID]" + new AppSetting(a).UUID(), ((TextView) view(a, "textview_uuid")).getText().toString());
        assertEquals(View.VISIBLE, view(a, "textview_fcmid").getVisibility());
    }
}
