/*
 * Runs the top screen. It registers a connectivity receiver, wires the menu, transfer and weather
 * buttons, and loads the current-hour weather, a news tab bar and a news list in background tasks,
 * then fills the views on the UI thread. News loading always goes through NewsLoad: a byte of
 * flags picks which of tab list, category settings and item list to fetch, and mNewsLoadState
 * drops a second call made while one is running. Results are stored in fields, and NewsUpdate
 * redraws the list and then the tabs. Tapping a tab marks it selected, records its index under a
 * lock and shows the scroll, web or mail list area to match the tab type. The background
 * headline-image prefetch reads that index to discard a picture once the user has moved to another
 * tab.
 */
package jp.draralor.kikaku.jorudanstyle.activity.top;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.flayer.Flyer2DetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.initial.InitialActivity;
import jp.draralor.kikaku.jorudanstyle.activity.mail.MailData;
import jp.draralor.kikaku.jorudanstyle.activity.mail.MailDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.mail.MailDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.menu.MenuFragment2;
import jp.draralor.kikaku.jorudanstyle.activity.news.NewsAdapter;
import jp.draralor.kikaku.jorudanstyle.activity.news.NewsData;
import jp.draralor.kikaku.jorudanstyle.activity.news.NewsDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.news.NewsDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.news.NewsSettingActivity;
import jp.draralor.kikaku.jorudanstyle.activity.news.NewsSettingManager;
import jp.draralor.kikaku.jorudanstyle.activity.news.NewsTabData;
import jp.draralor.kikaku.jorudanstyle.activity.news.NewsTabDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeTouchActivity;
import jp.draralor.kikaku.jorudanstyle.activity.timetable_and_floor.TimetableAndFloorActivity;
import jp.draralor.kikaku.jorudanstyle.activity.weather.JDSWeatherData;
import jp.draralor.kikaku.jorudanstyle.activity.weather.JDSWeatherDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.weather.WeekWeatherFragment;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CalendarUtil;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.ConnectionReceiver;
import jp.draralor.kikaku.jorudanstyle.common.ConnectionReceiverInterface;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSButton;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.draralor.kikaku.jorudanstyle.common.WebViewUtil;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.cache.JDSImageManager;
import jp.draralor.kikaku.jorudanstyle.common.code.CodeManager;

public class MainActivity2 extends InitialActivity implements ConnectionReceiverInterface {
    /**
     * Bits for NewsLoad's loadFlag, combined with |. For example, onStart passes 0x02 | 0x04 =
     * 0x06, which reloads tabs and category settings but leaves the item list alone.
     */
    private static final byte _LOAD_FLAG_LIST = 0x01;
    private static final byte _LOAD_FLAG_TAB = 0x02;
    private static final byte _LOAD_FLAG_CATEGORY = 0x04;

