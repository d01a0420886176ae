/*
 * Points an arrow at a treasure and shows the distance to it, starting from the position, heading
 * and JDSTreasureData passed in the extras. Location fixes (onLocationChangedWGS) and compass
 * readings from CustomSensor both update shared state and call UIUpdate. UIUpdate redraws at most
 * once per 200 ms and rotates the arrow the short way round. BLE scan results arrive at onScan;
 * once a beacon matches the target's major, minor and minimum RSSI, scanning stops and the radar
 * screen opens with the same data. BundleInit must run before UIInit, because the UI reads
 * mTargetData.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.direction;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.CustomSensor;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.ble.JDSBLEManager;
import jp.draralor.kikaku.jorudanstyle.common.ble.JDSBLEPeripheral;
import jp.draralor.kikaku.jorudanstyle.common.ble.JDSBLEScanActivity;
import jp.draralor.kikaku.jorudanstyle.common.bundle.JDSBundleUtil;
import jp.draralor.kikaku.jorudanstyle.common.treasure.data.JDSTreasureData;
import jp.draralor.kikaku.jorudanstyle.common.treasure.radar.JDSTreasureRadarActivity;

/**
 * Receives scan results through JDSBLEManager.OnScanCallback.onScan, on top of the scanning
 * behaviour inherited from JDSBLEScanActivity.
 */
public class JDSTreasureDirectionActivity extends JDSBLEScanActivity implements JDSBLEManager.OnScanCallback {

    //UIUPDATE_DURATION:UIのUPDATEの間隔(ミリ秒
    private static final int UIUPDATE_DURATION = 200;

    //アニメ用の前回の角度
    private float mAnimLastDirection = 0.0f;

    //アニメ用の前回に動かした時間
    private Date mUIUpdateLastDate;

    //UI用の現在の角度
    private float mCurrentDirection;

    //デバイスセンサ
    private CustomSensor mSensor;

    //ターゲットデータ
    private JDSTreasureData mTargetData;

    //現在地
    private WGSLatLon mCurrentLatlng;

    /**
     * 宝探し方向画面
     * @param savedInstanceState
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_treasure_direction, false);

        BundleInit();       // 起動画面からのデータ取得
        // BundleInit calls finish() when the start position or target is missing. Returning here
        // keeps UIInit and UIUpdate from dereferencing null fields.
        if (isFinishing()) {
            return;
        }
        UIInit();           // UIの初期化処理
        // Passing false gives the first rotation a zero duration, so the arrow jumps straight to
        // its first angle, computed from the DIRECTION extra, without animating.
        UIUpdate(false);    // UIの更新
        // Creates the compass sensor and also starts location updates through initLocationService,
        // so live updates are wired only after the UI has its first state.
        SensorInit();       // デバイスセンサの初期化
    }

    /**
     * 画面表示開始時処理
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 画面表示時
     */
    @Override
    protected void onResume() {
        super.onResume();
        SensorOnResume();
    }

    /**
     * 画面非表示
     */
    @Override
    protected void onPause() {
        super.onPause();
        SensorOnPause();
    }

    /**
     * １つのActivityで全て賄う。
     * @param latlon
     */
    @Override
    public void onLocationChangedWGS(WGSLatLon latlon){
        // A null fix is ignored, and the last known position stays in use.
        if(latlon == null){
            return;
        }
        mCurrentLatlng = latlon;
        UIUpdate(true);
    }

    /**
     * 起動画面からのデータ取得
     */
    private void BundleInit() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // A missing FROM_LATLON closes the screen, since both distance and bearing need a start
        // point.
        mCurrentLatlng = JDSBundleUtil.getWGSLatLon(bundle, "FROM_LATLON");
        if (mCurrentLatlng == null) {
            finish();
            return;
        }

        // Bundle.getFloat returns 0 when the key is absent, so the arrow then assumes a heading of
        // 0 until the first sensor reading arrives.
        mCurrentDirection = bundle.getFloat("DIRECTION");

