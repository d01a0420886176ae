/*
 * Feed header: names keyed by language id plus two progress-display flags.
 */
package jp.draralor.kikaku.jorudanstyle.common.link;

import java.util.HashMap;

public class JDSLinkDataHeader {
    public HashMap<String, String> mNameMap;
    public boolean mIsProgressBar;
    public boolean mIsProgressDialog;
}
