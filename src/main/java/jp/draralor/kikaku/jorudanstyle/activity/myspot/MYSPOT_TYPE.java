/*
 * Names the kinds of saved my-spot entries: landmark, shop and place.
 */
package jp.draralor.kikaku.jorudanstyle.activity.myspot;

public enum MYSPOT_TYPE
{
	MYSPOT_TYPE_LANDMARK,
	MYSPOT_TYPE_SHOP,
	MYSPOT_TYPE_PLACE,
}
