// Stand-in for Google Play services maps: the shape of a polyline end (see RoundCap).
package com.google.android.gms.maps.model;

public class Cap {
    protected Cap() {
    }
}
