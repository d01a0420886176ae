/*
 * Binds each SpecialData row to a special_list_item view, showing its title, optional main text
 * and a logo loaded asynchronously through JDSImageManager. Recycled views are fully reset on
 * every call (placeholder image, cleared tag, hidden progress bar, visible subtitle), so nothing
 * from a previous row leaks through. The ImageView tag carries the URL of the load the view is
 * waiting for, and the load callback compares against it before touching the views.
 */
package jp.draralor.kikaku.jorudanstyle.activity.special;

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

public class SpecialAdapter extends ArrayAdapter<SpecialData> {
    /**
     * Obtained once from the constructor's context and used only when no recycled view is
     * supplied.
     */
    private LayoutInflater layoutInflater_;

    public SpecialAdapter(Context context, int textViewResourceId, List<SpecialData> objects) {
        super(context, textViewResourceId, objects);
        this.layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SpecialData data = getItem(position);

        if (convertView == null) {
            // When convertView is non-null it still holds the previous row's state, which is why
            // every widget below is reset before use.
            convertView = layoutInflater_.inflate(R.layout.special_list_item, null);
        }


        final ImageView imageView = (ImageView) convertView.findViewById(R.id.special_list_item_image);
        // Default for rows without a logo URL; overwritten below when a load starts.
        imageView.setImageResource(R.drawable.ico_no_image);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        //再利用されたビューで前の行のロード結果が反映されないようtagをクリア
        imageView.setTag(null);

        final ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.progress);
        progress.setVisibility(ProgressBar.INVISIBLE);

        // Only rows with a non-empty LogoImageUrl start a load and show the progress bar; others
        // keep the no-image icon and a null tag.
        if (StringUtil.isEmpty(data.LogoImageUrl) == false) {
            // The requested URL is the logo URL with a size parameter of 128 added, and that exact
            // string becomes the tag compared in the callback.
            final String imageURL = JDSImageManager.URLAddSizeParam(data.LogoImageUrl, 128);

            //ロード中にこの領域が他の画像に置き換わったときに、どのロードが終わったのか識別するためtagを自分のURLに設定
            imageView.setTag(imageURL);
            // A blank icon sits under the visible progress bar until the bitmap arrives.
            imageView.setImageResource(R.drawable.ico_brank);

            //ロード中は画像の代わりに ProgressBar を表示
            convertView.findViewById(R.id.progress).setVisibility(ProgressBar.VISIBLE);
            // The listener captures this row's imageView and progress, which may belong to a
            // different row by the time it runs.
            JDSImageManager.getInstance().LoadAsync(imageURL, new JDSImageManagerListener() {

                public void OnLoadFinished(Bitmap image) {
                    if (StringUtil.isEqual((String) imageView.getTag(), imageURL) == false) {
                        //ロード中にこの領域が他の画像に置き換わっている場合、ProgressBar の状態も立て直されているので、ここでは何もしない
                        return;
                    }

                    //ロードが終わったので ProgressBar を非表示
                    progress.setVisibility(ProgressBar.INVISIBLE);

                    // A null bitmap is treated as a failed load and falls back to the no-image
                    // icon.
                    if (image == null) {
                        imageView.setImageResource(R.drawable.ico_no_image);
                    } else {
                        imageView.setImageBitmap(image);
                    }

                }
            });
        }

        final TextView titleTextView = (TextView) convertView.findViewById(R.id.special_list_item_title);
        titleTextView.setText(data.Title);

        final TextView addressTextView = (TextView) convertView.findViewById(R.id.special_list_item_subtitle);
        addressTextView.setText(data.MainText);
        // Visibility is restored first because a recycled view may have been set to GONE for a
        // previous row.
        addressTextView.setVisibility(View.VISIBLE);

        //MainTextがなければスペースもとらない様にする
        if (StringUtil.isEmpty(data.MainText)) {
            addressTextView.setVisibility(View.GONE);
        }
        return convertView;
    }
}
