/*
 * Shows a timetable dialog for one DiagramDataTotal: show() puts the API type and the data into
 * the fragment arguments, and onCreateDialog reads them back to build a flat list of ListData
 * rows. Each new hour gets a header row before its departures, and the list scrolls to the header
 * nearest the current hour. The API type stored under "TYPE" decides the title, the time text, the
 * destination text and the row layout. Tapping a departure row passes its DiagramData to the host
 * activity's listener, set in onAttach, and closes the dialog. The dialog also closes whenever the
 * fragment pauses.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.JDSDialogFragment;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.bundle.JDSBundleUtil;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.DiagramData;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.DiagramDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.DiagramDataTotal;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSTranslateDataManager;

public class NorikaeTimetableDialogFragment extends JDSDialogFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Callback the host activity implements to receive the tapped departure. onAttach only keeps
     * the activity as listener when it implements this interface.
     */
    public interface OnItemClickListener {
        void onItemClick(NorikaeTimetableDialogFragment dialog, DiagramData data);
    }
    /**
     * Null when the activity does not implement the interface or after onDetach. onItemClick then
     * skips the notification but still dismisses.
     */
    private OnItemClickListener mListener;

    /**
     * One list row. A header row has isHour true and only hourString set. A departure row holds
     * precomputed display strings and its DiagramData. The empty-timetable placeholder is a
     * departure row whose diagramData is null.
     */
    private class ListData {
        public boolean isHour;
        public String hourString;

        public String timeString;
        public String destString;
        public String destStringNoLocalize;
        public DiagramData diagramData;
    }

    /**
     * Rebuilt on every onCreateDialog call. onItemClick reads rows from it by position, so its
     * order must match the ListView.
     */
    private ListAdapter mListViewAdapter; // 時刻

    /**
     * The type and data live in the arguments, which survive fragment re-creation. BundleType and
     * BundleData read them back under the same "TYPE" and "DATA" keys.
     */
    public static void show(FragmentActivity activity, DiagramDataLoader.APIType type, DiagramDataTotal data){
        NorikaeTimetableDialogFragment dialog = new NorikaeTimetableDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("TYPE", type);
        args.putSerializable("DATA", data);
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "timetable");
    }
    /**
     * ダイアログ生成
     * @param savedInstanceState
     * @return
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        init();

        final Dialog dialog = new Dialog(getActivity());
        // The DATA argument must be present, because total.dataList and the name fields are
        // dereferenced below without a null check.
        DiagramDataTotal total = BundleData();

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.norikae_timetable_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Outside taps do not close the dialog. Only the close button, a departure tap or onPause
        // dismiss it.
        dialog.setCanceledOnTouchOutside(false);

        // タイトル
        final TextView title = (TextView) dialog.findViewById(R.id.textview_title);
        title.setText(getTitle());
        dialog.findViewById(R.id.textview_title_jp).setVisibility(View.GONE);
        // The untranslated Japanese title is shown only when the request language is not Japanese
        // and the sub-Japanese build flag is on. Otherwise it stays GONE.
        if	(! CommonUtil.isRequestLanguageIDJP())
        {
            if	(JDSBuildConfig.isEnableRouteSearchSubJapanese()){
                dialog.findViewById(R.id.textview_title_jp).setVisibility(View.VISIBLE);
                ((TextView) dialog.findViewById(R.id.textview_title_jp)).setText(getTitleJP());
            }
        }

        final TextView subtitle = (TextView)dialog.findViewById(R.id.textview_subtitle);
        subtitle.setVisibility(View.GONE);
        // Only station timetables show a line subtitle. With the Direction2 flag it is the
        // localized rosenName alone; otherwise localizedLine2 combines lineName and rosenName.
        if (BundleType() == DiagramDataLoader.APIType.GetDiagramForStation) {
            subtitle.setVisibility(View.VISIBLE);
            if (JDSBuildConfig.isEnableTimetableDirection2())
            {
                subtitle.setText(JDSTranslateDataManager.getInstance().localizedString(total.rosenName));
            }
            else
            {
                subtitle.setText(JDSTranslateDataManager.getInstance().localizedLine2(total.lineName, total.rosenName));
            }
        }

        //新・日本語併記対応
        dialog.findViewById(R.id.textview_subtitle_jp).setVisibility(View.GONE);
        // The Japanese subtitle follows the same flag choice as above, but shows the raw rosenName
        // or lineName.
        if	(! CommonUtil.isRequestLanguageIDJP())
        {
            if  (JDSBuildConfig.isEnableRouteSearchSubJapanese()){
                if	(BundleType() == DiagramDataLoader.APIType.GetDiagramForStation){
                    dialog.findViewById(R.id.textview_subtitle_jp).setVisibility(View.VISIBLE);
                    if (JDSBuildConfig.isEnableTimetableDirection2())
                    {
                        ((TextView) dialog.findViewById(R.id.textview_subtitle_jp)).setText(total.rosenName);
                    }
                    else
                    {
                        ((TextView) dialog.findViewById(R.id.textview_subtitle_jp)).setText(total.lineName);
                    }
                }
            }
        }

        final ListView listview; // 時刻
        listview = (ListView) dialog.findViewById(R.id.listview);
        mListViewAdapter = new ListAdapter(getActivity());
        List<ListData> dataList = new ArrayList<ListData>();

        int current_hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY); // 現在時刻
        // Starts at 24, which is larger than any possible hour difference (at most 23), so the
        // first header always replaces it.
        int nearest_hour = 24; // 現在時との差の最小値

        // Stays 0 when there are no rows, so setSelection then targets the first row.
        int omozen_index = 0; // 現在時に最も近い時の見出しの行番号
        // Counts every row added to dataList, headers included, so it always equals the position
        // of the next row added.
        int index = 0; // 行番号
        // A header is added only the first time an hour appears. Rows are therefore grouped under
        // the right header only if dataList is ordered by time.
        List<String> hour_list = new ArrayList<String>();
        LogManager.i("size = " + Integer.toString(total.dataList.size()));
        for (int i = 0; i < total.dataList.size(); ++i) {
            DiagramData data = total.dataList.get(i);
            // 時を表示
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(data.fromTime);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            String hourString = String.valueOf(hour);
            if (hour_list.indexOf(hourString) < 0) {
                hour_list.add(hourString);
                ListData hour_list_data = new ListData();
                hour_list_data.isHour = true;
                hour_list_data.hourString = hourString;
                dataList.add(hour_list_data);
                // Example: at 14:xx, a header for 13 gives |14-13| = 1 < 24 and is recorded. A
                // later header for 15 also gives 1, which is not < 1, so the earlier hour wins
                // ties. There is no wraparound, so 23 and 0 count as 23 hours apart.
                int diff_hour = current_hour - hour;
                if (Math.abs(diff_hour) < nearest_hour) {
                    nearest_hour = Math.abs(diff_hour); // より直近の時刻を見つけた、記録する
                    omozen_index = index;
                }
                ++index;
            }
            // 内容を表示
            ListData listData = new ListData();
            listData.isHour = false;
            // The strings are built once here, so getView only copies them into views.
            listData.timeString = getTimeString(data);
            listData.destString = getDestString(data);
            listData.destStringNoLocalize = getDestStringNoLocalize(data);

            listData.diagramData = data;
            dataList.add(listData);
            ++index;
        }

        // With no departures, a single placeholder row shows the not-found message. Its null
        // diagramData makes onItemClick ignore taps on it.
        if	(dataList.size() == 0)
        {
            ListData listData = new ListData();
            listData.isHour = false;
            listData.timeString = "";
            listData.destString = getString(R.string.err_msg_timetable_notfound);
            listData.destStringNoLocalize = "";

            listData.diagramData = null;
            dataList.add(listData);
        }

        mListViewAdapter.addAll(dataList);
        listview.setAdapter(mListViewAdapter);
        listview.setOnItemSelectedListener(this);
        listview.setOnItemClickListener(this);
        // Scrolls so that the header closest to the current hour is at the top.
        listview.setSelection(omozen_index);

        // 閉じるボタン
        CloseButtonInit(dialog);

        return dialog;
    }
    /**
     * Widens the window to the full screen width and pins it to the top. This runs after
     * onCreateDialog, so getDialog() already returns the built dialog.
     */
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        {

            Dialog dialog = getDialog();

            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

            lp.width = getResources().getDisplayMetrics().widthPixels;

            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            lp.gravity = Gravity.TOP;

            dialog.getWindow().setAttributes(lp);
        }
    }

    /**
     * アタッチ時
     * @param activity onItemClickリスナー宛先
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Cleared first so that a reference to a previously attached activity is never kept.
        mListener = null;
        if (activity instanceof OnItemClickListener) {
            // 親アクティビティ側にてOnItemClickListenerを実装
            mListener = (OnItemClickListener) activity;
        } else {
            LogManager.e("activity not implement interface.");
        }
    }

    /**
     * デタッチ時
     */
    @Override
    public void onDetach() {
        super.onDetach();

        // リスナー解除
        mListener = null;
    }

    /**
     * ポーズ
     */
    @Override
    public void onPause() {
        super.onPause();

        // Dismissing on pause means the dialog is not kept when the app goes to the background or
        // the activity is recreated.
        LogManager.d("");

        // ダイアログを閉じる
        dismiss();
    }


    /**
     * Reads the argument on every call instead of caching it. getTitle, getTimeString,
     * getDestString and the adapter all branch on it.
     */
    private DiagramDataLoader.APIType BundleType() {
        return (DiagramDataLoader.APIType) JDSBundleUtil.getSerializable(getArguments(), "TYPE");
    }
    private DiagramDataTotal BundleData() {
        return (DiagramDataTotal) JDSBundleUtil.getSerializable(getArguments(), "DATA");
    }

    /**
     * リストアイテムが選択(クリック)された時に呼ばれる
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        ListData listData = mListViewAdapter.getItem(position);

        // Header rows are ignored and the dialog stays open.
        if (listData.isHour) {
            return;
        }

        DiagramData data = listData.diagramData;
        if (data == null) {
            return;
        }

        if (mListener != null) {
            // 親（Activity）へ通知
            mListener.onItemClick(this, data);
        }

        // Dismisses even when no listener is attached, so a tap always closes the dialog.
        dismiss();
        return;
    }

    /**
     * リストアイテムが選択された時に呼ばれる
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
                               int position, long id) {
    }

    /**
     * リストアイテムが未選択の時に呼ばれる
     * @param parent
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * private method
     */

    private String getTitle() {
        // A station timetable shows only the localized from-station. Any other type joins the
        // localized from and to names with a full-width tilde.
        DiagramDataTotal total = BundleData();
        if (BundleType() == DiagramDataLoader.APIType.GetDiagramForStation) {

            return JDSTranslateDataManager.getInstance().localizedString(total.stationNameFrom);
        } else {
            return JDSTranslateDataManager.getInstance().localizedString(total.stationNameFrom) + "\uff5e" + JDSTranslateDataManager.getInstance().localizedString(total.stationNameTo);
        }
    }

    //新・日本語併記対応
    private String getTitleJP(){
        // Same format as getTitle, but with the raw names, for the Japanese sub-line.
        DiagramDataTotal total = BundleData();
        if (BundleType() == DiagramDataLoader.APIType.GetDiagramForStation) {
            return total.stationNameFrom;
        } else {
            return total.stationNameFrom + "\uff5e" + total.stationNameTo;
        }
    }

    private String getTimeString(DiagramData data) {
        String time;
        // Uses 24-hour format in the default time zone. Example: 7:05 to 7:48 gives "07:05" for a
        // station timetable and "07:05 - 07:48" for the other type.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        if (BundleType() == DiagramDataLoader.APIType.GetDiagramForStation) {
            // GetDiagramForStation
            time = sdf.format(data.fromTime);
        } else {
            time = sdf.format(data.fromTime) + " - " + sdf.format(data.toTime);
        }

        return time;
    }

    /**
     * Builds "[direction]" plus the line type with a trailing space when it is non-empty, then the
     * localizedLine2 line text. Example: rosenAdd A and type Rapid give "[A]Rapid " followed by
     * the line. For a station timetable, the line text is added only when the Direction2 flag is
     * on.
     */
    private String getDestString(DiagramData data) {
        String linetype = data.lineType;
        String dest = "";
        if (BundleType() == DiagramDataLoader.APIType.GetDiagramForStation) {
            // GetDiagramForStation
            // [方向] X-XX
            dest = "[" + JDSTranslateDataManager.getInstance().localizedString(data.rosenAdd) + "]";
            if (!StringUtil.isEmpty(linetype)) {
                dest += JDSTranslateDataManager.getInstance().localizedString(linetype) + " ";
            }
            if (JDSBuildConfig.isEnableTimetableDirection2())
            {
                dest += JDSTranslateDataManager.getInstance().localizedLine2(data.lineName, data.rosenName);
            }
        } else {
            // [方向] X-XX
            dest = "[" + JDSTranslateDataManager.getInstance().localizedString(data.rosenAdd) + "]";
            if (!StringUtil.isEmpty(linetype)) {
                dest += JDSTranslateDataManager.getInstance().localizedString(linetype) + " ";
            }

            dest += JDSTranslateDataManager.getInstance().localizedLine2(data.lineName, data.rosenName);
        }


        return dest;
    }

    // 翻訳しない行先文字列
    private String getDestStringNoLocalize(DiagramData data) {
        String linetype = data.lineType;
        String dest = "";
        if (BundleType() == DiagramDataLoader.APIType.GetDiagramForStation) {
            // GetDiagramForStation
            // [方向] X-XX
            dest = "[" + data.rosenAdd + "]";
            if (!StringUtil.isEmpty(linetype)) {
                dest += linetype + " ";
            }
            if (JDSBuildConfig.isEnableTimetableDirection2())
            {
                dest += data.lineName;
            }
        } else {
            // [方向] X-XX
            dest = "[" + data.rosenAdd + "]";
            if (!StringUtil.isEmpty(linetype)) {
                dest += linetype + " ";
            }

            dest +=  data.lineName;
        }


        return dest;
    }

    /**
     * Adapter that binds header and departure rows into the same row layout by toggling the
     * id_section and id_row parts.
     */
    public class ListAdapter extends ArrayAdapter<ListData> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The layout is picked only when a view is first inflated. Recycled views can be
            // reused as they are because the API type is fixed for the dialog.
            if (convertView == null) {
                int resource = 0;
                if (BundleType() == DiagramDataLoader.APIType.GetDiagramForStation) {
                    resource = R.layout.norikae_timetable_list_item;
                } else {
                    resource = R.layout.norikae_timetable_list_item2;
                }
                convertView = inflater.inflate(resource, parent, false);
            }

            LinearLayout id_section = (LinearLayout) convertView.findViewById(R.id.id_section);
            LinearLayout id_row = (LinearLayout) convertView.findViewById(R.id.id_row);
            TextView textview_hour = (TextView) convertView.findViewById(R.id.textview_hour);

            TextView textview_time = (TextView) convertView.findViewById(R.id.textview_time);
            TextView textview_type = (TextView) convertView.findViewById(R.id.textview_type);
            TextView textview_subtype = (TextView) convertView.findViewById(R.id.textview_subtype); //新・日本語併記対応
            // Reset on every bind, because a recycled view may still have the sub-line visible
            // from an earlier row.
            textview_subtype.setVisibility(View.GONE); //新・日本語併記対応

            ListData data = getItem(position);

            if (data.isHour) {
                id_section.setVisibility(View.VISIBLE);
                id_row.setVisibility(View.GONE);
                textview_hour.setText(data.hourString);
            } else {
                id_section.setVisibility(View.GONE);
                id_row.setVisibility(View.VISIBLE);

                textview_hour.setText(data.hourString);
                textview_time.setText(data.timeString);
                textview_type.setText(data.destString);

                //新・日本語併記対応
                if	(! CommonUtil.isRequestLanguageIDJP())
                {
                    if	(JDSBuildConfig.isEnableRouteSearchSubJapanese()){
                        textview_subtype.setVisibility(View.VISIBLE);
                        textview_subtype.setText(data.destStringNoLocalize);
                    }
                }
            }


            return convertView;
        }
        /**
         * コンストラクタ
         *
         * @param context
         */
        public ListAdapter(Context context) {
            // Passes resource 0 because getView always inflates its own layouts instead of using
            // ArrayAdapter's default.
            super(context, 0);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        private LayoutInflater inflater;
    }

    // 閉じるボタン
    private void CloseButtonInit(Dialog dialog)
    {
        // The close control is optional in the layout. Without it this returns quietly, and the
        // dialog can then only be closed by a departure tap or onPause.
        View view = dialog.findViewById(R.id.layout_close);

        if( view == null )
            return;

        ImageButton button = (ImageButton) view.findViewById(R.id.button);
        if( button == null )
            return;

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CloseButtonAction();
            }
        });
    }
    private void CloseButtonAction()
    {
        dismiss();
    }
}
