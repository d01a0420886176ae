/*
 * Fetches one translation from a web service: it appends a query holding the URL-encoded Japanese
 * word and the language to a URL read from string resources, downloads the response as text and
 * strips enclosing quotes.
 */
package jp.draralor.kikaku.jorudanstyle.common.suggest;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

public class JDSTranslateSingleDataLoader {

    public JDSTranslateSingleDataLoader() {
    }

    public String load(String jpword, String lang) {
        String urlString = JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.url_suggest_service_translate_single);

        String encoded_jpword = JDSNetworkUtil.encodeURL(jpword);
        // Only the word is URL-encoded; lang is inserted as given.
        String queryString = String.format("jpword=%s&lang=%s", encoded_jpword, lang);

        // The query is appended with no separator, so the resource URL must already end with one.
        urlString += queryString;
        LogManager.d("URL[" + urlString + "]");

        String response = JDSNetworkUtil.getStringFromURL(urlString);
        // Null is returned for an empty or missing response.
        if (StringUtil.isEmpty(response)) {
            LogManager.e("response is empty.");
            return null;
        }

        LogManager.d("load end.");

        // Removes one leading and one trailing double quote, so "\"Tokyo\"" becomes Tokyo; inner
        // quotes and escape sequences are left as they are.
        return response.replaceAll("^\"|\"$", ""); // json形式の文字列を除去
    }

}
