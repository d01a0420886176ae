// Stand-in for Google Play services maps: a map style (JSON text), here only kept by GoogleMap.setMapStyle.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class MapStyleOptions {
    private final String mJson;

    public MapStyleOptions(String json) {
        mJson = json;
    }

    // Reads the raw resource as UTF-8. Unlike the SDK this does not throw if it is missing: the JSON is then null.
    public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
        try (InputStream in = context.getResources().openRawResource(resourceId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new MapStyleOptions(out.toString("UTF-8"));
        } catch (Resources.NotFoundException | IOException e) {
            return new MapStyleOptions(null);
        }
    }

    // Stand-in helper: the style JSON (null if the resource could not be read).
    public String getJson() {
        return mJson;
    }
}