        // The target must be stored under "DATA"; onScan uses the same key when it hands the
        // target on to the radar screen.
        mTargetData = (JDSTreasureData) JDSBundleUtil.getSerializable(bundle, "DATA");
        if (mTargetData == null) {
            finish();
            return;
        }
    }

    /**
     * デバイスセンサの初期化
     */
    private void SensorInit() {
        // デバイスセンサ初期化
        mSensor = new CustomSensor(this);
        mSensor.setDirectionCallBack(new CustomSensor.DirectionCallBack() {
            @Override
            public void onDirectionCallBack(float direction) {
                // Each compass reading replaces the heading and asks for an animated redraw, which
                // the 200 ms throttle in UIUpdate may drop.
                mCurrentDirection = direction;
                UIUpdate(true);
            }
        });

        //GPS初期化
        initLocationService();
    }
    /**
     * デバイスセンサ開始処理
     */
    private void SensorOnResume() {
        // mSensor is still null when onCreate returned early, before SensorInit, so resume and
        // pause must tolerate a missing sensor.
        if(mSensor == null){
            return;
        }
        mSensor.Resume();
    }

    /**
     * デバイスセンサ停止処理
     */
    private void SensorOnPause() {
        if(mSensor == null){
            return;
        }
        mSensor.Pause();
    }
    /**
     * UIの初期化処理
     */
    private void UIInit(){
        TextView distanceTextView = (TextView)findViewById(R.id.textview_distance);
        distanceTextView.setText("");
        TextView titleTextView = (TextView)findViewById(R.id.textview_title);
        titleTextView.setText(mTargetData.mName);
    }

    /**
     * UIの更新
     * @param b
     */
    private void UIUpdate(boolean b) {
        // Throttle: the first call always draws, and later calls draw only when more than
        // UIUPDATE_DURATION ms have passed since the last drawn call. Calls at 0, 150 and 250 ms
        // draw at 0 and 250. A skipped call is dropped, not queued, so the screen waits for the
        // next event.
        Date newDate = new Date();

        //UI自体の変更
        boolean isNeedMove = false;
        if(mUIUpdateLastDate == null){
            isNeedMove = true;
        }else if (CommonUtil.diffMilliSecond(mUIUpdateLastDate, newDate) > UIUPDATE_DURATION){
            isNeedMove = true;
        }
        //処理を実行する
        if(isNeedMove == false){
            return;
        }
        // Only calls that actually draw store the time, so skipped calls do not push the next
        // allowed redraw further out.
        mUIUpdateLastDate = newDate;
        //1.距離表示
        //2.回転処理
        //距離表示
        int distance = (int) CommonUtil.getLatLngDistance(mCurrentLatlng.toLatLng(), mTargetData.mLatLon.toLatLng());

        String distance_str = getString(R.string.treasure_distance_message);
        // "%1" in the message is replaced with whole kilometres by integer division, or with
        // metres below 1000: 2750 gives "2km", 999 gives "999m".
        if (distance >= 1000) {
            distance_str = distance_str.replace("%1", StringUtil.formattedNumber(distance / 1000) + "km");
        } else {
            distance_str = distance_str.replace("%1", StringUtil.formattedNumber(distance) + "m");
        }

        TextView distanceTextView = (TextView)findViewById(R.id.textview_distance);
        distanceTextView.setText(distance_str);

        //矢印部分回転する
        float direction = CommonUtil.getDirection(mCurrentLatlng.toLatLng(), mTargetData.mLatLon.toLatLng());
        // 宝の方向計算√
        float targetDirection = (direction - mCurrentDirection + 360) % 360;
        // 矢印回転
        float animCheckFromDegree = mAnimLastDirection;
        float animCheckToDegree = targetDirection;

        //最短距離で回転させるためのロジック。
        //前回の角度より今回の角度のほうが180度より大きく変化した場合、逆向きのほうが距離が短いためその処理を行う、
        if (Math.abs(animCheckFromDegree - animCheckToDegree) > 180) {
            if(animCheckFromDegree < animCheckToDegree){
                //前回より大きくなるような誤差が発生した場合、アニメをマイナスに変更
                animCheckToDegree = animCheckToDegree - 360;
            }else if(animCheckFromDegree > animCheckToDegree){
                //前回より小さくなるような誤差の場合、アニメをプラスに変更
                animCheckFromDegree = animCheckFromDegree - 360;
            }
        }

        //アニメーション生成
        RotateAnimation rotate = new RotateAnimation(animCheckFromDegree,
                animCheckToDegree, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        LogManager.d(String.format("%.0f[%.0f] -> %.0f[%.0f]", animCheckFromDegree,mAnimLastDirection ,animCheckToDegree,targetDirection));
        rotate.setInterpolator(new AccelerateDecelerateInterpolator());
        //初回動作であればアニメーションを行わない。
        if(b == true){
            // Live updates animate over 100 ms; the initial draw (false) uses 0 ms.
            rotate.setDuration(100);
        }else{
            rotate.setDuration(0);
        }
        // Fill-after keeps the arrow at the end angle once the animation finishes. The next
        // animation starts from mAnimLastDirection, so that stored value has to match what is on
        // screen.
        rotate.setFillEnabled(true);
        rotate.setFillAfter(true);
        //アニメ実行
        ImageView imageView = (ImageView)findViewById(R.id.imageview_arrow);
        // After the animation starts, the unadjusted targetDirection (0–360) is stored, not the
        // possibly -360-shifted end angle, so the next shortest-path comparison works in the 0–360
        // range.
        imageView.startAnimation(rotate);

        //角度記憶
        mAnimLastDirection = targetDirection;
    }

    /**
     * スキャンが成功した場合の処理。
     *
     * @param peripheral
     */
    @Override
    public void onScan(JDSBLEPeripheral peripheral) {
        // Every peripheral is logged. The checks below return early on the first mismatch: major
        // and minor are compared as strings, then signal strength.
        LogManager.d(peripheral.toString());

        //Major項目
        if(StringUtil.isEqual(mTargetData.mBLEMajor, peripheral.mMajor) == false){
            return;
        }

        //Minor項目
        if(StringUtil.isEqual(mTargetData.mBLEMinor, peripheral.mMinor) == false){
            return;
        }

        //RSSI項目
        if(peripheral.mRSSI < mTargetData.mBLERSSIMin){
            return;
        }

        //一致した場合、スキャンを止めてレーダー画面を起動
        ScanStop();
        Intent intnet = new Intent(this, JDSTreasureRadarActivity.class);
        intnet.putExtra("DATA", mTargetData);
        startIntent(intnet, true, Intent.FLAG_ACTIVITY_NO_HISTORY);
    }
}
