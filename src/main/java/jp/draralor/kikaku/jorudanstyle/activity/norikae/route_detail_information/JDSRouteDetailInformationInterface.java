/*
 * Callback receiving the item chosen in the route detail information list.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae.route_detail_information;

public interface JDSRouteDetailInformationInterface {
    // 選択完了
    void onSelect(JDSRouteDetailInformationLayout.JDSRouteDetailInformationType Type);	// 選択項目
}
