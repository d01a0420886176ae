/*
 * Provides Android network helpers: it classifies the active connection, reads airplane mode and
 * Wi-Fi state, and runs HTTP GET, POST and multipart requests over HttpURLConnection. Each request
 * method follows the same call order: open and configure the connection, connectWithRetry,
 * getResponseCodeWithRetry, check the status, getInputStreamWithRetry, wrap the stream in
 * GZIPInputStream when the response says gzip, then copy it in READ_BUFFER_SIZE chunks into a byte
 * array or a file. Failures are caught, logged and returned as null or false rather than thrown,
 * and a finally block disconnects and closes the streams. The String wrappers near the end decode
 * these byte results as UTF-8. The Apache HttpMessage and HttpResponse helpers log headers and
 * unwrap gzip bodies.
 */
package jp.draralor.kikaku.jorudanstyle.common.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import jp.draralor.kikaku.jorudanstyle.common.JDSNetworkUtilInterface;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

import org.apache.http.Header;
import org.apache.http.HttpMessage;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;

/**
 * Network共通ユーティリティークラス
 */
public class JDSNetworkUtil {

    /**
     * ネットワークアクセス種類
     */
    public enum ReachabilityStatus {
        /**
         * status() only returns Not, WiFi or Mobile, so Unknown appears only when a caller passes
         * it in; reachabilityStatus2String maps it, and null, to "Unknown".
         */
        Unknown,    // 不明
        Not,        // なし
        WiFi,       // WiFi
        Mobile,     // モバイル
    }

    /**
     * データ取得バッファーサイズ
     */
    public static final int READ_BUFFER_SIZE = 1024 * 16;


    /**
     * インターネット接続状況
     *
     * @param context Context
     * @return ReachabilityStatus
     */
    public static ReachabilityStatus status(Context context) {
        // The system service is cast without a null check, so context must be non-null.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null active network means no network is selected at all, which is reported the same as
        // a disconnected one.
        if (cm.getActiveNetworkInfo() == null) {
            return ReachabilityStatus.Not;
        }
        // A network can be active but still connecting or suspended; only a fully connected one
        // goes on to type classification.
        if (cm.getActiveNetworkInfo().isConnected() == false) {
            return ReachabilityStatus.Not;
        }

        // getActiveNetworkInfo() is queried again here instead of reusing the earlier result, so
        // each call asks the system afresh.
        int status = cm.getActiveNetworkInfo().getType();

        // Mobile is the default, so any connected type other than Wi-Fi or WiMAX (for example
        // Ethernet or Bluetooth tethering) is reported as Mobile.
        ReachabilityStatus reachability = ReachabilityStatus.Mobile;

        // WiMAX is grouped with Wi-Fi rather than with mobile data.
        if (status == ConnectivityManager.TYPE_WIFI || status == ConnectivityManager.TYPE_WIMAX) {
            reachability = ReachabilityStatus.WiFi;
        }

        return reachability;
    }

    /**
     * Reachability を文字表現で取得します
     *
     * @param reachability ReachabilityStatus
     * @return Reachabilityの文字表現
     */
    public static String reachabilityStatus2String(ReachabilityStatus reachability) {
        String result;
        // The WiFi value maps to "Wi-Fi" with a hyphen, so the text differs from the enum name;
        // any value not matched here, including null, becomes "Unknown".
        if (reachability == ReachabilityStatus.Not) {
            result = "Not";
        } else if (reachability == ReachabilityStatus.WiFi) {
            result = "Wi-Fi";
        } else if (reachability == ReachabilityStatus.Mobile) {
            result = "Mobile";
        } else {
            result = "Unknown";
        }
        return result;
    }

