/*
 * Shows a full-screen, untitled menu dialog with a clickable menu area, an optional text banner
 * and a top image that arrives asynchronously. On each start it sets up the menu area, starts a
 * background banner load, and registers itself as the TopImageManager observer before asking the
 * manager to load. The manager's completion callback then fills in the image and title. Both
 * asynchronous results check isDialogEnable before touching views, because the dialog may be gone
 * by then. Pausing dismisses the menu, and dismissing clears the observer again.
 */
package jp.draralor.kikaku.jorudanstyle.activity.menu;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.top.TopImageData;
import jp.draralor.kikaku.jorudanstyle.activity.top.TopImageManager;
import jp.draralor.kikaku.jorudanstyle.activity.top.TopImageManagerInterface;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSDialogFragment;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTask;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTaskManager;
import jp.draralor.kikaku.jorudanstyle.common.menu.Menu2Manager;
import jp.draralor.kikaku.jorudanstyle.common.menu.MenuBannerData;
import jp.draralor.kikaku.jorudanstyle.common.menu.MenuBannerLoader;

/**
 * The menu fragment.
 */
public class MenuFragment2 extends JDSDialogFragment implements TopImageManagerInterface {

    /**
     * Create dialog.
     *
     * @param savedInstanceState  saved instance state
     * @return  dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // init() runs before the dialog is built. The no-title feature must be requested before
        // setContentView. The transparent background and MATCH_PARENT in both directions let the
        // dialog_menu2 layout alone decide what fills the window.
        init();

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_menu2);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    /**
     * Called when the fragment becomes to be visible.
     */
    @Override
    public void onStart() {
        // Setup happens here rather than in onCreateDialog because every view is looked up through
        // getDialog(). The progress indicator shown here is hidden only in
        // onTopImageManagerComplete. The observer is set before load so that the completion
        // callback has this fragment as its target.
        super.onStart();

        ButtonInit();
        BannerLoad();

        getDialog().findViewById(R.id.progress_top).setVisibility(View.VISIBLE);

        TopImageManager.getInstance().ObserverSet(this);
        TopImageManager.getInstance().load(JDSApplicationManager.getInstance().getApplicationContext());
    }

    /**
     * Pairs with onStart: the count is bumped once per dismissal, and the observer is cleared so
     * TopImageManager holds no reference to this closed fragment.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
       	TopImageManager.getInstance().CntIncrement();
       	TopImageManager.getInstance().ObserverSet(null);
    }

    /**
     * Any pause closes the menu, which also runs onDismiss.
     */
    @Override
    public void onPause() {
        super.onPause();
        LogManager.d("");
        dismiss();
    }

    /**
     * Show the fragment.
     *
     * @param activity  a current activity
     */
    public static void show(CommonActivity activity) {
        // Always creates a fresh instance and shows it under the tag "menu_fragment".
        MenuFragment2 newFragment = new MenuFragment2();
        newFragment.show(activity.getSupportFragmentManager(), "menu_fragment");
    }

    /**
     * Initialize the button.
     */
    private void ButtonInit() {
        // The whole layout_menu area gets a state drawable built from menu2_button and
        // color_gray2, and a tap anywhere on it closes the menu. Menu2Manager then receives this
        // fragment and a class name read from a string resource.
        UIUtil.ViewSetBackgroundDrawable(
                getDialog().findViewById(R.id.layout_menu),
                CommonUtil.SimpleStateDrawableList(
                        JDSApplicationManager.getInstance().getApplicationContext(),
                        R.color.menu2_button,
                        R.color.color_gray2)
        );

        getDialog().findViewById(R.id.layout_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        Menu2Manager.setupFromClassName(getString(R.string.class_menu2_manager), this);
    }

    /**
     * Update top image.
     */
    @Override
    public void onTopImageManagerComplete() {
        // The progress indicator is hidden before the null checks, so it disappears even when no
        // usable image arrived. In that case the title view is not made visible, and only an error
        // is logged.
        LogManager.d("");

        if ( ! isDialogEnable()) {
            return;
        }

        getDialog().findViewById(R.id.progress_top).setVisibility(View.INVISIBLE);

        TopImageData data = TopImageManager.getInstance().ImageDataGet();
       	if (data == null) {
       		LogManager.e("data is null.");
       		return;
       	}

       	if (data.LogoImageBitmap == null) {
       		LogManager.e("bitmap is null.");
       		return;
       	}

       	// トップ画像を更新
       	ImageView image = (ImageView) getDialog().findViewById(R.id.image_top);
       	image.setImageBitmap(data.LogoImageBitmap);

       	// トップ画像データのタイトル文言を更新
       	TextView textview = (TextView) getDialog().findViewById(R.id.textview_topimage);
       	textview.setVisibility(View.VISIBLE);
       	textview.setText(data.Title);
    }

    /**
     * Load banner.
     */
    @SuppressLint("NewApi")
    private void BannerLoad() {
        // The list field belongs to the task. doInBackground fills it off the UI thread and
        // onPostExecute passes it to BannerUpdate, so the list may be null or empty. The result is
        // always true and nothing branches on it.
        JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(ID()) {
            List<MenuBannerData> list;

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Void... nothing) {
                // バナーを読み込み
                list = new MenuBannerLoader().load(JDSApplicationManager.getInstance().getApplicationContext());

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                if ( ! isDialogEnable()) {
                    return;
                }

                // バナーを表示
                BannerUpdate(list);
            }
        };

        // 非同期タスクを登録、実行
        JDSAsyncTaskManager.getInstance().add(task);
        task.exec();
    }

    /**
     * Update banner.
     *
     * @param list  banner data
     */
    private void BannerUpdate(List<MenuBannerData> list) {
        // An empty list hides the banner area; otherwise only the first entry is shown. Its name
        // is underlined over its full length, from 0 to mName.length(). Tapping it opens mURL, and
        // data is final so the listener can capture it.
        if (CommonUtil.isListEmpty(list)) {
            getDialog().findViewById(R.id.layout_banner).setVisibility(View.GONE);
            return;
        }

        final MenuBannerData data = list.get(0);

        getDialog().findViewById(R.id.layout_banner).setVisibility(View.VISIBLE);

        TextView textview = (TextView) getDialog().findViewById(R.id.textview_banner1);
        SpannableString content = new SpannableString(data.mName);
        content.setSpan(new UnderlineSpan(), 0, data.mName.length(), 0);
        textview.setText(content);
        textview.setGravity(Gravity.CENTER);
        textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchWebBrowser(data.mURL);
            }
        });
    }
}
