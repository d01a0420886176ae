/*
 * Local replacement server: the endpoints of the the framework's other screens (disaster information, news, flyers, recruiting, mail, guide, stamp rally).
 */
package localserver;

public class ScreensApi {

    static void register(LocalServer s) {
    }
}
