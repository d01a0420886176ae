/*
 * One company link record: line name, station name, and a URL per language ID.
 */
package jp.draralor.kikaku.jorudanstyle.common.company_link;

import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.common.APIData;

public class CompanyLinkData extends APIData {
    public String mLineName;
    public String mStationName;
    public HashMap<String, String> mURLMap; // 言語ID->URL
}
