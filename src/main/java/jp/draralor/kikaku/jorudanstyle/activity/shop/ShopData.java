/*
 * A shop list item built on LandmarkData, either blank (ShopActivity uses it as the no-results
 * row) or copied from a LandmarkData. It also has a helper that turns an image hash into a shop
 * image URL.
 */
package jp.draralor.kikaku.jorudanstyle.activity.shop;

import android.content.Context;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkData;

/**
 * 店舗アイテムデータ
 */
public class ShopData extends LandmarkData {
    //constructor
    public ShopData() {
        super();
    }

    public ShopData(LandmarkData _landmarkData) {
        ItemId = _landmarkData.ItemId;
        Businesshours = _landmarkData.Businesshours;
        Tel = _landmarkData.Tel;
        Url = _landmarkData.Url;
        Address = _landmarkData.Address;
        Holiday = _landmarkData.Holiday;
        ZipCode = _landmarkData.ZipCode;
        // Arrays are cloned so later changes to the source's arrays do not reach this copy; a null
        // source array leaves this field as it was.
        if (_landmarkData.AreaIds != null) AreaIds = _landmarkData.AreaIds.clone();

        if (_landmarkData.CategoryIds != null) CategoryIds = _landmarkData.CategoryIds.clone();

        Title = _landmarkData.Title;
        MainText = _landmarkData.MainText;
        LatLon = _landmarkData.LatLon;
        if (_landmarkData.LogoImageUrl != null) {
            LogoImageUrl = _landmarkData.LogoImageUrl;
        }
        if (_landmarkData.ImageURLs != null) {
            ImageURLs = _landmarkData.ImageURLs.clone();
        }
    }

    public String hash2Url(Context context, String _strImageHash) {
        // A null or empty hash gives null; otherwise the result is the shop image URL resource
        // followed by "hash=" and the hash.
        if(_strImageHash == null || _strImageHash.isEmpty()) return null;
        return context.getString(R.string.url_shop_image) + "hash" + "=" +_strImageHash;
    }
}
