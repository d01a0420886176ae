/*
 * Holds one parsed link feed: its header plus link lists keyed by item id.
 */
package jp.draralor.kikaku.jorudanstyle.common.link;

import java.util.ArrayList;
import java.util.HashMap;

public class JDSLinkData {
    public JDSLinkDataHeader mHeader;
    public HashMap<String, ArrayList<JDSLinkDataElement>> mElementMap;
}
