/*
 * Holds one top-image entry: item id, title, update time, logo URL and an optional decoded logo.
 * The copy constructor copies field references, so a copy shares the same Bitmap and Calendar, and
 * a null source leaves every field null.
 */
package jp.draralor.kikaku.jorudanstyle.activity.top;

import android.graphics.Bitmap;

import java.util.Calendar;

public class TopImageData {

    TopImageData() {
    }

    TopImageData(final TopImageData src) {
        if (src == null) {
            return;
        }
        this.ItemId         = src.ItemId;
        this.LogoImageUrl   = src.LogoImageUrl;
        this.Title          = src.Title;
        this.UpdateDate     = src.UpdateDate;
        this.LogoImageBitmap= src.LogoImageBitmap;
    }

    public  String      ItemId; // アイテムID
    public  Bitmap      LogoImageBitmap;    // 商品Logoイメージ
    public  String      LogoImageUrl;    // 商品Logoイメージ　URL
    public  String      Title; // 商品名
    public  Calendar    UpdateDate;    // 更新日

}