    /**
     * The week loader keeps a station from resources, replaced only when week-weather stations are
     * enabled. The hour loader gets its station set on every WeatherHourLoad run.
     */
    private JDSWeatherDataLoader mWeatherWeekDataLoader;
    private JDSWeatherDataLoader mWeatherHourDataLoader;
    /**
     * Written on a background thread in doInBackground and read later on the UI thread in
     * onPostExecute or WeatherHourUpdate.
     */
    private ArrayList<JDSWeatherData> mWeatherDataWeekResp;
    private ArrayList<JDSWeatherData> mWeatherDataHourResp;
    private List<NewsTabData> mNewsTabList;
    private List<NewsData> mNewsList;
    private Bitmap mNewsNewBitmap;
    /**
     * Starts as null. NewsLoad sets it to Processing before starting its task, and the task's
     * onPostExecute sets it to Complete, so it works as a one-at-a-time guard.
     */
    private CommonUtil.State mNewsLoadState;
    /**
     * Guards mNewsTabCurrentNo, which the UI thread writes when a tab is selected and the prefetch
     * task reads from a background thread.
     */
    private Object mLockForNewsTabCurrentNo;
    private int mNewsTabCurrentNo;
    private List<MailData> mMailList;
    private ConnectionReceiver connectionReceiver;
    /**
     * Kept in a field so the mail task's onPostExecute can check whether it is still showing
     * before filling the list.
     */
    private JDSProgressDialog mDialogWebView;

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the build target before anything else, since ButtonInit and WeatherWeekLoad read
        // JDSBuildConfig further on.
        JDSBuildConfig.init(JDSBuildConfig.getBuildTargetName(this));
        // The last argument compares the class named by R.string.class_launcher with the runtime
        // class, so it is true only when this exact class is the launcher.
        super.onCreate(savedInstanceState, R.layout.activity_main2, true, CommonUtil.getClassFromName(getString(R.string.class_launcher)) == this.getClass());
        // 接続レシーバー登録
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Unregistered in onDestroy. Its onConnect and onDisconnect callbacks only log.
        this.connectionReceiver = new ConnectionReceiver(this);
        registerReceiver(this.connectionReceiver, filter);
        // The lock must exist before any NewsLoad or tab selection can read or write the current
        // tab number.
        mLockForNewsTabCurrentNo = new Object();
        mNewsTabCurrentNo = 0;
        // NewsInit hides all sixteen tab buttons, so none are visible until the first tab list
        // arrives.
        ButtonInit();
        WeatherInit();
        NewsInit();
    }

    @Override
    protected void onStart() {
        // onStart runs each time the screen becomes visible, so every return to it refreshes the
        // tab list, category settings and hour weather. The item list is refreshed only when the
        // tabs changed, through the auto-selected New tab.
        super.onStart();
        // JDSTrackingManager
        JDSTrackingManager.getInstance().sendScreenName("TOP");
        // CodeManager更新
        CodeManager.getInstance().update(this.getApplicationContext());
        // ニュース
        this.NewsLoad((byte) (_LOAD_FLAG_TAB | _LOAD_FLAG_CATEGORY), "", "", false);
        // 天気
        WeatherHourLoad();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 接続レシーバー登録解除
        unregisterReceiver(connectionReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogManager.i("");
    }

    @Override
    public void onConnect() {
        LogManager.i("");
    }

    @Override
    public void onDisconnect() {
        LogManager.i("");
    }

    /**
     * When the startup checks finish, this redraws the news from whatever NewsLoad already stored.
     * isListLoad and isTabLoad are false, so no error toasts appear. isTabUpdate is true, so the
     * New tab is auto-selected, which starts a list load.
     */
    @Override
    protected void InitialStateOnChange(CommonUtil.State state) {
        super.InitialStateOnChange(state);

        switch (state) {
            case Complete: {
                // Posted to the UI thread because NewsUpdate touches views and starts a task.
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity2.this.NewsUpdate(false, false, true, true);
                    }
                });
            }
            break;
            default:
                break;
        }
    }

    /**
     * For the Yamashina build target, the timetable area opens the timetable screen. For any other
     * target, the menu area opens the menu instead. The timetable area's pressed-state background
     * is set in both cases.
     */
    private void ButtonInit() {
        // ボタンの処理
        if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Yamashina) {
            findViewById(R.id.layout_timetable).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity2.this.startActivityOnTop(MainActivity2.class, TimetableAndFloorActivity.class);
                }
            });
        } else {
            findViewById(R.id.layout_menu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UIUtil.ViewSetDisableTime(view);
                    MenuFragment2.show(MainActivity2.this);
                }
            });
        }
        // Pressed-state background for the timetable area, set whichever target was chosen above.
        UIUtil.ViewSetBackgroundDrawable(findViewById(R.id.layout_timetable), CommonUtil.SimpleStateDrawableList(this, R.color.menu2_button, R.color.color_gray2));

        findViewById(R.id.layout_norikae).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity2.this.startActivityOnTop(MainActivity2.class, NorikaeTouchActivity.class);
            }
        });
        UIUtil.ViewSetBackgroundDrawable(findViewById(R.id.layout_norikae), CommonUtil.SimpleStateDrawableList(this, R.color.color2, R.color.color_gray2));
    }

    /**
     * Tapping the weather area starts a fresh week forecast load each time. The two loaders are
     * set up here once.
     */
    private void WeatherInit() {
        findViewById(R.id.layout_weather).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WeatherWeekLoad();
            }
        });

        mWeatherWeekDataLoader = new JDSWeatherDataLoader();
        mWeatherWeekDataLoader.mType = JDSWeatherDataLoader.TYPE.WEEK;
        mWeatherWeekDataLoader.mEki = getString(R.string.url_week_weather_eki);
        mWeatherHourDataLoader = new JDSWeatherDataLoader();
        mWeatherHourDataLoader.mType = JDSWeatherDataLoader.TYPE.HOUR;
    }

    /**
     * Uses execute(), which runs on AsyncTask's shared serial executor. It can therefore queue
     * behind the news image prefetch, which also uses execute().
     */
    private void WeatherHourLoad() {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                // nothing.
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                // The station is worked out again on each run, so a changed setting takes effect
                // on the next onStart.
                mWeatherHourDataLoader.mEki = CommonUtil.currentHourWeatherEki(MainActivity2.this);
                mWeatherDataHourResp = mWeatherHourDataLoader.doLoad(MainActivity2.this.getApplicationContext());
                // Always returns true. A failed load shows up only as an empty or null response,
                // which WeatherHourUpdate treats as "nothing to show".
                return true;
            }

            @Override
            protected void onPostExecute(Boolean ret) {
                WeatherHourUpdate();
            }
        };
        task.execute();
    }

    /**
     * Picks the first hourly entry whose hour and day of month match now. For example, at 14:30 on
     * the 5th it takes the entry with mHour 14 dated the 5th. With no match, or no data, the three
     * weather views are hidden instead.
     */
    private void WeatherHourUpdate() {
        TextView textViewWeatherPoint = (TextView) this.findViewById(R.id.textview_weatherpoint);
        ImageView imageWeatherIcon = (ImageView) this.findViewById(R.id.image_weathericon);
        TextView textViewWeatherName = (TextView) this.findViewById(R.id.textview_weathername);

        JDSWeatherData data = null;
        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        if (!CommonUtil.isListEmpty(this.mWeatherDataHourResp)) {
            for (JDSWeatherData d : this.mWeatherDataHourResp) {
                // Entries without a date are skipped rather than matched on hour alone.
                if (d.mDate == null) continue;
                int day = d.mDate.get(Calendar.DAY_OF_MONTH);
                if (currentHour == d.mHour && currentDay == day) {
                    // 現在時刻
                    data = d;
                    break;
                }
            }
        }
        if (data == null) {
            textViewWeatherPoint.setVisibility(View.INVISIBLE);
            imageWeatherIcon.setVisibility(View.INVISIBLE);
            textViewWeatherName.setVisibility(View.INVISIBLE);
            return;
        }

        // アイコン
        int resID = JDSWeatherData.code2ImageResourceTop(data.mCode);
        // An unknown code gives 0, and the icon then keeps whatever image it already had.
        if (resID != 0) { imageWeatherIcon.setImageResource(resID); }
        // 天気名
        textViewWeatherName.setText(JDSWeatherData.stringWithCode(this, data.mCode));
        // ポイント名
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/d");
        // Today's date comes first, with month and day written without leading zeros, then a line
        // break and the point name and title from resources.
        textViewWeatherPoint.setText(sdf.format(new Date()) + "\n" + this.getString(R.string.top_tag_tenki2_name) + this.getString(R.string.weather_week_title2));

        textViewWeatherPoint.setVisibility(View.VISIBLE);
        imageWeatherIcon.setVisibility(View.VISIBLE);
        textViewWeatherName.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the previous week result and shows a blocking dialog. When week-weather stations are
     * enabled, it swaps the station for the user's priority point before the background load.
     */
    @SuppressLint("NewApi")
    private void WeatherWeekLoad() {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            JDSProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                // Cleared first so a failed load cannot show an older forecast.
                mWeatherDataWeekResp = null;
                dialog = new JDSProgressDialog(MainActivity2.this, false);
                dialog.show();

                // 駅変換
                if (JDSBuildConfig.isEnableWeekWeatherStation()) {
                    // 優先地点に設定
                    AppSetting setting = new AppSetting(MainActivity2.this);
                    mWeatherWeekDataLoader.mEki = setting.PriorityHourWeatherEki();
                }
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                mWeatherDataWeekResp = mWeatherWeekDataLoader.doLoad(MainActivity2.this.getApplicationContext());
                // The return value is unused; onPostExecute decides success from
                // mWeatherDataWeekResp alone.
                return null;
            }

            @Override
            protected void onPostExecute(Boolean ret) {
                dialog.dismiss();
                // Both a null and an empty result lead to the network error toast.
                if (!CommonUtil.isListEmpty(mWeatherDataWeekResp)) {
                    WeekWeatherFragment.show(MainActivity2.this, mWeatherDataWeekResp);
                } else {
                    LogManager.e("weather failed.");
                    Toast.makeText(MainActivity2.this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
                }
            }
        };
        // The thread pool keeps this user-started load from waiting behind the serial weather and
        // image tasks.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void NewsInit() {
        NewsListInit();
        NewsTabInit();
    }

    /**
     * Fetches tabs, category settings and/or the item list in the background, in that order,
     * according to loadFlag. Tab taps pass 0x01 with a category or keyword, and onStart passes
     * 0x06.
     */
    @SuppressLint("NewApi")
    private void NewsLoad(final byte loadFlag, final String category, final String keyword, final boolean isUserAction) {
        // A call made while another load runs is dropped. A tab tap can already have changed the
        // selected tab by then, and the list is not reloaded for it.
        if (mNewsLoadState == CommonUtil.State.Processing) { // <== 処理中
            LogManager.d("already processing.");
            return;
        }
        mNewsLoadState = CommonUtil.State.Processing; // <== Processing
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            JDSProgressDialog dialog;
            boolean isTabUpdate = false;

            @Override
            protected void onPreExecute() {
                // The progress dialog and the screen refresh wait while the startup checks run
                // (only when this is the launcher); a load that ends then is shown later by
                // InitialStateOnChange.
                if (InitialStateGet() != CommonUtil.State.Processing) {
                    dialog = new JDSProgressDialog(MainActivity2.this, true);
                    dialog.show();
                }
                // Runs on the UI thread before the fetch: it blanks the headline image and shows
                // the spinner.
                if (CommonUtil.hasBit(loadFlag, _LOAD_FLAG_LIST)) {
                    NewsListLoadPrepare();
                }
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                LogManager.d("news");
                // NewsTabLoad returns whether the tab list changed. That result later decides
                // whether the list is redrawn and the New tab auto-selected.
                if (CommonUtil.hasBit(loadFlag, _LOAD_FLAG_TAB)) {
                    isTabUpdate = NewsTabLoad();
                }
                if (CommonUtil.hasBit(loadFlag, _LOAD_FLAG_CATEGORY)) {
                    NewsSettingManager.getInstance().load(MainActivity2.this);
                }
                if (CommonUtil.hasBit(loadFlag, _LOAD_FLAG_LIST)) {
                    NewsListLoad(category, keyword);
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean ret) {
                if (!ret) return;

                try {
                    LogManager.d("news");
                    // Set to Complete before NewsUpdate. An auto-selected New tab then calls
                    // NewsLoad again, and with the state still Processing that call would be
                    // dropped.
                    mNewsLoadState = CommonUtil.State.Complete; // <== Complete
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // While the startup checks run, the loaded data is only kept in the fields;
                    // InitialStateOnChange(Complete) later calls NewsUpdate with the tab update
                    // and user action flags set to true.
                    if (InitialStateGet() != CommonUtil.State.Processing) {
                        // Error toasts appear only for the parts this load fetched. For example,
                        // flag 0x01 can toast for the list but never for the tabs.
                        MainActivity2.this.NewsUpdate(CommonUtil.hasBit(loadFlag, _LOAD_FLAG_LIST), CommonUtil.hasBit(loadFlag, _LOAD_FLAG_TAB), isTabUpdate, isUserAction);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The list is redrawn first. The tab redraw may then auto-select the New tab, which starts
     * another list load.
     */
    private void NewsUpdate(boolean isListLoad, boolean isTabLoad, boolean isTabUpdate, boolean isUserAction) {
        NewsListUpdate(isListLoad, isTabUpdate, isUserAction);
        NewsTabUpdate(isTabLoad, isTabUpdate);
    }

    /**
     * Tapping the headline image opens the first news item, the same one shown as the new
     * headline. It does nothing while the list is null or empty.
     */
    private void NewsListInit() {
        findViewById(R.id.imageview_news_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CommonUtil.isListEmpty(mNewsList)) {
                    return;
                }
                NewsData d = mNewsList.get(0); // 0固定
                NewsListStartActivity(d);
            }
        });
    }

    /**
     * Clears the old bitmap and shows the spinner. NewsListUpdateNewImage hides the spinner when
     * the prefetch finishes.
     */
    private void NewsListLoadPrepare() {
        this.mNewsNewBitmap = null;
        ImageView newImageView = (ImageView) this.findViewById(R.id.imageview_news_new);
        newImageView.setImageResource(R.drawable.ico_brank);
        findViewById(R.id.progress).setVisibility(View.VISIBLE);
    }

    /**
     * Runs on NewsLoad's background thread. A flyer category switches to the Flyer type with a
     * limit of 20. With both category and keyword empty, as for the New tab, it loads news and
     * flyers with limit 0, meaning all items.
     */
    private void NewsListLoad(String category, String keyword) {
        NewsDataLoader loader = new NewsDataLoader();
        loader.setLimit(20); // 一覧取得は20件
        loader.setCategory(category);
        loader.setKeyword(keyword);
        if (category != null && category.equals("flyer")) {
            loader.setType(NewsDataLoader.Type.Flyer);
        } else {
            loader.setType(NewsDataLoader.Type.News);
        }
        if (StringUtil.isEmpty(category) && StringUtil.isEmpty(keyword)) {
            // 条件なし
            loader.setLimit(0); // 条件なしの場合は全件抜き取り
            loader.setCategory("");
            loader.setKeyword("");
            loader.setType(NewsDataLoader.Type.NewsAndFlayer);
        }
        // NewsListUpdate treats a null result as a network error and an empty one as no contents.
        mNewsList = loader.load(this);

        // 先読み
        String imageURL = "";
        // Records the tab index at load time so the prefetch can tell whether the user has since
        // moved to another tab.
        final String current = Integer.toString(NewsTabNoCurrent());
        LogManager.d("start tab[" + current + "]");
        if (!CommonUtil.isListEmpty(mNewsList)) {
            NewsData d = mNewsList.get(0);
            if (!StringUtil.isEmpty(d.ImageURLs[0])) {
                // Requests the first item's first image at size parameter 1024. With no URL,
                // imageURL stays "", and the headline ends up showing the blank icon.
                imageURL = JDSImageManager.URLAddSizeParam(d.ImageURLs[0], 1024);
            }
        }
        // The image URL goes in as url[0] and the tab index as url[1]. Both are read in
        // doInBackground.
        new AsyncTask<String, Void, Boolean>() {
            private Bitmap mImage = null;

            @Override
            protected void onPreExecute() {
                mImage = null;
            }

            @Override
            protected Boolean doInBackground(String... url) {
                if (!StringUtil.isEmpty(url[0])) {
                    mImage = JDSImageManager.getInstance().LoadSync(url[0]);
                }
                LogManager.d("imageURL[" + url[0] + "]");
                LogManager.d("current[" + url[1] + "]");
                LogManager.d("current2[" + NewsTabNoCurrent() + "]");
                // For example, when the list was loaded on tab 2 and the user has since tapped tab
                // 3, the image is discarded so it never shows on the wrong tab.
                if (Integer.parseInt(url[1]) != NewsTabNoCurrent()) {
                    // 既にタブが変更されていた場合は破棄
                    mImage = null;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean ret) {
                // Always hides the spinner, whether or not an image arrived.
                mNewsNewBitmap = mImage;
                NewsListUpdateNewImage();
            }
        }.execute(imageURL, current);
    }

    /**
     * isPriorityError controls only the toasts. When the list view already has items, the tabs did
     * not change and no user asked for a reload, the current list is kept. This is the case for an
     * onStart reload that finds the same tabs.
     */
    private void NewsListUpdate(boolean isPriorityError, boolean isTabUpdate, boolean isUserAction) {
        LogManager.d("");
        ListView listview = (ListView) findViewById(R.id.listview_news);
        ListAdapter adapter = listview.getAdapter();
        if (adapter != null) {
            if (!isTabUpdate && adapter.getCount() > 0) {
                // リスト取得せず
                if (!isUserAction) {
                    return;
                }
            }
        }
        boolean isError = false;
        if (mNewsList == null) {
            isError = true;
            if (isPriorityError) {
                LogManager.e("network error");
                Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
            }
        } else if (CommonUtil.getListSize(mNewsList) == 0) {
            isError = true;
            if (isPriorityError) {
                LogManager.e("list is too short");
                Toast.makeText(this, R.string.err_msg_no_contents, Toast.LENGTH_SHORT).show();
            }
        }

        // On error the list is cleared and the headline title and "new" mark are hidden, so no
        // stale items remain.
        if (isError) {
            NewsListUpdateList(new ArrayList<NewsData>());
            NewsListUpdateNew(null); // 新着フラグ消し
            return;
        }

        // Copies the list and shows its first item as the headline, above the full list.
        List<NewsData> list = new ArrayList<>();
        list.addAll(mNewsList);
        NewsData priority = list.get(0); // 新着優先

        NewsListUpdateList(list);
        NewsListUpdateNew(priority);
    }

    /**
     * A null item hides both the "new" mark and the headline title.
     */
    private void NewsListUpdateNew(NewsData new_) {
        TextView titleTextView = (TextView) this.findViewById(R.id.textview_news_new);
        if (new_ == null) {
            findViewById(R.id.imageview_new).setVisibility(View.INVISIBLE);
            titleTextView.setVisibility(View.INVISIBLE);
            return;
        }
        findViewById(R.id.imageview_new).setVisibility(View.VISIBLE);
        titleTextView.setText(new_.mTitle);
        titleTextView.setVisibility(View.VISIBLE);
    }

    private void NewsListUpdateNewImage() {
        ImageView newImageView = (ImageView) this.findViewById(R.id.imageview_news_new);
        findViewById(R.id.progress).setVisibility(View.INVISIBLE);
        if (mNewsNewBitmap == null) {
            newImageView.setImageResource(R.drawable.ico_brank);
        } else {
            newImageView.setImageBitmap(mNewsNewBitmap);
        }
    }

    /**
     * A new adapter is set each time. The list view's height is then sized to its content so it
     * scrolls inside the ScrollView. The scroll to the top is posted so it runs after layout.
     */
    private void NewsListUpdateList(List<NewsData> list) {
        NewsAdapter adapter = new NewsAdapter(this, 0, list);
        ListView listView = (ListView) findViewById(R.id.listview_news);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the position from mNewsList rather than the adapter. After an error the
                // adapter is empty, so no row can be tapped.
                if (CommonUtil.getListSize(MainActivity2.this.mNewsList) == 0) return;

                List<NewsData> list = new ArrayList<>();
                list.addAll(mNewsList);
                NewsData d = list.get(position);
                NewsListStartActivity(d);
            }
        });
        CommonUtil.updateListViewHeight(listView, adapter);
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.fullScroll(View.FOCUS_UP);
            }
        });
    }

    /**
     * News items open the news detail screen and every other type opens the flyer detail screen.
     * Both receive the item ID as the "ITEM_ID" extra.
     */
    private void NewsListStartActivity(NewsData d) {
        Class detailActivityClass;
        if (d.mType == NewsData.Type.News) {
            detailActivityClass = NewsDetailActivity.class;
        } else {
            detailActivityClass = Flyer2DetailActivity.class;
        }
        Intent intent = new Intent(this, detailActivityClass);
        intent.putExtra("ITEM_ID", d.mItemID);
        startActivity(intent);
        overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
    }

    private void NewsTabInit() {
        NewsTabClear();
    }

    /**
     * Loops until NewsTabNo2ResourceID returns 0, which hides all sixteen buttons. The return
     * statement is the only exit from the loop.
     */
    private void NewsTabClear() {
        for (int i = 0; ; i++) {
            int resID = NewsTabNo2ResourceID(i);
            if (resID == 0) {
                // error
                return;
            }
            JDSButton button = (JDSButton) findViewById(resID);
            button.setVisibility(View.GONE);
        }
    }

    /**
     * Maps tab index 0 to 15 onto the sixteen button ids. Index 16 or more returns 0, which every
     * caller treats as the end.
     */
    private int NewsTabNo2ResourceID(int no) {
        int[] resIDArray = {
                R.id.button_news_category_1,
                R.id.button_news_category_2,
                R.id.button_news_category_3,
                R.id.button_news_category_4,
                R.id.button_news_category_5,
                R.id.button_news_category_6,
                R.id.button_news_category_7,
                R.id.button_news_category_8,
                R.id.button_news_category_9,
                R.id.button_news_category_10,
                R.id.button_news_category_11,
                R.id.button_news_category_12,
                R.id.button_news_category_13,
                R.id.button_news_category_14,
                R.id.button_news_category_15,
                R.id.button_news_category_16
        };
        if (no >= resIDArray.length) {
            return 0; // error
        }

        return resIDArray[no];
    }

    /**
     * Written on the UI thread and read from the prefetch background thread, so both sides lock.
     */
    private void NewsTabNoCurrentSet(int no) {
        synchronized (mLockForNewsTabCurrentNo) {
            mNewsTabCurrentNo = no;
        }
    }

    private int NewsTabNoCurrent() {
        int no;
        synchronized (mLockForNewsTabCurrentNo) {
            no = mNewsTabCurrentNo;
        }
        return no;
    }

    /**
     * Runs in the background. It stores the new tab list even when it equals the old one and
     * returns true only when the two differ.
     */
    private boolean NewsTabLoad() {
        // 再ロードの必要性チェック
        NewsTabDataLoader loader = new NewsTabDataLoader();
        List<NewsTabData> list = loader.load(this);
        boolean isUpdate = !NewsTabData.IsEqualList(mNewsTabList, list);
        mNewsTabList = list;
        return isUpdate;
    }

    /**
     * A null tab list gives a network-error toast and an empty one a no-contents toast, in both
     * cases only when tabs were part of this load. Either way the existing buttons stay. Otherwise
     * one button is shown per tab, up to sixteen, and any beyond that are logged and skipped.
     */
    private void NewsTabUpdate(boolean isPriorityError, boolean isTabUpdate) {
        LogManager.d("");
        if (mNewsTabList == null) {
            if (isPriorityError) {
                LogManager.e("network error");
                Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (CommonUtil.isListEmpty(mNewsTabList)) {
            if (isPriorityError) {
                LogManager.e("list is empty");
                Toast.makeText(this, R.string.err_msg_no_contents, Toast.LENGTH_SHORT).show();
            }
            return;
        }

        NewsTabClear();

        if (CommonUtil.isListEmpty(mNewsTabList)) {
            return; // error
        }
        JDSButton autoSelectTabButton = null;
        NewsTabData autoSelectTabData = null;
        for (int i = 0; i < mNewsTabList.size(); i++) {
            NewsTabData data = mNewsTabList.get(i);
            int resID = NewsTabNo2ResourceID(i);
            if (resID == 0) {
                // error
                LogManager.e("resID is Invalid.");
                break;
            }
            JDSButton button = (JDSButton) findViewById(resID);
            button.setVisibility(View.VISIBLE);
            button.setText(data.mTitle);
            // Color.parseColor throws IllegalArgumentException on an unparsable colour. Buttons
            // after that one are then left hidden.
            button.setTextColor(Color.parseColor(data.mTextColor));
            button.setTypeface(Typeface.DEFAULT_BOLD);
            UIUtil.ViewSetBackgroundDrawable(button, data.mBackgroundDrawable);
            NewsTabButtonSetAction(button, data);
            // When several tabs are of the New type, the last one wins the auto-selection.
            if (data.mType == NewsTabData.Type.New) {
                autoSelectTabButton = button;
                autoSelectTabData = data;
            }
        }
        // Auto-selection happens only when the tab list changed or the startup checks just
        // finished, so a plain onStart with the same tabs keeps the user's current tab.
        if (isTabUpdate && autoSelectTabButton != null && autoSelectTabData != null) {
            NewsTabButtonAction(autoSelectTabButton, autoSelectTabData);
        }
    }

    private void NewsTabButtonSetAction(final JDSButton button, final NewsTabData data) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewsTabButtonAction(button, data);
            }
        });
    }

    /**
     * Marks the button selected first, so the prefetch started by NewsLoad compares against the
     * new tab index. Then it dispatches on the tab type, and Menu tabs also stay marked selected.
     * A MyNews tab with no saved setting opens the setting screen instead of loading.
     */
    private void NewsTabButtonAction(JDSButton button, NewsTabData data) {
        if (button == null) return;
        if (data == null) return;
        NewsTabButtonSetSelectedExclusive(button); // 排他的にON
        if (data.mType == NewsTabData.Type.New) {
            // 新着はScrollViewを使う
            NewsTabSwitchScrollView();
            NewsLoad(_LOAD_FLAG_LIST, "", "", true); // 全件
        } else if (data.mType == NewsTabData.Type.MyNews) {
            // MyNewsはScrollViewを使う
            if (NewsSettingManager.getInstance().hasSetting(MainActivity2.this)) {
                NewsTabSwitchScrollView();
                // The saved category codes are joined with commas into one category string, and
                // the saved keyword is passed alongside.
                NewsLoad(_LOAD_FLAG_LIST,
                        StringUtil.array2SeparateString(NewsSettingManager.getInstance().codeList(MainActivity2.this), ","),
                        NewsSettingManager.getInstance().keyword(MainActivity2.this),
                        true);
            } else {
                startActivity(new Intent(MainActivity2.this, NewsSettingActivity.class));
                overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        } else if (data.mType == NewsTabData.Type.News) {
            // ニュースカテゴリはScrollView
            NewsTabSwitchScrollView();
            NewsLoad(_LOAD_FLAG_LIST, data.mCategory, "", true);
        } else if (data.mType == NewsTabData.Type.Flyer) {
            // フライヤーはScrollView
            NewsTabSwitchScrollView();
            NewsLoad(_LOAD_FLAG_LIST, "flyer", "", true);
        } else if (data.mType == NewsTabData.Type.Web) {
            // WebViewを使う
            NewsTabSwitchWebView();
            NewsTabLoadWeb(data.mURL);
        } else if (data.mType == NewsTabData.Type.Bosai) {
            // 防災メールはListView
            NewsTabSwitchBosai();
            NewsTabLoadBosai();
        } else if (data.mType == NewsTabData.Type.Menu) {
            MenuFragment2.show(this);
        }
    }

    /**
     * Clears the selection on every shown tab button and finds the index of the given one. When
     * the button is not among them, index 0 is recorded.
     */
    private void NewsTabButtonSetSelectedExclusive(JDSButton button) {
        if (CommonUtil.getListSize(mNewsTabList) == 0) {
            return; // error
        }
        int no = 0;
        for (int i = 0; i < CommonUtil.getListSize(mNewsTabList); i++) {
            int resID = NewsTabNo2ResourceID(i);
            if (resID == 0) {
                // error
                LogManager.e("resID is Invalid.");
                break;
            }
            JDSButton button2 = (JDSButton) findViewById(resID);
            button2.setSelected(false);
            if (button == button2) {
                no = i;
            }
        }
        button.setSelected(true);
        NewsTabNoCurrentSet(no);
    }

    /**
     * Each of the three switch methods leaves exactly one of the scroll, web and mail list areas
     * visible.
     */
    private void NewsTabSwitchScrollView() {
        findViewById(R.id.scrollview).setVisibility(View.VISIBLE);
        findViewById(R.id.webview).setVisibility(View.GONE);
        findViewById(R.id.listview).setVisibility(View.GONE);
    }

    private void NewsTabSwitchWebView() {
        findViewById(R.id.scrollview).setVisibility(View.GONE);
        findViewById(R.id.webview).setVisibility(View.VISIBLE);
        findViewById(R.id.listview).setVisibility(View.GONE);
    }

    private void NewsTabSwitchBosai() {
        findViewById(R.id.scrollview).setVisibility(View.GONE);
        findViewById(R.id.webview).setVisibility(View.GONE);
        findViewById(R.id.listview).setVisibility(View.VISIBLE);
    }

    /**
     * Clears the cache before every load. It turns on JavaScript and wide-viewport scaling, and
     * allows pinch zoom without on-screen controls. Because a WebViewClient is set, pages the user
     * opens from links load inside this WebView; its callbacks only log.
     */
    private void NewsTabLoadWeb(String url) {
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.clearCache(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        WebViewUtil.setChromeClient(webView, this, false, false, null);
        // webViewClassで独自の処理を呼ぶ
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                LogManager.d("URL:" + url);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                LogManager.d("URL:" + url);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                LogManager.e("");
            }
        });
        LogManager.d("URL:" + url);
        webView.loadUrl(url);
    }

    /**
     * Shows a dialog and replaces the list with an empty one, then fetches the mail list on the
     * thread pool.
     */
    @SuppressLint("NewApi")
    private void NewsTabLoadBosai() {
        LogManager.d("");

        final ListView listView = (ListView) findViewById(R.id.listview);
        mDialogWebView = new JDSProgressDialog(listView.getContext(), true);
        mDialogWebView.show();
        mMailList = new ArrayList<>();
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Void... arg0) {
                MailDataLoader loader = new MailDataLoader();
                mMailList = loader.doLoadList(MainActivity2.this.getApplicationContext());
                return true;
            }

            @Override
            protected void onPostExecute(Boolean ret) {
                try {
                    // The list is filled only while the dialog is still showing. If it was
                    // dismissed some other way, the result is ignored, and any exception here is
                    // swallowed.
                    if (mDialogWebView != null && mDialogWebView.isShowing()) {
                        mDialogWebView.dismiss();
                        NewsTabLoadFinishBosai();
                    }
                } catch (Exception ex) {
                    // 例外は無視
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A null list gives the network error toast and an empty one the no-contents toast. In both
     * cases the list view keeps its previous adapter.
     */
    private void NewsTabLoadFinishBosai() {
        if (mMailList == null) {
            Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mMailList.size() == 0) {
            Toast.makeText(this, R.string.hazard_mail_nocontents, Toast.LENGTH_SHORT).show();
            return;
        }
        MailDataAdapter adapter = new MailDataAdapter(this, 0, mMailList);
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item from the adapter shown on screen, so a later Bosai reload does
                // not change what position refers to.
                MailData d = (MailData) parent.getItemAtPosition(position);
                Intent intent = new Intent(MainActivity2.this, MailDetailActivity.class);
                intent.putExtra("ITEM_ID", d.ItemId);
                startActivity(intent);
                overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });
    }

    /**
     * Inner class, because it uses the activity for date formatting. Each row shows the received
     * date and time, when present, above the title.
     */
    public class MailDataAdapter extends ArrayAdapter<MailData> {
        private LayoutInflater layoutInflater_;

        public MailDataAdapter(Context context, int textViewResourceId, List<MailData> objects) {
            super(context, textViewResourceId, objects);
            layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MailData item = this.getItem(position);
            // Reuses the recycled row when one is given and inflates a new one only for new rows.
            if (null == convertView) {
                convertView = layoutInflater_.inflate(R.layout.info_list_item, null);
            }

            //簡易情報
            //日付
            TextView textView = (TextView) convertView.findViewById(R.id.info_list_item_date);
            if (item.Received != null) {
                // Combines CalendarUtil's date text with the device's locale time format for the
                // received time.
                String str1 = CalendarUtil.string2(MainActivity2.this, item.Received) + " " + DateFormat.getTimeFormat(MainActivity2.this).format(item.Received.getTime());
                textView.setText(str1);
            }
            //タイトル
            textView = (TextView) convertView.findViewById(R.id.info_list_item_title);
            textView.setText(item.Title);

            return convertView;
        }
    }
}
