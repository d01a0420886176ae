/*
 * Asks a configured URL whether mLatLng lies inside an area and reads the text reply as a boolean.
 */
package jp.draralor.kikaku.jorudanstyle.common.norikae;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

public class IsInsideAreaDataLoader {

	public LatLng				mLatLng;

	/**
	 * mLatLng must be set before calling.
	 */
	public boolean load(Context context){

		String url = context.getString(R.string.url_norikae_is_inside_area);
		url += "&latitude=" + mLatLng.latitude;
		url += "&longitude=" + mLatLng.longitude;

		LogManager.d("URL[" + url + "]");
		String response = JDSNetworkUtil.getStringFromURL(url);
		if(StringUtil.isEmpty(response)){
			LogManager.e("response is empty.");
			return false;
		}

		// Boolean.valueOf is true only for "true" in any letter case. Any other reply gives false,
		// as an empty reply does above.
		return Boolean.valueOf(response);
	}
}
