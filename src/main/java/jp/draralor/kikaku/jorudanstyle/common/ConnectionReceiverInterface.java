package jp.draralor.kikaku.jorudanstyle.common;

/**
 * Callback of ConnectionReceiver for network connectivity changes.
 */
public interface ConnectionReceiverInterface {

	/**
	 * ネットワーク接続
	 */
	void onConnect();

	/**
	 * ネットワーク切断
	 */
	void onDisconnect();
}
