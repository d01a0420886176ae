/*
 * Settings panel with a single GPS log checkbox whose checked state mirrors the stored GPS send
 * state, where 1 means on. Tapping the row turns logging off at once by stopping the location
 * logger and storing 2. In any other state it first asks for confirmation, then stores 1 and
 * starts the logger. ListInit is rerun after each change, so the checkbox always reflects the
 * stored value rather than the tap.
 */
package jp.selravo.thru.kansai.common.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.GPSLog.JDSGPSLogFLPManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.listitem.JDSCommonListItemAdapter;
import jp.draralor.kikaku.jorudanstyle.common.listitem.JDSCommonListItemData;
import jp.draralor.kikaku.jorudanstyle.common.select.JDSSelectLayout;
import jp.selravo.thru.kansai.R;

public class APPSettingLayout extends JDSSelectLayout {

    public APPSettingLayout(Context context) {
        super(context);
    }

    public APPSettingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public APPSettingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected String Title() {
        return JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.menu_setting);
    }

    @Override
    protected void ListInit() {

        ArrayList<JDSCommonListItemData> list = new ArrayList<>();
        // GPS state 1 = logging on
        final boolean GPSLOG = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext()).sendGPSState() == 1;

        // Arguments are the title, an empty subtitle, the checked flag and 0.
        list.add(new JDSCommonListItemData(JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.setting_gps_log), "", GPSLOG, 0));
        JDSCommonListItemAdapter adapter = new JDSCommonListItemAdapter(getContext(), 0, JDSCommonListItemAdapter.Type.CheckBox, list);
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row positions are mapped to Type by ordinal, so the order of list.add calls must
                // match the order of the enum constants. A row with no matching constant would
                // throw ArrayIndexOutOfBoundsException.
                if (Type.values()[i] == Type.GPSLog) ActionGPSLog();
            }
        });

    }

    /**
     * Rebuilds the list from stored state before acting, so the checkbox shows the saved value
     * rather than the toggled one.
     */
    private void ActionGPSLog() {
        ListInit();
        final AppSetting setting = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext());
        // Any value other than 1, such as 2, goes down the confirmation path.
        if (setting.sendGPSState() == 1) {
            JDSGPSLogFLPManager.getInstance().stop();
            // Turning logging off needs no confirmation. The logger stops, 2 is stored, and the
            // rebuilt list shows the box unchecked.
            setting.setSendGPSState(2);
            ListInit();
            return;
        }

        AlertDialog.Builder builder = CommonUtil.AlertDialogBuilder(getContext(),
                false,
                JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.title_gps_confirm),
                JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.gps_log_mes));

        // Only OK stores 1 and starts the logger, and the list is refreshed afterwards.
        builder.setPositiveButton(R.string.common_comfirm_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setting.setSendGPSState(1);
                JDSGPSLogFLPManager.getInstance().start();
                ListInit();
            }
        });

        // Cancel changes nothing, so the state and the checkbox stay as rebuilt on entry.
        builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }

    /**
     * One constant per list row, in row order.
     */
    private enum Type {

        GPSLog,

    }

}
