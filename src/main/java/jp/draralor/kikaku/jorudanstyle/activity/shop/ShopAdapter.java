/*
 * Renders shop rows for a ListView, as plain shop rows or, when built with a delete listener, as
 * my-spot rows with a delete button. getView reuses the recycled view and turns a blank item into
 * a single no-contents row. Otherwise it fills area tags, title and text, and starts an async logo
 * load through JDSImageManager. Because views are recycled, every branch resets the visibility of
 * each child it uses.
 */
package jp.draralor.kikaku.jorudanstyle.activity.shop;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.cache.JDSImageManager;
import jp.draralor.kikaku.jorudanstyle.common.cache.JDSImageManagerListener;
import jp.draralor.kikaku.jorudanstyle.common.category.CategoryManager;

//list adapter
public class ShopAdapter extends ArrayAdapter<ShopData> {
    private LayoutInflater layoutInflater_;
    CategoryManager mCategoryManager;
    /**
     * Set only by the listener constructor; it selects the my-spot layout.
     */
    boolean IsMyspotMode = false;

    public ShopAdapter(Context context, int textViewResourceId, List<ShopData> objects) {
        super(context, textViewResourceId, objects);
        layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mCategoryManager = new CategoryManager(context);

    }

    /**
     * Passing a listener switches every row to the my-spot layout and lets each row's delete
     * button report that row's item.
     */
    public ShopAdapter(Context context, int textViewResourceId, List<ShopData> objects,final OnMySpotDelete listener) {
        super(context, textViewResourceId, objects);
        layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mCategoryManager = new CategoryManager(context);
        IsMyspotMode = true;
        mMyspotDelete = listener;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ShopData item = (ShopData) getItem(position);

        // A recycled view is reused as is; the layout is fixed per adapter, so all recycled views
        // come from the same template.
        if (null == convertView) {
            int template = !IsMyspotMode ? R.layout.shop_list_item : R.layout.myspot_list_item;
            convertView = layoutInflater_.inflate(template, null);
        }

        // The blank item added by ShopActivity for an empty result has an empty ItemId; its row
        // hides all content and shows only the no-contents text.
        if (StringUtil.isEmpty(item.ItemId)) {
            //空のときは該当なし
            convertView.findViewById(R.id.imageview).setVisibility(View.GONE);
            convertView.findViewById(R.id.tag).setVisibility(View.GONE);
            convertView.findViewById(R.id.title).setVisibility(View.GONE);
            convertView.findViewById(R.id.subtitle).setVisibility(View.GONE);
            convertView.findViewById(R.id.shop_list_item_arrow).setVisibility(View.GONE);
            convertView.findViewById(R.id.textview_nocontents).setVisibility(View.VISIBLE);

            return convertView;
        }

        //image
        final ImageView imageView = (ImageView) convertView.findViewById(R.id.imageview);
        imageView.setVisibility(View.VISIBLE);
        // The tag holds the URL this row is waiting for. Clearing it first means a load started
        // for the row's previous item no longer matches.
        imageView.setTag(null);
        convertView.findViewById(R.id.shop_list_item_arrow).setVisibility(View.VISIBLE);
        convertView.findViewById(R.id.textview_nocontents).setVisibility(View.GONE);
        imageView.setImageResource(R.drawable.ico_no_image);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        final ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.progress);
        progress.setVisibility(ProgressBar.INVISIBLE);
        String url = item.LogoImageUrl;
        if (!StringUtil.isEmpty(url)) {
            final String imageURL = JDSImageManager.URLAddSizeParam(url, 128);
            imageView.setTag(imageURL);

            imageView.setImageResource(R.drawable.ico_brank);
            progress.findViewById(R.id.progress).setVisibility(View.VISIBLE);

            JDSImageManager.getInstance().LoadAsync(imageURL, new JDSImageManagerListener() {
                @Override
                public void OnLoadFinished(Bitmap _bp) {
                    // Example: a row recycled from item A to item B now carries B's URL, so A's
                    // late callback returns here and does not overwrite B's image.
                    if (!StringUtil.isEqual((String)imageView.getTag(), imageURL)) return;  //ずれていたら何もしない

                    progress.setVisibility(ProgressBar.INVISIBLE);
                    // A failed load (null bitmap) falls back to the no-image icon instead of
                    // leaving the blank placeholder.
                    if (_bp == null) {
                        imageView.setImageResource(R.drawable.ico_no_image);
                        return;
                    }
                    imageView.setImageBitmap(_bp);
                }
            });
        }

        // ListViewに並べる各アイテムの Viewobteinn
        TextView tag = (TextView) convertView.findViewById(R.id.tag);  //タグ
        // Newlines in the area names become spaces, so the tag stays on one line.
        tag.setText(mCategoryManager.AreaIds2String(item.AreaIds).replace('\n', ' '));
        tag.setVisibility(View.VISIBLE);

        // タイトル文字 Viewobteinn
        TextView title = (TextView) convertView.findViewById(R.id.title);  //タイトル
        title.setText(item.Title);
        title.setVisibility(View.VISIBLE);

        // 詳細文字 Viewobteinn
        TextView dis = (TextView) convertView.findViewById(R.id.subtitle);  //詳細
        dis.setText(item.MainText);
        dis.setVisibility(View.VISIBLE);

        // Myspot削除
        if (mMyspotDelete != null) {
            convertView.findViewById(R.id.MyspotDelete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View _view) {
                    mMyspotDelete.OnDelete(item);
                }
            });
        }


        return convertView;
    }

    OnMySpotDelete mMyspotDelete;
    public interface OnMySpotDelete {
        void OnDelete(ShopData data);
    }
}
