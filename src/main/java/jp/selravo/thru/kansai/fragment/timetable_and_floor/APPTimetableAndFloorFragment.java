/*
 * Hosts a suggestion layout for looking up timetables and station floor maps. Tapping a
 * suggestion's accessory adds it to history, shows a web timetable/floor child fragment and hides
 * the suggestions. onViewCreated opens the suggestion layout only when the child back stack is
 * empty; mSuggestIsOpened makes later SuggestOpen calls just show the layout again.
 * setUserVisibleHint, once a view exists, sends a screen-name tracking event when the root
 * activity has no web timetable view, and focuses the keyword field on the first such call only.
 */
package jp.selravo.thru.kansai.fragment.timetable_and_floor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSSuggestAPIData;
import jp.selravo.thru.kansai.R;
import jp.selravo.thru.kansai.activity.root.APPRootActivity;
import jp.selravo.thru.kansai.common.APPCommonUtil;
import jp.selravo.thru.kansai.common.keyword.APPKeywordLayout;
import jp.selravo.thru.kansai.common.suggest.APPSuggestLayout;
import jp.selravo.thru.kansai.common.suggest.APPSuggestLayoutInterface;
import jp.selravo.thru.kansai.fragment.web.APPWebTimetableAndFloorViewFragment;

/**
 * 時刻表・構内図Fragment
 */
public class APPTimetableAndFloorFragment extends Fragment implements APPSuggestLayoutInterface {
    /**
     * Set after the first focus request and never cleared in this class, so the focus happens once
     * per fragment instance, even across view recreation.
     */
    private boolean mFirstVisibleProcessComplete;
    /**
     * Per view, not per instance: onCreateView resets it, so each new view takes the full open
     * path once.
     */
    private boolean mSuggestIsOpened;

    /**
     * @see android.support.v4.app.Fragment#onCreateView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // インフレータの受け取り
        View view = inflater.inflate(R.layout.app_fragment_timetable_and_floor, container, false);
        mSuggestIsOpened = false;

        return view ;
    }

    /**
     * @see android.support.v4.app.Fragment#onViewCreated
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When a child fragment such as the web timetable is on the back stack, the suggestions
        // stay unopened and mSuggestIsOpened remains false.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            // 子Fragment がある場合はサジェストを開かない
            return;
        }

        // サジェストの初期化
        SuggestOpen();
    }

    /**
     * @see android.support.v4.app.Fragment#onStart
     */
    @Override
    public void onStart() {
        super.onStart();
        LogManager.d("");
    }

    /**
     * @see android.support.v4.app.Fragment#onResume
     */
    @Override
    public void onResume() {
        super.onResume();
        LogManager.d("");
    }

    /**
     * @see android.support.v4.app.Fragment#setUserVisibleHint
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser == false) {
            // このFragmentがユーザから見えない場合なにもしない
            return;
        }

        if (getView() == null) {
            // まだViewができていない場合なにもしない
            return;
        }

        // The host activity must be an APPRootActivity, or this cast throws.
        if (((APPRootActivity)getActivity()).ViewPagerFragmentTimetableAndFloorView() == null) {
            // Webタイムテーブルが表示されていない場合は画面遷移のカウントを行う
            JDSTrackingManager.getInstance().sendScreenName("時刻表・構内図") ;
        }

        // Reached only with a visible fragment and an existing view, so the keyword layout lookup
        // has a view to search.
        if (!mFirstVisibleProcessComplete) {
            // キーワード入力欄にフォーカス
            ((APPKeywordLayout)getView().findViewById(R.id.layout_suggest).findViewById(R.id.layout_keyword)).RequestFocus() ;
            mFirstVisibleProcessComplete = true;
        }
    }

    /**
     * Suggest処理
     */
    public void SuggestOpen() {
        // 既に開いている
        if (mSuggestIsOpened) {
            // The already-open path only makes the layout visible again, for example after
            // onClickAccessory set it to GONE.
            getView().findViewById(R.id.layout_suggest).setVisibility(View.VISIBLE);
            return;
        }

        // The flag is set before openTimetable, so the open path runs at most once per fragment
        // view.
        mSuggestIsOpened = true;
        ((APPSuggestLayout)getView().findViewById(R.id.layout_suggest)).openTimetable(this, getView().findViewById(R.id.layout_content));
    }

    /**
     * {@link APPSuggestLayoutInterface}
     */
    @Override
    public void onClickAccessory(JDSSuggestAPIData data) {
        // 履歴に追加
        APPCommonUtil.TimetableHistoryAdd(data);

        // The selection is saved to history before the child fragment is shown, using the
        // suggestion's route-search name and type.
        APPWebTimetableAndFloorViewFragment.show(getChildFragmentManager(), data.mNameRouteSearch, data.mType);

        // サジェストを閉じる
        getView().findViewById(R.id.layout_suggest).setVisibility(View.GONE);
    }

    // APPSuggestLayoutInterface によるイベント
    @Override
    public void onSelect(APPCommonUtil.PointType type, JDSSuggestAPIData item) {
        // 処理なし
    }

    /**
     * Both selection callbacks do nothing here; only the accessory tap changes the screen.
     */
    @Override
    public void onSelectCurrentLocation(APPCommonUtil.PointType type) {
        // 処理なし
    }

}
