/*
 * Local replacement server: the endpoints of the route search (the Gateway protocol: token, route search, timetables) and its helpers.
 */
package localserver;

public class NorikaeApi {

    static void register(LocalServer s) {
    }
}
