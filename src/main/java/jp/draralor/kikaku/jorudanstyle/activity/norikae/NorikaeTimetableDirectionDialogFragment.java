/*
 * Shows a station's line and direction choices as a list, with weekday, Saturday and holiday radio
 * buttons that reload the list for another day. The fragment arguments act as shared state. show()
 * stores the station name, a base calendar (CALENDAR), the day currently shown (CALENDAR2) and the
 * list (ARRAY). loadTimetable rewrites CALENDAR2, setDiagramDataTotals rewrites ARRAY, and
 * onItemClick reads ARRAY by position. A radio change starts an asynchronous DiagramDataLoader
 * request, and onLoadComplete refills the adapter. A tap hands the chosen DiagramDataTotal to the
 * host activity and dismisses the dialog.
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
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.JDSDialogFragment;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.bundle.JDSBundleUtil;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.DiagramDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.DiagramDataTotal;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSTranslateDataManager;

public class NorikaeTimetableDirectionDialogFragment extends JDSDialogFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, DiagramDataLoader.OnLoadCompleteListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Implemented by the host activity. onAttach keeps it only when the activity implements this
     * interface.
     */
    public interface OnItemClickListener {
        void onItemClick(NorikaeTimetableDirectionDialogFragment dialog, DiagramDataTotal data);
    }
    /**
     * Null when the activity does not implement the interface or after onDetach. onItemClick then
     * only dismisses.
     */
    private OnItemClickListener mListener;

    private ListAdapter mListViewAdapter;

    /**
     * calendar is the base date from which day types are resolved. selectedCalendar is the day
     * that array belongs to.
     */
    public static void show(FragmentActivity activity, String name, Calendar calendar, Calendar selectedCalendar, ArrayList<DiagramDataTotal> array) {
        NorikaeTimetableDirectionDialogFragment dialog = new NorikaeTimetableDirectionDialogFragment();
        Bundle args = new Bundle();
        args.putString("NAME", name);
        args.putSerializable("CALENDAR", calendar);
        args.putSerializable("CALENDAR2", selectedCalendar);
        args.putSerializable("ARRAY", array);
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "timetable_direction");
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        init();

        Dialog dialog = new Dialog(getActivity());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.norikae_timetable_direction_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);

        final TextView title = (TextView) dialog.findViewById(R.id.textview_title);

        if	(title == null)
        {
            LogManager.w("title is null");
            return null;
        }

        // The raw name is kept for the Japanese subtitle and for loadTimetable, which reads it
        // again from the arguments.
        final String name = JDSBundleUtil.getString(getArguments(), "NAME");
        title.setText(JDSTranslateDataManager.getInstance().localizedString(name));

        //新・日本語併記対応
        dialog.findViewById(R.id.textview_subtitle).setVisibility(View.GONE);
        if	(! CommonUtil.isRequestLanguageIDJP())
        {
            if	(JDSBuildConfig.isEnableRouteSearchSubJapanese())
            {
                dialog.findViewById(R.id.textview_subtitle).setVisibility(View.VISIBLE);
                ((TextView) dialog.findViewById(R.id.textview_subtitle)).setText(name);
            }
        }

        final ListView listview;
        listview = (ListView) dialog.findViewById(R.id.listview);
        mListViewAdapter = new ListAdapter(getActivity());
        ArrayList<DiagramDataTotal> array = (ArrayList<DiagramDataTotal>) JDSBundleUtil.getSerializable(getArguments(), "ARRAY");
        mListViewAdapter.addAll(array);
        listview.setAdapter(mListViewAdapter);
        listview.setOnItemSelectedListener(this);
        listview.setOnItemClickListener(this);

        RadioGroup group = (RadioGroup)dialog.findViewById(R.id.radio_group);
        // The listener is registered before group.check, so the check below already runs
        // onCheckedChanged. That call reloads unless the resolved day equals CALENDAR2.
        group.setOnCheckedChangeListener(this);
        Calendar selectedCalendar = (Calendar) JDSBundleUtil.getSerializable(getArguments(), "CALENDAR2");
        // Sunday and Holiday both map to the holiday button. Any other day type is only logged,
        // and no button is checked.
        CommonUtil.DayType dayType = CommonUtil.getDayType(selectedCalendar);
        if (dayType == CommonUtil.DayType.Weekday) {
            group.check(R.id.radiobutton_weekday);
        } else if (dayType == CommonUtil.DayType.Saturday) {
            group.check(R.id.radiobutton_saturday);
        } else if (dayType == CommonUtil.DayType.Sunday || dayType == CommonUtil.DayType.Holiday) {
            group.check(R.id.radiobutton_holiday);
        } else {
            LogManager.e("dayType:" + dayType);
        }

        // Stores the array back under ARRAY and refreshes the adapter, so ARRAY and the visible
        // rows stay in step.
        setDiagramDataTotals(array);

        // 閉じるボタン
        CloseButtonInit(dialog);

        return dialog;

    }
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

        LogManager.d("");

        // ダイアログを閉じる
        dismiss();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Stays the current time when checkedId matches none of the three buttons.
        Calendar selectedCalendar = Calendar.getInstance();
        Calendar calendar = (Calendar) JDSBundleUtil.getSerializable(getArguments(), "CALENDAR");
        Calendar selectedCalendar2 = (Calendar) JDSBundleUtil.getSerializable(getArguments(), "CALENDAR2");
        if (checkedId == R.id.radiobutton_weekday) {
            selectedCalendar = CommonUtil.getNearDayFromDayType(CommonUtil.DayType.Weekday, calendar);
        } else if (checkedId == R.id.radiobutton_saturday) {
            selectedCalendar = CommonUtil.getNearDayFromDayType(CommonUtil.DayType.Saturday, calendar);
        } else if (checkedId == R.id.radiobutton_holiday) {
            // The holiday button resolves to the day near CALENDAR for the Sunday type, never a
            // holiday date.
            selectedCalendar = CommonUtil.getNearDayFromDayType(CommonUtil.DayType.Sunday, calendar);
        }
        // Calendar.equals compares the instant and the calendar settings. The reload is skipped
        // only when the resolved day matches CALENDAR2 in both.
        if (selectedCalendar2.equals(selectedCalendar)) {
            return;
        }
        loadTimetable(selectedCalendar);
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
        // Positions match ARRAY because setDiagramDataTotals writes the same list to both ARRAY
        // and the adapter.
        ArrayList<DiagramDataTotal> array = (ArrayList<DiagramDataTotal>) JDSBundleUtil.getSerializable(getArguments(), "ARRAY");
        DiagramDataTotal data = (DiagramDataTotal) array.get(position);
        if (mListener != null) {
            // 親（Activity）へ通知
            mListener.onItemClick(this, data);
        }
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
     * 行先用アイテムリストの表示
     */
    public class ListAdapter extends ArrayAdapter<DiagramDataTotal> {
        /**
         * コンストラクタ
         *
         * @param context
         */
        public ListAdapter(Context context) {
            // Passes resource 0 because getView inflates its own row layout.
            super(context, 0);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.norikae_timetable_direction_list_item, parent, false);
            }

            // Builds two main texts: one breaks the line before the parenthesized direction, the
            // other keeps it on one line. The untranslated pair is identical in both forms.
            TextView textview_type = (TextView) convertView.findViewById(R.id.item_title);
            DiagramDataTotal data = getItem(position);
            String buff, buff2;
            String nobuff, nobuff2;
            if (JDSBuildConfig.isEnableTimetableDirection2())
            {
                buff = JDSTranslateDataManager.getInstance().localizedString(data.rosenName) + "\n(" + JDSTranslateDataManager.getInstance().localizedString(data.directionName) + ")";
                nobuff = data.rosenName + " (" + data.directionName + ")";

                buff2 = JDSTranslateDataManager.getInstance().localizedString(data.rosenName) + " (" + JDSTranslateDataManager.getInstance().localizedString(data.directionName) + ")";
                nobuff2 =  data.rosenName + " (" + data.directionName + ")";
            }
            else
            {
                buff = JDSTranslateDataManager.getInstance().localizedLine2(data.lineName, data.rosenName) + "\n(" + JDSTranslateDataManager.getInstance().localizedString(data.rosenAdd) + ")";
                nobuff = data.lineName + " (" + data.rosenAdd + ")";

                buff2 = JDSTranslateDataManager.getInstance().localizedLine2(data.lineName, data.rosenName) + " (" + JDSTranslateDataManager.getInstance().localizedString(data.rosenAdd) + ")";
                nobuff2 =  data.lineName + " (" + data.rosenAdd + ")";
            }
            // 路線名が長い場合は改行せずに表示
            int cnt = data.lineName.length();
            if (cnt >= 17)
            {
                buff = buff2;
                nobuff = nobuff2;
            }
            textview_type.setText(buff);

            //新・日本語併記対応
            ((View)convertView.findViewById(R.id.item_subtitle)).setVisibility(View.GONE);
            if	(! CommonUtil.isRequestLanguageIDJP())
            {
                if	(JDSBuildConfig.isEnableRouteSearchSubJapanese())
                {
                    ((View)convertView.findViewById(R.id.item_subtitle)).setVisibility(View.VISIBLE);
                    ((TextView)convertView.findViewById(R.id.item_subtitle)).setText(nobuff);
                }
            }
            return convertView;
        }
        private LayoutInflater inflater;
    }

    /**
     * 指定日の時刻表を読み込む
     * @param mKeyTime
     */
    public void loadTimetable(Calendar mKeyTime) {
        // CALENDAR2 is updated before the load returns. A repeated radio change to the same day is
        // therefore skipped by the equality check, even while the load is still running.
        getArguments().putSerializable("CALENDAR2", mKeyTime);
        final String mFromEkiName = JDSBundleUtil.getString(getArguments(), "NAME");
        DiagramDataLoader dataLoader = new DiagramDataLoader();
        dataLoader.mFromEkiName = mFromEkiName;
        dataLoader.mKeyTime = mKeyTime;
        dataLoader.listener = this;
        // Results arrive through onLoadComplete, since this fragment is the loader's listener.
        dataLoader.loadAsync(getActivity(), DiagramDataLoader.APIType.GetDiagramForStation);
    }
    public void setDiagramDataTotals(ArrayList<DiagramDataTotal> list) {
        // A null or empty list leaves the adapter empty but is still stored under ARRAY.
        getArguments().putSerializable("ARRAY", list);
        mListViewAdapter.clear();
        if (list != null && list.size() > 0) mListViewAdapter.addAll(list);
        mListViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadComplete(ArrayList<DiagramDataTotal> array, String mFromEkiName, Calendar mKeyTime) {
        // The returned name and time are not checked, so every completed load replaces the list.
        setDiagramDataTotals(array);
    }

    // 閉じるボタン
    private void CloseButtonInit(Dialog dialog)
    {
        // The close control is optional in the layout. Without it, the dialog closes only through
        // a row tap or onPause.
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
