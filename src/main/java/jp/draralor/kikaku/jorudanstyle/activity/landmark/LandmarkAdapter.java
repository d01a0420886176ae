/*
 * Turns LandmarkData items into list rows. The list-screen constructor uses the landmark layout;
 * the listener constructor uses the my-spot layout with a delete button. A row whose item has an
 * empty ItemId becomes a no-contents placeholder, and any other row shows image, area tag, title
 * and main text. Both paths set the visibility of every view, because recycled rows keep their
 * last state. Images load asynchronously through JDSImageManager, and the ImageView tag holds the
 * expected URL so that a late callback for a recycled row is ignored.
 */
package jp.draralor.kikaku.jorudanstyle.activity.landmark;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.cache.JDSImageManager;
import jp.draralor.kikaku.jorudanstyle.common.cache.JDSImageManagerListener;
import jp.draralor.kikaku.jorudanstyle.common.category.CategoryManager;

/**
 * 
 * 施設一覧用ListViewアダプタ
 *
 */
public class LandmarkAdapter extends ArrayAdapter<LandmarkData>
{
	private LayoutInflater layoutInflater_;
	/**
	 * Used only to turn area ids into the names shown in the tag view.
	 */
	CategoryManager mCategoryManager;
	
    //マイスポット用の表示とデリートボタン表示用
	boolean IsMyspotMode = false;
	/**
	 * Set only by the second constructor, which is also the only one that turns on my-spot mode.
	 */
	OnMySpotDelete mMyspotDelete;
	public interface  OnMySpotDelete{
		public void OnDelete(LandmarkData landmark );
	}
	public LandmarkAdapter(Context context, int textViewResourceId, List<LandmarkData> objects)
	{
		super(context, textViewResourceId, objects);
		layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mCategoryManager = new CategoryManager(context);
	}
	
	public LandmarkAdapter(Context context, int textViewResourceId, List<LandmarkData> objects ,OnMySpotDelete listener)
	{
		super(context, textViewResourceId, objects);
		layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mCategoryManager = new CategoryManager(context);
		IsMyspotMode = true;
		mMyspotDelete = listener;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final LandmarkData item = getItem(position);
		
		// Recycled rows are reused as they are, because one adapter instance always inflates the
		// same layout.
		if (convertView == null)
		{
			int layoutid = R.layout.landmark_list_item;
			if( this.IsMyspotMode ){
				layoutid = R.layout.myspot_list_item;
			}
			convertView = layoutInflater_.inflate(layoutid, null);
		}
		
		// Placeholder rows, such as the one LandmarkActivity adds for an empty result, hide every
		// content view and show only the no-contents text.
		if ( StringUtil.isEmpty( item.ItemId ) ){
			convertView.findViewById(R.id.imageview).setVisibility(View.GONE);
			convertView.findViewById(R.id.tag).setVisibility(View.GONE);
			convertView.findViewById(R.id.title).setVisibility(View.GONE);
			convertView.findViewById(R.id.subtitle).setVisibility(View.GONE);
			convertView.findViewById(R.id.landmark_list_item_arrow).setVisibility(View.GONE);
			convertView.findViewById(R.id.textview_nocontents).setVisibility(View.VISIBLE);
			return convertView;
		}
		
		//デリートボタン
		if ( mMyspotDelete != null ){
			Button deletebutton = ((Button)convertView.findViewById(R.id.MyspotDelete));
			deletebutton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View p1){
						mMyspotDelete.OnDelete(item);
					}
				});
		}
		
		final ImageView imageView = (ImageView)convertView.findViewById(R.id.imageview);
		// Image, tag and scale type are reset first, because a recycled row may still carry
		// another item's bitmap, URL tag, or the FIT_CENTER set by the area-image branch.
		imageView.setImageResource(R.drawable.ico_no_image);
		imageView.setTag(null);
		imageView.setVisibility(View.VISIBLE);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        final ProgressBar progress = (ProgressBar)convertView.findViewById(R.id.progress);
        progress.setVisibility(View.INVISIBLE);
        
		if (!StringUtil.isEmpty(item.LogoImageUrl)) {
			// The image is requested with size parameter 128, and the view is tagged with that
			// exact URL for the check in the callback.
			final String imageURL = JDSImageManager.URLAddSizeParam( item.LogoImageUrl , 128 );
			imageView.setTag(imageURL);
			imageView.setImageResource(R.drawable.ico_brank);
			progress.findViewById(R.id.progress).setVisibility(View.VISIBLE);
			JDSImageManager.getInstance().LoadAsync(imageURL, new JDSImageManagerListener() {
				public void OnLoadFinished(Bitmap bitmap) {
					//コールバック時の画像がイメージビューと期待しているものかどうかの判別が
					//できないと表示が入れ替わる可能性がある
					final String nowTag = (String)imageView.getTag();
					// If the row has been rebound since the request, its tag is another URL or
					// null. This older result is then dropped, leaving the progress bar and image
					// to the newer bind.
					if(!StringUtil.isEqual( nowTag , imageURL ))return;
					
					progress.setVisibility(View.INVISIBLE);
					// A failed load falls back to the no-image icon.
					if (bitmap == null) {
						imageView.setImageResource(R.drawable.ico_no_image);
						return;
					}
					imageView.setImageBitmap(bitmap);
				}
			});
			
			//一覧にイメージが無い場合にエリアのイメージを挿入する設定
		}else if(getContext().getResources().getBoolean(R.bool.enable_landmark_area_image_when_noimage)){
			
			//エリア情報が１つだけの場合だけイメージを挿入する
			if(CommonUtil.lengthStringArray(item.AreaIds) == 1){
				// Only an item with exactly one area id gets that area's drawable. An id of 0
				// means no drawable matched, so the no-image icon stays.
				int drawableid = CommonUtil.AreaImageIDFromString(item.AreaIds[0]);
				if(drawableid != 0){
					imageView.setImageResource(drawableid);
			        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}
			}			
		}
		TextView tagView = (TextView)convertView.findViewById(R.id.tag);
		String areas = mCategoryManager.AreaIds2String(item.AreaIds);
		// Line breaks in the joined area names become spaces, so the tag reads as a single line.
		areas = areas.replace('\n', ' ');
		tagView.setText(areas);
		tagView.setVisibility(View.VISIBLE);
		
		TextView t = null;
		t = (TextView)convertView.findViewById(R.id.title);
		t.setText(item.Title);
		t.setVisibility(View.VISIBLE);
		
		t = (TextView)convertView.findViewById(R.id.subtitle);
		t.setText(item.MainText);
		t.setVisibility(View.VISIBLE);
		convertView.findViewById(R.id.landmark_list_item_arrow).setVisibility(View.VISIBLE);
		convertView.findViewById(R.id.textview_nocontents).setVisibility(View.GONE);
		return convertView;
	}
}
