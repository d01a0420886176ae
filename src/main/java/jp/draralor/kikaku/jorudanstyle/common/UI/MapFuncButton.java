/*
 * Map control button that cycles through three modes: none, follow the current position, and
 * follow position plus heading. init binds a GoogleMap, hides its compass, and wires taps on the
 * map and on the view with id imagebutton_mapfunc. Each button tap advances the mode NONE,
 * POSITION, ROTATE, then back to NONE, and any map tap returns to NONE. setState swaps the button
 * image and runs the mode's entry action, while update, fed with a new location and heading, moves
 * or turns the camera according to the current mode. The context must be a CommonActivity, whose
 * camera helpers perform the actual moves.
 */
package jp.draralor.kikaku.jorudanstyle.common.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;

public class MapFuncButton extends ImageButton {

    private GoogleMap  mMap;
    /**
     * Null until init runs, so click and update match no branch and do nothing before then.
     */
    private STATE mState;

    public MapFuncButton(Context context) {
        super(context);
    }

    public MapFuncButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run before setState or update reaches the camera, since those pass mMap to the
     * activity.
     */
    public void init(GoogleMap map) {
        mMap = map;

        mMap.getUiSettings().setCompassEnabled(false);	//コンパスを非表示

        // 地図クリックイベントを追加
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Tapping the map while following stops following and turns the map north.
                setState(STATE.NONE);
            }
        });

        // ボタン表示設定
        MapFuncButton.this.setState(STATE.NONE);

        // ボタンクリックイベント追加
        CommonActivity activity = (CommonActivity)this.getContext();
        if (null == activity) {
            return;
        }
        // The click listener goes on the view found by this id in the activity, which need not be
        // this button; if no such view exists, no tap handling is set.
        ImageButton button = (ImageButton)activity.findViewById(R.id.imagebutton_mapfunc);
        if (null == button) {
            return;
        }
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                click();
            }
        });
    }

    public enum STATE{
        NONE,
        POSITION,
        ROTATE
    }

    /**
     * The mode is stored before the image lookup, so getState reflects it even when the image view
     * is missing; the entry action is skipped in that case.
     */
    public void setState(STATE state) {
        mState = state;

        // ボタンイメージ設定
        CommonActivity activity = (CommonActivity)this.getContext();
        if (null == activity) {
            return;
        }
        ImageButton button = (ImageButton)activity.findViewById(R.id.imagebutton_mapfunc);
        if (null == button) {
            return;
        }
        // NONE and any unmatched state keep the default image.
        int id = R.drawable.mapfunc_button_none;
        if (state == STATE.POSITION) {
            id = R.drawable.mapfunc_button_pos;
        }
        if (state == STATE.ROTATE) {
            id = R.drawable.mapfunc_button_compass;
        }
        button.setImageResource(id);

        // 状態に応じた動作を設定
        if (state == STATE.NONE) {
            this.setStateNone();
        }
        if (state == STATE.POSITION) {
            this.setStatePosition();
        }
        if (state == STATE.ROTATE) {
            this.setStateRotate();
        }
    }

    public STATE getState() {
        return mState;
    }

    private void setStateNone() {
        // 地図の向きを北向きに合わせる
        CommonActivity activity = (CommonActivity)this.getContext();
        if (null == activity) {
            return;
        }
        // Passing 0.0 as the bearing turns the map back to north when NONE is entered.
        activity.rotateCamera(mMap, true, 0.0f);
    }
    private void setStatePosition() {
        // 地図を現在地に移動する
        CommonActivity activity = (CommonActivity)this.getContext();
        if (null == activity) {
            return;
        }
        // The latest position goes through clipLimitedArea first; a null result shows a no-GPS
        // toast and leaves the camera where it is, while the mode stays POSITION.
        WGSLatLon latlon0 = activity.clipLimitedArea(activity.getLatestWGS());
        if (null == latlon0) {
            Toast.makeText(activity, R.string.err_msg_no_gps, Toast.LENGTH_SHORT).show();
            return;
        }
        WGSLatLon latlon = new WGSLatLon(latlon0.Lat, latlon0.Lon);
        activity.moveCamera(mMap, true, latlon);
    }

    /**
     * Advances the mode one step; with mState still null, nothing happens.
     */
    private void click() {
        if (mState == STATE.NONE) {
            this.clickNone();
            return;
        }
        if (mState == STATE.POSITION) {
            this.clickPosition();
            return;
        }
        if (mState == STATE.ROTATE) {
            this.clickRotate();
            return;
        }
    }
    private void clickNone() {
        this.setState(STATE.POSITION);
    }
    private void clickPosition() {
        this.setState(STATE.ROTATE);
    }
    private void clickRotate() {
        this.setState(STATE.NONE);
    }

    // 現在地と向きの更新
    public void update(WGSLatLon latLon, float heading) {
        // The mode decides what each update does: NONE ignores it, POSITION recenters, and ROTATE
        // recenters and then rotates to the heading.
        if (mState == STATE.NONE) {
            this.updateNone(latLon, heading);
            return;
        }
        if (mState == STATE.POSITION) {
            this.updatePosition(latLon, heading);
            return;
        }
        if (mState == STATE.ROTATE) {
            this.updatePosition(latLon, heading);
            this.updateRotate(latLon, heading);
            return;
        }
    }

    private void updateNone(WGSLatLon latLon, float heading) {
        // 動作なし
    }
    private void updatePosition(WGSLatLon latLon, float heading) {
        LogManager.d(""); // debug
        // 地図を現在地に移動する
        CommonActivity activity = (CommonActivity)this.getContext();
        if (null == activity) {
            return;
        }
        activity.moveCamera(mMap, true, latLon);
    }
    private void updateRotate(WGSLatLon latLon, float heading) {
        LogManager.d(""); // debug
        // 地図の向きをheadingに合わせる
        CommonActivity activity = (CommonActivity)this.getContext();
        if (null == activity) {
            return;
        }
        // heading is passed as the camera bearing, so in ROTATE mode the map turns with each
        // heading update.
        activity.rotateCamera(mMap, true, heading);
    }
    /**
     * Entering ROTATE does nothing by itself; turning waits for the next update call.
     */
    private void setStateRotate() {
        // 動作なし
    }
}
