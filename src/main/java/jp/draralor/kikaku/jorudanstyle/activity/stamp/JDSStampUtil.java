/*
 * Static helpers for the stamp screens. They convert a birth year and month between three forms: a
 * two-element string list, a six-character yyyyMM string and a year/month display string. They
 * also mark API items as stamped from the stored settings and set up the two header buttons.
 * setStampDataToItems reads the group's settings through JDSStampSettingDataManager and sets
 * IsStamped on items whose ItemId matches a saved stamp; getStampedList and getItemIDList then
 * filter and project those items. updateRightButton first shows the button that fits the group's
 * current state, then attaches listeners that open the registration, QR or state activity with the
 * group ID as GROUP_ID.
 */
package jp.draralor.kikaku.jorudanstyle.activity.stamp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.data.JDSStampData;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.data.JDSStampSettingData;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.data.JDSStampSettingDataManager;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.regist.JDSStampRegistPreferenceActivity;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

public class JDSStampUtil {
    public enum EnqueteType {
        Fixed, // 固定
        Variable // 変動
    }

    /**
     * Yamaman builds use the Variable questionnaire; every other build target uses Fixed.
     */
    public static EnqueteType enqueteType() {
        if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Yamaman) {
            return EnqueteType.Variable;
        }
        return EnqueteType.Fixed;
    }

    /*
     * text01形式の変数名を出力
     */
    public static String getSendTextKey(int iIndex) {
        // Pads to at least two digits with a leading zero, so 3 gives "text03", while 123 keeps
        // all digits and gives "text123".
        return String.format("text%1$02d", iIndex);
    }

    /**
     * Expects exactly [year, month]; a null list or any other size falls back to "190001". The
     * year is zero-padded to four digits and the month to two, so a month of "3" is written as
     * "03". A non-numeric element makes Integer.parseInt throw NumberFormatException.
     */
    public static String birthArray2RegistBirthString(ArrayList<String> array) {
        if (array == null) {
            return "190001";
        }

        if (array.size() != 2) {
            return "190001";
        }

        int iYear = Integer.parseInt(array.get(0));
        int iMonth = Integer.parseInt(array.get(1));

        String strYear = String.format("%1$04d", iYear);
        String strMonth = String.format("%1$02d", iMonth);

        return strYear + strMonth;
    }

    /**
     * Reverses birthArray2RegistBirthString by taking four year characters and two month
     * characters and parsing each, so leading zeros are dropped and month "03" comes back as "3".
     * Empty input or any length other than six gives an empty list; non-digit characters make
     * parseInt throw.
     */
    public static ArrayList<String> registBirthString2BirthArray(String birth) {
        if (StringUtil.isEmpty(birth)) {
            return new ArrayList<>();
        }
        if (birth.length() != 6) {
            return new ArrayList<>();
        }

        String strYear = birth.substring(0, 4);
        String strMonth = birth.substring(4, 6);

        int iYear = Integer.parseInt(strYear);
        int iMonth = Integer.parseInt(strMonth);

        ArrayList<String> list = new ArrayList<>();
        list.add(String.valueOf(iYear));
        list.add(String.valueOf(iMonth));

        return list;
    }

    /**
     * Joins year and month with "/" and no padding, so month "03" shows as 3; any input that
     * registBirthString2BirthArray rejects gives an empty string.
     */
    public static String registBirthString2ShowBirthString(String birth) {
        ArrayList<String> array = registBirthString2BirthArray(birth);
        if (array == null) {
            return "";
        }
        if (array.size() != 2) {
            return "";
        }

        int iYear = Integer.parseInt(array.get(0));
        int iMonth = Integer.parseInt(array.get(1));

        return iYear + "/" + iMonth;
    }

    /*
     * スタンプ情報の反映
     */
    public static void setStampDataToItems(String groupID, List<JDSStampAPIData> list) {
        if (list == null) {
            return;
        }

        // The manager's list starts empty, so before it has been loaded every group comes back
        // null here and all items are marked unstamped.
        JDSStampSettingData setting = JDSStampSettingDataManager.getInstance().get(groupID);
        if (setting == null) {
            // スタンプの設定情報が無い場合は全て未スタンプ
            for (JDSStampAPIData data : list) {
                data.IsStamped = false;
            }
            return;
        }

        // When settings exist, matches are only ever set to true; items with no matching stamp
        // keep whatever IsStamped value they already had. Stamps with an empty content ID are
        // skipped.
        for (JDSStampData stamp : setting.mStamps) {
            if (StringUtil.isEmpty(stamp.mContentID)) {
                continue;
            }

            JDSStampAPIData apidata = getAPIData(list, stamp.mContentID);
            if (apidata == null) {
                continue;
            }

            apidata.IsStamped = true;
        }
    }

    /**
     * Linear search that returns the first item whose ItemId equals id, or null when none matches.
     */
    private static JDSStampAPIData getAPIData(List<JDSStampAPIData> list, String id) {
        if (list == null) {
            return null;
        }

        JDSStampAPIData ret = null;
        for (JDSStampAPIData data : list) {
            if (data.ItemId.equals(id)) {
                ret = data;
                break;
            }
        }
        return ret;
    }

    /*
     * スタンプ済みのリストを取得
     */
    public static List<JDSStampAPIData> getStampedList(List<JDSStampAPIData> src) {
        // Returns a new list of the items that have IsStamped set, in source order, and leaves the
        // source list unchanged.
        List<JDSStampAPIData> dst = new ArrayList<>();
        for (JDSStampAPIData data : src) {
            if (!data.IsStamped) {
                continue;
            }

            dst.add(data);
        }
        return dst;
    }

    /*
     * アイテムIDを取得
     */
    public static ArrayList<String> getItemIDList(List<JDSStampAPIData> list) {
        // Collects the ItemId of every item in list order, keeping duplicates.
        ArrayList<String> ids = new ArrayList<>();
        for (JDSStampAPIData data : list) {
            ids.add(data.ItemId);
        }
        return ids;
    }

    /*
     * 右辺ボタンの更新
     */
    public static void updateRightButton(final Activity activity, String groupID, int num, ArrayList<String> ids) {
        // Visibility is set before listeners. Both buttons get listeners even when hidden, and the
        // state button picks its target from the state at click time.
        updateRightButtonVisible(activity, groupID);
        updateRightButtonListener(activity, groupID, num, ids);
    }

    /*
     * ボタンの表示制御
     */
    private static void updateRightButtonVisible(Activity activity, String groupID) {
        // スタンプ
        JDSStampSettingData.GROUPSTATE state = JDSStampSettingDataManager.getInstance().getGroupState(groupID);

        // Both buttons are hidden first, so at most one is visible after the switch: UNREGISTERD
        // shows the register button, while QR and SUBSCRIBE show the state button with different
        // labels.
        activity.findViewById(R.id.button_regist).setVisibility(View.GONE);
        activity.findViewById(R.id.button_state).setVisibility(View.GONE);

        switch (state) {
            case UNREGISTERD:
                activity.findViewById(R.id.button_regist).setVisibility(View.VISIBLE);
                ((Button) activity.findViewById(R.id.button_regist)).setText("+" + activity.getString(R.string.regist));
                break;
            case QR:
                activity.findViewById(R.id.button_state).setVisibility(View.VISIBLE);
                ((Button) activity.findViewById(R.id.button_state)).setText("+" + activity.getString(R.string.stamp_qr_cam));
                break;
            case SUBSCRIBE:
                activity.findViewById(R.id.button_state).setVisibility(View.VISIBLE);
                ((Button) activity.findViewById(R.id.button_state)).setText("+" + activity.getString(R.string.stamp_qr_subscribe));
                break;
        }
    }

    /*
     * ボタンのリスナ登録
     */
    private static void updateRightButtonListener(final Activity activity, final String groupID, final int settingStampNum, final ArrayList<String> contentIDs) {
        // 登録
        activity.findViewById(R.id.button_regist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens registration for this group, passing as NUM the required stamp count
                // captured when the listener was attached.
                Intent intent = new Intent(activity, JDSStampRegistPreferenceActivity.class);
                intent.putExtra("GROUP_ID", groupID);
                intent.putExtra("NUM", settingStampNum);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });

        // カメラ
        activity.findViewById(R.id.button_state).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read again on each click instead of being captured, so a
                // registration or new stamps since the last update send the user to the new
                // target.
                JDSStampSettingData.GROUPSTATE state = JDSStampSettingDataManager.getInstance().getGroupState(groupID);

                Intent intent = null;
                switch (state) {
                    case SUBSCRIBE:
                        intent = new Intent(activity, JDSStampStateActivity.class);
                        // NO_HISTORY keeps the state screen out of the back stack once the user
                        // leaves it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        break;

                    case QR:
                        intent = new Intent(activity, JDSStampQRActivity.class);
                        // The QR screen receives, under ARRAY, the content IDs that were passed to
                        // updateRightButton.
                        intent.putStringArrayListExtra("ARRAY", contentIDs);
                        break;
                }

                // UNREGISTERD has no target here, so a click in that state only logs an error.
                if (intent == null) {
                    LogManager.e("intent == null");
                    return;
                }

                intent.putExtra("GROUP_ID", groupID);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });
    }
}
