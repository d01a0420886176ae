package jp.draralor.kikaku.jorudanstyle.common;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

/**
 * Google Location Services (GoogleApiClient) ユティリティ
 */
public class JDSGoogleLocationServiceUtil {

	/**
	 * LocationServices.API 用の GoogleApiClient を生成 (接続はしない)
	 *
	 * The client is built on the application context, as the callbacks need not be a Context.
	 */
	public static GoogleApiClient build(GoogleApiClient.ConnectionCallbacks connectionCallbacks,
										GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {

		LogManager.d("");

		// The application context keeps no Activity alive through the client. init must have run
		// first.
		return new GoogleApiClient.Builder(JDSApplicationManager.getInstance().getApplicationContext())
				.addApi(LocationServices.API)
				.addConnectionCallbacks(connectionCallbacks)
				.addOnConnectionFailedListener(connectionFailedListener)
				.build();
	}

	/**
	 * 接続 (null、接続済み・接続中は何もしない)
	 */
	public static void connect(GoogleApiClient client) {

		if (client == null) return;
		// Repeated calls leave a running or finished connection attempt alone.
		if (client.isConnected() || client.isConnecting()) {
			LogManager.d("already connected or connecting.");
			return;
		}
		client.connect();
	}

	/**
	 * 切断 (null、未接続は何もしない)
	 */
	public static void disconnect(GoogleApiClient client) {

		if (client == null) return;
		// A client that is still connecting is disconnected too, which stops the pending attempt.
		if (!client.isConnected() && !client.isConnecting()) {
			return;
		}
		client.disconnect();
	}
}
