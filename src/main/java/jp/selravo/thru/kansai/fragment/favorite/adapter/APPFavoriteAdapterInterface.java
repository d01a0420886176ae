/*
 * Row buttons in the favorites list report the tapped row's position through these callbacks.
 */
package jp.selravo.thru.kansai.fragment.favorite.adapter;

public interface APPFavoriteAdapterInterface {

    public void onClickChange(int index);

    public void onClickDelete(int index);
}
