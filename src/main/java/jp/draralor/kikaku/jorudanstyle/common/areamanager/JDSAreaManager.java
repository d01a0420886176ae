/*
 * Resolves the current area and the default map center from stored settings, and falls back to
 * fixed defaults when nothing is stored. One shared instance serves all callers, and each call
 * builds fresh AppSetting and CategoryManager objects from the application context, so a newly
 * saved area code is seen on the next call.
 */
package jp.draralor.kikaku.jorudanstyle.common.areamanager;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.category.CategoryManager;

public class JDSAreaManager {
	
	private static final JDSAreaManager ourInstance = new JDSAreaManager();

	public static JDSAreaManager getInstance() { return ourInstance; }

	private JDSAreaManager() { }
	
	/**
	 * Looks up the stored default area code. When that code is empty it looks up "AREA1" instead,
	 * so a first run with no saved area still yields an area.
	 */
	public CategoryManager.CodeAndName area() {
		String Code = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext()).DefaultAreaCode();
		if ( StringUtil.isEmpty(Code) ) {
			return new CategoryManager(JDSApplicationManager.getInstance().getApplicationContext()).getArea("AREA1");
		}
		else {
			return new CategoryManager(JDSApplicationManager.getInstance().getApplicationContext()).getArea(Code);
		}
	}
	
	/**
	 * Prefers the coordinate saved in the activity's settings. Only when that is null does it
	 * build one from the default latitude and longitude string resources.
	 */
	public WGSLatLon defaultWGS(CommonActivity activity) {
		WGSLatLon wgs = activity.getWGSOnAppSetting();
		if( null != wgs) {
			return wgs;
		}
		else {
			return new WGSLatLon(JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.wgs_default_map_center_latitude), JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.wgs_default_map_center_longitude));
		}
	}
	
	/**
	 * Writes the code only when it differs, ignoring case, from the current area's code. For
	 * example, setting "area1" while "AREA1" is current stores nothing.
	 */
	public void set( String CategoryCode )
	{
		if( StringUtil.isEqualIgnoreCase(CategoryCode, area().Code) ) {
			return;
		}
		new AppSetting(JDSApplicationManager.getInstance().getApplicationContext()).SetDefaultAreaCode(CategoryCode);
	}
}
