/*
 * Local replacement server: the endpoints of the treasure hunt, push, GPS log and the background services.
 */
package localserver;

public class ServicesApi {

    static void register(LocalServer s) {
    }
}
