// Stand-in for Google Analytics (play-services-analytics): builds the parameter map of a screen view hit.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {
        private final Map<String, String> mParams = new HashMap<>();

        public ScreenViewBuilder() { mParams.put("&t", "screenview"); }

        public ScreenViewBuilder setCustomDimension(int index, String dimension) {
            mParams.put("&cd" + index, dimension);
            return this;
        }

        public Map<String, String> build() { return new HashMap<>(mParams); }
    }
}
