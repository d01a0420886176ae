/*
 * Local replacement server: the endpoints of the web screens of the app (coupon, QR code, photo and BLE results, site archives, walking points).
 */
package localserver;

public class WebApi {

    static void register(LocalServer s) {
    }
}
