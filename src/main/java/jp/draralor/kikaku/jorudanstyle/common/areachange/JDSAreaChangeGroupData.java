/*
 * One area group: its area code, which also names that group's area JSON asset, and its names by
 * language.
 */
package jp.draralor.kikaku.jorudanstyle.common.areachange;

import java.util.HashMap;

public class JDSAreaChangeGroupData {

    public String mAreaCode;
    public HashMap<String,String> mNameMap;
}
