/*
 * Opens a spot detail screen from a link in the start page and taps its first detail image. It
 * then checks that the image viewer receives that image's URL and shows the picture as embedded
 * base64 PNG data in its WebView.
 */
package jp.draralor.kikaku.jorudanstyle.common.UI;

import static jp.draralor.kikaku.jorudanstyle.activity.ContentLinks.*;
import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerActivityTest {

    @Test
    public void aTapOnADetailImageShowsItFullScreen() {
        Activity spot = open(follow(start(), 3, "jstyle://LandmarkDetail?id=LM0001"));
        text(spot, "LandmarkDetailTitle");
        DetailImageView images = view(spot, "detailImageView");
        // The image loads asynchronously, either as a single URL or as the first of several.
        waitFor("the image", () -> images.URLSingle != null || images.URLMulti[0] != null);
        String url = images.getType() == DetailImageView.Type.Single ? images.URLSingle : images.URLMulti[0];
        // The view to tap depends on the layout type: imageView for a single image, image1 for
        // several.
        view(images, images.getType() == DetailImageView.Type.Single ? "imageView" : "image1").performClick();
        Intent next = shadowOf(spot).getNextStartedActivity();
        assertEquals(url, next.getStringExtra("URL"));
        // The URL must carry the hash matching the spot id LM0001 in lower case.
        assertTrue(url, url.contains("hash=img_lm0001"));

        ImageViewerActivity viewer = (ImageViewerActivity) open(next);
        WebView web = view(viewer, "WebView");
        // The viewer loads HTML data rather than the URL, with the picture inlined as a data URI.
        waitFor("the picture", () -> shadowOf(web).getLastLoadDataWithBaseURL().data.contains("data:image/png;base64,"));
    }
}
