/*
 * A dialog fragment that shows the timetable-and-floor page for one place, taking the name and
 * type that show() packs into the arguments bundle. URL() appends the language and the URL-encoded
 * name to a base URL resource. Title() picks a label from APPCommonUtil using the type string.
 * Open and close transitions fade instead of using the default animation.
 */
package jp.draralor.kikaku.jorudanstyle.activity.Web;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSDialogFragment;
import jp.draralor.kikaku.jorudanstyle.common.bundle.JDSBundleUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

/**
 * 時刻表＆フロア表示 専用 Fragment
 */
public class APPWebTimetableAndFloorViewFragment extends JDSDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_fragment_webview, container, false);
        return view;
    }

    /**
     * 作成後
     * @param view
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * 開始
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 停止
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * アニメーション
     * @param transit
     * @param enter
     * @param nextAnim
     * @return
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

        // On close the directions are swapped: the entering fragment fades out and the exiting one
        // fades in. Any other transit value falls through to the superclass.
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
            if (enter) {
                return AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            } else {
                return AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            }
        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
            if (enter) {
                return AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            } else {
                return AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            }
        }

        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    /**
     * 対象URL
     * @return
     */
    protected String URL() {
        String url = getString(R.string.url_timetable_and_floor);
        String name = JDSBundleUtil.getString(getArguments(), "NAME");
        // The base resource must already end with "?" or "&", because "lang=" is appended to it
        // directly. The result is the base URL, then "lang=" and the language ID, then "&name="
        // and the encoded name.
        String URL = String.format("%slang=%s&name=%s", url, CommonUtil.getRequestLanguageId(), JDSNetworkUtil.encodeURL(name));
        return URL;
    }


    /**
     * タイトル
     * @return
     */
    public String Title() {
        String type = JDSBundleUtil.getString(getArguments(), "TYPE");
        // Only "Station" and "Busstop" have labels, so a "Landmark" type or a missing TYPE yields
        // a null title.
        return APPCommonUtil.TimetableAndFloorNameMap().get(type);
    }



    /**
     * NAME and TYPE are the argument keys that URL() and Title() read back. The dialog is shown
     * under the tag "week_weather".
     */
    public static void  show(FragmentActivity activity, String name, String type) {
        APPWebTimetableAndFloorViewFragment  fragment = new APPWebTimetableAndFloorViewFragment();
        Bundle args = new Bundle();
        args.putString("NAME", name);
        args.putString("TYPE", type);
        fragment.setArguments(args);
        fragment.show(activity.getSupportFragmentManager(), "week_weather");
    }

}
