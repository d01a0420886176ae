// Stand-in for Google Play services maps: one element of a polyline stroke pattern (see Dot).
package com.google.android.gms.maps.model;

public class PatternItem {
    protected PatternItem() {
    }
}
