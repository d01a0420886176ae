package jp.draralor.kikaku.jorudanstyle.common.detailbutton;

import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;

/**
 * 現在地を含む詳細情報ビューの路線図明細ボタン、マップ表示ボタンのタップ時のイベント通知用オブザーバクラス
 *
 * アプリケーション側は本インターフェースを実装して各メソッド内で任意の遷移先へのイベント処理を実装します
 *　public class DetailButtonObserver implements JDSDetailButtonInterface {
 *     @Override
 *     public void onClickRoute(CommonActivity activity, String title, WGSLatLon coord, String categoryCode) {
 *         // 路線図明細画面へ遷移させる
 *     }
 *
 *     @Override
 *     public void onClickMap(CommonActivity activity, String title, WGSLatLon coord, String categoryCode) {
 *         // マップ表示画面へ遷移させる
 *     }
 * }
 * アプリケーション側は文字列リソース class_detailbutton_observer に本インターフェースを実装したクラス名を指定
 *
 */
public interface JDSDetailButtonInterface {


    /**
     * 現在地を含む詳細情報ビューの路線図明細ボタンをタップした場合に呼び出されるメソッド
     * 路線図明細画面へ遷移するイベント処理を実装する必要があります
     *
     * @param activity  ボタンタップ画面 ：CommonActivity
     * @param title     ボタン表示用タイトル文字列
     * @param coord     遷移先用座標情報
     * @param category  対象カテゴリコード
     *
     */
    void onClickRoute(CommonActivity activity, String title, WGSLatLon coord, String category);


    /**
     * 現在地を含む詳細情報ビューのマップ表示ボタンをタップした場合に呼び出されるメソッド
     * マップ表示画面へ遷移するイベント処理を実装する必要があります
     *
     *
     * @param activity      ボタンタップ画面 ：CommonActivity
     * @param title     ボタン表示用タイトル文字列
     * @param coord     遷移先用座標情報
     * @param category  対象カテゴリコード
     *
     */
    void onClickMap(CommonActivity activity, String title, WGSLatLon coord, String category);

}
