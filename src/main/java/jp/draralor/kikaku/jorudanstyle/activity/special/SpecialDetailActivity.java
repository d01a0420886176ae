/*
 * Shows the detail screen for one special item whose id comes from the ITEM_ID intent extra.
 * onCreate blanks the views and starts a background load. DataLoadComplete then fills in the
 * title, image and text, wires the attachment button, and starts separate landmark, event and
 * linked-data loads, each of which reveals its own section only when it has data. A non-http
 * attachment goes through a confirm dialog and a storage-permission check, is downloaded to a
 * fixed temp file, and is opened in a PDF viewer or web view depending on its MIME type. The item
 * fields are written on background threads and read in UI-thread completion callbacks.
 */
package jp.draralor.kikaku.jorudanstyle.activity.special;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.aroundmap.MapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.event.EventAdapter;
import jp.draralor.kikaku.jorudanstyle.activity.event.EventData;
import jp.draralor.kikaku.jorudanstyle.activity.event.EventDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.event.EventDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkAdapter;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkData;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmarkmap.JDSLandmarkMapActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.FileUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.DetailImageView;
import jp.draralor.kikaku.jorudanstyle.common.UI.DetailImageViewUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.WebViewActivity;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.detailbutton.JDSDetailButtonObserverManager;
import jp.draralor.kikaku.jorudanstyle.common.link.JDSLinkDataAdapter;
import jp.draralor.kikaku.jorudanstyle.common.link.JDSLinkDataElement;
import jp.draralor.kikaku.jorudanstyle.common.link.JDSLinkDataHeader;
import jp.draralor.kikaku.jorudanstyle.common.link.JDSLinkDataManager;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

/**
 * スペシャル詳細画面
 */
public class SpecialDetailActivity extends CommonActivity {

    // 選択されたスペシャルアイテムIDを保管
    private String mItemID;
    // スペシャル情報
    private SpecialData mSpecialItem;
    // スペシャルデータローダー
    private SpecialDataLoader mSpecialDataLoader;
    // イベント情報
    private List<EventData> mEventItems;
    // ランドマーク情報
    private List<LandmarkData> mLandmarkItems;

    /**
     * 画面生成
     *
     * @param savedInstanceState インスタンスのステータス
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // レイアウトを指定して画面生成
        super.onCreate(savedInstanceState, R.layout.activity_special_detail);
        // Created before the extras check; it only receives its item id further down, once ITEM_ID
        // is known to be present.
        mSpecialDataLoader = new SpecialDataLoader();

        // getExtras returns null when the intent carries no extras, so that case finishes the
        // screen instead of throwing.
        Bundle extras = this.getIntent().getExtras();
        // アイテムIDの存在をチェック
        if (extras == null) {
            // The return keeps UIInit and DataLoad from running on an activity that is already
            // finishing.
            finish();
            return;
        }
        // Without ITEM_ID the screen closes without loading, so mItemID stays null only on a
        // finishing activity.
        if (extras.containsKey("ITEM_ID")) {
            mItemID = extras.getString("ITEM_ID");
            mSpecialDataLoader.setItemId(mItemID);
            // UIInit must run first so that every optional section starts hidden and blank until
            // its own load completes.
            UIInit();
            DataLoad();
        } else {
            finish();
        }
    }

    @Override
    protected void onStart() {
        // On the first start mSpecialItem is normally still null because DataLoad is asynchronous,
        // so DataLoadComplete sends the screen name itself; this branch covers later starts, such
        // as returning from another screen.
        super.onStart();

        // スクリーン名とカスタムディメンション情報を送信します。
        if (mSpecialItem != null) {
            JDSTrackingManager.getInstance().sendScreenName("スペシャル詳細",
                    new ArrayList<>(Arrays.asList(mSpecialItem.ItemId, mSpecialItem.Title)));
        }
    }

    // 権限リクエストコールバック
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PERMISSION_REQUEST_CODE_WRITE_EXTERNAL_STORAGE is the request code passed in ExternalStorageRequestPermission; results for other
        // codes are ignored here.
        if (requestCode != PERMISSION_REQUEST_CODE_WRITE_EXTERNAL_STORAGE) {
            // Other request codes are ignored so that only the storage request drives the
            // attachment flow.
            return;
        }
        // Turns the grant result into either the download path or closing the screen.
        ExternalStorageOnRequestPermissionsResult(permissions, grantResults);
    }

    /**
     * 画面の構成を設定
     */
    private void UIInit() {
        // UIの表示設定
        final TextView titleTv = (TextView) findViewById(R.id.SpecialDetailTitle);
        // Cleared so that layout placeholder text never shows while the item is loading.
        titleTv.setText("");
        final TextView mainTextTv = (TextView) findViewById(R.id.SpecialDetailMsg);
        mainTextTv.setText("");
        // Hides three header/list pairs; LandmarkLoadComplete, EventLoadComplete and
        // LinkDataLoadComplete each make their own pair visible again only when they have rows.
        findViewById(R.id.special_landmark_header).setVisibility(View.GONE);
        findViewById(R.id.special_event_tag).setVisibility(View.GONE);
        findViewById(R.id.link_header).setVisibility(View.GONE);
        findViewById(R.id.special_landmark_list_view).setVisibility(View.GONE);
        findViewById(R.id.special_event_list_view).setVisibility(View.GONE);
        findViewById(R.id.link_listview).setVisibility(View.GONE);
    }

