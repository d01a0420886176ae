/*
 * Builds and sends requests to a route-search web service and turns its XML replies into result
 * lists. Each public request method follows the same path. It collects form pairs, encodes them as
 * a POST body or a GET query string, and sends them through executeHttpClientWithRetry on the
 * shared client. It then checks for status 200 and feeds the body to a SAX handler that supplies
 * the returned list or token. Every failure is caught inside the method and ends as a null return
 * ("" for norikaeOpen), so callers see no exceptions. GetSearchRouteDiagramMultiIOGET also records
 * in the static HttpResponseIsNull flag whether no response came back at all.
 */
package jp.draralor.kikaku.jorudanstyle.common.norikae;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.appconfig.JDSAppConfigData;
import jp.draralor.kikaku.jorudanstyle.common.appconfig.JDSAppConfigManager;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.GetDiagramForStationAPIData;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.GetDiagramForStationHandler;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.GetDiagramSelectLinesAPIData;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.GetDiagramSelectLinesHandler;

import org.apache.http.HttpMessage;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.xml.sax.SAXException;

/**
 * Instances hold one HttpClient and three date formatters, and every request method uses both.
 * Calls that share an instance therefore also share that client's timeout settings, which each
 * request resets before it is sent.
 */
public class Gateway {
	/**
	 * These three key names are used in two places: in the query string built by
	 * appendURLParamForIIS and in the comma-joined string built by metaDataValue. Renaming one
	 * changes both encodings.
	 */
	private static final String _KEY_APP_ID = "appID";
	private static final String _KEY_USER_ID = "userID";
	private static final String _KEY_OS = "OS";
	/**
	 * This is the form or query field name under which metaDataValue's
	 * "appID=...,userID=...,OS=Android" string is sent with every request.
	 */
	private static final String _KEY_META_DATA = "strRailMode";
	
	/**
	 * Every request from this instance goes through this client. executeHttpClientWithRetry
	 * overwrites its connection and socket timeouts on each call.
	 */
	final HttpClient client = new DefaultHttpClient();
	/**
	 * This flag is static, so it is shared by all instances. Only GetSearchRouteDiagramMultiIOGET
	 * writes it: false just before sending, true when no response came back. It stays null until
	 * that method first reaches the send step, and afterwards it keeps the value from the latest
	 * such call.
	 */
	public static Boolean HttpResponseIsNull;


    /**
     * Sends one request up to mNorikaeTryMax times and stops at the first 200 response. Timeouts
     * lead to another attempt. Any other IOException (encoding and protocol errors included) ends
     * the call at once with null. If every attempt answers with a non-200 status, the last of
     * those responses is returned, not null. Callers must still check the status code, and every
     * method here does.
     */
    public HttpResponse executeHttpClientWithRetry(HttpClient httpClient, HttpRequestBase httpRequest) {
        HttpResponse response = null;
        if (httpClient == null)
            return response;

        // Attempt count and socket timeout are read from app config on every call, so config
        // changes take effect on the next request without rebuilding the client.
        JDSAppConfigData config    = JDSAppConfigManager.getInstance().Data();
        LogManager.d(config.toString());

        // HttpClientのprefを変更
        HttpParams prefs = httpClient.getParams();
        // Connect timeout is fixed at 15000 ms, and read timeout comes from config. These values
        // are written into the shared client's params, so they also apply to any later request on
        // the same client.
        HttpConnectionParams.setConnectionTimeout(prefs, 15000);
        HttpConnectionParams.setSoTimeout       (prefs, config.mNorikaeTimeoutDuration);

        // With mNorikaeTryMax at 0 or below, the loop never runs and the method logs "failed" and
        // returns null. Example: tryMax 3, first attempt times out, second gets 503, third gets
        // 200, so the 200 response is returned.
        for( int i=0; i<config.mNorikaeTryMax; i++ ){
            try{
                LogManager.d("execute start[" + httpRequest.getURI() + "]");
                response = httpClient.execute(httpRequest);
                // A non-200 response does not end the loop but stays in response. A later timeout
                // does not clear it, so a 503 followed by two timeouts returns the 503.
                if( response != null
                        && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK )
                    break;
            } catch(SocketTimeoutException e){
                // Both timeout types are subclasses of IOException. They are caught before the
                // IOException clause so that they lead to another attempt instead of an immediate
                // null.
                LogManager.w("SocketTimeoutException");
            } catch(ConnectTimeoutException e){
                LogManager.w("ConnectTimeoutException");
            } catch (UnsupportedEncodingException e) {
                // Encoding and protocol failures are not retried, because repeating the same
                // request would fail the same way. The method returns null even if an earlier
                // attempt had stored a response.
                e.printStackTrace();
                return null;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        // Null here means either that no attempt produced any response or that the loop never ran.
        // A non-null result can still carry a failing status.
        if (response == null)
            LogManager.e("failed");
        return response;
    }

	
	/**
	 * Returns url plus "?appID=<build target>&userID=<UUID>&OS=Android". Values are joined without
	 * URL encoding. The url is assumed to carry no query string of its own, since a "?" is always
	 * appended. Only the POST search methods and norikaeOpen use it; the GET and diagram methods
	 * send the same data only through metaDataValue.
	 */
	private String appendURLParamForIIS(Context context , String url)
	{
		String appendURL = null;
		
		AppSetting conf = new AppSetting(context);
		appendURL = url + "?";
		appendURL += _KEY_APP_ID + "=" + JDSBuildConfig.getBuildTargetName(context);
		appendURL += "&" + _KEY_USER_ID + "=" + conf.UUID();
		appendURL += "&" + _KEY_OS + "=" + "Android" ;
		
		return appendURL;
	}
	
	/**
	 * Builds the same three pairs as appendURLParamForIIS, but joined with commas instead of "&".
	 * Example: build target X and UUID U give "appID=X,userID=U,OS=Android". The result is sent as
	 * one field value under strRailMode, so the form or query encoder escapes the "=" and ","
	 * characters.
	 */
	public static String metaDataValue(Context context)
	{
		AppSetting conf = new AppSetting(context);
		
		return _KEY_APP_ID + "=" + JDSBuildConfig.getBuildTargetName(context) + "," + _KEY_USER_ID + "=" +conf.UUID() + "," + _KEY_OS + "=" + "Android";
	}
	
	/**
	 * Adds headers to a request and does nothing for null. Every caller passes true, so every
	 * request asks for gzip. Reading the body then goes through
	 * JDSNetworkUtil.HttpResponseGetContent in every caller.
	 */
	private void HttpMessageSetRequestHeader(HttpMessage requestData ,boolean isAcceptEncoding )
	{
		if( requestData == null )
			return ;
		// GET requests built by this class also receive this Content-Type header even though they
		// carry no body.
		requestData.addHeader("Content-Type", "application/x-www-form-urlencoded");
		if( isAcceptEncoding == true ){
			requestData.addHeader("Accept-Encoding", "gzip");
		}
	}
	


	/**
	 * Opens a session by POSTing licence code, password and user ID, and returns the token that
	 * NorikaeOpenHandler finds in the XML reply. On any failure (no response, non-200, parse
	 * error) it returns the empty string, never null, so callers test for "" rather than null.
	 */
	public String norikaeOpen(Context context, String url, String licenseCode, String password, String str_userId)
	{
		NorikaeOpenHandler handler = new NorikaeOpenHandler();
		
		// メタ情報を付け加える
    	url = appendURLParamForIIS(context,url);
		
		// The URL already carries the appID/userID/OS query pairs at this point. The body repeats
		// them in the strRailMode field.
		HttpPost request = new HttpPost(url);
		HttpMessageSetRequestHeader(request , true);
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("strLicenseCode", licenseCode));
		nvps.add(new BasicNameValuePair("strPassword", password));
		nvps.add(new BasicNameValuePair("strUserId", str_userId));
		nvps.add(new BasicNameValuePair(_KEY_META_DATA, metaDataValue(context)));
		
		HttpResponse response = null;
		try {
			request.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));

			response = executeHttpClientWithRetry(client, request);

            // These thrown exceptions are caught by the final catch (Exception) clause below.
            // Their only effect is to skip parsing and reach the empty-string return.
            if( response == null ) {
                throw new Exception("executeHttpClientWithRetry failed");
            }
			if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
				LogManager.w(EntityUtils.toString(response.getEntity()));
				throw new Exception("Invalid status code "+response.getStatusLine().getStatusCode());
			}
			
