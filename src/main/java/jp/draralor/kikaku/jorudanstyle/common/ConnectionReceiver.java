package jp.draralor.kikaku.jorudanstyle.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

/**
 * Receiver for ConnectivityManager.CONNECTIVITY_ACTION: reports the current network state to its
 * ConnectionReceiverInterface. The caller registers and unregisters it.
 */
public class ConnectionReceiver extends BroadcastReceiver {

	private ConnectionReceiverInterface mObserver;

	public ConnectionReceiver(ConnectionReceiverInterface observer) {
		mObserver = observer;
	}

	/**
	 * Every broadcast is reported, the state being read again from ConnectivityManager: any
	 * connection (Wi-Fi, mobile or other) is onConnect, none is onDisconnect.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		// Without an observer, the broadcast is dropped before the network state is read.
		if (mObserver == null) return;

		JDSNetworkUtil.ReachabilityStatus status = JDSNetworkUtil.status(context);
		LogManager.i("STATUS[" + JDSNetworkUtil.reachabilityStatus2String(status) + "]");

		// Only Not counts as a disconnect. Every other status is reported as onConnect, so
		// repeated broadcasts may report the same state again.
		if (status == JDSNetworkUtil.ReachabilityStatus.Not) {
			mObserver.onDisconnect();
		} else {
			mObserver.onConnect();
		}
	}
}
