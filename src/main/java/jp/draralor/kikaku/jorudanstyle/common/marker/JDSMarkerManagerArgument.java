/*
 * Carries the lists handed to set: marker options and, at the same index, the object attached to
 * each; isEmpty is true only if both lists count as empty.
 */
package jp.draralor.kikaku.jorudanstyle.common.marker;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;

public class JDSMarkerManagerArgument {
    public ArrayList<MarkerOptions> mMarkerOptions;
    public ArrayList<Object> mObjects;

    public boolean isEmpty() {
        return (CommonUtil.isListEmpty(mMarkerOptions) == true)
                && (CommonUtil.isListEmpty(mObjects) == true);
    }
}
