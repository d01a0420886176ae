/*
 * Robolectric tests that start the root activity, add fragments to its content container and check
 * their views. The first test adds six fragments in turn and asserts that each view holds a named
 * child. The second test adds two page fragments, removes the first, and waits for the second
 * one's progress view to become GONE.
 */
package jp.selravo.thru.kansai.fragment;

import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.assertNotNull;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.selravo.thru.kansai.activity.root.APPRootActivity;
import jp.selravo.thru.kansai.fragment.favorite.APPFavoriteFragment;
import jp.selravo.thru.kansai.fragment.guide.APPGuideFragment;
import jp.selravo.thru.kansai.fragment.home.APPHomeFragment;
import jp.selravo.thru.kansai.fragment.ktp.APPKtpFragment;
import jp.selravo.thru.kansai.fragment.menu.APPMenuFragment;
import jp.selravo.thru.kansai.fragment.oshirase.APPOshiraseFragment;

/**
 * The root's fragments that nothing in the app creates: each one, put on the root, makes its view.
 * (APPTimetableAndFloorFragment shares its layout name with the framework's TimetableAndFloorActivity,
 * whose suggest view class the one layout holds.)
 */
@RunWith(RobolectricTestRunner.class)
public class KansaiFragmentsTest {

    @Test
    public void eachFragmentOnTheRootMakesItsView() {
        APPRootActivity root = firstStart().get();
        // Each row pairs a fragment with the name of a view that its view must contain; the loop
        // casts f[0] to Fragment and f[1] to String, so every row must keep that order.
        Object[][] fragments = {
            {new APPHomeFragment(), "imageview_home"}, {new APPKtpFragment(), "imageview_ktp"}, {new APPGuideFragment(), "imageview_guide"},
            {new APPMenuFragment(), "imageview_menu"}, {new APPOshiraseFragment(), "imageview_oshirase"}, {new APPFavoriteFragment(), "layout_favorite_change"},
        };
        for (Object[] f : fragments) {
            // commitNow runs the add at once, so getView is available for the assertion; earlier
            // fragments are never removed and stay on the same container.
            root.getSupportFragmentManager().beginTransaction().add(android.R.id.content, (Fragment) f[0]).commitNow();
            idle(100);
            // The view name is the failure message, so a failure shows which row broke.
            assertNotNull(f[1].toString(), view(((Fragment) f[0]).getView(), (String) f[1]));
        }
    }

    @Test
    public void aPageLeavingLetsTheNextPageGetTheTopImage() {
        APPRootActivity root = firstStart().get();
        FragmentManager fragments = root.getSupportFragmentManager();
        APPMenuFragment menu = new APPMenuFragment();
        APPOshiraseFragment oshirase = new APPOshiraseFragment();
        fragments.beginTransaction().add(android.R.id.content, menu).commitNow();
        fragments.beginTransaction().add(android.R.id.content, oshirase).commitNow();
        // the first page's view goes while the image still loads
        fragments.beginTransaction().remove(menu).commitNow();
        // Oshirase is added before menu is removed, so it already exists when menu's view goes;
        // the test only passes once oshirase's progress view is GONE.
        waitFor("the image on the page shown", () -> view(oshirase.getView(), "progress").getVisibility() == View.GONE);
    }
}
