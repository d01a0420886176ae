/*
 * A full-screen viewer for one image whose URL arrives in the "URL" extra. It loads the bitmap
 * through the image manager while a progress dialog shows, encodes it as a base64 PNG on a
 * background thread, and shows it in a WebView page so the WebView's built-in pinch zoom works. A
 * toolbar fades out shortly after the image appears. A tap toggles the toolbar after a short
 * delay, and a drag cancels the pending toggle. Toolbar changes go through a small state machine:
 * fade states become Visible or Invisible when their animation ends.
 */
package jp.draralor.kikaku.jorudanstyle.common.UI;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.cache.JDSImageManager;
import jp.draralor.kikaku.jorudanstyle.common.cache.JDSImageManagerListener;

public class ImageViewerActivity extends CommonActivity implements Animation.AnimationListener {

    /**
     * AnimIn and AnimOut are fade states that last until onAnimationEnd; Unknown only marks that
     * no toggle is pending in nextState.
     */
    enum ToolbarState
    {
        Visible,
        Invisible,
        AnimIn,
        AnimOut,
        Unknown,
    }
    ToolbarState toolbarState = ToolbarState.Visible;

    /**
     * Delay in milliseconds between a tap or image display and the toolbar fade, which gives a
     * drag time to cancel it.
     */
    private static long _animDelay = 150;
    /**
     * Fade length in milliseconds.
     */
    static long _animationDuration = 300;
    /**
     * Movement in pixels below which a move still counts as part of a tap; it is compared with
     * distances truncated to whole pixels.
     */
    private static final float _ignoreMoveDistance = 7f;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.common_activity_imageviewer);


        // toolbarState already starts as Visible, so this call returns early and leaves the
        // toolbar as the layout defines it.
        setToolbarState(ToolbarState.Visible);

        Bundle extra = getIntent().getExtras();
        final String imageURL;
        imageURL = extra.getString("URL");
        if (imageURL == null) {
            LogManager.e("imageURL == null");
            return;
        }

        final WebView webView = (WebView) findViewById(R.id.WebView);

        // Shows an empty black page while the bitmap loads, so the screen does not flash white.
        webView.loadDataWithBaseURL(
                "file:///android_asset/",
                 "<html><body bgcolor=\"#000000\">"
                +"</body></html>"
                , "text/html", "utf-8", "");


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load navigations itself instead of handing them
                // to another app.
                return false;
            }
        });

        WebSettings webSettings = webView.getSettings();
        {
            webSettings.setJavaScriptEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setBuiltInZoomControls(true);
        }

        webView.setLongClickable(false);
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consuming the long press stops the WebView's default long-press handling.
                return true;
            }
        });

        webSettings.setDisplayZoomControls(false);

        dialog = new JDSProgressDialog(this, true);
        dialog.show();
        // A null bitmap counts as a failed load: the dialog is dismissed and the viewer closes.
        JDSImageManager.getInstance().LoadAsync(imageURL, new JDSImageManagerListener() {
            @Override
            public void OnLoadFinished(final Bitmap bitmap) {
                if (bitmap == null) {
                    ImageViewerActivity.this.dialog.dismissIfNeed();
                    ImageViewerActivity.this.finish();
                    return;
                }

                setBitmapToWebView(bitmap);
            }
        });
    }

    JDSProgressDialog dialog;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void setToolbarState(ToolbarState newState) {
        // Requesting the current state does nothing, so a fade already running is not restarted.
        if(newState == toolbarState) {
            return;
        }

        LinearLayout toolbar = (LinearLayout)findViewById(R.id.toolbar);
        toolbarState = newState;

        switch (newState)
        {
            case Visible:
                toolbar.setVisibility(View.VISIBLE);
                break;
            case Invisible:
                toolbar.setVisibility(View.INVISIBLE);
                break;
            case AnimIn:
                // The fade states only start an animation; onAnimationEnd then moves AnimIn to
                // Visible and AnimOut to Invisible, which sets the real visibility.
                AlphaAnimation anim_in = new AlphaAnimation(0.f, 1.f);
                setToolbarAnimCommonParam(anim_in);
                toolbar.startAnimation(anim_in);
                break;
            case AnimOut:
                AlphaAnimation anim_out = new AlphaAnimation(1.f, 0.f);
                setToolbarAnimCommonParam(anim_out);
                toolbar.startAnimation(anim_out);
                break;
        }
    }

    public void setToolbarAnimCommonParam(AlphaAnimation anim) {
        if(anim == null) {
            return;
        }

        anim.setDuration(_animationDuration);
        // fillAfter keeps the final alpha once the fade ends, so a faded-out toolbar stays
        // transparent.
        anim.setFillAfter(true);
        anim.setAnimationListener(this);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if(toolbarState == ToolbarState.AnimIn) {
            setToolbarState(ToolbarState.Visible);
        }
        else if(toolbarState == ToolbarState.AnimOut) {
            setToolbarState(ToolbarState.Invisible);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    private float movePosOldX = -1;
    private float movePosOldY = -1;
    private Handler handler = new Handler();
    private Runnable runnable;
    /**
     * The state a scheduled toggle will apply; Unknown means nothing is scheduled.
     */
    private ToolbarState nextState = ToolbarState.Unknown;

    /**
     * Called for each WebView touch. On a press it schedules a toolbar toggle based on the current
     * state; a move of 7 pixels or more on either axis cancels that toggle, so pans and zooms
     * leave the toolbar alone.
     */
    public void onTouchWebView(final MotionEvent ev)
    {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                movePosOldX = ev.getRawX();
                movePosOldY = ev.getRawY();

                // No toggle is scheduled while a fade is running, because only the Visible and
                // Invisible states are handled.
                if(toolbarState == ToolbarState.Visible) {
                    setToolbarAnimDelayed(ToolbarState.AnimOut, _animDelay);
                }
                else if(toolbarState == ToolbarState.Invisible) {
                    setToolbarAnimDelayed(ToolbarState.AnimIn, _animDelay);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (handler != null) {

                    float newPosX = ev.getRawX();
                    float newPosY = ev.getRawY();
                    // Compares each move with the previous move event, not with the press point,
                    // so only the step size matters.
                    int fixedMoveX = (int)Math.abs(movePosOldX-newPosX);
                    int fixedMoveY = (int)Math.abs(movePosOldY-newPosY);
                    movePosOldX = newPosX;
                    movePosOldY = newPosY;

                    // Small movements still count as a tap
                    if(fixedMoveX < _ignoreMoveDistance && fixedMoveY < _ignoreMoveDistance)
                    {
                        break;
                    }

                    // Clearing nextState lets the next press schedule a toggle again.
                    nextState = ToolbarState.Unknown;
                    handler.removeCallbacks(runnable);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Only one toggle can be pending: while nextState is set, further requests are ignored until
     * the runnable runs or a drag cancels it.
     */
    private void setToolbarAnimDelayed(ToolbarState targetState, long delay) {

        if(nextState != ToolbarState.Unknown) {
            return;
        }

        nextState = targetState;

        runnable = new Runnable(){
            @Override
            public void run() {
                setToolbarState(nextState);

                // Reset after applying, so the next press can schedule a toggle again.
                nextState = ToolbarState.Unknown;
                handler.removeCallbacks(runnable);
            }
        };
        handler.postDelayed(runnable, delay);
    }

    @SuppressLint("NewApi")
    private void setBitmapToWebView(final Bitmap bitmap) {
        if(bitmap == null){
            LogManager.e("bitmap is null");
            return;
        }

        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>(){
            String imageString = null;

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                boolean result = false;

                try {
                    LogManager.i("start");
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    // PNG is lossless; the quality value 100 has no effect on PNG output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    // The result is a complete data URI that goes straight into the img src in the
                    // page template.
                    imageString = "data:image/png;base64,"+Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
                    result = true;
                    LogManager.i("end");
                }
                catch (Exception e){
                    LogManager.e("failed");
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean res) {

                try {

                    // If the progress dialog is no longer showing, the activity finishes instead
                    // of displaying the image.
                    if (ImageViewerActivity.this.dialog.isShowing()) {

                        if(res){
                            final String html = "<html><body bgcolor=\"#000000\" style=\"margin:0; padding:0;\"><table width=\"100%\" height=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\"><tr><td align=\"center\" valign=\"middle\"><img src='{IMAGE_PLACEHOLDER}' width=\"95%\"/></td></tr></table></body></html>"
                                    .replace("{IMAGE_PLACEHOLDER}", imageString);

                            final WebView webView = (WebView) findViewById(R.id.WebView);

                            try {
                                webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", "");
                            }
                            catch (OutOfMemoryError e) {
                                e.printStackTrace();
                                ImageViewerActivity.this.finish();
                            }

                            webView.setVisibility(View.VISIBLE);
                            // Fades the toolbar out once the image is shown, using the same
                            // delayed, cancellable path as a tap.
                            setToolbarAnimDelayed(ToolbarState.AnimOut, _animDelay);

                            webView.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    onTouchWebView(event);
                                    // Returning false passes the event on to the WebView, so
                                    // zooming and panning still work.
                                    return false;
                                }
                            });

                        } else{
                            ImageViewerActivity.this.finish();
                        }
                    }
                    else {
                        ImageViewerActivity.this.finish();
                    }

                    ImageViewerActivity.this.dialog.dismiss();
                }
                catch (final Exception e) {
                }
            }
        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
