/*
 * Keeps a process-wide string map of data-version values and saves it as a JSON file in the app's
 * private storage. loadFile creates the map on its first call and fills it from the file.
 * writeFile writes only the GetAllNodeList entry back. putValueToHashMap writes into the map
 * without creating it, so loadFile must run first.
 */
package jp.draralor.kikaku.jorudanstyle.common.norikae;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DataVersionManager {

	public static HashMap<String, String> map = null;
	
	public static final String GetAllNodeList = "GetAllNodeList";
	
	public static void init() {
		;
	}
	
	public static final String FileName = "Version.json";	
	public static boolean isLoaded() {
		return (map != null);
	}
	// ファイルの読み込み
	public static boolean loadFile(Context context) {
		// The map exists after the first call, so the file is read only once per process.
		if (isLoaded())
			return true;
		
		// 生成
		map = new HashMap<String, String>();		
		
		// The map is created before reading. A missing file or bad JSON leaves it empty, but
		// isLoaded still turns true and the method still returns true.
		try {
			// ファイルを開く
			String json = JDSNetworkUtil.fileInputStreamToString(context.openFileInput(FileName));				
			
			// Object化
			JSONObject root = new JSONObject(json);
			
			// 値を格納
			putValueToHashMap(GetAllNodeList, root.getString(GetAllNodeList));
			
		} catch (FileNotFoundException e) {
			LogManager.i("file not found");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return true;
		
	}
	
	// ファイルの書き込み
	public static boolean writeFile(Context context) {

		try {
			JSONObject json = new JSONObject();

			// If the key or the map is absent, the value is null and org.json's put removes the
			// key, so the file holds an empty object.
			json.put(GetAllNodeList, getValueFromHashMap(GetAllNodeList));

			// Context.MODE_PRIVATE
			FileOutputStream outStream = context.openFileOutput(FileName, 0);
			PrintWriter writer = new PrintWriter(outStream);			
	    	writer.println(json.toString());
	    	writer.flush();

			outStream.close();
			writer.close();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Returns true whether or not the write succeeded; failures are only printed.
		return true;
	}
	
	
	
	// キーバリュー追加
	public static boolean putValueToHashMap(String key, String value) {
		
		if(key == null) 	return false;
		if(value == null) 	return false;
		
		map.put(key, value);
		
		return true;
		
	}
	
	// バリュー取得
	public static String getValueFromHashMap(String key) {
		if(map == null) return null;
		
		return map.get(key);
	}

	
}
