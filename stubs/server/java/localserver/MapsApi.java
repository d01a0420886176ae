/*
 * Local replacement server: the endpoints of the map screens (suggest service, landmarks and nodes for the maps, treasure spots, map tiles).
 */
package localserver;

public class MapsApi {

    static void register(LocalServer s) {
    }
}
