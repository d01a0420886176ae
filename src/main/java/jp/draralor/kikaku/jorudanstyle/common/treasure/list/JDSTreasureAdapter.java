/*
 * Binds JDSTreasureData items to view_treasure_listitem rows, reusing recycled views. Each bind
 * resets the image to a placeholder. When the item has a LogoImageUrl, the bind requests a sized
 * image from JDSImageManager asynchronously, with a spinner showing meanwhile. The requested URL
 * is stored as the ImageView tag, so a late callback for a row that has since been rebound is
 * discarded. Title and subtitle show the name and explanation.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.list;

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
import jp.draralor.kikaku.jorudanstyle.common.treasure.data.JDSTreasureData;

/**
 * 宝箱アダプタ
 */
public class JDSTreasureAdapter extends ArrayAdapter<JDSTreasureData> {
    /**
     * Obtained once from the constructor's context and reused for every row it inflates.
     */
    private LayoutInflater mLayoutInflater;

    public JDSTreasureAdapter(Context context, int resource, List<JDSTreasureData> objects) {
        super(context, resource, objects);

        String service = Context.LAYOUT_INFLATER_SERVICE;
        mLayoutInflater = (LayoutInflater) context.getSystemService(service);
    }

    /**
     * リストビューから行を取得する
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final JDSTreasureData data = (JDSTreasureData)getItem(position);
        View view = convertView;
        if (convertView == null) {
            // convertViewは使い回しされているが、nullの時は新規作成する
            int layout_resource = R.layout.view_treasure_listitem;
            // Inflated only when there is no recycled view; a recycled row keeps its old content
            // until the resets below.
            view = mLayoutInflater.inflate(layout_resource, null);
        }

        final ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
        //デフォルト画像の設定を行う。
        imageView.setImageResource(R.drawable.ico_no_image);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setTag(null);

        final ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress);
        // The spinner stays hidden unless an image load actually starts.
        progress.setVisibility(View.INVISIBLE);
        //画像URLが設定されている場合のみ、画像の読み込みを行う。
        if(StringUtil.isEmpty(data.LogoImageUrl) == false){
            // Adds a size parameter of 128 to the logo URL. The resulting string is both the load
            // key and the tag value compared in the callback.
            final String url = JDSImageManager.URLAddSizeParam(data.LogoImageUrl, 128);
            imageView.setTag(url);
            // ico_brank is shown while loading, and ico_no_image when there is no URL or the load
            // returns no bitmap.
            imageView.setImageResource(R.drawable.ico_brank);

            //読み込み中はプログレスを表示する
            progress.findViewById(R.id.progress).setVisibility(View.VISIBLE);

            // 画像読み込み処理
            JDSImageManager im = JDSImageManager.getInstance();
            JDSImageManagerListener listener = new JDSImageManagerListener() {
                @Override
                public void OnLoadFinished(Bitmap bitmap){
                    // If the row has been rebound (its tag is now a different URL or null), this
                    // result belongs to an old item and is ignored, so it cannot overwrite the new
                    // image or spinner state.
                    if(StringUtil.isEqual((String) imageView.getTag(), url) == false){
                        return;
                    }

                    progress.setVisibility(View.INVISIBLE);

                    // A null bitmap counts as a failed load and falls back to the no-image icon.
                    if (bitmap == null) {
                        imageView.setImageResource(R.drawable.ico_no_image);
                    }else{
                        // 画像を設定
                        imageView.setImageBitmap(bitmap);
                    }
                }
            };
            im.LoadAsync(url, listener);
        }

        //テキスト処理
        TextView textView = (TextView) view.findViewById(R.id.title);
        // Both text views are forced visible and set on every bind, so recycled rows never keep
        // stale text.
        textView.setText(data.mName);
        textView.setVisibility(View.VISIBLE);
        textView = (TextView) view.findViewById(R.id.subtitle);
        textView.setText(data.mExplanation);
        textView.setVisibility(View.VISIBLE);

        return view;
    }
}
