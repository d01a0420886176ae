/*
 * Draws stamp list rows. getView reuses or inflates stamp_list_item, resets the recycled image,
 * progress bar, subtitle and QR mark, then fills them from the item. The logo loads
 * asynchronously, and the URL is kept in the ImageView tag so a late result for a reused row is
 * dropped.
 */
package jp.draralor.kikaku.jorudanstyle.activity.stamp;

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

public class JDSStampAdapter extends ArrayAdapter<JDSStampAPIData> {

    /**
     * Obtained once from the context in the constructor and reused for every inflated row.
     */
    private LayoutInflater layoutInflater_;

    public JDSStampAdapter(Context context, int textViewResourceId, List<JDSStampAPIData> objects) {
        super(context, textViewResourceId, objects);
        layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final JDSStampAPIData data = getItem(position);

        if (null == convertView) {
            // Inflated with a null parent, so only new rows are created here and recycled views
            // skip this step.
            convertView = layoutInflater_.inflate(R.layout.stamp_list_item, null);
        }

        final ImageView imageView = (ImageView) convertView.findViewById(R.id.stamp_list_item_image);
        // A recycled view may still show an earlier row's image; clearing the tag also makes any
        // pending load for that row ignore its result.
        imageView.setImageResource(R.drawable.ico_no_image);
        imageView.setTag(null);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        final ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.progress);
        progress.setVisibility(View.INVISIBLE);

        if (!StringUtil.isEmpty(data.LogoImageUrl)) {
            final String imageURL = JDSImageManager.URLAddSizeParam(data.LogoImageUrl, 128);
            // The tag records the URL this view is now waiting for; the callback compares against
            // it.
            imageView.setTag(imageURL);
            imageView.setImageResource(R.drawable.ico_brank);
            progress.findViewById(R.id.progress).setVisibility(View.VISIBLE);
            JDSImageManager.getInstance().LoadAsync(imageURL, new JDSImageManagerListener() {
                @Override
                public void OnLoadFinished(Bitmap bmp) {
                    String lastImageURL = (String) imageView.getTag();
                    // If the view was reused, for example row 0 waiting for URL A and then reused
                    // for row 5 with URL B, A's callback sees tag B and returns without touching
                    // the view.
                    if (!StringUtil.isEqual(lastImageURL, imageURL)) {
                        // タグが異なるなら、処理を行わない
                    	return;
                    }
                    progress.setVisibility(View.INVISIBLE);
                    if (bmp == null) {
                        // A failed load falls back to the no-image icon, after the spinner has
                        // been hidden.
                        imageView.setImageResource(R.drawable.ico_no_image);
                        return;
                    }
                    imageView.setImageBitmap(bmp);
                }

            });
        }

        TextView tv = (TextView) convertView.findViewById(R.id.stamp_list_item_title);
        tv.setText(data.Title);
        tv = (TextView) convertView.findViewById(R.id.stamp_list_item_subtitle);
        tv.setText(data.MainText);
        // Visibility is reset to VISIBLE before the empty check because a recycled view may have
        // been set to GONE for an earlier row.
        tv.setVisibility(View.VISIBLE);

        if(StringUtil.isEmpty(data.MainText)) {
            tv.setVisibility(View.GONE);
        }

        // The QR mark is hidden first for the same recycling reason and shown only for stamped
        // entries.
        convertView.findViewById(R.id.imageview_qr).setVisibility(View.GONE);
        if(data.IsStamped){
            convertView.findViewById(R.id.imageview_qr).setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
