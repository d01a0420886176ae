/*
 * Makes views inside a Google Maps info window respond to taps: this layout wraps the map,
 * intercepts each touch and hit-tests it against registered views. init supplies the map and a
 * fallback icon height. setMarkerWithInfoWindow and ClickableViewAdd register the marker, its
 * inflated window and its tappable children. dispatchTouchEvent tries those children in order and
 * passes the touch on to the map only when none of them is hit.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae.infowindow;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

// InfoWindowの子ViewがTapで動作するようにしたLayout
public class MapWrapperLayout extends FrameLayout {
    private int mDefaultIconHeight;
    private int mMarkerIconHeight;
    private GoogleMap mMap;
    private Marker mMarker;
    private ViewGroup mInfoWindow;
    /**
     * Tappable children, tested in insertion order; the first one hit takes the touch.
     */
    private ArrayList<View> mClickableViews = new ArrayList<>();

    public MapWrapperLayout(Context context) {
        super(context);
    }

    public void init(GoogleMap googleMap, int defaultIconHeight) {
        mMap = googleMap;
        mDefaultIconHeight = defaultIconHeight;
        // -1 means no per-marker height yet, so isEventOnInfoWindowChildView falls back to
        // mDefaultIconHeight.
        mMarkerIconHeight = -1;
    }

    // InfoWindowをセット
    public void setMarkerWithInfoWindow(Marker marker, ViewGroup infoWindow, int iconHeight) {
        mMarker = marker;
        mInfoWindow = infoWindow;
        // Only a value above zero overrides the default icon height; 0 or a negative value keeps
        // the fallback.
        mMarkerIconHeight = iconHeight;
    }

    // InfoWindow上でTap対象とするViewをセット
    public void ClickableViewAdd(View view) {
        mClickableViews.add(view);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;

        // InfoWindowがnullの場合は処理しない
        if (null != mMarker && mMarker.isInfoWindowShown() && null != mMap && null != mInfoWindow) {
            // InfoWindow上でタップされたViewを処理
            for (View v : mClickableViews) {
                // Every guard above must hold, because the hit test reads the map projection, the
                // marker position and the window size.
                if (dispatchTouchEventToView(ev, v)) {
                    ret = true;
                    break;
                }
            }
        }

        // Returning true keeps the touch from reaching the map, so a tap on a child is not also
        // handled by the map.
        if (ret) {
            // InfoWindow内のViewTapを処理したらそのままイベントを返す
            return true;
        } else {
            // InfoWindow上でTapではない場合は通常処理
            return super.dispatchTouchEvent(ev);
        }
    }

    // 子ViewのdispatchTouchEventを実行
    public boolean dispatchTouchEventToView(MotionEvent ev, View view) {
        if (view == null) {
            return false;
        }
        if (view.getVisibility() != VISIBLE) {
            return false;
        }

        // A copy is dispatched and then recycled, leaving ev untouched for
        // super.dispatchTouchEvent when no child is hit; inCopy must not be used after recycle().
        MotionEvent inCopy = MotionEvent.obtain(ev);

        // タップが子Viewの上で行われたかどうか
        boolean ret = isEventOnInfoWindowChildView(inCopy, view);

        if (ret) {
            view.dispatchTouchEvent(inCopy);
        }
        inCopy.recycle();

        return ret;
    }

    // 座標のオフセット計算を行い子Viewの位置にあるかどうかを調べる
    public boolean isEventOnInfoWindowChildView(MotionEvent ev, View view) {
        // Worked example: a marker at screen (500, 800) with icon height 60 gives (500, 740). A
        // 300x200 window then starts at (350, 540). A child whose rect is left 20, top 30, right
        // 120, bottom 70 sits at (370, 570), so a touch hits when 370<=x<=470 and 570<=y<=610,
        // edges included.
        int mapIconHeight = (0 < mMarkerIconHeight) ? mMarkerIconHeight : mDefaultIconHeight;

        // ※座標系の変換(ScreenLocationベースで比較を行う)

        // ==> マーカーのScreenLocationを取得
        Point pointMarker = mMap.getProjection().toScreenLocation(mMarker.getPosition());
        // ==> マーカー上部のアイコンスペースを減算し上部側に補正
        pointMarker.y = pointMarker.y - mapIconHeight;

        // ==> InfoWindowLayoutのScreenLocationを取得(中央下寄せ)
        Point pointInfoLayout = new Point(
                pointMarker.x - mInfoWindow.getWidth() / 2,
                pointMarker.y - mInfoWindow.getHeight()
        );

        // ==> 判定を行うViewがInfoWindowのどの位置にあるか(Leftとtopの座標を保持)
        Rect rect = new Rect();
        // The rect's left and top are used as offsets inside the window, and its width and height
        // as the hit area.
        view.getGlobalVisibleRect(rect);

        // ==> InfoWindowに対してViewの相対座標を加算した位置を入れる
        Point pointView = new Point(
                pointInfoLayout.x + rect.left,
                pointInfoLayout.y + rect.top
        );

        // ==> Viewの位置とイベントのタップ位置を比較
        // ==> Tapが判定を行うViewの位置から矩形内にいるかチェック
        return (pointView.x <= ev.getX() && ev.getX() <= (pointView.x + (rect.right - rect.left)) &&
                pointView.y <= ev.getY() && ev.getY() <= (pointView.y + (rect.bottom - rect.top)));
    }
}