    /**
     * 端末が機内モードかを取得します
     *
     * @param ctx Context
     * @return true: 機内モード / false: off
     */
    public static boolean isAirplaneMode(Context ctx) {
        boolean flg = false;
        try {
            // The setting is read as an int where 1 means on; every other value leaves the result
            // false.
            int num = Settings.System.getInt(ctx.getContentResolver(), Settings.System.AIRPLANE_MODE_ON);
            if (num == 1) {
                flg = true;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return flg;
    }

    /**
     * 端末が接続しているWiFiアクセスポイントのSSIDを取得します
     *
     * @param ctx Context
     * @return 端末が接続しているWiFiアクセスポイントのSSID。値が取得できない場合は空文字のをを返します
     */
    public static String connectedWiFiSSID(Context ctx) {
        // Every failure path returns the empty string, never null, so callers only need an isEmpty
        // check.
        String ret = "";
        if (ctx == null) {
            return ret;
        }
        WifiManager wifimanager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiinfo = wifimanager.getConnectionInfo();
        if (wifiinfo == null) {
            return ret;
        }
        // getSSID() can return the name wrapped in double quotes, e.g. "\"HomeNet\"", which the
        // next step reduces to HomeNet.
        ret = wifiinfo.getSSID();
        if (StringUtil.isEmpty(ret)) {
            return "";
        }
        ret = ret.replace("\"", "");
        // 注意：0x->未接続
        if (StringUtil.isEqualIgnoreCase(ret, "0x")) {
            ret = "";
        }

        return ret;
    }

    /**
     * 端末が接続しているWiFiアクセスポイントのBSSIDを取得します
     * @param ctx Context
     * @return 端末が接続しているWiFiアクセスポイントのBSSID。値が取得できない場合は空文字のをを返します
     */
    public static String connectedWiFiBSSID(Context ctx){
    	String ret = "";
        if (ctx == null) {
            return ret;
        }
        WifiManager wifimanager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiinfo = wifimanager.getConnectionInfo();
        if (wifiinfo == null) {
            return ret;
        }
        // Uses the same steps as connectedWiFiSSID: empty or null becomes "", quotes are stripped,
        // and "0x" in any case is cleared.
        ret = wifiinfo.getBSSID();
        if (StringUtil.isEmpty(ret)) {
            return "";
        }
        ret = ret.replace("\"", "");
        // 注意：0x->未接続
        if (StringUtil.isEqualIgnoreCase(ret, "0x")) {
            ret = "";
        }

        return ret;
    }

    /**
     * WiFi状態を取得します
     *
     * @param ctx Context
     * @return true: WiFi接続可（現在接続されているかは問わない） / false: WiFi接続不可
     */
    public static boolean isWiFiEnable(Context ctx) {
        boolean flg = false;

        // A null context or a missing WifiManager both return false rather than throwing.
        if (ctx == null) {
            return false;
        }
        WifiManager wifimanager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);

        if (wifimanager == null) {
            return false;
        }

        // ENABLING counts as enabled, so true can be returned while the radio is still switching
        // on; DISABLING, DISABLED and UNKNOWN give false.
        int wifiState = wifimanager.getWifiState();
        switch (wifiState) {
            case WifiManager.WIFI_STATE_ENABLING:
            case WifiManager.WIFI_STATE_ENABLED:
                flg = true;
                break;
        }

        return flg;
    }

    /**
     * 指定されたURLの到達状態をチェックします
     *
     * @param url 対象URL
     * @return true: 到達可 / false: 到達不可
     */
    public static boolean rechableTest(String url) {
        boolean flg = false;

        // An empty URL is logged and rejected before any connection object is created.
        if (StringUtil.isEmpty(url)) {
            LogManager.e("URL is empty.");
            return false;
        }

        HttpURLConnection urlConnection = null;
        try {
            URL u = new URL(url);
            // openConnection() only builds the object; the server is first contacted by connect()
            // below.
            urlConnection = (HttpURLConnection) u.openConnection();
            // タイムアウト時間10秒の設定
            urlConnection.setConnectTimeout(10 * 1000);
            // Only the connect timeout is set here, so waiting for the response in
            // getResponseCode() is not bounded by the 10 seconds.
            urlConnection.connect();
            int responseCode = urlConnection.getResponseCode();
            // Only 200 counts as reachable; 204, 404, 500 and any other code return false, as do
            // malformed URLs and I/O errors.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                flg = true;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return flg;
    }


    /**
     * HTTP通信
     *
     * @param conn HttpURLConnection
     * @return ダウンロードデータ
     */
    public static byte[] doHTTPURLConnection(HttpURLConnection conn) {
        // Uses a 15000 ms timeout and 3 attempts; the POST helpers call this after writing the
        // request body.
        return doHTTPURLConnection(conn, 15000, 3);
    }

    /**
     * HTTP通信
     *
     * @param conn HttpURLConnection
     * @param timeout     HTTPタイムアウト時間(ms)
     * @param maxCount    HTTP実行最大回数
     * @return ダウンロードデータ
     */
    public static byte[] doHTTPURLConnection(HttpURLConnection conn, int timeout, int maxCount) {

        int code;
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        byte[] data = null;
        byte[] b = new byte[READ_BUFFER_SIZE];
        int len;
        String encode;

        // conn is dereferenced before the try block, so a null conn throws a NullPointerException
        // instead of returning null.
        LogManager.d("start URL[" + conn.getURL().toString() + "]");

        try {

            // When the caller has already written a body through getOutputStream(), the connection
            // is open and connect() has no further effect.
            if (connectWithRetry(conn, timeout, maxCount) == false) {
                throw new Exception("connect filed.");
            }

            // A failed lookup returns -1, which the next check rejects like any other non-200
            // code.
            code = getResponseCodeWithRetry(conn, timeout, maxCount);

            // Only 200 is accepted here, unlike getByteArrayFromURL, which also accepts 204.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new Exception("getResponseCode filed");
            }

            // The encoding header is read before the stream is opened so the gzip decision is
            // known before reading starts.
            encode = conn.getHeaderField("Content-Encoding");

            is = getInputStreamWithRetry(conn, timeout, maxCount);

            if (is == null) {
                throw new Exception("getInputStream failed.");
            }

            // The stream is decompressed only when the server declares gzip, so callers receive
            // plain bytes either way.
            if (StringUtil.isEqualIgnoreCase(encode, "gzip")) {
                is = new GZIPInputStream(is);
            }

            bos = new ByteArrayOutputStream();

            // The body is copied in 16 KB chunks until read() returns -1; the whole response is
            // held in memory.
            while ((len = is.read(b)) != -1) {
                bos.write(b, 0, len);
            }

            data = bos.toByteArray();

        } catch (Exception e) {
            // Every failure, including a non-200 status that is thrown on purpose above, ends here
            // and makes the result null.
            e.printStackTrace();
            data = null;
        } finally {
            try {
                if (conn != null) {
                    conn.disconnect();
                }
                if (is != null) {
                    is.close();
                }
                if (bos != null) {
                    bos.close();
                }
                // The end log runs inside the cleanup try, so it is skipped if closing a stream
                // throws first.
                LogManager.d("end URL[" + conn.getURL().toString() + "]");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return data;
    }

    /**
     * HTTP通信
     *
     * @param url 対象URL
     * @return ダウンロードデータ
     */
    public static byte[] getByteArrayFromURL(String url) {


        HttpURLConnection conn = null;
        int code;
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        byte[] data = null;
        byte[] b = new byte[READ_BUFFER_SIZE];
        int len;
        String encode;

        try {
            // A malformed URL throws inside the try block and becomes a null result rather than an
            // exception to the caller.
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setInstanceFollowRedirects(true);
            // Because Accept-Encoding is set explicitly, this method decompresses gzip itself at
            // the check further down.
            conn.setRequestProperty("Accept-Encoding", "gzip");   // gzipを許可する
            if (connectWithRetry(conn) == false) {
                throw new Exception("connect filed.");
            }

            code = getResponseCodeWithRetry(conn);

            // A 204 is not treated as a failure; the stream is still opened and read to its end.
            // The code and URL are logged for every other status.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_NO_CONTENT) {
                LogManager.e("response:" + code);
                LogManager.e("URL:" + url);
                throw new Exception("getResponseCode filed.");
            }

            encode = conn.getHeaderField("Content-Encoding");

            is = getInputStreamWithRetry(conn);

            if (is == null) {
                throw new Exception("getInputStream failed.");
            }

            if ("gzip".equalsIgnoreCase(encode)) {
                is = new GZIPInputStream(is);
            }

            bos = new ByteArrayOutputStream();

            while ((len = is.read(b)) != -1) {
                bos.write(b, 0, len);
            }

            data = bos.toByteArray();

        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        } finally {
            try {
                if (conn != null) {
                    conn.disconnect();
                }
                if (is != null) {
                    is.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return data;
    }

    /**
     * HTTP通信からMIMEタイプだけを取得します
     *
     * @param url 対象URL
     * @return MIMEタイプ
     */
    public static String getMIMEType(String url) {
        HttpURLConnection conn = null;
        int code;

        String strMime = null;

        try {
            // A full GET is sent, but only the headers are used; the body is never read before the
            // connection is dropped.
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setInstanceFollowRedirects(true);
            if (connectWithRetry(conn) == false) {
                throw new Exception("connect filed.");
            }

            code = getResponseCodeWithRetry(conn);

            if (code != HttpURLConnection.HTTP_OK) {
                throw new Exception("getResponseCode filed.");
            }

            // The header is returned as sent, e.g. "text/html; charset=UTF-8", parameters
            // included; null comes back on any failure or a non-200 status.
            strMime = conn.getContentType();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return strMime;
    }

    /**
     * HTTP通信(MIMEタイプも取得)
     *
     * @param url  対象URL
     * @param mime MIMEタイプの格納先（先頭要素に格納）
     * @return ダウンロードデータ
     */
    public static byte[] getByteArrayFromURLWithMimeType(String url, String[] mime) {

        HttpURLConnection conn = null;
        int code;
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        byte[] data = null;
        byte[] b = new byte[READ_BUFFER_SIZE];
        int len;

        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setInstanceFollowRedirects(true);
            if (connectWithRetry(conn) == false) {
                throw new Exception("connect filed.");
            }

            code = getResponseCodeWithRetry(conn);

            if (code != HttpURLConnection.HTTP_OK) {
                throw new Exception("getResponseCode filed.");
            }

            // mime must have at least one element. It is filled before the body is read, so
            // mime[0] can hold a value even when the method then returns null.
            mime[0] = conn.getContentType();

            is = getInputStreamWithRetry(conn);

            if (is == null) {
                throw new Exception("getInputStream failed.");
            }

            // No Accept-Encoding is set and no gzip check is made here, so the bytes are returned
            // exactly as the stream delivers them.
            bos = new ByteArrayOutputStream();

            while ((len = is.read(b)) != -1) {
                bos.write(b, 0, len);
            }

            data = bos.toByteArray();

        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        } finally {
            try {
                if (conn != null) {
                    conn.disconnect();
                }
                if (is != null) {
                    is.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return data;
    }

    /**
     * URL(パス)に書かれたデータを、ファイル出力します。
     *
     * @param url            対象URL
     * @param outputFile     出力ファイル
     * @param acceptMimeType 指定MIMEと合致したらストリームをファイルに書き出す(Noneの場合は書き出される)
     * @return MIMEタイプ
     */
    public static String streamWriteToFile(String url, File outputFile, String acceptMimeType) {

        HttpURLConnection conn = null;
        int code;
        InputStream is = null;
        FileOutputStream fos = null;
        byte[] b = new byte[READ_BUFFER_SIZE];
        int len;

        String strMime = null;

        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setInstanceFollowRedirects(true);
            if (connectWithRetry(conn) == false) {
                throw new Exception("connect filed.");
            }

            code = getResponseCodeWithRetry(conn);

            if (code != HttpURLConnection.HTTP_OK) {
                throw new Exception("getResponseCode filed.");
            }

            // The MIME type is returned even when the write is skipped below, so the return value
            // alone does not show whether the file was written.
            strMime = conn.getContentType();

            // An empty Content-Type aborts before anything is written.
            if (StringUtil.isEmpty(strMime)) {
                throw new Exception("mime is null");
            }

            // An empty acceptMimeType accepts every type; otherwise the whole header must match
            // ignoring case, so "image/png" does not match "image/png; charset=binary".
            if (StringUtil.isEmpty(acceptMimeType) == false
                    && acceptMimeType.equalsIgnoreCase(strMime) == false) {

                throw new Exception("no write.");
            }

            is = getInputStreamWithRetry(conn);

            if (is == null) {
                throw new Exception("getInputStream failed.");
            }

            // The file is created or truncated only after the status and MIME checks pass.
            fos = new FileOutputStream(outputFile);

            while ((len = is.read(b)) != -1) {
                fos.write(b, 0, len);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (conn != null) {
                    conn.disconnect();
                }
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return strMime;
    }

    /**
     * ダウンロードの進捗リスナー付きファイルダウンロード
     *
     * @param listener  進捗スリスナー
     * @param url       ダウンロード対象URL
     * @param outputFile 保存先ファイル
     * @return true: 成功 / false: 失敗
     */
    public static boolean downloadFile(JDSNetworkUtilInterface listener, String url, File outputFile) {

        HttpURLConnection conn = null;
        int code;
        InputStream is = null;
        FileOutputStream fos = null;
        byte[] b = new byte[READ_BUFFER_SIZE];
        int len;
        int totalSize = 0;      // ダウンロードしたサイズ
        int contentSize = 0;    // データのサイズ

        // The result starts true and is cleared only in the catch block, so any exception,
        // including a non-200 status, reports failure.
        boolean result = true;

        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setInstanceFollowRedirects(true);
            if (connectWithRetry(conn) == false) {
                throw new Exception("connect filed.");
            }

            code = getResponseCodeWithRetry(conn);

            if (code != HttpURLConnection.HTTP_OK) {
                throw new Exception("getResponseCode filed.");
            }

            is = getInputStreamWithRetry(conn);

            if (is == null) {
                throw new Exception("getInputStream failed.");
            }

            // getContentLength() gives -1 when the length is unknown, and the listener then
            // receives -1 as the total.
            contentSize = conn.getContentLength();

            fos = new FileOutputStream(outputFile);

            while ((len = is.read(b)) != -1) {
                fos.write(b, 0, len);
                totalSize += len;

                if (listener != null) {
                    // The listener is called once per chunk with the running total; if reads
                    // return 16384, 16384 and 7232 bytes of a 40000-byte file, it sees (16384,
                    // 40000), (32768, 40000) and (40000, 40000).
                    listener.onDownloadProgress(totalSize, contentSize);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            try {
                if (conn != null) {
                    conn.disconnect();
                }
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * NameValuePairの配列をquery形式の文字列に変換する.
     *
     * @param params 変換前のパラメータ
     * @return query形式の文字列。エンコードされている
     */
    private static String getNameValuePairListToString(ArrayList<NameValuePair> params) {
        // Names and values are each passed through encodeURL and joined with "&", so (a, "x y")
        // and (b, "1-2") become "a=x%20y&b=1%2d2"; an empty list gives "".
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (NameValuePair pair : params) {
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            result.append(encodeURL(pair.getName()));
            result.append("=");
            result.append(encodeURL(pair.getValue()));

        }
        return result.toString();
    }

    /**
     * HTTP POST
     *
     * @param url         対象URL
     * @param contentType MIME-Type
     * @param acceptGzip  gzip許可フラグ（true: 許可 / false: 不許可）
     * @param content     HTTPのボディー文字列
     * @return HTTP POSTのResponse
     */
    public static byte[] postByteArrayFromURL(String url, String contentType, boolean acceptGzip, String content) {

        byte[] result = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();

            // The body is written through getOutputStream() before doHTTPURLConnection runs, so
            // the request method, headers and setDoOutput must all be set first.
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", contentType);

            if (acceptGzip) {
                conn.setRequestProperty("Accept-Encoding", "gzip");   // gzipを許可する
            }
            conn.setInstanceFollowRedirects(true);
            // setDoOutput(true) is required before getOutputStream() can be called.
            conn.setDoOutput(true);

            // PrintWriter encodes content with the platform default charset, and getOutputStream()
            // opens the connection.
            PrintWriter pw = new PrintWriter(conn.getOutputStream());
            pw.print(content);
            // Closing the writer flushes the body; only after this can the response be read.
            pw.close();

            // The response is read with the default 15000 ms timeout and 3 attempts, and gzip is
            // decoded if the server declares it.
            result = doHTTPURLConnection(conn);

        } catch (Exception e) {
            // Errors while opening the connection or writing the body return null, the same as a
            // failed response.
            e.printStackTrace();
            result = null;
        }


        return result;
    }


    /**
     * HTTPでFormデータを送信（Multipart）
     *
     * @param url        対象URL
     * @param dictionary フォームのデータ
     * @param fileKey    ファイルのKey
     * @param file       送信ファイル
     * @return 結果データ
     */
    public static byte[] postByteArrayFromURLMultipart(String url, Map<String, String> dictionary, String fileKey, File file) {

        final String LINE_END = "\r\n";
        final String TWO_HYPHENS = "--";
        // A random UUID inside the asterisks makes it unlikely that the boundary appears in the
        // file or field data.
        final String BOUNDARY = "*****" + UUID.randomUUID().toString() + "*****";
        // MAX_SIZE limits how many bytes are read per chunk, not the total file size.
        final int MAX_SIZE = 1024 * 1024 * 3;

        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();

            conn.setRequestMethod("POST");
            conn.setInstanceFollowRedirects(true);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // The same boundary is used in this header and in every delimiter written below; they
            // must match for the server to split the parts.
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

            DataOutputStream postBody = new DataOutputStream(conn.getOutputStream());

            // ファイルのデータ
            if (StringUtil.isEmpty(fileKey) == false) {
                int bufferSize;
                byte[] buffer;

                // The file part, when present, is written first, then one text part per dictionary
                // entry, then the closing delimiter.
                postBody.writeBytes(TWO_HYPHENS + BOUNDARY + LINE_END);
                postBody.writeBytes("Content-Disposition: form-data; name=\"" + fileKey + "\"; filename=\"" + file.getName() + "\"" + LINE_END);
                postBody.writeBytes("Content-Type: application/octet-stream" + LINE_END);
                postBody.writeBytes("Content-Transfer-Encoding: binary" + LINE_END);
                postBody.writeBytes(LINE_END);

                FileInputStream fis = new FileInputStream(file);
                // The chunk size comes from available(), capped at 3 MB.
                bufferSize = Math.min(fis.available(), MAX_SIZE);
                buffer = new byte[bufferSize];
                int numRead = fis.read(buffer, 0, bufferSize);
                while (numRead > 0) {
                    postBody.write(buffer, 0, bufferSize);
                    bufferSize = Math.min(fis.available(), MAX_SIZE);
                    numRead = fis.read(buffer, 0, bufferSize);
                }

                postBody.writeBytes(LINE_END);
            }
            // データ
            for (Map.Entry<String, String> e : dictionary.entrySet()) {
                postBody.writeBytes(TWO_HYPHENS + BOUNDARY + LINE_END);
                postBody.writeBytes("Content-Disposition: form-data; name=\"" + e.getKey() + "\"" + LINE_END);
                postBody.writeBytes("Content-Type: text/plain" + LINE_END);
                postBody.writeBytes(LINE_END);
                // Values go through the helper below because DataOutputStream.writeBytes keeps
                // only the low byte of each char, which would corrupt non-ASCII text.
                writeBytes(postBody, e.getValue());
                postBody.writeBytes(LINE_END);
            }

            // The closing delimiter ends with two extra hyphens, which marks the end of the
            // multipart body.
            postBody.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + LINE_END);
            postBody.close();

            // The response is read with the default timeout and retry count once the body is fully
            // written.
            return doHTTPURLConnection(conn);

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Encodes the string with the platform default charset and writes it byte by byte; an
     * IOException is printed and swallowed, so the caller keeps writing the remaining parts.
     */
    private static void writeBytes(DataOutputStream postBody, String s) {
        try {
            byte[] bytes = s.getBytes();
            for (int i = 0; i < bytes.length; i++) {
                postBody.writeByte(bytes[i]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * HTTP通信(再試行付き接続)
     *
     * @param conn HttpURLConnection
     * @return true: 成功 / false: 失敗
     */
    public static boolean connectWithRetry(HttpURLConnection conn) {
        // Uses a 15000 ms connect timeout and up to 3 attempts.
        return connectWithRetry(conn, 15000, 3);
    }

    /**
     * HTTP通信(再試行付き接続)
     *
     * @param conn     HttpURLConnection
     * @param timeout  HTTPタイムアウト時間(ms)
     * @param maxCount HTTP実行最大回数
     * @return true: 成功 / false: 失敗
     */
    public static boolean connectWithRetry(HttpURLConnection conn, int timeout, int maxCount) {

        if (conn == null) {
            return false;
        }

        // The timeout applies to each attempt separately, so three timeouts at the defaults can
        // take about 45 seconds.
        conn.setConnectTimeout(timeout);
        // flg starts true, so a maxCount of 0 or less returns true without ever calling connect().
        boolean flg = true;
        // Only SocketTimeoutException causes another attempt; any other exception, such as an
        // unknown host, stops the loop at once and returns false.
        for (int i = 0; i < maxCount; i++) {
            try {
                conn.connect();
                flg = true;
            } catch (SocketTimeoutException e) {
                // The attempt index in the log is zero-based, so the third attempt logs "no-2".
                LogManager.w("timeout: no-" + i + ",max-" + maxCount);
                flg = false;
            } catch (Exception e) {
                LogManager.e("Exception");
                flg = false;
                break;
            }
            if (flg) {
                break;
            }
        }

        return flg;
    }

    /**
     * HTTP通信から応答コードを取得します(再試行付き接続)
     *
     * @param conn HttpURLConnection
     * @return 応答コード。-1は取得失敗
     */
    public static int getResponseCodeWithRetry(HttpURLConnection conn) {
        // Uses a 15000 ms read timeout and up to 3 attempts.
        return getResponseCodeWithRetry(conn, 15000, 3);
    }

    /**
     * HTTP通信から応答コードを取得します(再試行付き接続)
     *
     * @param conn     HttpURLConnection
     * @param timeout  HTTPタイムアウト時間(ms)
     * @param maxCount HTTP実行最大回数
     * @return 応答コード。-1は取得失敗
     */
    public static int getResponseCodeWithRetry(HttpURLConnection conn, int timeout, int maxCount) {

        if (conn == null) {
            return -1;
        }

        // The read timeout is what bounds getResponseCode(), since that call waits for the
        // server's reply.
        conn.setReadTimeout(timeout);
        boolean flg = false;
        // -1 is also returned when every attempt times out or maxCount is 0 or less.
        int code = -1;
        for (int i = 0; i < maxCount; i++) {
            try {
                // getResponseCode() itself can return -1 when the reply is not valid HTTP, which
                // callers treat as failure.
                code = conn.getResponseCode();
                flg = true;
            } catch (SocketTimeoutException e) {
                LogManager.w("timeout: no-" + i + ",max-" + maxCount);
                flg = false;
            } catch (Exception e) {
                LogManager.e("Exception");
                code = -1;
                flg = false;
                break;
            }
            if (flg) {
                break;
            }
        }

        return code;
    }

    /**
     * HTTP通信からInputStreamを取得します(再試行付き接続)
     *
     * @param conn HttpURLConnection
     * @return InputStream
     */
    public static InputStream getInputStreamWithRetry(HttpURLConnection conn) {
        // Uses a 15000 ms read timeout and up to 3 attempts.
        return getInputStreamWithRetry(conn, 15000, 3);
    }

    /**
     * HTTP通信からInputStreamを取得します(再試行付き接続)
     *
     * @param conn     HttpURLConnection
     * @param timeout  HTTPタイムアウト時間(ms)
     * @param maxCount HTTP実行最大回数
     * @return InputStream
     */
    public static InputStream getInputStreamWithRetry(HttpURLConnection conn, int timeout, int maxCount) {

        if (conn == null) {
            return null;
        }

        // This read timeout stays on the connection, so it also bounds each later read() on the
        // returned stream.
        conn.setReadTimeout(timeout);
        boolean flg = false;
        InputStream is = null;
        for (int i = 0; i < maxCount; i++) {
            try {
                is = conn.getInputStream();
                flg = true;
            } catch (SocketTimeoutException e) {
                LogManager.w("timeout: no-" + i + ",max-" + maxCount);
                flg = false;
            } catch (Exception e) {
                LogManager.e("Exception");
                is = null;
                flg = false;
                break;
            }
            if (flg) {
                break;
            }
        }

        // null means failure; every caller in this class checks for it and throws to reach its own
        // cleanup.
        return is;
    }

    /**
     * URLエンコード（「*」「-」「空白」も%表記に変換）
     *
     * @param rawData エンコード前文字列
     * @return エンコード後の文字列
     */
    public static String encodeURL(String rawData) {

        // If UTF-8 were not supported, the raw input would be returned unencoded.
        String encData = rawData;

        try {
            // URLEncoder does form encoding, turning a space into "+" and leaving "*", "-", "."
            // and "_" alone, which the replacements then adjust.
            encData = URLEncoder.encode(rawData, "UTF-8");

            encData = encData.replace("*", "%2a");
            encData = encData.replace("-", "%2d");
            // A literal "+" in the input was already encoded as "%2B", so this replacement only
            // affects spaces: "a b*c-d" becomes "a+b*c-d" and then "a%20b%2ac%2dd".
            encData = encData.replace("+", "%20");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return encData;
    }

    /**
     * ファイルストリームをStringに変換
     *
     * @param stream 対象ファイルストリーム
     * @return Stringデータ
     */
    public static String fileInputStreamToString(FileInputStream stream) {

        // readLine() drops line terminators and lines are appended with no separator, so "a\nb"
        // becomes "ab"; bytes are decoded with the default charset.
        StringBuffer sb = new StringBuffer();
        try {
            // The reader is never closed, so the stream stays open and the caller must close it.
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * HttpMessageに含まれるヘッダーの文字表現を作成します
     *
     * @param message 対象のHttpMessage(HttpRequest/HttpResponseなど)
     * @return ヘッダーの文字表現
     */
    public static String HTTPMessageHeaderLog(HttpMessage message) {
        if (message == null) {
            return "";
        }

        // Each header becomes "[Name : Value]" with no separator between headers, e.g.
        // "[Content-Type : text/html][Content-Length : 12]".
        Header[] headers = message.getAllHeaders();

        if (headers == null) {
            return "";
        }

        String ret = "";

        for (Header h : headers) {
            ret += "[" + h.getName() + " : " + h.getValue() + "]";
        }

        return ret;
    }

    /* ---wrapper--- */

    /**
     * URLからStringデータを取得します
     *
     * @param requestURL 対象URL
     * @return String型のData
     */
    public static String getStringFromURL(String requestURL) {
        // A null byte array from a failed request is passed on as null.
        byte[] b = getByteArrayFromURL(requestURL);
        if (b == null) {
            return null;
        }
        try {
            String str = new String(b, "UTF-8");
            if (str.length() > 0) {
                // A leading U+FEFF byte order mark survives UTF-8 decoding, so it is removed to
                // keep it out of parsers such as JSON readers.
                if (str.charAt(0) == '\uFEFF') {
                    str = str.substring(1);
                }
            }
            return str;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * POSTを使用してURLからStringデータを取得します
     *
     * @param requestURL 対象URL
     * @param body       HTTPのボディー文字列
     * @param acceptGzip gzip許可フラグ（true: 許可 / false: 不許可）
     * @return String型のData
     */
    public static String postStringFromURL(String requestURL, String body, boolean acceptGzip) {

        // The content type is fixed to application/json, and unlike getStringFromURL no byte order
        // mark is removed from the reply.
        byte[] b = postByteArrayFromURL(requestURL, "application/json", acceptGzip, body);
        if (b == null) {
            return null;
        }
        try {
            return new String(b, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * HTTPでForm送信
     *
     * @param requestURL PostするURL
     * @param dic     Postするデータ
     * @return サーバーからの帰りのString型データ
     */
    public static String postFormData(String requestURL, HashMap<String, String> dic) {
        // A null fileKey skips the file part, so only the text fields are sent and the null file
        // is never touched.
        byte[] b = postByteArrayFromURLMultipart(requestURL, dic, null, null);
        if (b == null) {
            return null;
        }
        try {
            return new String(b, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * HTTPヘッダーでのGZip圧縮フラグ確認
     *
     * @param response HttpResponse
     * @return true: GZip圧縮 / false: GZip非圧縮
     */
    private static boolean HttpResponseIsGZipEncode(HttpResponse response) {
        if (response == null) {
            return false;
        }

        // The encoding is read from the entity rather than from the response headers.
        Header header = response.getEntity().getContentEncoding();
        if (header == null) {
            return false;
        }

        String encode = header.getValue();
        // The match ignores case, so "GZIP" also counts as compressed.
        return StringUtil.isEqualIgnoreCase(encode, "gzip");
    }


    /**
     * HttpResponseからGZip圧縮している場合は、自動的に解凍したものを取得します
     *
     * @param response HttpResponse
     * @return GZip解凍したInputStream
     * @throws IOException
     */
    public static InputStream HttpResponseGetContent(HttpResponse response) throws IOException {
        if (response == null) {
            return null;
        }

        if (HttpResponseIsGZipEncode(response)) {
            // The GZIPInputStream constructor reads the gzip header at once, so a body that is not
            // really gzip makes this call throw an IOException.
            return new GZIPInputStream(response.getEntity().getContent());
        } else {
            return response.getEntity().getContent();
        }

    }

}
