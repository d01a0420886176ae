/*
 * Shows a searchable shop list. The area picker, category picker, two sort buttons and keyword
 * field each change filters on one ShopDataLoader and then call UpdateList, which loads shops on a
 * background thread and passes the result to applayShopList to build the ListView. onCreate wires
 * the controls and makes distance sort the default, so the first load, started from onStart,
 * already uses it. onStart also applies the default area from AppSetting and reloads only when
 * that area changed or nothing has been loaded yet. Tapping a row opens ShopDetailActivity with
 * the item ID.
 */
package jp.draralor.kikaku.jorudanstyle.activity.shop;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.category.CategoryManager;

public class ShopActivity extends CommonActivity implements OnEditorActionListener,TextWatcher {
    /**
     * Holds every filter, the sort and the keyword between loads; all controls write into this one
     * instance.
     */
    ShopDataLoader dataLoader;
    CategoryManager mCategoryManager;
    EditText editText;
    DrawerLayout mainLayout;
    InputMethodManager inputMethodManager;
    /**
     * Holds the result of the latest finished load: null after a network failure, empty when
     * nothing matched.
     */
    private List<ShopData> mShopItems;
    boolean yetLoad = true; //一度もDBをLoadしていないか　初回in時true

    /**
     * The last default area applied to the filter. onStart compares against it so that returning
     * from another screen reloads only after the setting changed.
     */
    String lastDefaultAreaCode;

