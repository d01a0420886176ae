/*
 * Walks from the start menu to the hazard mail list, checks that the rows come newest first, and
 * opens the second row's text. It then reopens the list while the mail list endpoint fails and
 * expects the network error toast.
 */
package jp.draralor.kikaku.jorudanstyle.activity.mail;

import static jp.draralor.kikaku.jorudanstyle.activity.ContentLinks.*;
import static jp.draralor.kikaku.jorudanstyle.activity.Screens.*;
import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.draralor.kikaku.jorudanstyle.R;

@RunWith(RobolectricTestRunner.class)
public class MailListActivityTest {

    @Test
    public void theMenuListsTheMailsNewestFirstAndOneOpensItsText() {
        MailListActivity mails = (MailListActivity) open(menu(start(), R.string.hazard_mail));
        ListView rows = list(mails, "listview");
        // Rows are read in adapter order, so the later mail, the cancellation, comes first.
        assertEquals("警報は解除されました, 大雨警報が発表されました", rows(rows.getAdapter(), "Title"));
        // Index 1 is the older mail, the warning announcement, whose body names Osaka city.
        MailDetailActivity mail = (MailDetailActivity) open(tap(mails, rows, 1));
        assertEquals("大阪市に大雨警報が発表されました。", text(mail, "MailDetailMsg"));
        // The failure holds only inside the lambda, so the list is opened afresh there rather than
        // reusing mails.
        failing("/api/mail_list", () -> {
            open(MailListActivity.class, new Intent());
            assertEquals(mails.getString(R.string.err_msg_network_error), toast());
        });
    }
}
