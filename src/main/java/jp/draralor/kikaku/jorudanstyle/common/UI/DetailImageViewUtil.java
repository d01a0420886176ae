/*
 * Static helpers that drive a DetailImageView in a fixed order. InitClass or InitType chooses
 * Single or Multi and hides the view. InitSize, called once the view has a width, sizes the multi
 * slots and shows it. ImageSet then starts asynchronous loads whose callbacks fill the single
 * image or the matching multi slots and record each loaded URL so that tapping the image opens the
 * viewer. Each callback writes only its own slot, so it does not matter in which order the loads
 * finish.
 */
package jp.draralor.kikaku.jorudanstyle.common.UI;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.APIData;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.cache.JDSImageManager;
import jp.draralor.kikaku.jorudanstyle.common.cache.JDSImageManagerListener;

public class DetailImageViewUtil {

    /**
     * Chooses Multi only when targetClass's fully qualified name appears in the
     * multi_detail_image_activities string array; otherwise the view stays Single.
     */
    static public void InitClass(DetailImageView detailImageView, Class targetClass) {
        if(detailImageView == null) {
            return;
        }

        detailImageView.setType(DetailImageView.Type.Single);
        Context context = JDSApplicationManager.getInstance().getApplicationContext();
        Resources res = context.getResources();
        String[] classNames = res.getStringArray(R.array.multi_detail_image_activities);
        for (String cName : classNames) {
            if((targetClass.getName() != null)
                    &&(cName != null)
                    &&(cName.equals(targetClass.getName()))){
                detailImageView.setType(DetailImageView.Type.Multi);
                break;
            }
        }
        // INVISIBLE keeps the view's layout space, so it can be measured before InitSize shows it.
        detailImageView.setVisibility(View.INVISIBLE);
    }
    static public void InitType(DetailImageView detailImageView, DetailImageView.Type type) {
        if(detailImageView == null) {
            return;
        }
        detailImageView.setType(type);
        detailImageView.setVisibility(View.INVISIBLE);
    }

    /**
     * Must come after layout, because initMultiImageSize reads getWidth().
     */
    static public void InitSize(DetailImageView detailImageView) {
        if(detailImageView == null) {
            return;
        }

        detailImageView.initMultiImageSize();

        detailImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Dispatches on the Type set earlier; drawableResourceId is used only in Multi mode.
     */
    static public void ImageSet(DetailImageView detailImageView, APIData apiData, int drawableResourceId) {
        if(detailImageView == null) {
            return;
        }

        if(detailImageView.getType() == DetailImageView.Type.Single) {
            ImageSetSingle(detailImageView, apiData);
        }
        else {
            ImageSetMulti(detailImageView, apiData, drawableResourceId);
        }
    }

    /**
     * Loads only the logo image. Nothing changes when the data or its logo URL is empty, or when
     * the load returns null.
     */
    static private void ImageSetSingle(final DetailImageView detailImageView, final APIData apiData){
        if(detailImageView == null) {
            return;
        }
        if(apiData == null) {
            return;
        }
        if(StringUtil.isEmpty(apiData.LogoImageUrl)) {
            return;
        }

        // Requests the image with size parameter 1024; that sized URL, not the raw one, is stored
        // and passed to the viewer.
        final String URL = JDSImageManager.URLAddSizeParam(apiData.LogoImageUrl, 1024);
        JDSImageManager.getInstance().LoadAsync(URL, new JDSImageManagerListener() {
            @Override
            public void OnLoadFinished(final Bitmap bitmap) {
                if(bitmap == null) {
                    return;
                }

                detailImageView.singleSetImageBitmap(bitmap);
                detailImageView.singleSetVisibility(View.VISIBLE);

                // The URL is recorded only after a successful load, so a tap does nothing until an
                // image is actually shown.
                detailImageView.singleSetURL(URL);
            }
        });

    }

    static private void ImageSetMulti(final DetailImageView detailImageView, final APIData apiData
, final int drawableResourceId){
        if(detailImageView == null) {
            return;
        }

        // True when there is no data, or when there is neither a logo URL nor a non-empty image
        // URL; then only the placeholder is shown.
        boolean bImageAllNotFlg = false;

        if (apiData == null
                || (StringUtil.isEmpty(apiData.LogoImageUrl) && CommonUtil.lengthStringArrayNoEmpty(apiData.ImageURLs) == 0)) {
            bImageAllNotFlg = true;
        }

        // Resets every slot in use to the no-image icon and hides it, which clears images left
        // from an earlier call.
        for(int i = 0; i < detailImageView.multiGetImageNum(); i++)
        {
            detailImageView.multiSetImageResource(i, R.drawable.ico_no_image);
            detailImageView.multiSetVisibility(i, View.GONE);
        }

        // Slot 0 always stays visible as a placeholder, using drawableResourceId when it is
        // nonzero and the no-image icon when it is 0.
        detailImageView.multiSetVisibility(0, View.VISIBLE);

        if (drawableResourceId != 0) {
            detailImageView.multiSetImageResource(0, drawableResourceId);
        }

        if(bImageAllNotFlg) {
            return;
        }

        Context context = JDSApplicationManager.getInstance().getApplicationContext();
        Resources res = context.getResources();

        // In mode 1 the logo takes the first slot and the other images shift by one
        int imageIndex = 1;
        if(res.getInteger(R.integer.detail_image_mode) == 1)
        {
            imageIndex = 0;

            if (apiData.LogoImageUrl != null && apiData.LogoImageUrl.length() > 0)
            {
                final String URL = JDSImageManager.URLAddSizeParam(apiData.LogoImageUrl, 1024);
                final int no = 0;
                JDSImageManager.getInstance().LoadAsync(URL, new JDSImageManagerListener() {
                    @Override
                    public void OnLoadFinished(final Bitmap bitmap) {
                        if(bitmap == null)
                        {
                            return;
                        }
                        detailImageView.multiSetImageBitmap(no, bitmap);
                        detailImageView.multiSetVisibility(no, View.VISIBLE);

                        detailImageView.multiSetURL(no, URL);
                    }
                });
            }
        }

        // Empty entries are skipped but keep their slot positions, so gaps stay hidden. In mode 1
        // each entry shifts up one slot: entry 2 goes to slot 3, and entry 3 goes to slot 4, which
        // the index guards drop when imageMax is 4 or less.
        for(int id = 0; id < apiData.ImageURLs.length; id++)
        {
            if(StringUtil.isEmpty(apiData.ImageURLs[id])) {
                continue;
            }

            final String URL = JDSImageManager.URLAddSizeParam(apiData.ImageURLs[id], 1024);
            final int no = id + (imageIndex==0?1:0);
            JDSImageManager.getInstance().LoadAsync(URL, new JDSImageManagerListener() {
                @Override
                public void OnLoadFinished(final Bitmap bitmap) {
                    if(bitmap == null)
                    {
                        return;
                    }
                    detailImageView.multiSetImageBitmap(no, bitmap);
                    detailImageView.multiSetVisibility(no, View.VISIBLE);

                    detailImageView.multiSetURL(no, URL);
                }
            });
        }
    }
}