    /**
     * Uses CommonActivity's overload that takes the layout instead of the one-argument super,
     * hence the suppression.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_shop);

        // Keeps the keyboard closed when the screen opens, even though the search field can take
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mainLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        editText = (EditText) findViewById(R.id.editText);
        editText.setOnEditorActionListener(this);
        editText.addTextChangedListener(this);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        dataLoader = new ShopDataLoader();
        mCategoryManager = new CategoryManager(this);
        mCategoryManager.setOnCategorySelect(new CategoryManager.OnCategorySelect() {
            @Override
            public void OnSelect(int _type, CategoryManager.CodeAndName _selectData) {
                // Type 1 (area) and type 6 (shop category) each clear the other filter, so the two
                // never apply together; for example, picking an area after a category drops the
                // category. Other types are ignored.
                switch (_type) {
                    case 1: // area
                        setArea(_selectData.Code);
                        setCategory(null);
                        UpdateList(true);
                        break;
                    case 6: // shop category
                        setArea(null);
                        setCategory(_selectData.Code);
                        UpdateList(true);
                        break;
                }
            }
        });

        ImageButton areabtn = (ImageButton) findViewById(R.id.shop_area_select_imagebutton);
        areabtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                mCategoryManager.ShowCategory(1, ShopActivity.this, false);
            }
        });
        ImageButton catbtn = (ImageButton) findViewById(R.id.shop_category_select_imagebutton);
        catbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                mCategoryManager.ShowCategory(6, ShopActivity.this, false);
            }
        });

        mCategoryManager.ShowCategory(0, ShopActivity.this, false);

        //Sort
        ImageButton sortbtn = (ImageButton) findViewById(R.id.shop_image_button_sort_01);
        sortbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                // Each tap recomputes the position used for distance sorting, then reloads with a
                // progress dialog.
                updateSort(ShopDataLoader.SORTTYPE.WGS_SORT);
                UpdateList(true);
            }
        });
        sortbtn = (ImageButton) findViewById(R.id.shop_image_button_sort_02);
        sortbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                updateSort(ShopDataLoader.SORTTYPE.JP_SORT);
                UpdateList(true);
            }
        });

        View.OnClickListener cleartext = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which reloads with an empty keyword.
                editText.getEditableText().clear();
            }
        };
        findViewById(R.id.editTextClearButton).setOnClickListener(cleartext);

        //位置情報
        initLocationService();

        // This runs before onStart, so the first load sorts by distance.
        updateSort(ShopDataLoader.SORTTYPE.WGS_SORT);
    }

    protected void onStart() {
        super.onStart();

        JDSTrackingManager.getInstance().sendScreenName("店舗一覧");

        boolean bUpdate = false;

        String TargetAreaCode = (new AppSetting(this)).DefaultAreaCode();

        // Example: with nothing applied yet and a stored area "A1", the filter becomes "A1" and a
        // reload follows; a later onStart with the same "A1" changes nothing. An empty stored area
        // never touches the filter.
        if (!StringUtil.isEmpty(TargetAreaCode) && !StringUtil.isEqual(TargetAreaCode, lastDefaultAreaCode)) {
            bUpdate = true;

            lastDefaultAreaCode = TargetAreaCode;

            dataLoader.setAreaFilter(TargetAreaCode);
        }

        // yetLoad forces the very first load even when no default area is stored.
        if (yetLoad) {
            bUpdate = true;
            yetLoad = false;
        }

        if (!bUpdate) return;

        UpdateList(true);
    }

    //カテゴリ表示
    public void setArea(String filter) {
        TextView textview = (TextView) findViewById(R.id.textview_area);
        if (StringUtil.isEmpty(""))
            textview.setText(getString(R.string.landmark_by_area));
        else
            textview.setText(getString(R.string.landmark_by_area) + "\n");

        dataLoader.setAreaFilter(filter);
    }

    public void setCategory(String filter) {
        TextView textview = (TextView) findViewById(R.id.textview_category);
        if ( StringUtil.isEmpty(""))
            textview.setText(getString(R.string.landmark_by_category));
        else
            textview.setText(getString(R.string.landmark_by_category) + "\n");

        dataLoader.setCategoryFilter(filter);
    }

    //ソートUIをアクティブ変更
    public void updateSort(ShopDataLoader.SORTTYPE type) {
        // Only the two buttons' selected state and the loader's sort change here; callers reload
        // afterwards.
        View wgsButton = findViewById(R.id.shop_image_button_sort_01);
        View s2jpButton = findViewById(R.id.shop_image_button_sort_02);
        if (type == ShopDataLoader.SORTTYPE.WGS_SORT) {
            s2jpButton.setSelected(false);
            wgsButton.setSelected(true);
            // Distance sort takes the latest position through clipLimitedArea; the JP sort only
            // changes the sort type.
            dataLoader.setWgsSort(clipLimitedArea(getLatestWGS()));
        } else if (type == ShopDataLoader.SORTTYPE.JP_SORT) {
            wgsButton.setSelected(false);
            s2jpButton.setSelected(true);
            dataLoader.setSortType(ShopDataLoader.SORTTYPE.JP_SORT);
        }
    }

    @SuppressLint("NewApi")
    void UpdateList(final boolean isWaitDialog) {
        // Replaced before the load starts; a row tap uses the list shown in the adapter.
        mShopItems = new ArrayList<ShopData>();

        //非同期で取得を開始する
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            // The dialog is created only for loads that ask for one; keyword loads run without it.
            JDSProgressDialog dialog = null;
            // Filled on the worker thread and copied into mShopItems in onPostExecute, which runs
            // on the main thread.
            List<ShopData> loaded = null;
            protected void onPreExecute() {
                if (! isWaitDialog) return;

                dialog = new JDSProgressDialog(ShopActivity.this, true);
                dialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                loaded = dataLoader.doLoadShop(getApplicationContext());
                // Always true, so onPostExecute always continues; a null or empty result is
                // handled by applayShopList.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (!result) return;
                try {
                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                    mShopItems = loaded;
                    applayShopList(isWaitDialog);
                } catch (Exception e) {
                }
            }
        };

        // The thread-pool executor lets loads run in parallel instead of queueing behind other
        // AsyncTasks. Each finished load replaces mShopItems and the adapter.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void applayShopList(boolean _isWaitDialog) {
        List<ShopData> listData = mShopItems;

        //nullの場合はネットワークエラーのため、リストをそのままにしてトースト表示
        if (mShopItems == null) {
            Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();

            return;
        } else if (mShopItems.size() == 0) {
            listData = new ArrayList<ShopData>();
            listData.add(new ShopData());
        }

        final ShopAdapter adapter = new ShopAdapter(this,0, listData);
        ListView landmarkListView = (ListView) findViewById(R.id.shop_list_view);
        landmarkListView.setAdapter(adapter);

        // Captures the real result, not listData. With the blank row, shownItems is empty and the
        // tap is ignored; otherwise list positions match item indexes one to one.
        final List<ShopData> shownItems = mShopItems;
        landmarkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //mShopItems.size() == 0 は「該当なし」のとき
                if(shownItems.size() == 0) return;
                ShopData item = shownItems.get(position);
                Intent intent = new Intent(ShopActivity.this, ShopDetailActivity.class);
                intent.putExtra("ITEM_ID", item.ItemId);
                startActivity(intent);
                overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });
    }

    //keyboard event
    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // software keyboard action event
        if (i == EditorInfo.IME_ACTION_DONE || i == EditorInfo.IME_ACTION_NONE || i == EditorInfo.IME_ACTION_NEXT) {
            // Moving focus to the drawer layout takes it off the search field before the keyboard
            // is hidden; returning true consumes the action.
            mainLayout.requestFocus();
            inputMethodManager.hideSoftInputFromWindow(mainLayout.getWindowToken(),  InputMethodManager.HIDE_NOT_ALWAYS);
            return true;
        }
        // Other actions, such as search or go, fall through to the default handling.
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = ((SpannableStringBuilder)editText.getText()).toString();

        // Skips the reload when the text equals the keyword last sent to the loader.
        if(dataLoader.keyword != null && dataLoader.keyword.equals(text)) return;

        dataLoader.keyword = text;

        // Each keystroke reloads without a progress dialog, so typing is not interrupted.
        UpdateList(false);
    }
}
