/*
 * One link entry: title, description and URL maps keyed by language id, plus an image URL.
 */
package jp.draralor.kikaku.jorudanstyle.common.link;

import java.util.HashMap;

public class JDSLinkDataElement {
    public HashMap<String, String> mTitleMap;
    public HashMap<String, String> mDescMap;
    public HashMap<String, String> mURLMap;
    public String mImageURL;
}
