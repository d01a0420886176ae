/*
 * Local replacement server: the endpoints of the the framework's top screens and menus (top images, weather, news tabs, menu banner, main page).
 */
package localserver;

public class TopApi {

    static void register(LocalServer s) {
    }
}
