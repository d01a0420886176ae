/*
 * Shows the details of up to four transfer-route search results as four stacked route buttons,
 * each of which can expand a note line and a list of route steps below it. onCreate takes the
 * route finder from a static field on NorikaeMapActivity and the starting route number from the
 * intent, and starts with every frame, note, list and panel hidden. It then builds one result per
 * route on a background thread, and on the main thread fills the buttons, shows the time-change
 * panel when allowed, and opens the starting route. Opening a route goes RouteSet → the two hide
 * methods → ScrollViewScroll, which is gated by the shared fields mCurRouteNo, mIsGoneSpecialView
 * and mIsGoneListView. The screen returns its choice to the caller through setResult: the back
 * button sends a route number, and the time-change buttons send a shift of minus or plus 10.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.route_detail_information.JDSRouteDetailInformationInterface;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.route_detail_information.JDSRouteDetailInformationLayout;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSTextView;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.norikae.JDSNorikaeRouteResult;
import jp.draralor.kikaku.jorudanstyle.common.norikae.NorikaeRouteFinder;
import jp.draralor.kikaku.jorudanstyle.common.norikae.Route;
import jp.draralor.kikaku.jorudanstyle.common.norikae.TimeType;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.DiagramData;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.DiagramDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.DiagramDataTotal;

public class NorikaeDetailActivity2 extends CommonActivity implements
        ListView.OnItemClickListener,
        DiagramDataLoader.OnLoadCompleteListener,
        NorikaeTimetableDialogFragment.OnItemClickListener,
        JDSRouteDetailInformationInterface {
    //region Member Values
    /**
     * 経路検索結果情報クラス
     */
    private NorikaeRouteFinder mNorikaeRoute;
    /**
     * 検索結果リスト
     */
    private List<JDSNorikaeRouteResult> mRouteResults;
    /**
     * 経路どれが選択されているか
     */
    private int mCurRouteNo = Integer.MAX_VALUE;
    /**
     * Route number read from the intent's "NUM" extra, kept so the back button still returns it
     * when no route is open and mCurRouteNo holds Integer.MAX_VALUE.
     */
    private int mCurRouteNoTemp = 0;
    /**
     * リストビューがGoneになっているかフラグ
     */
    private boolean mIsGoneListView;
    /**
     * 特殊表示がGoneになっているかフラグ
     */
    private boolean mIsGoneSpecialView;
    /**
     * Key returned by NorikaeDetailUtil.TimetableOpen and later handed back in onLoadComplete with
     * the loaded diagram data.
     */
    public String mTimetableKey; //受け取り時に使用
    /**
     * Replaced with a new adapter each time a route is opened, so item clicks and onSelect always
     * read the steps of the route opened last.
     */
    public NorikaeDetailAdapter mListViewAdapter;
    //endregion
    //region Activity Life Cycle
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // CommonActivity's two-argument onCreate takes the layout, which is why the lint check for
        // the plain super call is suppressed.
        super.onCreate(savedInstanceState, R.layout.activity_norikae_detail2);
        // Read before BundleInit because BundleInit rejects a null route finder and the screen
        // then finishes without building any UI.
        mNorikaeRoute = NorikaeMapActivity.sNorikaeRouteFroDetail;
        if (!BundleInit()) {
            finish();
            return;
        }
        UIInit();
        RouteDetailInformationInit();
        // Every init step only hides views or attaches listeners; nothing shows until the
        // background load below completes.
        TimeChangeInit();
        // キックで終わり
        DataLoadOnBackground();
    }

    @Override
    protected void onStart() {
        super.onStart();
        JDSTrackingManager.getInstance().sendScreenName("経路詳細");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    //endregion
    //region For Data
    // 経路検索をバックグランドでやりメインスレッドに戻りデータセットする
    @SuppressLint("NewApi")
    private void DataLoadOnBackground() {
        // Builds the route results off the main thread while a progress dialog covers the screen,
        // then continues in DataLoadCompleteOnMainThread.
        new AsyncTask<Void, Void, Boolean>() {
            JDSProgressDialog dialog;
            @Override
            protected void onPreExecute() {
                dialog = new JDSProgressDialog(NorikaeDetailActivity2.this, true);
                dialog.show();
                // A new list on each run, created on the main thread before doInBackground starts
                // adding to it.
                mRouteResults = new ArrayList<>();
            }
            @Override
            protected Boolean doInBackground(Void... params) {
                // 経路検索結果情報から結果を取得
                JDSNorikaeRouteResult result;
                // Adds one result per route index in the order of the finder, so list index i
                // matches route button i.
                for (int i = 0; i < mNorikaeRoute.ResultCount(); i++) {
                    result = mNorikaeRoute.Result(
                            getApplicationContext(),
                            i,
                            true);
                    mRouteResults.add(result);
                }
                return true;
            }
            @Override
            protected void onPostExecute(Boolean result) {
                try {
                    // A dialog that is no longer showing means it was closed during the load, so
                    // the screen closes instead of showing results.
                    if (dialog.isShowing() == false) {
                        // ダイヤログが無くなっているときは終了
                        finish();
                    } else if (result) {
                        DataLoadCompleteOnMainThread();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.err_msg_route_found_faild, Toast.LENGTH_SHORT).show();
                    }
                    // Dismissed on every path after the branch, including the finishing one.
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    // データ取得完了した時にメインスレッドで実行する
    private void DataLoadCompleteOnMainThread() {
        ButtonSetRoutes();
        TimeChangeUpdate();
        // 路線選択を実行
        int backup = mCurRouteNo;
        // Resets the selection so RouteSet treats the intent's route as a new choice. For example,
        // with NUM 2, mCurRouteNo is already 2, and RouteSet(2) would otherwise take the
        // same-route branch and collapse instead of open.
        mCurRouteNo = Integer.MAX_VALUE;
        // False means no slide animations and an instant scroll on the first display.
        RouteSet(backup, false);
    }
    //endregion
    //region for Init
    // インテントから必要なパラメータを受け取る
    private boolean BundleInit() {
        // Intentからパラメータを受け取る
        Bundle extras = getIntent().getExtras();
        // Any missing piece ends the screen through the false return: no extras, no route finder,
        // or no "NUM" key.
        if (extras == null
                || mNorikaeRoute == null
                || extras.containsKey("NUM") == false) {
            return false;
        }
        // The default 0 is never used, because the key was confirmed above.
        mCurRouteNo = extras.getInt("NUM", 0);
        mCurRouteNoTemp = mCurRouteNo;
        return true;
    }
    //　UI Init
    private void UIInit() {
        ButtonInit();
        ListViewInit();
        SpecialViewInit();
        // 戻るボタン
        ImageButton buttonBack = (ImageButton) findViewById(R.id.button_global_back);
        // Back sends the selected route number so the caller can show the same route.
        buttonBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent();
                // 選択されている経路Noをセットする
                // （選択なしの場合は受け取った経路Noをセットする）
                int num = mCurRouteNo;
                // Integer.MAX_VALUE means every route is collapsed, so the number from the intent
                // is returned instead.
                if (num == Integer.MAX_VALUE) {
                    num = mCurRouteNoTemp;
                }
                // The enum value itself is put as the TYPE extra here, while the time-change
                // buttons put an ordinal int.
                i.putExtra("TYPE", NorikaeMapActivity.ParamType.RouteNo);
                i.putExtra("NUM", num);
                setResult(RESULT_OK, i);
                // 前の画面に戻る。
                finish();
            }
        });
    }
    //endregion
    //region for Button
    // Init
    private void ButtonInit() {
        // ButtonのFrameをまとめて非表示にする
        for (LinearLayout frame : ButtonFrames()) {
            // All four frames start hidden; ButtonSetRoutes shows only as many as there are
            // results.
            frame.setVisibility(View.GONE);
        }
        // Each frame has a left and a right button, and both run the same action for that frame's
        // route.
        findViewById(R.id.button1_left).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ButtonAction1();
            }
        });
        findViewById(R.id.button1_right).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ButtonAction1();
            }
        });
        findViewById(R.id.button2_left).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ButtonAction2();
            }
        });
        findViewById(R.id.button2_right).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ButtonAction2();
            }
        });
        findViewById(R.id.button3_left).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ButtonAction3();
            }
        });
        findViewById(R.id.button3_right).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ButtonAction3();
            }
        });
        findViewById(R.id.button4_left).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ButtonAction4();
            }
        });
        findViewById(R.id.button4_right).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ButtonAction4();
            }
        });
    }
    // ButtonのFrameをListで取得
    private ArrayList<LinearLayout> ButtonFrames() {
        // Index 0 to 3 is the route number, and the other view-list helpers keep the same order,
        // so one index picks the matching frame, text, icon, note and list.
        ArrayList<LinearLayout> array = new ArrayList<LinearLayout>();
        array.add((LinearLayout) findViewById(R.id.frame1));
        array.add((LinearLayout) findViewById(R.id.frame2));
        array.add((LinearLayout) findViewById(R.id.frame3));
        array.add((LinearLayout) findViewById(R.id.frame4));
        return array;
    }
    // Frameを全て非表示にする
    private void ButtonFramesGone() {
        for(LinearLayout frame:ButtonFrames()) {
            frame.setVisibility(View.GONE);
        }
    }
    // KTP情報を表示するIVをListで取得
    private ArrayList<ImageView> ivKTPs() {
        ArrayList<ImageView> ivKtps = new ArrayList<ImageView>();
        ivKtps.add((ImageView) findViewById(R.id.imageViewKtpIcon1));
        ivKtps.add((ImageView) findViewById(R.id.imageViewKtpIcon2));
        ivKtps.add((ImageView) findViewById(R.id.imageViewKtpIcon3));
        ivKtps.add((ImageView) findViewById(R.id.imageViewKtpIcon4));
        return ivKtps;
    }
    // KTP表示用のIVを非表示にする
    private void ivKTPsGone() {
        for (ImageView iv : ivKTPs()) {
            iv.setVisibility(View.GONE);
        }
    }
    // 経路ボタンの時刻情報をListで取得
    private ArrayList<TextView> ButtonTopTextViews() {
        ArrayList<TextView> array = new ArrayList<TextView>();
        array.add((TextView) findViewById(R.id.texttop1));
        array.add((TextView) findViewById(R.id.texttop2));
        array.add((TextView) findViewById(R.id.texttop3));
        array.add((TextView) findViewById(R.id.texttop4));
        return array;
    }
    // 経路ボタンの料金情報をListで取得
    private ArrayList<TextView> ButtonBottomTextViews() {
        ArrayList<TextView> array = new ArrayList<TextView>();
        array.add((TextView) findViewById(R.id.textbottom1));
        array.add((TextView) findViewById(R.id.textbottom2));
        array.add((TextView) findViewById(R.id.textbottom3));
        array.add((TextView) findViewById(R.id.textbottom4));
        return array;
    }
    // 経路ボタンのおすすめ画像IVをListで取得
    private ArrayList<ImageView> ButtonOsusumeImageViews() {
        ArrayList<ImageView> array = new ArrayList<ImageView>();
        array.add((ImageView) findViewById(R.id.imageViewForOsusume1));
        array.add((ImageView) findViewById(R.id.imageViewForOsusume2));
        array.add((ImageView) findViewById(R.id.imageViewForOsusume3));
        array.add((ImageView) findViewById(R.id.imageViewForOsusume4));
        return array;
    }
    // 経路ボタンに情報を設定する
    private void ButtonSetRoutes() {
        // 経路ボタンを非表示にする
        ButtonFramesGone();
        // KTPViewを不可視化する
        ivKTPsGone();
        // With no results every frame and KTP icon stays hidden.
        if (CommonUtil.isListEmpty(mRouteResults)) {
            return;
        }
        ArrayList<LinearLayout> array = ButtonFrames();
        for (int i = 0; i < mRouteResults.size(); i++) {
            // Frame i is shown and filled from result i; there are four frames.
            array.get(i).setVisibility(View.VISIBLE);
            // 一つの経路ボタンの情報を設定する
            ButtonSetRoute(i);
        }
    }
    // 経路ボタン情報をセットする
    private void ButtonSetRoute(int routeNo) {
        // Guards let this method be called with any route number without going past the results
        // list.
        if (CommonUtil.isListEmpty(mRouteResults)) {
            LogManager.w("mRouteResult is empty");
            return;
        }
        if (routeNo >= mRouteResults.size()) {
            LogManager.w("mRouteResult size is too short.");
            return;
        }
        // 対象経路の情報を取得する
        JDSNorikaeRouteResult result = mRouteResults.get(routeNo);
        // 料金情報を設定してTextViewに設定する
        NorikaeDetailFareInfo fareInfo = NorikaeDetailUtil.fareInfo(this, result);
        // ボタン下部のテキストを設定する
        TextView textBottom = ButtonBottomTextViews().get(routeNo);

        // The discount string is shown in parentheses after the fare only for build targets other
        // than NagoyaKotsu and KOBENoritsugi. A result with an exception-tagged fare and every
        // result without a discount show the plain fare and transfer text.
        if (StringUtil.length(fareInfo.mDiscountFare) > 0) {
            // NagoyaKotsuの場合、割引運賃の表示を行わない。
            if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.NagoyaKotsu) {
                textBottom.setText(fareInfo.mFare + " " + fareInfo.mNorikaeStr);
            } else if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.KOBENoritsugi) {
                // KOBENoritsugiの場合、割引の表示を行わない。
                textBottom.setText(fareInfo.mFare + " " + fareInfo.mNorikaeStr);
            } else {
                textBottom.setText(fareInfo.mFare + "(" + fareInfo.mDiscountFare + ") " + fareInfo.mNorikaeStr);
            }
        } else if (result.hasExceptTagRyoukin()) {
            // 例外タグ付き料金の場合、割引の表示を行わない。
            textBottom.setText(fareInfo.mFare + " " + fareInfo.mNorikaeStr);
        } else {
            textBottom.setText(fareInfo.mFare + " " + fareInfo.mNorikaeStr);
        }
        // English text is set to size 10; other languages keep the layout's size.
        if(CommonUtil.getRequestLanguageId().equals(CommonUtil.LANGID_EN)){
            textBottom.setTextSize(10);
        }
        // ボタン上部の時刻情報を設定してテキストを設定する
        String time = NorikaeDetailUtil.timeString(this, mNorikaeRoute, result);
        // KTP情報があれば設定する
        if (result.IsKTP) {
            // The KTP icon shows when the result as a whole is KTP or when any route segment below
            // is; a segment whose getIsKTP returns null counts as not KTP.
            ivKTPs().get(routeNo).setVisibility(View.VISIBLE);
        }
        if (result.NorikaePath != null
                && result.NorikaePath.getRoutes() != null) {
            for (Route route : result.NorikaePath.getRoutes()) {
                if (route.getIsKTP() != null && route.getIsKTP()) {
                    ivKTPs().get(routeNo).setVisibility(View.VISIBLE);
                }
            }
        }
        // ボタン上部の時刻をセットする
        ButtonTopTextViews().get(routeNo).setText(time);
        // おすすめがあったらそれを画像に登録する
        ImageView iv = ButtonOsusumeImageViews().get(routeNo);
        // The recommended icon is hidden first and shown again only when CommonUtil.isOsusume is
        // true, so a refill clears an earlier state.
        boolean isOsusume = CommonUtil.isOsusume(this, routeNo, result);
        iv.setVisibility(View.GONE);
        if (isOsusume) {
            iv.setVisibility(View.VISIBLE);
        }
    }
    // Button Action
    private void ButtonAction1() {
        // Action 1 to 4 select route 0 to 3; pressing the open route's button again collapses it,
        // as handled in RouteSet.
        RouteSet(0, true);
    }
    private void ButtonAction2() {
        RouteSet(1, true);
    }
    private void ButtonAction3() {
        RouteSet(2, true);
    }
    private void ButtonAction4() {
        RouteSet(3, true);
    }
    //endregion
    //region for SpecialView
    // Init
    private void SpecialViewInit() {
        // Notes start hidden and appear only for a route whose fare has a discount or an exception
        // tag.
        for (TextView tv : SpecialViews()) {
            tv.setVisibility(View.GONE);
        }
    }
    private ArrayList<TextView> SpecialViews() {
        ArrayList<TextView> ret = new ArrayList<TextView>();
        ret.add((TextView) findViewById(R.id.note1));
        ret.add((TextView) findViewById(R.id.note2));
        ret.add((TextView) findViewById(R.id.note3));
        ret.add((TextView) findViewById(R.id.note4));
        return ret;
    }
    /**
     * Hides each visible note either at once or at the end of a slide-out. Either way it sets
     * mIsGoneSpecialView and tries ScrollViewScroll; when no note is visible it does nothing,
     * which RouteSet allows for.
     */
    private void SpecialViewsGone(boolean isWithAnimation, final boolean scrollAnim) {
        for (final TextView tv : SpecialViews()) {
            if (tv.getVisibility() == View.VISIBLE) {
                if (!isWithAnimation) {
                    tv.setVisibility(View.GONE);
                    mIsGoneSpecialView = true;
                    // Reads mCurRouteNo at this moment, so a value already set by RouteSet decides
                    // which route opens next.
                    ScrollViewScroll(mCurRouteNo, scrollAnim);
                } else {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_route_detail2);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // nothing to do.
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            tv.setVisibility(View.GONE);
                            mIsGoneSpecialView = true;
                            // Runs after the slide-out, by which time RouteSet may have reset
                            // mCurRouteNo to Integer.MAX_VALUE, and ScrollViewScroll then opens
                            // nothing.
                            ScrollViewScroll(mCurRouteNo, scrollAnim);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            // nothing to do.
                        }
                    });
                    tv.startAnimation(animation);
                }
            }
        }
    }

    /**
     * True when any of the four notes is showing; RouteSet uses it to tell whether
     * SpecialViewsGone will call back.
     */
    private boolean SpecialViewIsVisible() {
        for (TextView tv : SpecialViews()) {
            if (tv.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }
    private void SpecialViewSetRoute(int routeNo, boolean withAnimation) {
        if (CommonUtil.isListEmpty(mRouteResults)) {
            LogManager.w("mRouteResult is empty");
            return;
        }
        if (routeNo >= mRouteResults.size()) {
            LogManager.w("mRouteResult size is too short.");
            return;
        }
        // Only the note for this route number is touched; the others were hidden by
        // SpecialViewsGone.
        JDSNorikaeRouteResult routeResult = mRouteResults.get(routeNo);
        // 対象のViewを取得する
        TextView tv = SpecialViews().get(routeNo);
        // 一度非表示にする
        tv.setVisibility(View.GONE);
        // 料金情報を設定する
        NorikaeDetailFareInfo fareInfo = NorikaeDetailUtil.fareInfo(NorikaeDetailActivity2.this, routeResult);
        // With a discount the note is shown. NagoyaKotsu gets weight 0.25 and the discount amount
        // as an absolute value with the yen string; other targets get the fare line plus the
        // discount note text.
        if (StringUtil.length(fareInfo.mDiscountFare) > 0) {
            tv.setVisibility(View.VISIBLE);
            if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.NagoyaKotsu) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv.getLayoutParams();
                layoutParams.weight = 0.25f;
                tv.setLayoutParams(layoutParams);

                // 割引額を表示する
                tv.setText(getString(R.string.discount_note_detail, String.valueOf(Math.abs(routeResult.preFareDeltaDiscount()))
                        + getString(R.string.common_yen)));
            } else {
                // Weight 0.6 is applied only when the build enables the note footer.
                if (JDSBuildConfig.isEnableRouteDetailNoteFooter()) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv.getLayoutParams();
                    layoutParams.weight = 0.6f;
                    tv.setLayoutParams(layoutParams);
                }

                // KOBENoritsugi leaves the discount fare out of the note, matching the button text
                // built in ButtonSetRoute.
                if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.KOBENoritsugi) {
                    tv.setText(fareInfo.mFare + " " + fareInfo.mNorikaeStr + "\n" + getString(R.string.discount_note_detail));
                } else {
                    tv.setText(fareInfo.mFare + "(" + fareInfo.mDiscountFare + ") " + fareInfo.mNorikaeStr + "\n" + getString(R.string.discount_note_detail));
                }
            }
            // Japanese uses size 13 and every other language size 11.
            if (CommonUtil.getRequestLanguageId().equals(CommonUtil.LANGID_JP)) {
                tv.setTextSize(13); //# 上部乗車区間の文字サイズ変更
            } else tv.setTextSize(11);
        } else if (routeResult.hasExceptTagRyoukin()) {
            // 例外タグ付き料金の場合、料金の注記を表示する。
            tv.setVisibility(View.VISIBLE);
            // Without a discount, an exception-tagged fare shows only the fare note; otherwise the
            // note stays hidden.
            tv.setText(getString(R.string.ryoukin_note));
        }

        // アニメーションの設定をする
        if (tv.getVisibility() == View.VISIBLE && withAnimation) {
            // The slide-in is attached only when the note ended up visible and an animation was
            // requested.
            tv.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_route_detail2));
        }
    }
    //endregion
    //region for ListView
    // Init
    private void ListViewInit() {
        // Footers are added once here, because ListViewSetRoute reuses the same four lists and
        // only swaps their adapters.
        for(ListView lv:ListViews()) {
            lv.setVisibility(View.GONE);

            // フッターを付ける
            if (JDSBuildConfig.isEnableRouteDetailNoteFooter()) {
                // The footer layout follows the build's note-footer setting, which also decides
                // the height extra passed in ListViewSetRoute.
                LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View footerView = inflater.inflate(R.layout.norikae_list_item_footer2, null, false);
                lv.addFooterView(footerView);
            } else {
                LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View footerView = inflater.inflate(R.layout.norikae_list_item_footer, null, false);
                lv.addFooterView(footerView);
            }
        }
    }
    // ListViewsをListで取得
    private ArrayList<ListView> ListViews() {
        ArrayList<ListView> ret = new ArrayList<ListView>();
        ret.add((ListView) findViewById(R.id.listview1));
        ret.add((ListView) findViewById(R.id.listview2));
        ret.add((ListView) findViewById(R.id.listview3));
        ret.add((ListView) findViewById(R.id.listview4));
        return ret;
    }
    // ListViewを非表示にする
    private void ListViewsGone(boolean isWithAnimation, final boolean scrollAnim) {
        // Same pattern as SpecialViewsGone, but it sets mIsGoneListView; a list that is already
        // hidden produces no callback.
        for (final ListView lv:ListViews()) {
            if (lv.getVisibility() == View.VISIBLE) {
                if (isWithAnimation == false) {
                    lv.setVisibility(View.GONE);
                    mIsGoneListView = true;
                    ScrollViewScroll(mCurRouteNo, scrollAnim);
                } else {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_route_detail2);

                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            LogManager.d("");
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            LogManager.d("");
                            lv.setVisibility(View.GONE);
                            mIsGoneListView = true;
                            // mCurRouteNo is read when the animation ends, not when it starts, so
                            // a collapse started by RouteSet does not reopen the route.
                            ScrollViewScroll(mCurRouteNo, scrollAnim);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            LogManager.d("");
                        }
                    });
                    lv.startAnimation(animation);
                }
            }
        }
    }
    /**
     * True when any list is showing; RouteSet uses it to tell whether ListViewsGone will call
     * back.
     */
    private boolean ListViewIsVisible() {
        for (ListView lv:ListViews()) {
            if (lv.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }
    // ListViewをRouteNoにあわせて表示する
    private void ListViewSetRoute(int routeNo, boolean withAnimation) {
        JDSNorikaeRouteResult result = mRouteResults.get(routeNo);

        // Step rows come from NorikaeDetailUtil for this result; the adapter also gets the route
        // segments when the result has them.
        ArrayList<NorikaeDetailData> src = NorikaeDetailUtil.getNorikaeDetailDataArray(this, mNorikaeRoute, result);
        mListViewAdapter = new NorikaeDetailAdapter(this, 0, src, mNorikaeRoute);
        if (result != null
                && result.NorikaePath != null
                && result.NorikaePath.getRoutes() != null) {
            mListViewAdapter.mRoutes = result.NorikaePath.getRoutes();
        }
        // The list at the same index as the route button is filled, so the steps appear under the
        // pressed frame.
        ListView lv = ListViews().get(routeNo);
        lv.setAdapter(mListViewAdapter);
        lv.setOnItemClickListener(this);
        lv.setVisibility(View.VISIBLE);
        if (withAnimation == true) {
            lv.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_route_detail2));
        }
        // The list height is recalculated from the adapter's rows, with 400 passed when the note
        // footer is enabled and 70 otherwise.
        if (JDSBuildConfig.isEnableRouteDetailNoteFooter()) {
            CommonUtil.updateListViewHeight(lv, mListViewAdapter, 400);
        } else {
            CommonUtil.updateListViewHeight(lv, mListViewAdapter, 70);
        }
    }
    // ListViewの各項目のクリックイベント
    @Override
    public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
        // A collapsed state holds Integer.MAX_VALUE, which is never below the list size, so clicks
        // are ignored when no route is open.
        if (CommonUtil.isListEmpty(mRouteResults)) return;
        if (mCurRouteNo >= mRouteResults.size()) return;
        JDSNorikaeRouteResult result = mRouteResults.get(mCurRouteNo);
        // 時刻表が有効かチェック
        if (NorikaeDetailUtil.TimetableIsEnable(position,this, result, mListViewAdapter) == false) return;
        // バスロケが無効のときは時刻表を直接開く
        if (JDSBusLocationUtil.BusLocationIsEnable(position, mListViewAdapter) == false) {
            // Without bus location the timetable opens at once, and its key is kept for
            // onLoadComplete; with bus location the information panel lets the user choose.
            mTimetableKey = NorikaeDetailUtil.TimetableOpen(position, this, mNorikaeRoute, result, mListViewAdapter);
        } else {
            // 経路詳細情報表示
            RouteDetailInformationOpen(position);
        }
    }
    //endregion
    //region DiagramDataLoaderListener
    @Override
    public void onLoadComplete(ArrayList<DiagramDataTotal> results, String key, Calendar targetDate) {
        // Diagram results are passed on together with the key stored when the timetable was
        // opened.
        NorikaeDetailUtil.onLoadCompleteDiagram(results, key, targetDate, this, mTimetableKey);
    }
    //endregion
    //region index Action
    // RouteNoの時刻軸ボタンが押されたときの処理
    private void RouteSet(int routeNo, boolean withAnimation) {
        // Both gone flags are cleared here and set again only as the old views disappear, so
        // ScrollViewScroll waits for both before showing anything.
        mIsGoneListView = false;
        mIsGoneSpecialView = false;
        // Pressing the open route collapses it with a slide-out; mCurRouteNo becomes
        // Integer.MAX_VALUE before the animations end, so their end callbacks only hide.
        if (mCurRouteNo == routeNo) {
            SpecialViewsGone(true, withAnimation);
            ListViewsGone(true, withAnimation);
            mCurRouteNo = Integer.MAX_VALUE;
        } else {
            mCurRouteNo = routeNo;
            // A view type with nothing visible will get no hide callback, so its flag is set here
            // ahead of the hide calls.
            if (SpecialViewIsVisible() == false) mIsGoneSpecialView = true;
            if (ListViewIsVisible() == false) mIsGoneListView = true;
            // Switching routes hides the old views at once, without a slide-out; withAnimation
            // only controls the slide-in and scroll of the new route.
            SpecialViewsGone(false, withAnimation);
            ListViewsGone(false, withAnimation);
            // This call covers the case where nothing was open. For example, on the first display
            // both flags are set above, neither hide method calls back, and this call opens the
            // route.
            ScrollViewScroll(routeNo, withAnimation);
        }
    }
    // RouteNoに応じてスクロールする
    private void ScrollViewScroll(final int routeNo, final boolean scrollAnim) {
        // Returns until both the notes and the lists are hidden and a route is selected;
        // Integer.MAX_VALUE means collapsed.
        if (!mIsGoneSpecialView) return;
        if (!mIsGoneListView) return;
        if (routeNo == Integer.MAX_VALUE) return;
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);

        // 特別表示の設定
        SpecialViewSetRoute(routeNo, scrollAnim);
        // リストビューの設定
        ListViewSetRoute(routeNo, scrollAnim);

        // ここにスクロール処理は入れる
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout selectedFrame = ButtonFrames().get(routeNo);
                LogManager.d("top:" + selectedFrame.getTop());
                LogManager.d("toy:" + (selectedFrame.getTop() - CommonUtil.DPToPX(NorikaeDetailActivity2.this, 10)));
                // The scroll runs 15 ms after the views are filled, so the frame's position is
                // read after the views just shown or hidden are laid out. The selected frame ends
                // 10 dp below the top of the scroll view: with a frame top of 300 and 10 dp
                // converting to 20 px, the scroll goes to 280.
                scrollView.scrollTo(0, selectedFrame.getTop() - CommonUtil.DPToPX(NorikaeDetailActivity2.this, 10));
            }
        }, 15);
    }
    //endregion
    //region Route Detail Information
    private int mRouteDetailInformationNo;
    private void RouteDetailInformationInit() {
        // The information panel stays hidden until a list item with bus location is clicked.
        findViewById(R.id.layout_route_detail_information).setVisibility(View.GONE);
    }
    private void RouteDetailInformationOpen(int No) {
        // The clicked list position is kept for onSelect, which acts on it once the user chooses
        // an option in the panel.
        mRouteDetailInformationNo = No;
        ((JDSRouteDetailInformationLayout)findViewById(R.id.layout_route_detail_information)).open(this);
    }
    @Override
    public void onSelect(JDSRouteDetailInformationLayout.JDSRouteDetailInformationType type) {
        if (type == JDSRouteDetailInformationLayout.JDSRouteDetailInformationType.JDSRouteDetailInformationTypeTimetable) {
            // Uses the currently open route's result together with the position stored by
            // RouteDetailInformationOpen.
            JDSNorikaeRouteResult result = mRouteResults.get(mCurRouteNo);
            // 時刻表のダイアログ表示
            mTimetableKey = NorikaeDetailUtil.TimetableOpen(mRouteDetailInformationNo, this, mNorikaeRoute, result, mListViewAdapter);
        } else if (type == JDSRouteDetailInformationLayout.JDSRouteDetailInformationType.JDSRouteDetailInformationTypeBusLocation) {
            // バスロケ情報を開く
            JDSBusLocationUtil.BusLocationWebOpen(this, mRouteDetailInformationNo, mListViewAdapter);
        }
    }
    //endregion
    //region Time Change
    private void TimeChangeInit() {
        // The panel starts hidden; TimeChangeUpdate shows it after loading when the search type
        // allows it.
        findViewById(R.id.layout_timechange).setVisibility(View.GONE);

        // 10分前へ
        UIUtil.ViewSetBackgroundDrawableCornerRadius(
                findViewById(R.id.layout_timechange_prev),
                JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_white),
                JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_select),
                UIUtil.CournerRadius(),
                2,
                JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_gray));
        ((JDSTextView)findViewById(R.id.textview_timechange_prev)).setText(JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.min_before).replace("%1", "10"));
        // The earlier and later buttons are styled the same way, and their labels replace "%1" in
        // the string with 10.
        findViewById(R.id.layout_timechange_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 10分前への時刻変更を結果にセットする
                Intent i = new Intent();
                // The TimeChange type is sent as its ordinal, and NUM carries -10 for earlier; the
                // screen then closes so the caller can act on it.
                i.putExtra("TYPE", NorikaeMapActivity.ParamType.TimeChange.ordinal());
                i.putExtra("NUM", -10);
                setResult(RESULT_OK, i);
                // 前の画面に戻る。
                finish();
            }
        });

        // 10分後へ
        UIUtil.ViewSetBackgroundDrawableCornerRadius(
                findViewById(R.id.layout_timechange_next),
                JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_white),
                JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_select),
                UIUtil.CournerRadius(),
                2,
                JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_gray));
        ((JDSTextView)findViewById(R.id.textview_timechange_next)).setText(JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.min_later).replace("%1", "10"));
        findViewById(R.id.layout_timechange_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 10分後への時刻変更を結果にセットする
                Intent i = new Intent();
                // Same as the earlier button but with NUM set to 10.
                i.putExtra("TYPE", NorikaeMapActivity.ParamType.TimeChange.ordinal());
                i.putExtra("NUM", 10);
                setResult(RESULT_OK, i);
                // 前の画面に戻る。
                finish();
            }
        });
    }
    /**
     * Called once the results are loaded; it only shows the panel and never hides it.
     */
    private void TimeChangeUpdate() {
        if (TimeChangeIsEnable() == false) return;
        findViewById(R.id.layout_timechange).setVisibility(View.VISIBLE);
    }
    /**
     * Time change is off when the build disables it, and also for searches whose time type is
     * FIRST or LAST.
     */
    private boolean TimeChangeIsEnable() {
        if (JDSBuildConfig.isEnableRouteSearchTimeChange() == false) return false;

        if (mNorikaeRoute.mParamTimeType == TimeType.FIRST) return false;
        if (mNorikaeRoute.mParamTimeType == TimeType.LAST) return false;

        return true;
    }
    //endregion
    @Override
    public void onItemClick(NorikaeTimetableDialogFragment dialog, DiagramData diagramData) {
        // 何もしない
    }
}
