/*
 * Callback through which the route list reports the tapped row's position.
 */
package jp.selravo.thru.kansai.common.route_select;

public interface APPRouteSelectLayoutInterface {

    void onSelect(int _position);

}
