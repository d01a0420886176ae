// Stand-in for Google Play services maps: a TileProvider whose tiles are downloaded from the URL the subclass gives.
package com.google.android.gms.maps.model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public abstract class UrlTileProvider implements TileProvider {
    private final int mWidth;
    private final int mHeight;

    public UrlTileProvider(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    // null = no tile at these coordinates.
    public abstract URL getTileUrl(int x, int y, int zoom);

    // Reads the tile from its URL; NO_TILE when there is no URL, null when the download fails.
    @Override
    public final Tile getTile(int x, int y, int zoom) {
        URL url = getTileUrl(x, y, zoom);
        if (url == null) {
            return NO_TILE;
        }
        try (InputStream in = url.openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new Tile(mWidth, mHeight, out.toByteArray());
        } catch (IOException e) {
            return null;
        }
    }
}
