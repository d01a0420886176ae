/*
 * Fills link_list_item rows from JDSLinkDataElement items. Each row's image starts as a
 * placeholder and is replaced by a bitmap that JDSImageManager loads asynchronously. The title and
 * subtitle come from the element's maps for the current request language. Rows are reused, so each
 * bind resets the image and tags it with the URL it expects.
 */
package jp.draralor.kikaku.jorudanstyle.common.link;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.cache.JDSImageManager;
import jp.draralor.kikaku.jorudanstyle.common.cache.JDSImageManagerListener;

public class JDSLinkDataAdapter extends ArrayAdapter<JDSLinkDataElement> {

    private LayoutInflater layoutInflater_;

    public JDSLinkDataAdapter(Context context, int textViewResourceId, ArrayList<JDSLinkDataElement> objects) {
        super(context, textViewResourceId, objects);
        layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 特定の行(position)のデータを得る
        final JDSLinkDataElement item = (JDSLinkDataElement)getItem(position);

        // convertViewは使い回しされている可能性があるので、nullの時だけ新しく作る
        if (null == convertView) {
            // XMLレイアウトから行のViewを作成
            convertView = layoutInflater_.inflate(R.layout.link_list_item, null);
        }

        // データをViewのインスタンスに設定する
        // Image
        {
            final ImageView imageView = (ImageView) convertView.findViewById(R.id.imageview);
            // Reset first because a reused row may still show the previous item's bitmap; an empty
            // image URL leaves this placeholder in place.
            imageView.setImageResource(R.drawable.ico_no_image);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP); // スケール＆トリミング
            // The tag records which URL this row now expects; the callback checks it because the
            // row may be rebound to another item before the load finishes.
            imageView.setTag(item.mImageURL);
            if(!StringUtil.isEmpty(item.mImageURL)) {
                JDSImageManager.getInstance().LoadAsync(item.mImageURL, new JDSImageManagerListener() {
                    @Override
                    public void OnLoadFinished(Bitmap bitmap) {
                        if (null == bitmap) {
                            return;
                        }
                        String tag = (String) imageView.getTag();
                        // Example: a row bound to URL A is recycled for URL B; when A's bitmap
                        // arrives the tag reads B, so the bitmap is dropped.
                        if (null != tag && tag.equals(item.mImageURL)) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }


        // Title and subtitle use the same language id; a language missing from a map gives a null
        // lookup.
        String langID = CommonUtil.getRequestLanguageId();
        ((TextView) convertView.findViewById(R.id.title)).setText(item.mTitleMap.get(langID));
        ((TextView)convertView.findViewById(R.id.subtitle)).setText(item.mDescMap.get(langID));

        return convertView;
    }
}
