/*
 * Host activities implement this to receive the tapped favorite's list position.
 */
package jp.selravo.thru.kansai.fragment.favorite;

public interface APPFavoriteFragmentInterface {

    public void onSelect(int index);
}
