/*
 * Shows a full-width dialog that lists map markers passed in as a HashMap, grouped into a stations
 * section (stations, bus stops and ferries) and a landmarks section, each under a header row that
 * cannot be clicked. show() stores the map in the fragment arguments, and onCreateDialog reads it
 * back through BundleMap(), sorts the keys, builds the rows and fills the adapter. Tapping a row
 * hands its marker to the host activity when that activity implements OnItemClickListener, which
 * is captured in onAttach and cleared in onDetach. The dialog dismisses itself after a tap, on the
 * close button, and on pause.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeMarker.ITEM_TYPE;
import jp.draralor.kikaku.jorudanstyle.common.JDSDialogFragment;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSTranslateDataManager;

public class SelectNearNodeDialog extends JDSDialogFragment implements AdapterView.OnItemClickListener {
    /**
     * Stays null when the host activity does not implement the interface, and a tap then only
     * dismisses the dialog.
     */
    private OnItemClickListener mListener;
    private ListView mListView;

    public interface OnItemClickListener {
        void onItemClick(NorikaeMarker marker);
    }

    /**
     * Header rows have isSectionHeader set to true, a null marker and a placeholder position of
     * 0,0; every other row carries its marker.
     */
    private class NearNodeListData {
        public String text;
        public WGSLatLon latLon;
        public boolean isSectionHeader;
        public NorikaeMarker marker;

        /**
         * Always builds a non-header row, so callers set marker and isSectionHeader afterwards.
         */
        public NearNodeListData(String text, WGSLatLon latLon) {
            super();
            this.text = text;
            this.latLon = latLon;
            isSectionHeader = false;
        }
    }

    public class NorikaeListAdapter extends ArrayAdapter<NearNodeListData> {
        private LayoutInflater inflater;

        /**
         * Passes 0 as the resource id because getView inflates its own row layout.
         */
        public NorikaeListAdapter(Context context) {
            super(context, 0);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * ListView delivers no clicks for disabled positions, so headers never reach onItemClick;
         * getView also uses this value to choose the header style.
         */
        @Override
        public boolean isEnabled(int position) {
            NearNodeListData item = getItem(position);
            return !item.isSectionHeader;
        }

        /**
         * 各項目のViewを返す
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled views are reused as they are; both style branches below set the arrow,
            // background, colour, size and margin, so a recycled header view that becomes a normal
            // row is fully restyled.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.norikae_suggest_list_item, parent, false);
            }

            TextView title = (TextView) convertView.findViewById(R.id.suggest_title);
            ImageView arrowImage = (ImageView) convertView.findViewById(R.id.arrow_image);
            LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.linear_layout);
            // setMargins takes pixels, so the left margins of 30 and 10 are not scaled by density
            // the way the dp text sizes are.
            MarginLayoutParams paramsMrgn = (MarginLayoutParams) title.getLayoutParams();

            if (isEnabled(position)) {
                arrowImage.setVisibility(View.VISIBLE);
                // getResources() resolves to the enclosing fragment's method, so rows must only be
                // bound while the fragment is attached.
                linearLayout.setBackgroundColor(getResources().getColor(R.color.color_transparent));
                title.setTextColor(getResources().getColor(R.color.color_text));
                title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                paramsMrgn.setMargins(30, paramsMrgn.topMargin, paramsMrgn.rightMargin, paramsMrgn.bottomMargin);
            } else {
                arrowImage.setVisibility(View.GONE);
                linearLayout.setBackgroundColor(getResources().getColor(R.color.color1));
                title.setTextColor(getResources().getColor(R.color.color_white));
                title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
                paramsMrgn.setMargins(10, paramsMrgn.topMargin, paramsMrgn.rightMargin, paramsMrgn.bottomMargin);
            }

            title.setText(getItem(position).text);
            // Reapplies the edited params so that the new left margin takes effect.
            title.setLayoutParams(paramsMrgn);

            return convertView;
        }
    }

    private NorikaeListAdapter mListViewAdapter;

    /**
     * The map travels in the arguments under "MAP", the same key BundleMap() reads, so it survives
     * fragment re-creation.
     */
    public static void show(FragmentActivity activity, HashMap<String, NorikaeMarker> map) {
        SelectNearNodeDialog dialog = new SelectNearNodeDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("MAP", map);
        dialog.setArguments(bundle);
        dialog.show(activity.getSupportFragmentManager(), "near_nodes");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        init();
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_near_node);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Outside touches do not close the dialog; a row tap, the close button or onPause do.
        dialog.setCanceledOnTouchOutside(false);
        mListView = (ListView) dialog.findViewById(R.id.listView);
        mListViewAdapter = new NorikaeListAdapter(getActivity());
        mListView.setAdapter(mListViewAdapter);
        mListView.setOnItemClickListener(this);

        List<NearNodeListData> nodes = new ArrayList<NearNodeListData>();
        List<NearNodeListData> stationNodes = new ArrayList<NearNodeListData>();
        List<NearNodeListData> landmarkNodes = new ArrayList<NearNodeListData>();

        // キーでソート
        List<String> keys = new ArrayList<String>();
        for (String key : BundleMap().keySet()) {
            keys.add(key);
        }
        // Natural String order, so rows in each section follow their keys; the sort runs before
        // translation, so stations stay ordered by untranslated key.
        Collections.sort(keys);

        // 種別ごとにリスト項目を生成
        for (String key : keys) {
            NorikaeMarker marker = BundleMap().get(key);
            NearNodeListData node = new NearNodeListData(key, new WGSLatLon(marker.position()));
            node.marker = marker;
            // Markers of any other type get no row at all.
            if (marker.itemType == ITEM_TYPE.ITEM_TYPE_STATION
                    || marker.itemType == ITEM_TYPE.ITEM_TYPE_BUSSTOP || marker.itemType == ITEM_TYPE.ITEM_TYPE_FERRY) {
                // 翻訳データが存在すれば、翻訳した文字をセットする
                node.text = JDSTranslateDataManager.getInstance().localizedString(node.text);
                stationNodes.add(node);
            } else if (marker.itemType == ITEM_TYPE.ITEM_TYPE_LANDMARK) {
                landmarkNodes.add(node);
            }
        }

        // A header is added only for a section that has rows; with 2 stations and no landmarks the
        // list holds 3 rows, with the header at position 0.
        if (stationNodes.size() > 0) {
            NearNodeListData header = new NearNodeListData(getString(R.string.norikae_category_station),
                    new WGSLatLon(0.0, 0.0));
            header.isSectionHeader = true;
            header.marker = null;
            nodes.add(header);
            for (NearNodeListData node : stationNodes) {
                nodes.add(node);
            }
        }

        if (landmarkNodes.size() > 0) {
            NearNodeListData header = new NearNodeListData(getString(R.string.norikae_category_landmark),
                    new WGSLatLon(0.0, 0.0));
            header.isSectionHeader = true;
            header.marker = null;
            nodes.add(header);
            for (NearNodeListData node : landmarkNodes) {
                nodes.add(node);
            }
        }

        // The adapter's positions match the order of nodes, which is what onItemClick indexes.
        mListViewAdapter.addAll(nodes);

        CloseButtonInit(dialog);

        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Dialog dialog = getDialog();
        LayoutParams params = dialog.getWindow().getAttributes();
        // The window is set to the full screen width in pixels, wraps its content in height and is
        // pinned to the top; this runs after onCreateDialog, once the dialog window exists.
        params.width = getResources().getDisplayMetrics().widthPixels;
        params.height = LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP;
        dialog.getWindow().setAttributes(params);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Cleared first so that a listener from an earlier attachment never lingers.
        mListener = null;
        if (!(activity instanceof OnItemClickListener)) {
            LogManager.e("activity not implement interface.");
        } else {
            mListener = (OnItemClickListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        LogManager.d("");
        // Dismissing on pause means the dialog does not come back after the app returns from the
        // background.
        dismiss();
    }

    private HashMap<String, NorikaeMarker> BundleMap() {
        // Read again from the arguments on every call; the loop calls this once for each key.
        return (HashMap<String, NorikaeMarker>) getArguments().getSerializable("MAP");
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Only enabled rows can be tapped, so nodeData.marker is a real marker and never a
        // header's null.
        if (mListener != null) {
            NearNodeListData nodeData = mListViewAdapter.getItem(position);
            mListener.onItemClick(nodeData.marker);
        }
        // Dismisses whether or not a listener was notified.
        dismiss();
    }

    private void CloseButtonInit(Dialog dialog) {
        View layout = dialog.findViewById(R.id.layout_close);
        // Without the close layout or its button, no close handler is attached and the dialog
        // closes only by a row tap or on pause.
        if (layout == null) {
            return;
        }

        ImageButton closeButton = (ImageButton) layout.findViewById(R.id.button);
        if (closeButton == null) {
            return;
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloseButtonAction();
            }
        });
    }

    /**
     * 閉じるボタンクリック時の処理です。
     */
    private void CloseButtonAction() {

        dismiss();

    }
}
