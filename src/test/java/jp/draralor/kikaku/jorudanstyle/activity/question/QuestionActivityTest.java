package jp.draralor.kikaku.jorudanstyle.activity.question;

import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class QuestionActivityTest {

    @Test
    public void theSurveyOfTheFirstStartClosesOnItsLink() {
        // The survey is the next activity that the first start launches.
        Intent survey = shadowOf(firstStart().get()).getNextStartedActivity();
        QuestionActivity q = (QuestionActivity) open(survey);
        WebView web = view(q, "WebView");
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(LocalServer.BASE + "web/question?"));
        WebViewClient client = shadowOf(web).getWebViewClient();
        // false means the WebView loads the answer page itself, and the activity stays open.
        assertFalse(client.shouldOverrideUrlLoading(web, LocalServer.BASE + "web/question/answer?uuid=u"));
        assertFalse(q.isFinishing());
        // The close link is handled by the client, which returns true and finishes the activity.
        assertTrue(client.shouldOverrideUrlLoading(web, "jstyle://WebViewClose"));
        assertTrue(q.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(q).getResultCode());
    }

    @Test
    public void aLoadErrorClosesTheSurvey() {
        server();
        QuestionActivity q = open(QuestionActivity.class, new Intent(RuntimeEnvironment.getApplication(), QuestionActivity.class)
                .putExtra("TYPE", JDSQuestionUtil.Type.Default.ordinal()));
        WebView web = view(q, "WebView");
        // The error is reported for the URL the WebView last loaded, as a real failed load would
        // be.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", shadowOf(web).getLastLoadedUrl());
        assertTrue(q.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(q).getResultCode());
    }
}
