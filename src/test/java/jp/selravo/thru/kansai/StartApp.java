package jp.selravo.thru.kansai;

import static jp.selravo.thru.kansai.AppStart.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.selravo.thru.kansai.activity.root.APPRootActivity;
import jp.selravo.thru.kansai.common.view_pager.APPFragmentPagerAdapter;
import localserver.LocalServer;

/**
 * The start command (README): starts the local server, launches the app from LaunchActivity as a
 * first-time user answers it (terms, location, GPS log, push, the login page, the survey) and
 * prints the root screen the user then sees, with a screenshot in target/start-screenshot.png.
 * Not a test: surefire runs it only when named (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        APPRootActivity root = firstStart().get();
        // The UUID is read once from the app settings so every answer request below identifies the
        // same device.
        String uuid = new AppSetting(root).UUID();
        Intent next;
        // getNextStartedActivity removes the intent it returns, so the loop ends once every
        // activity started so far has been seen.
        while ((next = shadowOf(root).getNextStartedActivity()) != null) {
            // An intent without a component gets an empty name, which fails both suffix checks and
            // is skipped.
            String name = next.getComponent() == null ? "" : next.getComponent().getClassName();
            if (!name.endsWith(".QuestionActivity") && !name.endsWith(".APPWebViewLoginActivity")) {
                continue;
            }
            Activity screen = open(next);
            // The two screens name their web view differently, so "webView" is tried first and
            // "WebView" is used when it is not found.
            WebView web = screen.findViewById(id(screen.findViewById(id("webView")) != null ? "webView" : "WebView"));
            String page = shadowOf(web).getLastLoadedUrl();
            System.out.println("opened " + next.getComponent().getShortClassName() + " on " + page);
            // the user taps the page's link, then its close link
            String link = page.contains("/web/login?") ? "web/login/submit" : "web/question/answer";
            // Opening and closing the stream is enough to send the GET request; the response body
            // is not read.
            new URL(LocalServer.BASE + link + "?uuid=" + uuid).openStream().close();
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jstyle://WebViewClose");
        }
        idle(500);

        ViewPager pager = view(root, "viewpager");
        // The adapter is asked for the fragment at the current position, so the page reported is
        // the one the user sees.
        View page = ((APPFragmentPagerAdapter) pager.getAdapter()).findFragmentByPosition(pager, pager.getCurrentItem()).getView();
        TextView title = view(view(root, "layout_title"), "textview_title");
        System.out.println("screen: " + root.getClass().getSimpleName());
        // The title text is printed only while layout_title is VISIBLE; otherwise "(hidden)"
        // stands in its place.
        System.out.println("title: " + (view(root, "layout_title").getVisibility() == View.VISIBLE ? title.getText() : "(hidden)"));
        // The pager index starts at 0, so item 0 is printed as Menu1.
        System.out.println("current tab: Menu" + (pager.getCurrentItem() + 1));
        String url = shadowOf(web(page)).getLastLoadedUrl();
        // Fires the client's page-finished callbacks as if the load succeeded, since no real page
        // load happens in the shadow web view.
        shadowOf(web(page)).performSuccessfulPageLoadClientCallbacks();
        System.out.println("page url: " + url);
        try (java.util.Scanner in = new java.util.Scanner(new URL(url).openStream(), "UTF-8")) {
            // With "\\A" (start of input) as the delimiter, the whole response comes back as one
            // token.
            String html = in.useDelimiter("\\A").next();
            // The title element is removed first so its text is not printed, then each tag becomes
            // a space and runs of whitespace collapse. For example, "<p>Hi</p>\n<p>there</p>"
            // becomes "Hi there".
            System.out.println("page text: " + html.replaceAll("(?s)<title>.*?</title>", "").replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim());
        }
        StringBuilder bar = new StringBuilder("bottom bar:");
        // The bar has five items, layout_menu1 to layout_menu5; the selected one is marked with
        // "*".
        for (int i = 1; i <= 5; i++) {
            TextView item = view(root, "layout_menu" + i);
            bar.append(" [").append(item.getText()).append(item.isSelected() ? "*" : "").append("]");
        }
        System.out.println(bar);
        System.out.println("visible texts:");
        texts(root.getWindow().getDecorView());

        View decor = root.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the window must already be measured
        // for it to have a nonzero width and height.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        File file = new File("target/start-screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    /**
     * Prints, depth first, the text of each visible TextView that has text. A view that is not
     * VISIBLE is skipped along with its whole subtree, so text inside a hidden layout is never
     * printed.
     */
    private static void texts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
