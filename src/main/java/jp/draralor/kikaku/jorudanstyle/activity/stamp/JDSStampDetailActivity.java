/*
 * Shows one stamp record's detail screen: its title, image and body text, plus optional lists of
 * landmarks, shops and events linked to it, a map button, and an attached-file button. onCreate
 * reads the group, count, content IDs and item ID from the intent extras, then loads the record on
 * a background thread. When loading ends, loadDataFinishOnMainThread fills the views and starts
 * three more background loads, one for each related list; each load writes its list field and then
 * updates its own section. The attached file is downloaded only after the user confirms and the
 * external-storage write permission is granted. A PDF is saved to a shared file and opened in a
 * viewer; any other type is opened by URL in WebViewActivity.
 */
package jp.draralor.kikaku.jorudanstyle.activity.stamp;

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
import java.io.FileOutputStream;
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
import jp.draralor.kikaku.jorudanstyle.activity.shop.ShopAdapter;
import jp.draralor.kikaku.jorudanstyle.activity.shop.ShopData;
import jp.draralor.kikaku.jorudanstyle.activity.shop.ShopDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.shop.ShopDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.data.JDSStampSettingDataManager;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.regist.JDSStampRegistPreferenceActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.FileUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.DetailImageView;
import jp.draralor.kikaku.jorudanstyle.common.UI.DetailImageViewUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.WebViewActivity;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

public class JDSStampDetailActivity extends CommonActivity {
    /**
     * Passed to ActivityCompat.requestPermissions and matched again in onRequestPermissionsResult
     * to recognise the storage permission reply.
     */
    private static final int REQUEST_CODE_EXTERNAL_STORAGE = 1002;

    /**
     * First record returned by the loader. It stays null until the background load finishes, or
     * for good if the load returned nothing, so every reader checks it for null first.
     */
    private JDSStampAPIData mItem;
    private JDSStampDataLoader mDataLoader;

    /**
     * These three extras are kept only to pass on: to JDSStampUtil.updateRightButton on every
     * start, and (group and count) to the registration screen.
     */
    private ArrayList<String> mContentIDs;
    private int mSettingStampNum;
    private String mGroupID;

