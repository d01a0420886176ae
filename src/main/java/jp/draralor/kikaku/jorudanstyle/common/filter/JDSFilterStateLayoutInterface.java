package jp.draralor.kikaku.jorudanstyle.common.filter;

/**
 * 状態表示ビューオブザーバー
 *
 *
 */
public interface JDSFilterStateLayoutInterface {


    /**
     * 選択解除ボタンがクリックされた際に呼ばれるメソッド
     *
     * @param filterStateLayout 選択状態表示ビューオブジェクト
     */
    void onClear(JDSFilterStateLayout filterStateLayout);
}
