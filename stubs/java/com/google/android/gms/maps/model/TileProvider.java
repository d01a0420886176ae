// Stand-in for Google Play services maps: source of the tile images of a TileOverlay.
package com.google.android.gms.maps.model;

public interface TileProvider {
    // Answer for "there is no tile here" (as opposed to null: "not available now").
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
