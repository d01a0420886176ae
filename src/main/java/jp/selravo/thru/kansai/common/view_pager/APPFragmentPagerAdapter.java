/*
 * Supplies the pager's pages. Each position is matched against the ordinals of
 * APPCommonUtil.ViewPageType and gets a new web menu fragment, and the page count is the number of
 * constants in that enum.
 */
package jp.selravo.thru.kansai.common.view_pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import jp.selravo.thru.kansai.common.APPCommonUtil;
import jp.selravo.thru.kansai.fragment.web.APPWebMenu1Fragment;
import jp.selravo.thru.kansai.fragment.web.APPWebMenu2Fragment;
import jp.selravo.thru.kansai.fragment.web.APPWebMenu3Fragment;
import jp.selravo.thru.kansai.fragment.web.APPWebMenu4Fragment;
import jp.selravo.thru.kansai.fragment.web.APPWebMenu5Fragment;

public class APPFragmentPagerAdapter extends FragmentPagerAdapter {

    public APPFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        if( position == APPCommonUtil.ViewPageType.Menu1.ordinal()) {
            return new APPWebMenu1Fragment();
        }
        if( position == APPCommonUtil.ViewPageType.Menu2.ordinal()) {
            return new APPWebMenu2Fragment();
        }
        if( position == APPCommonUtil.ViewPageType.Menu3.ordinal()) {
            return new APPWebMenu3Fragment();
        }
        if( position == APPCommonUtil.ViewPageType.Menu4.ordinal()) {
            return new APPWebMenu4Fragment();
        }
        if( position == APPCommonUtil.ViewPageType.Menu5.ordinal()) {
            return new APPWebMenu5Fragment();
        }
        // A position that matches none of Menu1 to Menu5 yields null, so any constant added to
        // ViewPageType needs its own branch here.
        return null;
    }

    @Override
    public int getCount() {
        return APPCommonUtil.ViewPageType.values().length;
    }

    /**
     * instantiateItem returns the fragment the FragmentManager already holds for this position
     * when there is one, and calls getItem only otherwise, so this gives the live page rather than
     * a fresh copy.
     */
    public Fragment findFragmentByPosition(ViewPager viewPager, int position) {
        return (Fragment)instantiateItem(viewPager, position);
    }
}
