/*
 * Opens the localize screen from its plain intent and checks that its back button finishes it.
 */
package jp.draralor.kikaku.jorudanstyle.common.localize;

import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JDSLocalizeActivityTest {

    @Test
    public void itsIntentOpensTheScreenWithItsBackButton() {
        JDSLocalizeActivity a = open(JDSLocalizeActivity.class, new Intent(RuntimeEnvironment.getApplication(), JDSLocalizeActivity.class));
        view(a, "button_global_back").performClick();
        // Finishing the activity is the button's whole required effect.
        assertTrue(a.isFinishing());
    }
}
