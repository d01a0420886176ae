/*
 * Fetches text from the URL in the url_webversion string resource and extracts the value after the
 * key "dbsqlite%3a%3aversion", up to the next '&' or the end of the text. On success it stores the
 * value in valueDBSqliteVersion and returns true. If the fetch returns null or the key is missing,
 * load returns false and the field stays null, because it is cleared first.
 */
package jp.draralor.kikaku.jorudanstyle.common;

import android.content.Context;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

public class WebVersionLoader {
    final String keyDBSqliteVersion = "dbsqlite%3a%3aversion";
    public String valueDBSqliteVersion = null;

    public boolean load(Context context) {
        valueDBSqliteVersion = null;

        String result = JDSNetworkUtil.getStringFromURL(context.getString(R.string.url_webversion));
        if (result == null) {
            LogManager.e("result==null");
            return false;
        }

        int p = result.indexOf(keyDBSqliteVersion);
        if (p < 0) {
            LogManager.e("key is not found");
            return false;
        }

        StringBuilder builder = new StringBuilder();
        // Skips the key plus one separator character. For example,
        // "...dbsqlite%3a%3aversion=42&x=1" yields "42"; a key at the very end yields "".
        p += keyDBSqliteVersion.length() + 1;
        while (p < result.length()) {
            char ch = result.charAt(p);
            if (ch == '&') {
                break;
            }
            builder.append(ch);
            p++;
        }
        valueDBSqliteVersion = new String(builder);
        LogManager.i(keyDBSqliteVersion + "=" + valueDBSqliteVersion);
        return true;
    }
}
