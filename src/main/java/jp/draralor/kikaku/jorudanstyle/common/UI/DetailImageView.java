/*
 * A compound view that shows either one large image or a horizontally scrolling row of up to four
 * images, depending on its Type. init inflates the layout, then setType switches which part is
 * visible, and a helper feeds bitmaps and URLs into the slots. imageMax limits which multi slots
 * are in use: the multi setters ignore any index at or past it. A tap on a slot whose URL has been
 * set opens ImageViewerActivity with that URL.
 */
package jp.draralor.kikaku.jorudanstyle.common.UI;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;

public class DetailImageView extends LinearLayout implements View.OnClickListener{

    public static enum Type {
        Single,
        Multi
    }
    /**
     * Fixed number of multi slots, matching the four ids listed in multiGetImageView.
     */
    public static final int IMAGE_VIEW_MAX = 4;

    private Type type = Type.Single;

    /**
     * Stays null until a URL is set, and onClick ignores taps on a slot whose URL is null.
     */
    public String URLSingle;
    /**
     * Indexed by slot: entry 0 belongs to image1, entry 3 to image4.
     */
    public String[] URLMulti;
    /**
     * Number of multi slots in use, read from a resource in init and changeable through
     * multiSetImageNum.
     */
    private int imageMax;

    public DetailImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DetailImageView(Context context) {
        super(context);
        init(context);
    }

    public DetailImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);

        final LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated children become this view's own children; every
        // findViewById below depends on that.
        inflater.inflate(R.layout.common_detail_imageview, this, true);

        // Always four entries, whatever imageMax is, so the slot lookups in onClick stay in range.
        URLMulti = new String[IMAGE_VIEW_MAX];

        // The limit comes from a string resource; text that is not a number makes parseInt throw
        // NumberFormatException during construction.
        multiSetImageNum(Integer.parseInt(context.getString(R.string.detail_image_max)));
        singleGetImageView().setOnClickListener(this);
        // Listeners go on all four slots, including those that imageMax hides.
        for(int i = 0; i < DetailImageView.IMAGE_VIEW_MAX; i++)
        {
            multiGetImageView(i).setOnClickListener(this);
        }
    }

    /**
     * Uses the view's current width, so it only gives useful sizes after layout; before that
     * getWidth() is 0. Every slot gets the same width, which is the full width or three fifths of
     * it.
     */
    public void initMultiImageSize()
    {
        int width = getWidth();

        if (LandmarkDataLoader.landmarkDetailMultiImagesFlg == true){
            int width_tmp = width;
            // Integer division runs first: 500 gives 100*3 = 300, and 498 gives 99*3 = 297.
            width = (width_tmp / 5) * 3;
        }

        for(int i = 0; i < DetailImageView.IMAGE_VIEW_MAX; i++)
        {
            ViewGroup.LayoutParams lp = multiGetImageView(i).getLayoutParams();
            // The cast requires the slot's parent to supply margin-capable layout params.
            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams)multiGetImageView(i).getLayoutParams();

            lp.width = width;
            margin.rightMargin = 10;

            multiGetImageView(i).setLayoutParams(lp);
            multiGetImageView(i).setLayoutParams(margin);
        }
    }

    /**
     * Single shows the lone ImageView and removes the scroll row with GONE, which frees its space;
     * Multi does the reverse.
     */
    public void setType(Type type)
    {
        JDSHorizontalScrollView scrollView = (JDSHorizontalScrollView)DetailImageView.this.findViewById(R.id.scrollView);
        ImageView imageView = (ImageView)DetailImageView.this.findViewById(R.id.imageView);

        this.type = type;

        if (type == Type.Single) {
            imageView.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }
    }

    public Type getType() { return type; }

    @Override
    public void onClick(View view) {

        // With the viewer disabled by build config, taps are ignored.
        if (JDSBuildConfig.isEnableDetailImageViewer() == false) {
            return;
        }

        String URL = null;
        // Matches the tapped view by identity against each child looked up by id, so a tap maps to
        // exactly one URL field.
        if(view == DetailImageView.this.findViewById(R.id.imageView)) {
            URL = URLSingle;
        } else if(view == DetailImageView.this.findViewById(R.id.image1)) {
            URL = URLMulti[0];
        } else if(view == DetailImageView.this.findViewById(R.id.image2)) {
            URL = URLMulti[1];
        } else if(view == DetailImageView.this.findViewById(R.id.image3)) {
            URL = URLMulti[2];
        } else if(view == DetailImageView.this.findViewById(R.id.image4)) {
            URL = URLMulti[3];
        }
        if(URL == null) {
            return;
        }

        // Assumes the view's context is a CommonActivity; startActivity and the transition go
        // through it.
        CommonActivity activity = (CommonActivity)getContext();
        if(activity == null) {
            return;
        }

        Intent intent = new Intent(activity, ImageViewerActivity.class);
        // The viewer reads this URL back from the "URL" extra.
        intent.putExtra("URL", URL);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
    }


    public ImageView singleGetImageView()
    {
        return (ImageView) findViewById(R.id.imageView);
    }

    public void singleSetVisibility(int Visibility)
    {
        singleGetImageView().setVisibility(Visibility);
    }

    public void singleSetURL(String url) { URLSingle = url; }

    public void singleSetImageBitmap(Bitmap bitmap) {
        singleGetImageView().setImageBitmap(bitmap);
    }

    public void singleSetImageResource(int resId) {
        singleGetImageView().setImageResource(resId);
    }


    /**
     * index must be 0 to 3, or the array lookup throws ArrayIndexOutOfBoundsException; imageMax is
     * not checked here.
     */
    public ImageView multiGetImageView(int index)
    {
        int imageIds[] = {R.id.image1, R.id.image2, R.id.image3, R.id.image4};

        return (ImageView) findViewById(imageIds[index]);
    }

    public void multiSetVisibility(int index, int Visibility)
    {
        // Indexes at or past imageMax are dropped silently; the bitmap, URL and resource setters
        // below use the same rule.
        if(index >= imageMax)
        {
            return;
        }

        multiGetImageView(index).setVisibility(Visibility);
    }

    public void multiSetURL(int index, String url) {
        if(index >= imageMax)
        {
            return;
        }

        URLMulti[index] = url;
    }

    /**
     * Shows slots below num and hides the rest: num 2 leaves image1 and image2 VISIBLE and makes
     * image3 and image4 GONE.
     */
    public void multiSetImageNum(int num)
    {
        imageMax = num;

        for(int i = 0; i < IMAGE_VIEW_MAX; i++)
        {
            ImageView imageView = multiGetImageView(i);
            imageView.setVisibility(View.VISIBLE);

            if(i >= imageMax)
            {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    public int multiGetImageNum()
    {
        return imageMax;
    }

    public void multiSetImageBitmap(int index, Bitmap bitmap) {
        if(index >= imageMax)
        {
            return;
        }

        multiGetImageView(index).setImageBitmap(bitmap);
    }

    public void multiSetImageResource(int index, int resId) {
        if(index >= imageMax)
        {
            return;
        }

        multiGetImageView(index).setImageResource(resId);
    }
}
