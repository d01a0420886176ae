/*
 * Holds one downloaded mail; Received is filled only by list downloads and stays null after a
 * single-mail download.
 */
package jp.draralor.kikaku.jorudanstyle.activity.mail;

import java.util.Calendar;

public class MailData {
    public String ItemId;						// ID
    public Calendar Received;				// 受信日時
    public String Title;						// タイトル
    public String MainText;						// 本文
}
