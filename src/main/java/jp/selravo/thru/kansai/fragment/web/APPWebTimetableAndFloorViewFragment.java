/*
 * Shows a timetable or floor map page for a given place name on top of the current content. show
 * packs NAME and TYPE into the arguments and adds the fragment to the back stack. URL() uses NAME,
 * Title() uses TYPE, and onViewCreated tells the root activity which scene and title to show.
 */
package jp.selravo.thru.kansai.fragment.web;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.bundle.JDSBundleUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;
import jp.selravo.thru.kansai.R;
import jp.selravo.thru.kansai.activity.root.APPRootActivity;
import jp.selravo.thru.kansai.common.APPCommonUtil;

/**
 * Description: 時刻表＆フロアマップ - WebView
 */
public class APPWebTimetableAndFloorViewFragment extends APPWebViewFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_fragment_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The cast requires the host activity to be APPRootActivity.
        super.onViewCreated(view, savedInstanceState);

        ((APPRootActivity) getActivity()).SceneSet(APPCommonUtil.Scene.TimetableAndFloorSubView);
        ((APPRootActivity) getActivity()).TitleUpdate(APPCommonUtil.Scene.TimetableAndFloorSubView);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Opening fades the new fragment in and the old one out. Closing uses the fade_out and
        // fade_in pair the other way round. Other transitions fall back to the base class.
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
            if (enter)
                return AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            else
                return AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);

        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
            if (enter)
                return AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            else
                return AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);

        } else {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }

    @Override
    protected String URL() {
        String url = getString(R.string.url_timetable_and_floor);
        String name = JDSBundleUtil.getString(getArguments(), "NAME");
        // The resource string must end in a query separator, since "lang=" is added directly. The
        // name is URL-encoded so spaces or Japanese text stay valid in the query.
        return String.format("%slang=%s&name=%s", url, CommonUtil.getRequestLanguageId(), JDSNetworkUtil.encodeURL(name));
    }

    @Override
    public String Title() {
        String type = JDSBundleUtil.getString(getArguments(), "TYPE");
        // The TYPE argument is the key into the name map, so show must be given a type that the
        // map holds.
        return (String) APPCommonUtil.TimetableAndFloorNameMap().get(type);
    }

    public static void show(FragmentManager fragmentManager, String name, String type) {
        APPWebTimetableAndFloorViewFragment fragment = new APPWebTimetableAndFloorViewFragment();
        Bundle args = new Bundle();
        args.putString("NAME", name);
        args.putString("TYPE", type);
        // The values travel in arguments rather than fields, so they survive the fragment being
        // recreated.
        fragment.setArguments(args);

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // add keeps the fragment underneath in place. addToBackStack lets Back remove this one,
        // and the OPEN transition triggers the fades above.
        ft.add(R.id.layout_content, fragment, "fragment_tag_timetable_and_floor_view");
        ft.addToBackStack(null);
        ft.commit();
    }
}
