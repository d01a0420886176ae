/*
 * Binds news items to list rows, filling a title, a contributor and date subtitle, and a thumbnail
 * loaded in the background. Rows are recycled, so each call resets the image, tag and spinner
 * before starting a load, and the load callback checks the view's tag to drop results meant for a
 * row's earlier item.
 */
package jp.draralor.kikaku.jorudanstyle.activity.news;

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

public class NewsAdapter extends ArrayAdapter<NewsData> {

    private LayoutInflater layoutInflater_;

    public NewsAdapter(Context context, int textViewResourceId, List<NewsData> objects) {
        super(context, textViewResourceId, objects);

        layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsData item = getItem(position);

        // 再利用可能なビューがある場合
        if (convertView != null) {
            // 何もしない
        } else {
            convertView = layoutInflater_.inflate(R.layout.news_list_item, null);
        }

        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView subtitle = (TextView) convertView.findViewById(R.id.subtitle);

        title.setText(item.mTitle);
        // The subtitle is "contributor - date" when both are set, just the date when the
        // contributor is empty, and the contributor alone when the date is empty; for example
        // contributor "X" and date "D" give "X - D".
        String sub = item.mContributor;
        if ( !StringUtil.isEmpty(item.mRegistDate) ) {
            if ( StringUtil.isEmpty(sub) ) {
                sub = item.mRegistDate;
            } else {
                sub += " - " + item.mRegistDate;
            }
        }
        subtitle.setText(sub);

        ImageView imageView = (ImageView)convertView.findViewById(R.id.imageview);
        // Reset before any load because a recycled view would otherwise keep the previous item's
        // image and tag; a null tag also makes any pending callback for the earlier URL fail its
        // match.
        imageView.setImageResource(R.drawable.ico_no_image);
        imageView.setTag(null);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        final ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.progress);
        progress.setVisibility(View.INVISIBLE);

        // 画像ロード
        if (!StringUtil.isEmpty(item.LogoImageUrl)) {
            // Asks for the 128 size variant; this exact string is also stored as the tag, so the
            // callback compares the same value.
            final String imageURL = JDSImageManager.URLAddSizeParam(item.LogoImageUrl, 128);
            final ImageView imageView2 = imageView;
            imageView.setTag(imageURL);
            imageView.setImageResource(R.drawable.ico_brank);
            progress.findViewById(R.id.progress).setVisibility(View.VISIBLE);

            JDSImageManager.getInstance().LoadAsync(imageURL, new JDSImageManagerListener()
            {
                @Override
                public void OnLoadFinished(Bitmap bmp)
                {
                    if ( !StringUtil.isEqual((String)imageView2.getTag(), imageURL) ) {
                        return; // Tagが変更された場合(ビュー再利用時)は何もしない
                    }

                    progress.setVisibility(View.INVISIBLE);

                    // A null bitmap means the load produced nothing, so the no-image icon replaces
                    // the blank placeholder.
                    if (null == bmp) {
                        imageView2.setImageResource(R.drawable.ico_no_image);
                    } else {
                        imageView2.setImageBitmap(bmp);
                    }
                }
            });
        }

        return convertView;
    }
}