			// レスポンス取得
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser saxParser = factory.newSAXParser();
	        // Parsing fills the handler, and the token is read only after parse returns. A
	        // SAXException from a malformed reply also ends in "".
	        saxParser.parse(JDSNetworkUtil.HttpResponseGetContent(response), handler);
	        
	        return handler.getFoundToken();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Reached after any caught exception.
		return "";
	}
	


	/**
	 * Searches routes between two coordinates within the given search radii, for the given date
	 * and time mode, and returns the paths parsed by GetSearchRouteDiagramHandler, or null on any
	 * failure. The request is a POST whose URL carries the appID/userID/OS pairs and whose form
	 * body holds the search fields.
	 */
	public List<Path> GetSearchRouteDiagram(
			Context context, 
			String url, 
			String licenseCode, 
			String guid, 
	        float fromLatitude,
	        float fromLongitude,
	        float toLatitude,
	        float toLongitude,
	        int fromDistance,
	        int toDistance,
	        String strPassEki1,
	        String strPassEki2,
	        String strPassEki3,
	        String strPassEki4,
	        Date date,
	        TimeType timeType)
	{
		
    	
		GetSearchRouteDiagramHandler handler = new GetSearchRouteDiagramHandler();
		
    	url = appendURLParamForIIS(context,url);
		
		HttpPost request = new HttpPost(url);
		HttpMessageSetRequestHeader(request , true);
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		
		nvps.add(new BasicNameValuePair("strLicenseCode"  , licenseCode));
		nvps.add(new BasicNameValuePair("strGUID"         , guid));
		// The date is sent as yyyy/MM/dd through the shared ymdFormat, in the device's default
		// time zone.
		nvps.add(new BasicNameValuePair("dteYMD"          , ymdFormat.format(date)));
		// FIRST and LAST send fixed times and are then remapped to DEPARTING and ARRIVING, so that
		// blnArrival below sees only these two values. A timeType outside these four cases adds no
		// hour or minute pairs.
		switch (timeType) {
			case FIRST:
				nvps.add(new BasicNameValuePair("intHour"         , "4"));
				nvps.add(new BasicNameValuePair("intMinute"       , "0"));
				timeType = TimeType.DEPARTING;
				break;
			case LAST:
				// Hour 27 is beyond 23. The Nagoya branch in the GET methods shows the convention:
				// hours 0–3 of a day are written as 24–27 on the previous dteYMD. So 27:59 means
				// 03:59 the next calendar morning under this date.
				nvps.add(new BasicNameValuePair("intHour"         , "27"));
				nvps.add(new BasicNameValuePair("intMinute"       , "59"));
				timeType = TimeType.ARRIVING;
				break;
			case DEPARTING:
			case ARRIVING:
				// "H" and "m" give unpadded values. Example: 09:05 sends intHour "9" and intMinute
				// "5".
				nvps.add(new BasicNameValuePair("intHour"         , hFormat.format(date)));
				nvps.add(new BasicNameValuePair("intMinute"       , mFormat.format(date)));
				break;
		}
		// Degrees are scaled by 3,600,000 (milliseconds of arc) and truncated toward zero by the
		// int cast. Example: 35.5 gives 127800000 and 139.75 gives 503100000. The product is
		// computed in float, so near 140 degrees the result moves in steps of 32. Any latitude or
		// longitude stays well inside int range, since overflow would need about 596 degrees.
		nvps.add(new BasicNameValuePair("fromLatitude"    , String.valueOf((int)(fromLatitude*(3600*1000)))));
		nvps.add(new BasicNameValuePair("fromLongitude"   , String.valueOf((int)(fromLongitude*(3600*1000)))));
		nvps.add(new BasicNameValuePair("toLatitude"      , String.valueOf((int)(toLatitude*(3600*1000)))));
		nvps.add(new BasicNameValuePair("toLongitude"     , String.valueOf((int)(toLongitude*(3600*1000)))));
		// Distances are passed through as plain integers.
		nvps.add(new BasicNameValuePair("fromDistance"    , String.valueOf(fromDistance)));
		nvps.add(new BasicNameValuePair("toDistance"      , String.valueOf(toDistance)));
		// A null via-station is sent as an empty value rather than left out, so all four fields
		// are always present.
		nvps.add(new BasicNameValuePair("strPassEki1"     , strPassEki1 != null ? strPassEki1 : ""));
		nvps.add(new BasicNameValuePair("strPassEki2"     , strPassEki2 != null ? strPassEki2 : ""));
		nvps.add(new BasicNameValuePair("strPassEki3"     , strPassEki3 != null ? strPassEki3 : ""));
		nvps.add(new BasicNameValuePair("strPassEki4"     , strPassEki4 != null ? strPassEki4 : ""));
		// Seat type and round-trip flag are always sent as "0" and "false".
		nvps.add(new BasicNameValuePair("intSeatType"     , "0"));
		nvps.add(new BasicNameValuePair("blnOufuku"       , "false"));
		// This is "true" only when the mode, after remapping, is DEPARTING. FIRST and DEPARTING
		// therefore send "true", while LAST and ARRIVING send "false".
		nvps.add(new BasicNameValuePair("blnArrival"      , timeType == TimeType.DEPARTING ? "true":"false"));
		nvps.add(new BasicNameValuePair(_KEY_META_DATA , metaDataValue(context)));
		
		// The logged list includes the licence code and the metadata string.
		LogManager.d(nvps.toString());
		
		HttpResponse response = null;
		try {
			request.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));

			response = executeHttpClientWithRetry(client, request);

            if( response == null ) {
                throw new Exception("executeHttpClientWithRetry failed");
            }
			if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
				LogManager.w(EntityUtils.toString(response.getEntity()));
				throw new Exception("Invalid status code "+response.getStatusLine().getStatusCode());
			}
			
			// レスポンス取得
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser saxParser = factory.newSAXParser();
	        saxParser.parse(JDSNetworkUtil.HttpResponseGetContent(response), handler);
        
	        // This is the list built by the handler during parse. Its content on an empty reply
	        // depends on GetSearchRouteDiagramHandler.
	        return handler.getResultPaths();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		// Null covers every failure case: no response, non-200, encoding and parser errors.
		return null;
	}
	/**
	 * Same request as GetSearchRouteDiagram, except that fromDistance and toDistance are not sent.
	 * All other fields, the POST form and the null-on-failure rule are the same.
	 */
	public List<Path> GetSearchRouteDiagram2(
			Context context, 
			String url, 
			String licenseCode, 
			String guid, 
	        float fromLatitude,
	        float fromLongitude,
	        float toLatitude,
	        float toLongitude,
	        String strPassEki1,
	        String strPassEki2,
	        String strPassEki3,
	        String strPassEki4,
	        Date date ,
	        TimeType timeType )
	{
	
		GetSearchRouteDiagramHandler handler = new GetSearchRouteDiagramHandler();
		
    	url = appendURLParamForIIS(context,url);
		
		HttpPost request = new HttpPost(url);
		HttpMessageSetRequestHeader(request , true);
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		
		nvps.add(new BasicNameValuePair("strLicenseCode"  , licenseCode));
		nvps.add(new BasicNameValuePair("strGUID"         , guid));
		nvps.add(new BasicNameValuePair("dteYMD"          , ymdFormat.format(date)));
		switch (timeType) {
			case FIRST:
				nvps.add(new BasicNameValuePair("intHour"         , "4"));
				nvps.add(new BasicNameValuePair("intMinute"       , "0"));
				timeType = TimeType.DEPARTING;
				break;
			case LAST:
				nvps.add(new BasicNameValuePair("intHour"         , "27"));
				nvps.add(new BasicNameValuePair("intMinute"       , "59"));
				timeType = TimeType.ARRIVING;
				break;
			case DEPARTING:
			case ARRIVING:
				nvps.add(new BasicNameValuePair("intHour"         , hFormat.format(date)));
				nvps.add(new BasicNameValuePair("intMinute"       , mFormat.format(date)));
				break;
		}
		// The same 3,600,000 scaling and truncation applies here as in GetSearchRouteDiagram.
		nvps.add(new BasicNameValuePair("fromLatitude"    , String.valueOf((int)(fromLatitude*(3600*1000)))));
		nvps.add(new BasicNameValuePair("fromLongitude"   , String.valueOf((int)(fromLongitude*(3600*1000)))));
		nvps.add(new BasicNameValuePair("toLatitude"      , String.valueOf((int)(toLatitude*(3600*1000)))));
		nvps.add(new BasicNameValuePair("toLongitude"     , String.valueOf((int)(toLongitude*(3600*1000)))));
		nvps.add(new BasicNameValuePair("strPassEki1"     , strPassEki1 != null ? strPassEki1 : ""));
		nvps.add(new BasicNameValuePair("strPassEki2"     , strPassEki2 != null ? strPassEki2 : ""));
		nvps.add(new BasicNameValuePair("strPassEki3"     , strPassEki3 != null ? strPassEki3 : ""));
		nvps.add(new BasicNameValuePair("strPassEki4"     , strPassEki4 != null ? strPassEki4 : ""));
		nvps.add(new BasicNameValuePair("intSeatType"     , "0"));
		nvps.add(new BasicNameValuePair("blnOufuku"       , "false"));
		nvps.add(new BasicNameValuePair("blnArrival"      , timeType == TimeType.DEPARTING ? "true":"false"));
		nvps.add(new BasicNameValuePair(_KEY_META_DATA , metaDataValue(context)));
		
		LogManager.d(nvps.toString());
		
		HttpResponse response = null;
		try {
			request.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));

    		response = executeHttpClientWithRetry(client, request);

			if( response == null ) {
                throw new Exception("executeHttpClientWithRetry failed");
            }
			
		    if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
		    	LogManager.w(EntityUtils.toString(response.getEntity()));
		    	throw new Exception("Invalid status code "+response.getStatusLine().getStatusCode());
			}
			
			// レスポンス取得
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse(JDSNetworkUtil.HttpResponseGetContent(response), handler);
			
			return handler.getResultPaths();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Same POST route search as GetSearchRouteDiagram2, plus strFromEkis and strToEkis fields that
	 * list candidate departure and arrival stations. Returns the parsed paths or null on any
	 * failure.
	 */
	public List<Path> GetSearchRouteDiagramMultiIO(
	        Context context,
	        String url,
	        String licenseCode,
	        String guid,
	        float fromLatitude,
	        float fromLongitude,
	        float toLatitude,
	        float toLongitude,
	        String strFromEkis,
	        String strToEkis,
	        String strPassEki1,
	        String strPassEki2,
	        String strPassEki3,
	        String strPassEki4,
	        Date date,
	        TimeType timeType)
	{
	
		GetSearchRouteDiagramHandler handler = new GetSearchRouteDiagramHandler();
		
    	url = appendURLParamForIIS(context,url);
		
		HttpPost request = new HttpPost(url);
		HttpMessageSetRequestHeader(request , true);
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		
		nvps.add(new BasicNameValuePair("strLicenseCode"  , licenseCode));
		nvps.add(new BasicNameValuePair("strGUID"         , guid));
		nvps.add(new BasicNameValuePair("dteYMD"          , ymdFormat.format(date)));
		switch (timeType) {
			case FIRST:
				nvps.add(new BasicNameValuePair("intHour"         , "4"));
				nvps.add(new BasicNameValuePair("intMinute"       , "0"));
				timeType = TimeType.DEPARTING;
				break;
			case LAST:
				nvps.add(new BasicNameValuePair("intHour"         , "27"));
				nvps.add(new BasicNameValuePair("intMinute"       , "59"));
				timeType = TimeType.ARRIVING;
				break;
			case DEPARTING:
			case ARRIVING:
				nvps.add(new BasicNameValuePair("intHour"         , hFormat.format(date)));
				nvps.add(new BasicNameValuePair("intMinute"       , mFormat.format(date)));
				break;
		}
		
		nvps.add(new BasicNameValuePair("fromLatitude"    , String.valueOf((int)(fromLatitude*(3600*1000)))));
		nvps.add(new BasicNameValuePair("fromLongitude"   , String.valueOf((int)(fromLongitude*(3600*1000)))));
		nvps.add(new BasicNameValuePair("toLatitude"      , String.valueOf((int)(toLatitude*(3600*1000)))));
		nvps.add(new BasicNameValuePair("toLongitude"     , String.valueOf((int)(toLongitude*(3600*1000)))));
		// A non-empty value gets ",0" appended; an empty or null one, as judged by
		// StringUtil.isEmpty, is sent as "". Example: "A" is sent as "A,0".
		nvps.add(new BasicNameValuePair("strFromEkis"    , StringUtil.isEmpty(strFromEkis) ? "" : strFromEkis + ",0"));
		nvps.add(new BasicNameValuePair("strToEkis"      , StringUtil.isEmpty(strToEkis) ? "" : strToEkis + ",0"));
		nvps.add(new BasicNameValuePair("strPassEki1"     , strPassEki1 != null ? strPassEki1 : ""));
		nvps.add(new BasicNameValuePair("strPassEki2"     , strPassEki2 != null ? strPassEki2 : ""));
		nvps.add(new BasicNameValuePair("strPassEki3"     , strPassEki3 != null ? strPassEki3 : ""));
		nvps.add(new BasicNameValuePair("strPassEki4"     , strPassEki4 != null ? strPassEki4 : ""));
		nvps.add(new BasicNameValuePair("intSeatType"     , "0"));
		nvps.add(new BasicNameValuePair("blnOufuku"       , "false"));
		nvps.add(new BasicNameValuePair("blnArrival"      , timeType == TimeType.DEPARTING ? "true":"false"));
		nvps.add(new BasicNameValuePair(_KEY_META_DATA , metaDataValue(context)));
		
		LogManager.d(nvps.toString());
		
		HttpResponse response = null;
		try {
			request.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));

    		response = executeHttpClientWithRetry(client, request);

			if( response == null ) {
                throw new Exception("executeHttpClientWithRetry failed");
            }
			
		    if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
		    	LogManager.w(EntityUtils.toString(response.getEntity()));
		    	throw new Exception("Invalid status code "+response.getStatusLine().getStatusCode());
			}
			
			// レスポンス取得
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse(JDSNetworkUtil.HttpResponseGetContent(response), handler);
			
			return handler.getResultPaths();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * GET form of GetSearchRouteDiagram2: the same fields go into the URL query string instead of
	 * a form body. For the NagoyaKotsu build target only, times early on March 31, or LAST
	 * searches on that date, are rewritten onto March 30 before sending.
	 */
	public List<Path> GetSearchRouteDiagram2GET(
	        Context context,
	        String url,
	        String licenseCode,
	        String guid,
	        float fromLatitude,
	        float fromLongitude,
	        float toLatitude,
	        float toLongitude,
	        String strPassEki1,
	        String strPassEki2,
	        String strPassEki3,
	        String strPassEki4,
	        Date date ,
	        TimeType timeType )
	{
	
		GetSearchRouteDiagramHandler handler = new GetSearchRouteDiagramHandler();

		// This URL does not go through appendURLParamForIIS. The appID/userID/OS data travels only
		// inside the strRailMode field.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();

		nvps.add(new BasicNameValuePair("strLicenseCode"  , licenseCode));
		nvps.add(new BasicNameValuePair("strGUID"         , guid));

        // These are the default date, hour and minute strings. The branch below may replace ymd
        // and h.
        String ymd = ymdFormat.format(date);
		String h = hFormat.format(date);
        String m = mFormat.format(date);

        // Applies only to NagoyaKotsu builds. A time from 00:00 to 03:59 on March 31 becomes hour
        // 24–27 of March 30. A LAST search dated March 31 is moved to March 30, and its hour is
        // later set to 27. Other dates and build targets keep the default strings.
        if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.NagoyaKotsu) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int y  = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so March is 2, hence the mo + 1 == 3 test. Calendar
            // and the formatters both use the default time zone, so the fields agree with
            // ymdFormat.
            int mo = calendar.get(Calendar.MONTH);
            int d  = calendar.get(Calendar.DAY_OF_MONTH);
            int ho = calendar.get(Calendar.HOUR_OF_DAY);
            // Example: March 31 at 02:15 gives ho 26 and dteYMD yyyy/03/30. The switch below sends
            // intHour "26" with intMinute "15" for DEPARTING or ARRIVING. For FIRST or LAST only
            // the date change matters, because the switch sends fixed hours.
            if( (mo + 1) == 3 && d == 31 && (ho >= 0 && ho <= 3) ){
                // 日付クリップが必要
                ho += 24;
                // The date is rebuilt by hand in ymdFormat's yyyy/MM/dd layout. Subtracting one
                // from the day is valid only because this branch is limited to the 31st.
                ymd = String.format("%04d", y) + "/" + String.format("%02d", mo + 1) + "/" + String.format("%02d", d - 1);
                h  = String.valueOf(ho);
            } else if( timeType == TimeType.LAST && (mo + 1) == 3 && d == 31 ){
                // 日付クリップが必要
                ymd = String.format("%04d", y) + "/" + String.format("%02d", mo + 1) + "/" + String.format("%02d", d - 1);
            }
        }

		// ymd here may be the shifted March 30 string from the branch above.
		nvps.add(new BasicNameValuePair("dteYMD"          , ymd));
		switch (timeType) {
			case FIRST:
				nvps.add(new BasicNameValuePair("intHour"         , "4"));
				nvps.add(new BasicNameValuePair("intMinute"       , "0"));
				timeType = TimeType.DEPARTING;
				break;
			case LAST:
				nvps.add(new BasicNameValuePair("intHour"         , "27"));
				nvps.add(new BasicNameValuePair("intMinute"       , "59"));
				timeType = TimeType.ARRIVING;
				break;
			case DEPARTING:
			case ARRIVING:
				// h may be "24"–"27" after the March 31 shift.
				nvps.add(new BasicNameValuePair("intHour"         , h));
				nvps.add(new BasicNameValuePair("intMinute"       , m));
				break;
		}
		nvps.add(new BasicNameValuePair("fromLatitude"    , String.valueOf((int)(fromLatitude*(3600*1000)))));
		nvps.add(new BasicNameValuePair("fromLongitude"   , String.valueOf((int)(fromLongitude*(3600*1000)))));
		nvps.add(new BasicNameValuePair("toLatitude"      , String.valueOf((int)(toLatitude*(3600*1000)))));
		nvps.add(new BasicNameValuePair("toLongitude"     , String.valueOf((int)(toLongitude*(3600*1000)))));
		nvps.add(new BasicNameValuePair("strPassEki1"     , strPassEki1 != null ? strPassEki1 : ""));
		nvps.add(new BasicNameValuePair("strPassEki2"     , strPassEki2 != null ? strPassEki2 : ""));
		nvps.add(new BasicNameValuePair("strPassEki3"     , strPassEki3 != null ? strPassEki3 : ""));
		nvps.add(new BasicNameValuePair("strPassEki4"     , strPassEki4 != null ? strPassEki4 : ""));
		nvps.add(new BasicNameValuePair("intSeatType"     , "0"));
		nvps.add(new BasicNameValuePair("blnOufuku"       , "false"));
		nvps.add(new BasicNameValuePair("blnArrival"      , timeType == TimeType.DEPARTING ? "true":"false"));

    	nvps.add(new BasicNameValuePair(_KEY_META_DATA , metaDataValue(context)));
		
		HttpResponse response = null;
		try {
    		StringBuilder getURL = new StringBuilder(url);
    		// Pairs are URL-encoded as UTF-8 and joined with "&". The url must not already have a
    		// query string, since "?" is always appended.
    		String paramsString = URLEncodedUtils.format(nvps, "utf-8");

    		getURL.append("?").append(paramsString);
    		HttpGet get = new HttpGet(getURL.toString());

			// The headers are added after the URL is built, because the HttpGet exists only once
			// the full query string is known.
			HttpMessageSetRequestHeader(get , true);
    		LogManager.d(getURL.toString());

            response = executeHttpClientWithRetry(client, get);

			if( response == null ) {
                throw new Exception("executeHttpClientWithRetry failed");
            }
			
		    if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
		    	LogManager.w(EntityUtils.toString(response.getEntity()));
		    	throw new Exception("Invalid status code "+response.getStatusLine().getStatusCode());
			}
			
			// レスポンス取得
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse(JDSNetworkUtil.HttpResponseGetContent(response), handler);
			
			return handler.getResultPaths();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Most general route search: a GET carrying the MultiIO station lists, the March 31
	 * NagoyaKotsu date shift, optional metadata and caller-supplied extra query pairs. Unlike the
	 * other methods, it returns null without an exception when no response arrives at all, and it
	 * records that case in HttpResponseIsNull.
	 */
	public List<Path> GetSearchRouteDiagramMultiIOGET(
	        Context context,
	        String url,
	        String licenseCode,
	        String guid,
	        float fromLatitude,
	        float fromLongitude,
	        float toLatitude,
	        float toLongitude,
	        String strFromEkis,
	        String strToEkis,
	        String strPassEki1,
	        String strPassEki2,
	        String strPassEki3,
	        String strPassEki4,
	        Date date,
	        TimeType timeType,
	        boolean isWeb,
			HashMap<String, String> mapAPIParam)
	{
	
		GetSearchRouteDiagramHandler handler = new GetSearchRouteDiagramHandler();
    	List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		String paramsString;
		StringBuilder getURL;

		nvps.add(new BasicNameValuePair("strLicenseCode"  , licenseCode));
		nvps.add(new BasicNameValuePair("strGUID"         , guid));
		
        String ymd = ymdFormat.format(date);
		String h = hFormat.format(date);
        String m = mFormat.format(date);

        // Same March 31 rewrite as in GetSearchRouteDiagram2GET, with the same example: 02:15 on
        // March 31 is sent as 26:15 on March 30.
        if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.NagoyaKotsu) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int y  = calendar.get(Calendar.YEAR);
            int mo = calendar.get(Calendar.MONTH);
            int d  = calendar.get(Calendar.DAY_OF_MONTH);
            int ho = calendar.get(Calendar.HOUR_OF_DAY);

            if( (mo + 1) == 3 && d == 31 && (ho >= 0 && ho <= 3) ){
                // 日付クリップが必要
                ho += 24;
                ymd = String.format("%04d", y) + "/" + String.format("%02d", mo + 1) + "/" + String.format("%02d", d - 1);
                h  = String.valueOf(ho);
            } else if( timeType == TimeType.LAST && (mo + 1) == 3 && d == 31 ){
                // 日付クリップが必要
                ymd = String.format("%04d", y) + "/" + String.format("%02d", mo + 1) + "/" + String.format("%02d", d - 1);
            }
        }
		nvps.add(new BasicNameValuePair("dteYMD"          , ymd));

		switch (timeType) {
			case FIRST:
				nvps.add(new BasicNameValuePair("intHour"         , "4"));
				nvps.add(new BasicNameValuePair("intMinute"       , "0"));
				timeType = TimeType.DEPARTING;
				break;
			case LAST:
				nvps.add(new BasicNameValuePair("intHour"         , "27"));
				nvps.add(new BasicNameValuePair("intMinute"       , "59"));
				timeType = TimeType.ARRIVING;
				break;
			case DEPARTING:
			case ARRIVING:
				nvps.add(new BasicNameValuePair("intHour"         , h));
				nvps.add(new BasicNameValuePair("intMinute"       , m));
				break;
		}
		
		nvps.add(new BasicNameValuePair("fromLatitude"    , String.valueOf((int)(fromLatitude*(3600*1000)))));
		nvps.add(new BasicNameValuePair("fromLongitude"   , String.valueOf((int)(fromLongitude*(3600*1000)))));
		nvps.add(new BasicNameValuePair("toLatitude"      , String.valueOf((int)(toLatitude*(3600*1000)))));
		nvps.add(new BasicNameValuePair("toLongitude"     , String.valueOf((int)(toLongitude*(3600*1000)))));
		nvps.add(new BasicNameValuePair("strFromEkis"    , StringUtil.isEmpty(strFromEkis) ? "" : strFromEkis + ",0"));
		nvps.add(new BasicNameValuePair("strToEkis"      , StringUtil.isEmpty(strToEkis) ? "" : strToEkis + ",0"));
		nvps.add(new BasicNameValuePair("strPassEki1"     , strPassEki1 != null ? strPassEki1 : ""));
		nvps.add(new BasicNameValuePair("strPassEki2"     , strPassEki2 != null ? strPassEki2 : ""));
		nvps.add(new BasicNameValuePair("strPassEki3"     , strPassEki3 != null ? strPassEki3 : ""));
		nvps.add(new BasicNameValuePair("strPassEki4"     , strPassEki4 != null ? strPassEki4 : ""));
		nvps.add(new BasicNameValuePair("intSeatType"     , "0"));
		nvps.add(new BasicNameValuePair("blnOufuku"       , "false"));
		nvps.add(new BasicNameValuePair("blnArrival"      , timeType == TimeType.DEPARTING ? "true":"false"));

		// When isWeb is true, the strRailMode metadata field is left out entirely, and no
		// appID/userID/OS data is sent at all.
		if ( !isWeb ) {
			nvps.add(new BasicNameValuePair(_KEY_META_DATA, metaDataValue(context)));
		}
		// Extra pairs are appended after all fixed fields, in HashMap iteration order, which is
		// unspecified. A key that matches a fixed field name is added as a second query parameter,
		// not as a replacement.
		if ( mapAPIParam != null ) {
			Iterator<String> it = mapAPIParam.keySet().iterator ();
			while (it.hasNext ()) {
				String key = it.next ();
				String value = mapAPIParam.get (key);
				nvps.add (new BasicNameValuePair (key, value));
			}
		}
		
		HttpResponse response = null;
		try {
			getURL = new StringBuilder(url);
		    paramsString = URLEncodedUtils.format(nvps, "utf-8");
		    
		    getURL.append("?").append(paramsString);
		    HttpGet get = new HttpGet(getURL.toString());
			HttpMessageSetRequestHeader(get , true);
			// The flag is set only after the URL has been built. A failure before this point
			// leaves the value from the previous call.
			LogManager.d(getURL.toString());

			// apiの通信がnullかどうかを伝える
			HttpResponseIsNull = false;

			response = executeHttpClientWithRetry(client, get);

			// Only this case sets the flag to true and returns. A non-200 status throws instead,
			// ends in null through the catch clauses, and leaves the flag false. Callers can
			// therefore tell "no response" apart from other failures.
			if( response == null ) {
				// apiの通信がnullのことを伝える
				HttpResponseIsNull = true;

				return null;
			} else if( response.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
				LogManager.w(EntityUtils.toString(response.getEntity()));
		    	throw new Exception("Invalid status code "+response.getStatusLine().getStatusCode());
			}

			// レスポンス取得
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse(JDSNetworkUtil.HttpResponseGetContent(response), handler);
			
			return handler.getResultPaths();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	
	/**
	 * Fetches diagram data for one station on one date with a POST and returns the list parsed by
	 * GetDiagramForStationHandler, or null on any failure. No time or coordinate fields are sent.
	 */
	public List<GetDiagramForStationAPIData> GetDiagramForStation(
			Context context,
			String url,
			String licenceCode,
			String guid,
			Date date,
			String fromEki)
	{
		GetDiagramForStationHandler handler = new GetDiagramForStationHandler();
		 
		// This url is used as given: no appID/userID/OS query is appended, and that data goes only
		// in the strRailMode body field.
		HttpPost request = new HttpPost(url);
		HttpMessageSetRequestHeader(request , true);
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		
		nvps.add(new BasicNameValuePair("strLicenseCode"  , licenceCode));
		nvps.add(new BasicNameValuePair("strGUID"         , guid));
		nvps.add(new BasicNameValuePair("dteYMD"          , ymdFormat.format(date)));
		
		// A null station is sent as an empty value.
		nvps.add(new BasicNameValuePair("strFromEki"      , fromEki != null ? fromEki : ""));
		
		nvps.add(new BasicNameValuePair(_KEY_META_DATA , metaDataValue(context)));
		
		LogManager.d(nvps.toString());
		
		HttpResponse response = null;
		try {
			request.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));

    		response = executeHttpClientWithRetry(client, request);

			if( response == null ) {
                throw new Exception("executeHttpClientWithRetry failed");
            }
			
		    if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
		    	LogManager.w(EntityUtils.toString(response.getEntity()));
		    	throw new Exception("Invalid status code "+response.getStatusLine().getStatusCode());
			}
			
			// レスポンス取得
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse(JDSNetworkUtil.HttpResponseGetContent(response), handler);
			
			return handler.getResultDiagrams();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * GET form of GetDiagramForStation. It sends the same four fields in the query string and
	 * applies the same null-on-failure rule.
	 */
	public List<GetDiagramForStationAPIData> GetDiagramForStationGET(
			Context context,
			String url,
			String licenceCode,
			String guid,
			Date date,
			String fromEki)
	{
		GetDiagramForStationHandler handler = new GetDiagramForStationHandler();
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();

		nvps.add(new BasicNameValuePair("strLicenseCode"  , licenceCode));
		nvps.add(new BasicNameValuePair("strGUID"         , guid));
		nvps.add(new BasicNameValuePair("dteYMD"          , ymdFormat.format(date)));
		
		nvps.add(new BasicNameValuePair("strFromEki"      , fromEki != null ? fromEki : ""));
		
		nvps.add(new BasicNameValuePair(_KEY_META_DATA , metaDataValue(context)));
		
		LogManager.d(nvps.toString());
		
		HttpResponse response = null;

		try {
            StringBuilder getURL = new StringBuilder(url);
			String paramsString = URLEncodedUtils.format(nvps, "utf-8");

			getURL.append("?").append(paramsString);
			HttpGet get = new HttpGet(getURL.toString());

			HttpMessageSetRequestHeader(get , true);

    		response = executeHttpClientWithRetry(client, get);

			if( response == null ) {
                throw new Exception("executeHttpClientWithRetry failed");
            }
			
		    if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
		    	LogManager.w(EntityUtils.toString(response.getEntity()));
		    	throw new Exception("Invalid status code "+response.getStatusLine().getStatusCode());
			}
			
			// レスポンス取得
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse(JDSNetworkUtil.HttpResponseGetContent(response), handler);
			
			return handler.getResultDiagrams();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}



	/**
	 * POSTs a from/to station pair for a date and returns the list parsed by
	 * GetDiagramSelectLinesHandler, or null on any failure.
	 */
	public List<GetDiagramSelectLinesAPIData> GetDiagramSelectLines(
			Context context,
			String url,
			String licenceCode,
			String guid,
			Date date,
			String fromEki,
			String toEki)
	{
		GetDiagramSelectLinesHandler handler = new GetDiagramSelectLinesHandler();
		 
		HttpPost request = new HttpPost(url);
		HttpMessageSetRequestHeader(request , true);
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();

		nvps.add(new BasicNameValuePair("strLicenseCode"  , licenceCode));
		nvps.add(new BasicNameValuePair("strGUID"         , guid));
		nvps.add(new BasicNameValuePair("dteYMD"          , ymdFormat.format(date)));
		nvps.add(new BasicNameValuePair("strFromEki"      , fromEki != null ? fromEki : ""));
		nvps.add(new BasicNameValuePair("strToEki"        , toEki != null ? toEki : ""));
		// The line identifier field is always sent empty, so the line is not narrowed by this
		// request.
		nvps.add(new BasicNameValuePair("strRosenImmutableId"        , ""));
		
		nvps.add(new BasicNameValuePair(_KEY_META_DATA , metaDataValue(context)));
		
		LogManager.d(nvps.toString());
		
		HttpResponse response = null;
		try {
			request.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));

    		response = executeHttpClientWithRetry(client, request);

			if( response == null ) {
                throw new Exception("executeHttpClientWithRetry failed");
            }
			
		    if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
		    	LogManager.w(EntityUtils.toString(response.getEntity()));
		    	throw new Exception("Invalid status code "+response.getStatusLine().getStatusCode());
			}
			
			// レスポンス取得
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse(JDSNetworkUtil.HttpResponseGetContent(response), handler);
			
			return handler.getResultDiagrams();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * GET form of GetDiagramSelectLines. It sends the same fields, including the empty
	 * strRosenImmutableId, in the query string.
	 */
	public List<GetDiagramSelectLinesAPIData> GetDiagramSelectLinesGET(
			Context context,
			String url,
			String licenceCode,
			String guid,
			Date date,
			String fromEki,
			String toEki)
	{
		GetDiagramSelectLinesHandler handler = new GetDiagramSelectLinesHandler();
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();

		nvps.add(new BasicNameValuePair("strLicenseCode"  , licenceCode));
		nvps.add(new BasicNameValuePair("strGUID"         , guid));
		nvps.add(new BasicNameValuePair("dteYMD"          , ymdFormat.format(date)));
		nvps.add(new BasicNameValuePair("strFromEki"      , fromEki != null ? fromEki : ""));
		nvps.add(new BasicNameValuePair("strToEki"        , toEki != null ? toEki : ""));
		nvps.add(new BasicNameValuePair("strRosenImmutableId"        , ""));
		
		nvps.add(new BasicNameValuePair(_KEY_META_DATA , metaDataValue(context)));
		
		LogManager.d(nvps.toString());
		
		HttpResponse response = null;
		try {
			StringBuilder getURL = new StringBuilder(url);
			String paramsString = URLEncodedUtils.format(nvps, "utf-8");

			getURL.append("?").append(paramsString);
			HttpGet get = new HttpGet(getURL.toString());

			HttpMessageSetRequestHeader(get , true);

    		response = executeHttpClientWithRetry(client, get);

			if( response == null ) {
                throw new Exception("executeHttpClientWithRetry failed");
            }
			
		    if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
		    	LogManager.w(EntityUtils.toString(response.getEntity()));
		    	throw new Exception("Invalid status code "+response.getStatusLine().getStatusCode());
			}
			
			// レスポンス取得
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse(JDSNetworkUtil.HttpResponseGetContent(response), handler);
			
			return handler.getResultDiagrams();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	
	/**
	 * Per-instance formatters in the default locale and time zone, shared by every request method
	 * of the instance. Field initializers run at construction, so they are set before any method
	 * can use them even though they are declared last.
	 */
	final SimpleDateFormat ymdFormat = new SimpleDateFormat("yyyy/MM/dd");
	/**
	 * "H" gives hours 0–23 and "m" gives minutes 0–59, both without leading zeros. Example: 07:03
	 * gives "7" and "3".
	 */
	final SimpleDateFormat hFormat = new SimpleDateFormat("H");
	final SimpleDateFormat mFormat = new SimpleDateFormat("m");

}
