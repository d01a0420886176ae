/*
 * Shows the saved favorites list and handles picking, changing and deleting entries. When its view
 * is created it reports the screen, sets the host activity's scene and title, and builds the list
 * from APPFavoriteDataManager. ListUpdate rebuilds the adapter only when the stored data differs
 * from what the adapter holds. It runs again after a delete is confirmed and when the change
 * layout closes. Taps on a row go to the host activity through APPFavoriteFragmentInterface, and
 * the change and delete buttons reach this fragment through the adapter callbacks.
 */
package jp.selravo.thru.kansai.fragment.favorite;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.selravo.thru.kansai.R;
import jp.selravo.thru.kansai.activity.root.APPRootActivity;
import jp.selravo.thru.kansai.common.APPCommonUtil;
import jp.selravo.thru.kansai.common.favorite.APPFavoriteChangeLayout;
import jp.selravo.thru.kansai.common.favorite.APPFavoriteChangeLayoutInterface;
import jp.selravo.thru.kansai.fragment.favorite.adapter.APPFavoriteAdapter;
import jp.selravo.thru.kansai.fragment.favorite.adapter.APPFavoriteAdapterInterface;
import jp.selravo.thru.kansai.fragment.favorite.data.APPFavoriteData;
import jp.selravo.thru.kansai.fragment.favorite.data.APPFavoriteDataManager;

public class APPFavoriteFragment  extends Fragment implements APPFavoriteAdapterInterface, APPFavoriteChangeLayoutInterface {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    { return inflater.inflate(R.layout.app_fragment_favorite, container, false); }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The casts below need the host to be an APPRootActivity; any other host throws
        // ClassCastException.
        JDSTrackingManager.getInstance().sendScreenName("お気に入り");
        ((APPRootActivity) getActivity()).SceneSet(APPCommonUtil.Scene.HomeSubFavorite);

        ((APPRootActivity) getActivity()).TitleUpdate(APPCommonUtil.Scene.HomeSubFavorite);

        // ListInit only calls ListUpdate, so the second call normally returns early because the
        // adapter already matches the data. With an empty list the adapter stays null, so both
        // calls do the full work.
        ListInit();

        ListUpdate();
    }

    @Override
    public void onStart() {
        super.onStart();

        LogManager.d("");
    }

    @Override
    public void onResume() {
        super.onResume();

        LogManager.d("");
    }


    /**
     * The fragment is added on top of whatever is in layout_content rather than replacing it. The
     * back-stack entry lets Back remove it again.
     */
    public static void show(FragmentManager fragment_manager)
    {
        APPFavoriteFragment fragment = new APPFavoriteFragment();

        FragmentTransaction fragment_transaction = fragment_manager.beginTransaction();

        fragment_transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragment_transaction.add(R.id.layout_content, fragment, "fragment_tag_favorite");
        fragment_transaction.addToBackStack(null);
        fragment_transaction.commit();
    }

    public String Title()
    {
        return getString(R.string.favorite);
    }

    private void ListInit() { ListUpdate(); }

    /**
     * The list container is hidden first and shown only when there are favorites. With none, the
     * adapter is cleared, and this also makes the next ListIsNeedUpdate return true.
     */
    private void ListUpdate() {

        if(!ListIsNeedUpdate())
            return;

        // The list returned by Data() goes both to the adapter and to the click listener, which
        // reads its size.
        final ArrayList<APPFavoriteData> favorite_list = APPFavoriteDataManager.getInstance().Data();

        ListView listview = (ListView) getView().findViewById(R.id.listview);

        getView().findViewById(R.id.layout_list).setVisibility(View.GONE);

        if(CommonUtil.isListEmpty((favorite_list))) {
            listview.setAdapter(null);
            return;
        }

        getView().findViewById(R.id.layout_list).setVisibility(View.VISIBLE);

        APPFavoriteAdapter adapter = new APPFavoriteAdapter(getContext(), 0, this, favorite_list);

        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if(favorite_list.size() == 0)
                    return;

                // The host activity must implement APPFavoriteFragmentInterface; otherwise taps
                // are silently ignored. The list position is passed on as the favorite's index.
                if (!(getActivity() instanceof APPFavoriteFragmentInterface))
                    return;

                ((APPFavoriteFragmentInterface)getActivity()).onSelect(position);
            }
        });
    }

    // True when the stored favorites differ from what the list adapter currently shows
    private boolean ListIsNeedUpdate() {

        ArrayList<APPFavoriteData> list_a = APPFavoriteDataManager.getInstance().Data();

        ListView listview = (ListView)getView().findViewById(R.id.listview);

        APPFavoriteAdapter adapter = (APPFavoriteAdapter) listview.getAdapter();

        // A missing adapter means nothing is shown yet, on the first build or after an empty list,
        // so a rebuild is needed.
        if(adapter == null)
            return true;

        ArrayList<APPFavoriteData> list_b = new ArrayList<APPFavoriteData>();

        // The adapter's items are copied out so they can be compared position by position with the
        // stored list.
        for(int i = 0; i < adapter.getCount(); i++)
            list_b.add(adapter.getItem(i));

        // After one of three favorites is deleted, the sizes are 2 and 3, so a rebuild is needed
        // without comparing items.
        if(list_a.size() != list_b.size())
            return true;

        // Items are compared in order with equals, so the same favorites in a new order also count
        // as a change.
        for(int i = 0; i < list_a.size(); i++)
        {
            APPFavoriteData data0 = list_a.get(i);
            APPFavoriteData data1 = list_b.get(i);

            if(!data0.equals(data1))
                return true;
        }

        return false;
    }

    @Override
    public void onClickChange(int index) {
        if(index < 0)
            return;

        // Opens the edit overlay for the given index. Its onClose callback below refreshes the
        // list once editing ends.
        APPFavoriteChangeLayout layout = (APPFavoriteChangeLayout) getView().findViewById(R.id.layout_favorite_change);
        layout.open(this, getView().findViewById(R.id.layout_content), index);
    }

    @Override
    public void onClickDelete(final int index) {
        if(index < 0)
            return;

        // Deleting needs confirmation; only the OK button removes the entry.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("");
        builder.setMessage(getString(R.string.msg_delete_myspotitem_confirm));

        builder.setPositiveButton(R.string.common_comfirm_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removing by index shrinks the stored list, so the following ListUpdate sees a
                // size mismatch and rebuilds the adapter.
                APPFavoriteDataManager.getInstance().DataRemove(index);

                ListUpdate();
            }
        });

        // Cancel does nothing beyond the dialog's own dismissal.
        builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();
    }

    /**
     * The list is refreshed when the change layout closes, in case the entry was edited.
     */
    @Override
    public void onClose() { ListUpdate(); }
}