    /**
     * データの読み込み
     */
    @SuppressLint("NewApi")
    private void DataLoad() {
        // The String result is always null; the only output is the side effect on mSpecialItem.
        new AsyncTask<Void, Void, String>() {
            JDSProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                dialog = new JDSProgressDialog(SpecialDetailActivity.this, true);
                dialog.show();
            }

            @Override
            protected String doInBackground(Void... unused) {
                // The loader uses the item id set in onCreate. Only the first returned item is
                // used, and when the list is empty mSpecialItem stays null, which DataLoadComplete
                // reports as a network error.
                final List<SpecialData> items = mSpecialDataLoader.doLoadSpecial(getApplicationContext());
                if (!CommonUtil.isListEmpty(items)) {
                    mSpecialItem = items.get(0);
                }
                return null;
            }

            @Override
            protected void onPostExecute(String string) {
                try {
                    // If the progress dialog is no longer showing when loading ends, the loaded
                    // item is not displayed at all.
                    if (dialog.isShowing()) {
                        DataLoadComplete();
                    }
                    // Any exception from displaying or dismissing is swallowed so that a late
                    // callback cannot crash the screen.
                    dialog.dismissIfNeed();
                } catch (Exception exception) {
                    // NOOP
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); // 並列処理可
    }

    /**
     * 読み込み後の処理
     */
    private void DataLoadComplete() {
        // Null means the background load produced no item, either on failure or because no item
        // matched the id.
        if (mSpecialItem == null) {
            // 該当のデータがない場合
            Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
            return;
        }

        // タイトル表示
        ((TextView) findViewById(R.id.SpecialDetailTitle)).setText(mSpecialItem.Title);
        // 画像表示
        DetailImageViewUtil.ImageSet((DetailImageView) findViewById(R.id.detailImageView), mSpecialItem, mAreaImageId);
        // メインテキスト表示
        TextView mainTextTV = (TextView) findViewById(R.id.SpecialDetailMsg);
        mainTextTV.setText(mSpecialItem.MainText);

        // 添付ファイルの読み込み
        ImageButton buttonTV = (ImageButton) findViewById(R.id.ImageButtonShowFile);
        // With no attachment URL the whole attachment frame is hidden rather than disabled.
        if (StringUtil.isEmpty(mSpecialItem.AttachFileUrl)) {
            // 添付ファイルが無い場合
            (findViewById(R.id.frame_showdetail)).setVisibility(View.GONE);
        } else {
            // 添付ファイルがある場合
            buttonTV.setEnabled(true);
            // リンクの場合
            if (mSpecialItem.AttachFileUrl.indexOf("http") != -1) {
                // The check matches "http" anywhere in the string, so both http and https URLs
                // take this branch and open directly without downloading.
                TextView tv = (TextView) findViewById(R.id.textView1);
                tv.setText(getString(R.string.special_file_show2));
                buttonTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // URL起動
                        launchWebBrowser(mSpecialItem.AttachFileUrl);
                    }
                });
            }
            // ローカルファイルの場合
            else {
                // Any other value is treated as a downloadable file. OK starts the permission
                // check, which leads to ContentsLoad; nothing is downloaded before the user
                // confirms.
                buttonTV.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        AlertDialog.Builder alertDlg = new AlertDialog.Builder(SpecialDetailActivity.this);
                        alertDlg.setTitle(R.string.special_title);
                        alertDlg.setMessage(R.string.msg_load_contents_confirm);
                        alertDlg.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ExternalStorageRequestPermission();
                            }
                        });
                        // A null listener means Cancel only closes the dialog.
                        alertDlg.setNegativeButton(R.string.common_cancel, null);
                        alertDlg.setCancelable(true);
                        alertDlg.create().show();
                    }
                });
            }
        }

        // スクリーン名とカスタムディメンション情報を送信します。
        JDSTrackingManager.getInstance().sendScreenName("スペシャル詳細",
                new ArrayList<>(Arrays.asList(mSpecialItem.ItemId, mSpecialItem.Title)));

        // These three loads run independently and may finish in any order; each touches only its
        // own views, so their order here does not matter.
        LandmarkLoad(mSpecialItem.LandmarkIds);
        EventLoad(mSpecialItem.EventIds);
        LinkDataLoad();

        // The id is appended right after the url_share string with no separator added; for
        // example, id 42 adds the suffix item_id=42.
        String url = getString(R.string.url_share) + "item_id=" + mItemID;
        ShareStart(url);
    }

    /**
     * ファイルの読み込み
     */
    @SuppressLint("NewApi")
    private void ContentsLoad() {
        new AsyncTask<Void, Void, Boolean>() {
            JDSProgressDialog dialog;
            // Written in doInBackground and read in onPostExecute. It stays null when preparing
            // the file throws, so ContentsLoadComplete then shows the no-contents message.
            String mimeType;

            @Override
            protected void onPreExecute() {
                dialog = new JDSProgressDialog(SpecialDetailActivity.this, true);
                dialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... unused) {
                try {
                    LogManager.d("file prepare start");
                    // Every download goes to the same ExternalShare/Temp.pdf path under external
                    // storage, so each download replaces the previous one.
                    String path = Environment.getExternalStorageDirectory().toString();
                    File dir = new File(path, "ExternalShare");
                    // The mkdir result is not checked; an existing directory is fine here.
                    dir.mkdir();
                    File tempFile = new File(dir, "Temp.pdf");
                    if (tempFile.exists()) {
                        // Deleting and re-creating the file means no stale copy from an earlier
                        // attachment can remain if the new write fails part way.
                        tempFile.delete();
                    }
                    tempFile.createNewFile();
                    LogManager.d("file prepare end");
                    // The expected type "application/pdf" is passed in, and the returned MIME type
                    // decides how the file is opened; an empty value counts as failure.
                    mimeType = JDSNetworkUtil.streamWriteToFile(mSpecialItem.AttachFileUrl, tempFile, "application/pdf");
                    if (StringUtil.isEmpty(mimeType)) {
                        LogManager.e("NetworkUtil.streamWriteToFile() error.");
                        return false;
                    }
                } catch (IOException exception) {
                    exception.printStackTrace();
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                try {
                    if (dialog.isShowing()) {
                        // The mimeType field is passed on, not the Boolean result, so success is
                        // judged only by whether a MIME type was obtained.
                        ContentsLoadComplete(mimeType);
                    }
                    dialog.dismissIfNeed();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 読み込み後の処理
     *
     * @param mimeType ファイル形式
     */
    void ContentsLoadComplete(final String mimeType) {
        // Covers both a failed download and a null mimeType left by an exception.
        if (StringUtil.isEmpty(mimeType)) {
            // ファイルが取得できなかった場合
            Toast.makeText(SpecialDetailActivity.this, R.string.err_msg_no_contents, Toast.LENGTH_SHORT).show();
            return;
        }
        // PDFファイルの場合
        if ("application/pdf".equalsIgnoreCase(mimeType)) {
            // Rebuilds the same path ContentsLoad wrote to; the two must stay in step or the
            // viewer opens the wrong file.
            String path = Environment.getExternalStorageDirectory().toString();
            File dir = new File(path, "ExternalShare");
            File tempFile = new File(dir, "Temp.pdf");
            // 読み取りソフトの存在をチェック
            PackageManager pm = getPackageManager();
            // The query uses only the MIME type, no data, to find out whether any installed
            // activity can display PDFs before the file is handed over.
            Intent targetShareIntent = new Intent(Intent.ACTION_VIEW);
            targetShareIntent.setType("application/pdf");
            List<ResolveInfo> resInfos = pm.queryIntentActivities(targetShareIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (CommonUtil.isListEmpty(resInfos)) {
                // PDFを読み取るためのソフトが無い場合
                Toast.makeText(SpecialDetailActivity.this, R.string.err_msg_pdf_reader_notfound, Toast.LENGTH_SHORT).show();
                // Stops without launching, because startActivity with no matching activity would
                // throw.
                return;
            }

            Intent pdfShowIntent = new Intent();
            pdfShowIntent.setAction(Intent.ACTION_VIEW);
            // From Android N on, the read/write grant flags let the viewer open the URI that
            // File2ShareUri returns.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                pdfShowIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            // setDataAndType sets both at once; calling setData and setType separately would clear
            // whichever was set first.
            pdfShowIntent.setDataAndType(FileUtil.File2ShareUri(tempFile), "application/pdf");
            startActivity(pdfShowIntent);
        }
        // PDFファイル以外の場合
        else {
            // Webビューを立ち上げ
            Intent i = new Intent(SpecialDetailActivity.this, WebViewActivity.class);
            i.putExtra("URL", mSpecialItem.AttachFileUrl);
            startActivity(i);
            overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
        }
    }

    /**
     * ランドマークデータの読み込み
     *
     * @param landmarkIds ランドマークIDの配列
     */
    @SuppressLint("NewApi")
    private void LandmarkLoad(final String[] landmarkIds) {
        // With no ids no request is made, and the landmark section stays hidden as UIInit left it.
        if (CommonUtil.isEmptyStringArray(landmarkIds)) {
            return;
        }
        final LandmarkDataLoader loader = new LandmarkDataLoader();
        // All ids are sent in one request, joined into a single string by array2SeparateString
        // with a comma separator.
        loader.setItemId(StringUtil.array2SeparateString(landmarkIds, ","));
        /* 現在地情報があればセットする */
        loader.setWgsSort(clipLimitedArea(getLatestWGS()));

        // The background result replaces this empty list, and that result may be null, which
        // LandmarkLoadComplete treats as a network error.
        mLandmarkItems = new ArrayList<>();

        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(Void... unused) {
                mLandmarkItems = loader.doLoadLandmark(getApplicationContext());
                return null;
            }

            @Override
            protected void onPostExecute(String string) {
                try {
                    LandmarkLoadComplete();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); // 並列処理可
    }

    /**
     * ランドマークデータ読み込み後の処理
     */
    void LandmarkLoadComplete() {
        // Null shows an error, while an empty list returns silently with the section still hidden.
        if (mLandmarkItems == null) {
            // 該当のデータがない場合
            Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
            return; // ここまで
        }
        if (mLandmarkItems.size() == 0) {
            return;
        }
        // 最大件数を超えた分を末尾から削除
        final int LANDMARK_MAX = 300;
        // The original size is captured once so the removal loop can count down from the old last
        // index.
        int landmarkItemsSize = mLandmarkItems.size();
        if (mLandmarkItems.size() > LANDMARK_MAX) {
            int delete_max = mLandmarkItems.size() - LANDMARK_MAX;
            for (int i = 0; i < delete_max; i++) {
                // Removes from the end so that earlier indices stay valid; for example, with 305
                // items delete_max is 5 and indices 304 down to 300 are removed, leaving the first
                // 300.
                mLandmarkItems.remove(landmarkItemsSize - 1 - i);
            }
        }
        findViewById(R.id.special_landmark_header).setVisibility(View.VISIBLE);
        findViewById(R.id.special_landmark_list_view).setVisibility(View.VISIBLE);
        // The adapter gets the same list instance, so a click position indexes mLandmarkItems
        // directly.
        LandmarkAdapter adapter = new LandmarkAdapter(this, 0, mLandmarkItems);
        ListView listView = (ListView) findViewById(R.id.special_landmark_list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // リストビューの項目が選択される
                // 詳細画面へ担渡す
                final LandmarkData item = mLandmarkItems.get(position);
                Intent intent = new Intent(SpecialDetailActivity.this, LandmarkDetailActivity.class);
                intent.putExtra("ITEM_ID", item.ItemId);
                startActivityOneshotIfNeed(intent);
                overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });

        // The detail button frame and its map button are shown only once at least one landmark
        // exists.
        DetailButtonFrameSetVisible(View.VISIBLE);

        {
            DetailButtonMapSetVisible(View.VISIBLE);
            DetailButtonMapSetOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When an observer is registered it handles the map click itself and receives
                    // only the first landmark's id; none of the built-in map screens are started.
                    if (JDSDetailButtonObserverManager.getInstance().observer() != null) {
                        LandmarkData ld = mLandmarkItems.get(0);
                        JDSDetailButtonObserverManager.getInstance().observer().onClickMap(
                                SpecialDetailActivity.this,
                                null,
                                null,
                                ld.ItemId);
                    } else {
                        Intent intent = null;
                        // The landmark map opens in SelectItem mode on the first landmark, and its
                        // id is passed only when it is non-empty.
                        if (JDSBuildConfig.isEnableLandmarkMap()) {
                            intent = new Intent(SpecialDetailActivity.this, JDSLandmarkMapActivity.class);
                            intent.putExtra("TYPE", new Integer(JDSLandmarkMapActivity.RunMode.SelectItem.ordinal()));
                            if (StringUtil.isEmpty(mLandmarkItems.get(0).ItemId) == false) {
                                intent.putExtra("ITEM_ID", mLandmarkItems.get(0).ItemId);
                            }
                        } else {
                            // スポット紐付く場合は地図画面へ遷移
                            intent = new Intent(SpecialDetailActivity.this, MapActivity.class);
                            // MapActivity receives every landmark id, each followed by a comma;
                            // for example, ids A and B give "A,B,".
                            String itemid = "";
                            for (LandmarkData item : mLandmarkItems) {
                                itemid += item.ItemId + ",";
                            }
                            // 選択されたスポットアイテムIDを地図画面へ担渡す
                            intent.putExtra("ITEM_ID_LANDMARK", itemid);
                        }

                        startActivity(intent);
                        overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                    }
                }
            });
        }

        // The list height is updated only after the adapter is set, so it reflects the trimmed
        // item count.
        CommonUtil.updateListViewHeight(listView, adapter);
    }

    /**
     *
     * イベントの読み込み
     *
     * @param eventIds イベントIDの配列
     */
    @SuppressLint("NewApi")
    void EventLoad(String[] eventIds) {
        // With no ids no request is made, and the event section stays hidden.
        if (CommonUtil.isEmptyStringArray(eventIds)) {
            return;
        }
        final EventDataLoader loader = new EventDataLoader();
        loader.setItemId(StringUtil.array2SeparateString(eventIds, ","));
        mEventItems = new ArrayList<>();

        // Unlike the landmark load, execute() runs on AsyncTask's shared serial executor, so this
        // task can wait behind other serially executed tasks such as the linked-data load.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(Void... unused) {
                mEventItems = loader.doLoadEvent(getApplicationContext());
                return null;
            }

            @Override
            protected void onPostExecute(String string) {
                try {
                    EventLoadComplete();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * イベントデータ読み込み後の処理
     */
    private void EventLoadComplete() {
        // Same handling as landmarks, but events have no maximum count and are shown in full.
        if (mEventItems == null) {
            // 該当のデータがない場合
            Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
            return; // ここまで
        }
        if (mEventItems.size() == 0) {
            return;
        }
        findViewById(R.id.special_event_list_view).setVisibility(View.VISIBLE);
        findViewById(R.id.special_event_tag).setVisibility(View.VISIBLE);
        EventAdapter adapter = new EventAdapter(this, 0, mEventItems);
        ListView listView = (ListView) findViewById(R.id.special_event_list_view);
        listView.setAdapter(adapter);
        // リストクリックの処理
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // リストビューの項目が選択される
                // 詳細画面へ担渡す
                final EventData item = mEventItems.get(position);
                Intent intent = new Intent(SpecialDetailActivity.this, EventDetailActivity.class);
                intent.putExtra("ITEM_ID", item.ItemId);
                startActivityOneshotIfNeed(intent);
                overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });
        CommonUtil.updateListViewHeight(listView, adapter);
    }

    /**
     * 連携データ読み込み処理
     */
    @SuppressLint("NewApi")
    private void LinkDataLoad() {
        // Skipped entirely when linked data is switched off in the build configuration.
        if (JDSBuildConfig.isEnableLinkData() == false) {
            return;
        }
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                // The update is started on the UI thread; doInBackground then blocks on
                // waitUpdateProcess, so LinkDataLoadComplete reads the manager's data only after
                // that wait returns.
                JDSLinkDataManager.getInstance().update(SpecialDetailActivity.this);
            }

            @Override
            protected Boolean doInBackground(Void... arg0) {
                JDSLinkDataManager.getInstance().waitUpdateProcess();
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                try {
                    LinkDataLoadComplete();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * 連携データ読み込み後の処理
     */
    private void LinkDataLoadComplete() {
        // The flag is checked again because this method reads the manager directly.
        if (JDSBuildConfig.isEnableLinkData() == false) {
            return;
        }
        final JDSLinkDataHeader header = JDSLinkDataManager.getInstance().header();
        // Only elements tied to this screen's item id are fetched. If the header or that list is
        // missing, the section stays hidden.
        final ArrayList<JDSLinkDataElement> linkDataElements = JDSLinkDataManager.getInstance().elements(mItemID);
        if (header == null) {
            return;
        }
        if (CommonUtil.isListEmpty(linkDataElements)) {
            return;
        }

        // The header text is picked from the header's name map by the current request language id.
        findViewById(R.id.link_header).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.link_header)).setText(header.mNameMap.get(CommonUtil.getRequestLanguageId()));
        final JDSLinkDataAdapter adapter = new JDSLinkDataAdapter(this, 0, linkDataElements);
        ListView listView = (ListView) findViewById(R.id.link_listview);
        listView.setVisibility(View.VISIBLE);

        listView.setAdapter(adapter);
        // リストクリックの処理
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // リストビューの項目が選択される
                // 詳細画面へ担渡す
                JDSLinkDataElement element = linkDataElements.get(position);
                // Each row's URL is chosen by the same language id as the header text.
                String url = element.mURLMap.get(CommonUtil.getRequestLanguageId());
                LogManager.d("URL:" + url);
                Intent intent = new Intent(SpecialDetailActivity.this, WebViewActivity.class);
                intent.putExtra("URL", url);
                // The web view is opened with its GPS and close options set to "1"; the horizontal
                // progress bar is added only when the header asks for it.
                intent.putExtra("ENABLE_GPS", "1");
                intent.putExtra("ENABLE_CLOSE", "1");
                if (header.mIsProgressBar) {
                    intent.putExtra("ENABLE_PROGRESS_HORIZON_BAR", "1");
                }

                startActivityOneshotIfNeed(intent);
                overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });
        CommonUtil.updateListViewHeight(listView, adapter);
        return;
    }

    /**
     * 外部ストレージへの書き込み権限を確認し、未許可なら要求します。
     */
    private void ExternalStorageRequestPermission() {
        LogManager.d("");
        // If the permission is already granted, the system dialog is skipped and the download
        // starts at once; otherwise the result arrives through onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            ExternalStorageOnRequestPermissionsResultGranted();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * onRequestPermissionsResult()のコールバックです。
     *
     * @param permissions  パーミッション一覧
     * @param grantResults 許可フラグ
     */
    private void ExternalStorageOnRequestPermissionsResult(final String[] permissions, final int[] grantResults) {
        // Only one permission is requested, so only the first result is checked; an empty result
        // array, as with an interrupted request, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ExternalStorageOnRequestPermissionsResultGranted();
        } else {
            ExternalStorageOnRequestPermissionsResultDenied();
        }
    }

    /**
     * 「拒否」されました。画面を閉じます。
     */
    private void ExternalStorageOnRequestPermissionsResultDenied() {
        LogManager.d("");
        // Denying the permission closes the whole detail screen, not just the download.
        finish();
    }

    /**
     * 「許可」されました。ファイルを外部ストレージに保存して表示します。
     */
    private void ExternalStorageOnRequestPermissionsResultGranted() {
        LogManager.d("");

        // Reached either directly or after the user grants the permission; each call downloads the
        // attachment again into the shared temp file.
        ContentsLoad();
    }
}