    /**
     * Each list is set to an empty list before its background load starts and replaced by the
     * loader's result. Null therefore means the load failed, and empty means it is still running
     * or found nothing.
     */
    private List<EventData> mEventItems;
    private List<ShopData> mShopItems;
    private List<LandmarkData> mLandmarkItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_stamp_detail, false);

        if (MenuButtonCurrent() != null) MenuButtonCurrent().setVisibility(View.GONE);

        Bundle extras = getIntent().getExtras();
        // Without extras there is no item ID to load, so the screen closes immediately.
        if( extras == null ){
            finish();
            return;
        }

        mGroupID = extras.getString("GROUP_ID");
        // Bundle.getInt returns 0 when "NUM" is absent.
        mSettingStampNum = extras.getInt("NUM");
        mContentIDs = extras.getStringArrayList("ARRAY");

        // Title and message are blanked so nothing shows until the record arrives.
        TextView textview = (TextView)findViewById(R.id.textview_detailtitle);
        textview.setText("");
        TextView textviewM = (TextView)findViewById(R.id.textview_detailmessage);
        textviewM.setText("");
        mDataLoader = new JDSStampDataLoader();

        String itemId = extras.getString("ITEM_ID" );
        // The loader is told which record to fetch before loadDataOnBackground calls doLoad.
        mDataLoader.setItemId(itemId);

        loadDataOnBackground();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // On the first start mItem is still null, so sendAnalytics returns without sending. When
        // the user comes back to this screen later, the screen view is sent again with the loaded
        // data.
        sendAnalytics();
        JDSStampUtil.updateRightButton(this,mGroupID,mSettingStampNum,mContentIDs);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only the storage request code is handled. Any other request code falls through and
            // is ignored.
            case REQUEST_CODE_EXTERNAL_STORAGE: {
                ExternalStorageOnRequestPermissionsResult(permissions, grantResults);
            }
        }
    }

    @SuppressLint("NewApi")
    void loadDataOnBackground() {
        // The progress dialog is shown in onPreExecute on the UI thread and dismissed in
        // onPostExecute. This covers only the main record load, not the later list loads.
        new AsyncTask<Void, Void, String>() {
            JDSProgressDialog dialog;
            @Override
            protected void onPreExecute() {
                dialog = new JDSProgressDialog(JDSStampDetailActivity.this,true);
                dialog.show();
            }
            @Override
            protected String doInBackground(Void... params) {
                // Runs on a pool thread. Only element 0 is kept, so a result list of 3 records
                // shows the first one, and a null or empty result leaves mItem null.
                List<JDSStampAPIData> list = mDataLoader.doLoad(JDSStampDetailActivity.this.getApplicationContext());
                if (list!=null && list.size()>0){
                    mItem = list.get(0);
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    // Results are applied only while the dialog is still showing. Any exception
                    // thrown while applying results or dismissing the dialog is swallowed, so a
                    // failure here leaves a partly filled screen with no message.
                    if (dialog.isShowing()) {
                        loadDataFinishOnMainThread();
                    }
                    dialog.dismiss();
                } catch (Exception ignored) {
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void loadDataFinishOnMainThread() {
        // A null record is treated as a network failure. The toast is shown and the lists, map
        // button and file button stay untouched.
        if (mItem == null) {
            Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
            return;
        }

        // タイトル
        TextView textview = (TextView)findViewById(R.id.textview_detailtitle);
        textview.setText(mItem.Title);


        // イメージ
        DetailImageView imageview = (DetailImageView)findViewById(R.id.detailImageView);
        DetailImageViewUtil.ImageSet(imageview, mItem, mAreaImageId );

        // 本文
        TextView textviewM = (TextView)findViewById(R.id.textview_detailmessage);
        textviewM.setText(mItem.MainText);


        ImageButton showFileBtn = (ImageButton)findViewById(R.id.ImageButtonShowFile);
        // The file button only works when the record has a non-empty attachment URL. Otherwise the
        // whole frame around it is hidden.
        if( mItem.AttachFileUrl != null && mItem.AttachFileUrl.length() > 0){
            showFileBtn.setEnabled(true);
            showFileBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Downloading needs the group to be registered first. An unregistered user is
                    // offered the registration screen instead.
                    if( JDSStampSettingDataManager.getInstance().isRegisterd(mGroupID) == true){
                        showAlertContentDownload();
                    }else{
                        showAlertPreRegist();
                    }

                }
            });
        }
        else{
            findViewById(R.id.frame_showdetail).setVisibility(View.GONE);
        }

        // The three list loads below run in parallel on AsyncTask's thread pool, so their sections
        // can appear in any order.
        updateMapButton(mItem);
        updateLandmarkList(mItem.LandmarkIds);
        updateShopList(mItem.ShopIds);
        updateEventList(mItem.EventIds);
    }

    private void updateMapButton(JDSStampAPIData item) {
        if ( item == null ) return;

        // The map button appears when landmark or shop IDs exist. Event IDs alone do not make it
        // appear.
        if ((item.LandmarkIds == null || item.LandmarkIds.length == 0) &&
                (item.ShopIds == null || item.ShopIds.length == 0)) {
            return;
        }

        DetailButtonFrameSetVisible(View.VISIBLE);
        DetailButtonMapSetVisible(View.VISIBLE);
        DetailButtonMapSetOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JDSStampDetailActivity.this, MapActivity.class);
                // The map gets the IDs of the loaded items, not the record's raw IDs. Items 3 and
                // 7 give "3,7," with a trailing comma. Tapped before a load finishes, a list is
                // still empty and "" is sent; after a failed load the list is null and the extra
                // is left out.
                if( mLandmarkItems != null ) {
                    String strIds = "";
                    for (LandmarkData item : mLandmarkItems) {
                        strIds += item.ItemId + ",";
                    }
                    intent.putExtra("ITEM_ID_LANDMARK", strIds);
                }
                if( mShopItems != null ){
                    String strIds = "";
                    for (ShopData item : mShopItems) {
                        strIds += item.ItemId +"," ;
                    }
                    intent.putExtra("ITEM_ID_SHOP", strIds );
                }
                startActivity(intent);
                overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });
    }

    private void showAlertPreRegist(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");                      // No Titleとする
        builder.setMessage(getString(R.string.regist_message));               // 表示する文字列をセット

        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Opens registration for this group. Nothing on this screen changes when the user
                // returns, but the next tap checks isRegisterd again.
                Intent intent = new Intent(JDSStampDetailActivity.this, JDSStampRegistPreferenceActivity.class);
                intent.putExtra("GROUP_ID", mGroupID);
                intent.putExtra("NUM", mSettingStampNum);
                startActivity(intent);
                overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });
        builder.create().show();
    }

    private void showAlertContentDownload(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");                      // No Titleとする
        builder.setMessage(getString(R.string.stamp_download_message));               // 表示する文字列をセット

        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Confirming OK goes through the permission check, which leads to the download
                // once write access is granted.
                ExternalStorageRequestPermission();
            }
        });

        // A null listener means Cancel simply closes the dialog.
        builder.setNegativeButton(R.string.common_cancel, null);
        builder.setCancelable(true);
        builder.create().show();
    }
    @SuppressLint("NewApi")
    void ContentsDataDownloadAndShow() {
        // The downloaded bytes and MIME type are kept in task fields so onPostExecute can pass
        // them to showContents on the UI thread.
        new AsyncTask<Void, Void, String>() {
            JDSProgressDialog dialog;
            byte[] Data;
            String MimeType;
            @Override
            protected void onPreExecute() {
                dialog = new JDSProgressDialog(JDSStampDetailActivity.this,true);
                dialog.show();
            }
            @Override
            protected String doInBackground(Void... params) {
                String[] mimetype = new String[1];
                // The one-element array works as an out parameter, so the network call can return
                // the MIME type alongside the bytes.
                Data = JDSNetworkUtil.getByteArrayFromURLWithMimeType(mItem.AttachFileUrl,mimetype);
                // The type is stored only when bytes arrived. A failed download leaves both Data
                // and MimeType null.
                if ( Data != null ) MimeType = mimetype[0];
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    // As with the record load, the content is shown only if the progress dialog is
                    // still up, and exceptions are swallowed.
                    if (dialog.isShowing()) {
                        showContents(Data,MimeType);
                    }
                    dialog.dismiss();
                } catch (Exception ignored) {
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    void showContents(byte[] data, String MimeType) {
        // Null data means the download failed, so the user gets a "no contents" message and
        // nothing is opened.
        if (data == null) {
            Toast.makeText(this, R.string.err_msg_no_contents, Toast.LENGTH_SHORT).show();
            return;
        }

        JDSTrackingManager.getInstance().sendScreenName("スタンプPDF");
        // The MIME type is compared without regard to case. A null type fails the check and goes
        // to the web view branch.
        if( "application/pdf".equalsIgnoreCase(MimeType)){
            try {
                String folderpath = Environment.getExternalStorageDirectory().toString();
                // The PDF always goes to ExternalShare/Temp.pdf on external storage. The folder is
                // created if missing, and an earlier file is deleted and recreated, so each
                // download replaces the last one. This is why write permission is needed first.
                final File newFolder = new File(folderpath, "ExternalShare");
                newFolder.mkdir();
                final File file = new File(newFolder,"Temp.pdf");
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                final FileOutputStream fos = new FileOutputStream(file);
                fos.write(data);
                fos.close();
                PackageManager packageManager = getPackageManager();
                Intent intentMaps = new Intent(Intent.ACTION_VIEW);
                intentMaps.setType("application/pdf");

                // Checks that some installed app handles ACTION_VIEW for "application/pdf" before
                // opening, so startActivity is not called with no handler.
                List<ResolveInfo> apps = packageManager.queryIntentActivities(intentMaps, PackageManager.MATCH_DEFAULT_ONLY);
                if (apps == null || apps.size() == 0) {
                    //PDFビューアが入っていない端末への対応する場合はこちら
                    Toast.makeText(this, R.string.err_msg_pdf_reader_notfound, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intentPdf = new Intent();
                intentPdf.setAction(android.content.Intent.ACTION_VIEW);
                // On Android N and later the file is shared through the URI from
                // FileUtil.File2ShareUri. These flags let the viewer read that URI.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intentPdf.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                intentPdf.setDataAndType(FileUtil.File2ShareUri(file), "application/pdf");
                startActivity(intentPdf);
            }catch(IOException e){
                Toast.makeText(this, R.string.err_msg_pdf_faild, Toast.LENGTH_SHORT).show();
            }
        }else{
            // Any non-PDF content is not opened from the downloaded bytes. The web view loads the
            // attachment URL again.
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("URL", mItem.AttachFileUrl);
            startActivity(intent);
            overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
        }
    }
    @SuppressLint("NewApi")
    void updateLandmarkList(String[] itemIds) {
        // A record with no landmark IDs only logs this case. The landmark section is not touched.
        if (itemIds == null || itemIds.length == 0) {
            LogManager.d("landmark is zero");
            return;
        }
        final LandmarkDataLoader ldl = new LandmarkDataLoader();
        // IDs are joined with commas: {"3","7"} becomes "3,7", which is how one loader call
        // fetches all the landmarks.
        ldl.setItemId(StringUtil.array2SeparateString(itemIds, ","));
        // Sets the position the loader sorts by, taken from the latest location passed through
        // clipLimitedArea.
        ldl.setWgsSort(clipLimitedArea(getLatestWGS()));
        mLandmarkItems = new ArrayList<>();

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // The field is replaced from the pool thread. applayLandmarkList reads it only
                // after onPostExecute.
                mLandmarkItems = ldl.doLoadLandmark(JDSStampDetailActivity.this.getApplicationContext());
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    applayLandmarkList();
                } catch (Exception ignored) {
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void applayLandmarkList() {
        // Null from the loader counts as a network error. Empty shows nothing, so the section
        // views are left as they are.
        if (mLandmarkItems == null) {
            Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mLandmarkItems.size() == 0) {
            LogManager.d( "mLandmarkItems.size() == 0" );
            return;
        }
        findViewById(R.id.landmark_tag).setVisibility(View.VISIBLE);
        findViewById(R.id.landmark_list_view).setVisibility(View.VISIBLE);
        final LandmarkAdapter adapter = new LandmarkAdapter(this, 0, mLandmarkItems);
        final ListView listView = (ListView)findViewById(R.id.landmark_list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes the same list the adapter was built from, so the row
                // and the item match.
                LandmarkData item = mLandmarkItems.get(position);
                Intent intent = new Intent(JDSStampDetailActivity.this, LandmarkDetailActivity.class);
                intent.putExtra("ITEM_ID", item.ItemId);
                startActivity(intent);
                overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });
        // Resizes the list to its content, since it sits inside a larger scrolling layout.
        CommonUtil.updateListViewHeight(listView, adapter);
    }

    @SuppressLint("NewApi")
    void updateShopList(String[] itemIds) {
        // With no shop IDs, applayShopList will never run to send analytics, so the screen view is
        // sent here. At this point ShopNames is whatever the record already held.
        if (itemIds == null || itemIds.length == 0) {
            sendAnalytics();
            return;
        }

        final ShopDataLoader loader = new ShopDataLoader();
        loader.setItemId(StringUtil.array2SeparateString(itemIds, ","));
        loader.setWgsSort(clipLimitedArea(getLatestWGS()));
        // Like the landmark path, but these shop results also feed the analytics send.
        mShopItems = new ArrayList<>();

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                mShopItems = loader.doLoadShop(JDSStampDetailActivity.this.getApplicationContext());
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    applayShopList();
                } catch (Exception ignored) {
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void applayShopList() {
        if (mShopItems == null) {
            Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mShopItems.size() == 0) return;
        findViewById(R.id.shop_tag).setVisibility(View.VISIBLE);
        findViewById(R.id.shop_list_view).setVisibility(View.VISIBLE);
        final ShopAdapter adapter = new ShopAdapter(this, 0, mShopItems);
        final ListView listView = (ListView)findViewById(R.id.shop_list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShopData item = mShopItems.get(position);
                Intent intent = new Intent(JDSStampDetailActivity.this, ShopDetailActivity.class);
                intent.putExtra("ITEM_ID", item.ItemId);
                startActivity(intent);
                overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });

        CommonUtil.updateListViewHeight(listView, adapter);

        // 解析送信用に店舗名を保持する
        ArrayList<String> shopnames = new ArrayList<>();
        for (ShopData item : mShopItems) {
            shopnames.add(item.Title);
        }
        // Shop titles are copied onto the record in list order so the analytics call below can
        // report them next to the shop IDs.
        mItem.ShopNames = shopnames.toArray(new String[shopnames.size()]);

        // This is the analytics send for records that have shops. It runs only after a successful,
        // non-empty load.
        sendAnalytics();
    }


    @SuppressLint("NewApi")
    void updateEventList(String[] itemIds) {
        // Events get no sort position, unlike landmarks and shops. An empty ID array skips the
        // section entirely.
        if (itemIds == null || itemIds.length == 0) return;
        final EventDataLoader ldl = new EventDataLoader();
        ldl.setItemId(StringUtil.array2SeparateString(itemIds, ","));
        mEventItems = new ArrayList<>();

        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
            }
            @Override
            protected String doInBackground(Void... params) {
                mEventItems = ldl.doLoadEvent(JDSStampDetailActivity.this.getApplicationContext());
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    applayEventList();
                } catch (Exception ignored) {
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void applayEventList() {
        // Same null and empty handling as the other two lists.
        if (mEventItems == null) {
            Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mEventItems.size() == 0)
            return;
        findViewById(R.id.event_tag).setVisibility(View.VISIBLE);
        findViewById(R.id.event_list_view).setVisibility(View.VISIBLE);
        final EventAdapter adapter = new EventAdapter(this, 0, mEventItems);
        final ListView listView = (ListView)findViewById(R.id.event_list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventData item = mEventItems.get(position);
                Intent intent = new Intent(JDSStampDetailActivity.this, EventDetailActivity.class);
                intent.putExtra("ITEM_ID", item.ItemId);
                startActivity(intent);
                overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });
        CommonUtil.updateListViewHeight(listView, adapter);
    }

    private void sendAnalytics() {
        // Sends nothing until the record has loaded. ShopIds and ShopNames are each joined with
        // commas, so shops 3 and 7 give "3,7".
        if (mItem == null) return;
        String shopIds = StringUtil.array2SeparateString(mItem.ShopIds, ",");
        String shopNames = StringUtil.array2SeparateString(mItem.ShopNames, ",");
        JDSTrackingManager.getInstance().sendScreenName("スタンプ詳細",
                new ArrayList<>(Arrays.asList(mItem.ItemId, mItem.Title, shopIds, shopNames)));
    }

    private void ExternalStorageRequestPermission() {
        LogManager.d( "" );
        // If the permission is already granted, the download starts at once. Otherwise the system
        // dialog is shown and the reply arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Permission has already been granted
            ExternalStorageOnRequestPermissionsResultGranted();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_EXTERNAL_STORAGE);
        }
    }

    private void ExternalStorageOnRequestPermissionsResult(String[] permissions, int[] grantResults) {
        // Only the first result is checked, since exactly one permission is requested. An empty
        // array, as happens when the request is interrupted, counts as denied.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ExternalStorageOnRequestPermissionsResultGranted();
        } else {
            ExternalStorageOnRequestPermissionsResultDenied();
        }
    }
    private void ExternalStorageOnRequestPermissionsResultDenied() {
        LogManager.d( "" );
        // Denying storage access closes the whole detail screen, not just the download.
        finish();
    }
    private void ExternalStorageOnRequestPermissionsResultGranted() {
        LogManager.d( "" );
        // Reached from both paths, an existing grant or a fresh one, and starts the download.
        ContentsDataDownloadAndShow();
    }
}
