/*
 * Splits a set of map markers into a grid of square blocks, ParamBlockUnit degrees on a side,
 * spanning their positions, and keeps only the markers of the camera's block and its neighbours on
 * a GoogleMap. initialize stores the map, set builds the grid and files each marker into a block,
 * and update finds the camera's block and then shows or hides markers. A map marker is created
 * when its block is first shown above the zoom limit and removed when its block leaves the
 * neighbourhood. A marker is only hidden when the zoom drops or the manager is switched off.
 */
package jp.draralor.kikaku.jorudanstyle.common.marker;

import android.graphics.Point;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkData;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;

public class JDSMarkerManager {
    /** property */
    protected enum MarkerState {
        Visible,
        InVisible
    }

    /** member */
    protected GoogleMap mMap;
    /**
     * Set by VisibleSet but only read in MarkerUpdate, so a change reaches the map at the next
     * update.
     */
    protected boolean mVisible;             // Managerレベル
    /**
     * State last applied to the markers; it starts null, so the first MarkerUpdate always applies
     * one.
     */
    protected MarkerState mState;           // JDSMarker(所有Marker)レベル
    /**
     * Bits of APP_UPDATE_FLAG_POINT, cleared at the start of each update and set by BlockUpdate
     * for MarkerUpdate to read.
     */
    protected byte mUpdateFlag;

    /**
     * Flattened grid: the block at latitude index x and longitude index y is stored at y *
     * mBlockNumLat + x.
     */
    protected ArrayList<ArrayList<JDSMarker>> mBlockArray; // マーカーの保持ブロック
    protected ArrayList<Point> mBlockAddedArray;            // 画面に表示されてるブロックに所属する
    protected Point mBlockPointCurrent;
    protected LatLng mBlockEndCoordNE;
    protected LatLng mBlockEndCoordSW;
    protected int mBlockNum;                            // ブロック数(全体)
    protected int mBlockNumLat;                            // ブロック数(緯度)
    protected int mBlockNumLng;                            // ブロック数(経度)

    /** Param*/
    // ズーム閾値
    protected float ParamZoomLimit() {
        return 14f;
    };
    // ブロック分割単位
    protected double ParamBlockUnit() {
        return 0.05;
    };

    /** func */
    public void initialize(GoogleMap map){
        mMap = map;
        VisibleSet(true);
    }

    /**
     * BlockInit must come first: it clears the old map markers using the old grid and builds the
     * empty blocks that MarkerInit fills.
     */
    public void set(JDSMarkerManagerArgument argument) {
        BlockInit(argument.mMarkerOptions);
        MarkerInit(argument.mMarkerOptions, argument.mObjects);
    }

    public void update() {
        mUpdateFlag = 0;
        if( CommonUtil.isListEmpty(mBlockArray) ){
            return;
        }
        // BlockUpdate runs first because MarkerUpdate reads the flag and the shown blocks that it
        // sets.
        BlockUpdate();
        MarkerUpdate();
    }

    public void VisibleSet(boolean visible) {
        mVisible = visible;
    }

    public boolean Visible() {
        return mVisible;
    }

    /** セットされたマーカーたちからブロックを作成 */
    protected void BlockInit(ArrayList<MarkerOptions> options) {
        // ブロックのクリア
        for(JDSMarker marker : MarkerArray() ){
            // Walks the old grid, so markers from the previous set are taken off the map; on the
            // first call the block counts are zero and nothing runs.
            MarkerRemove2MapIfNeed(marker);
        }
        mBlockAddedArray = new ArrayList<>();
        // A start of (-1,-1) lets the next BlockUpdate normally record a change and pick the shown
        // blocks.
        mBlockPointCurrent = new Point(-1, -1);

        // 端からブロック数決める
        ArrayList<LatLng> endCoord = MarkerArray2EndPoint(options);
        mBlockEndCoordNE = endCoord.get(0);
        mBlockEndCoordSW = endCoord.get(1);
        // One block more than the whole units, e.g. a 0.12 degree span with unit 0.05 gives 3
        // blocks, so the markers on the north and east edges fall into the last block.
        mBlockNumLat = (int)(Math.abs(mBlockEndCoordNE.latitude - mBlockEndCoordSW.latitude) / ParamBlockUnit()) + 1;
        mBlockNumLng = (int)(Math.abs(mBlockEndCoordNE.longitude - mBlockEndCoordSW.longitude) / ParamBlockUnit()) + 1;
        if(mBlockNumLat == 0){
            mBlockNumLat = 1;
        }
        if(mBlockNumLng == 0){
            mBlockNumLng = 1;
        }
        mBlockNum = mBlockNumLat * mBlockNumLng;

        LogManager.d(String.format("blockNumLat[%d] blockNumLng[%d]",mBlockNumLat,mBlockNumLng));

        // ブロック配列作成
        mBlockArray = new ArrayList<>();
        for(int l = 0; l < mBlockNumLng; l++) {
            for(int b = 0; b < mBlockNumLat; b++){
                mBlockArray.add(new ArrayList<JDSMarker>());
            }
        }
    }

    /** ブロック更新 */
    protected void BlockUpdate() {
        float zoom = mMap.getCameraPosition().zoom;
        LatLng lng = mMap.getCameraPosition().target;
        LogManager.d(String.format("zoom[%.3f] pos[%s]", zoom, new WGSLatLon(lng).toString()));
        Point point = BlockCoodinate2No(lng);
        if( mBlockPointCurrent.equals(point) ) {
            return;
        }
        mBlockPointCurrent = point;
        // フラグOn
        mUpdateFlag |= APP_UPDATE_FLAG_POINT;
        // 現在のブロックを含む近傍9ブロックを表示対象にする
        BlockAddedArraySet(BlockAroundArray(mBlockPointCurrent));
    }

    /** BlkPoint -> BlkNo */
    protected int BlockPoint2No(Point point) {
        // Points outside the grid are clamped on the flat index, not per axis: in a 3 by 3 grid,
        // (3,0) gives 3, the block at (0,1), and (-1,0) gives 0.
        return CommonUtil.clampInt(point.y * mBlockNumLat + point.x, 0, mBlockNum - 1);
    }

    /** 周辺9ブロック */
    ArrayList<Point> BlockAroundArray(Point point) {
        ArrayList<Point> arr = new ArrayList<>();
        if(point.x - 1 >= 0 && point.x - 1 < mBlockNumLat && point.y - 1 >= 0 && point.y - 1 < mBlockNumLng){
            arr.add(new Point(point.x - 1, point.y - 1));
        }
        if(point.x - 1 >= 0 && point.x - 1 < mBlockNumLat && point.y >= 0 && point.y < mBlockNumLng){
            arr.add(new Point(point.x - 1, point.y));
        }
        if(point.x - 1 >= 0 && point.x - 1 < mBlockNumLat && point.y + 1 >= 0 && point.y + 1 < mBlockNumLng){
            arr.add(new Point(point.x - 1, point.y + 1));
        }
        if(point.x >= 0 && point.x < mBlockNumLat && point.y - 1 >= 0 && point.y - 1 < mBlockNumLng){
            arr.add(new Point(point.x, point.y - 1));
        }
        if(point.x >= 0 && point.x < mBlockNumLat && point.y >= 0 && point.y < mBlockNumLng){
            arr.add(new Point(point.x, point.y));
        }
        if(point.x >= 0 && point.x < mBlockNumLat && point.y + 1 >= 0 && point.y + 1 < mBlockNumLng){
            arr.add(new Point(point.x, point.y + 1));
        }
        if(point.x + 1 >= 0 && point.x + 1 < mBlockNumLat && point.y - 1 >= 0 && point.y - 1 < mBlockNumLng){
            arr.add(new Point(point.x + 1, point.y - 1));
        }
        if(point.x + 1 >= 0 && point.x + 1 < mBlockNumLat && point.y >= 0 && point.y < mBlockNumLng){
            arr.add(new Point(point.x + 1, point.y));
        }
        if(point.x + 1 >= 0 && point.x + 1 < mBlockNumLat && point.y + 1 >= 0 && point.y + 1 < mBlockNumLng){
            arr.add(new Point(point.x + 1, point.y + 1));
        }
        return arr;
    }

    /** 所属ブロック */
    protected Point BlockCoodinate2No(LatLng lng) {
        // Offsets from the SW corner are divided by the unit and truncated toward zero: a point
        // 0.03 degrees south of SW gives -0.6, so it still lands in row 0.
        LatLng localCoord = new LatLng(lng.latitude - mBlockEndCoordSW.latitude, lng.longitude - mBlockEndCoordSW.longitude);
        int blockLat = (int)(localCoord.latitude / ParamBlockUnit());
        int blockLng = (int)(localCoord.longitude / ParamBlockUnit());

        return new Point(blockLat, blockLng);
    }

    /** 含まれるマーカーを決定(含まれないものをマップから削除) */
    protected void BlockAddedArraySet(ArrayList<Point> addedArray){
        // マップから削除
        ArrayList<Point> copyArray = new ArrayList<>(mBlockAddedArray);
        for(Point pointOld : copyArray){
            if(addedArray.indexOf(pointOld) >= 0){
                continue;
            }

            for(JDSMarker marker : MarkerArray(pointOld)){
                MarkerRemove2MapIfNeed(marker);
            }
            mBlockAddedArray.remove(pointOld);
        }

        // addedを追加
        for(Point pointNew: addedArray){
            if(mBlockAddedArray.indexOf(pointNew) >= 0){
                continue;
            }
            mBlockAddedArray.add(pointNew);
        }
    }

    /** マーカー初期化 */
    protected void MarkerInit(ArrayList<MarkerOptions> optionsArray, ArrayList<Object> objects) {
        // Pairs options and objects by index, so objects needs at least as many entries as
        // optionsArray.
        for(int i = 0; i < optionsArray.size(); ++i){
            MarkerOptions op = optionsArray.get(i);
            MarkerAdd(op,objects.get(i));
        }
    }

    /** マーカー更新 */
    protected void MarkerUpdate() {
        float zoom = mMap.getCameraPosition().zoom;
        MarkerState state = MarkerState.InVisible;
        if(zoom > ParamZoomLimit() && Visible() == true){
            state = MarkerState.Visible;
        }
        // Redraw only when the camera moved to another block or the visible state changed; markers
        // of blocks that left the list were already removed in BlockAddedArraySet.
        if( (mUpdateFlag & APP_UPDATE_FLAG_POINT) != 0 || mState != state ){
            mState = state;
            ArrayList<JDSMarker> markers = MarkerAddedArray();
            if(mState == MarkerState.Visible){
                for(JDSMarker marker : markers) {
                    // Creates the map marker on first display; later calls only change its
                    // visibility.
                    MarkerAdd2MapIfNeed(marker);
                    marker.mMarker.setVisible(true);
                }
            } else {
                for(JDSMarker marker : markers) {
                    // Markers never created need nothing; the rest stay on the map hidden, so
                    // showing them again needs no new marker.
                    if(marker.mMarker == null){
                        continue;
                    }
                    marker.mMarker.setVisible(false);
                }
            }
        }
    }

    /** マーカーアレイから境界座標を作成 */
    protected ArrayList<LatLng> MarkerArray2EndPoint(ArrayList<MarkerOptions> markers){
        LogManager.d("start");
        // Each bound starts at the opposite extreme so that the valid positions set it; invalid
        // positions are skipped.
        WGSLatLon maxEnd = new WGSLatLon(-90,-180);
        WGSLatLon minEnd = new WGSLatLon(90,180);
        for(MarkerOptions m : markers){
            WGSLatLon gm = new WGSLatLon(m.getPosition());
            if( !WGSLatLon.isValid(gm)){
                continue;
            }
            if(gm.Lat > maxEnd.Lat){
                maxEnd.Lat = gm.Lat;
            }
            if(gm.Lon > maxEnd.Lon){
                maxEnd.Lon = gm.Lon;
            }
            if(gm.Lat < minEnd.Lat){
                minEnd.Lat = gm.Lat;
            }
            if(gm.Lon < minEnd.Lon){
                minEnd.Lon = gm.Lon;
            }
        }
        // Index 0 is the north-east corner and index 1 the south-west one, as BlockInit reads
        // them.
        ArrayList<LatLng> array = new ArrayList<LatLng>() {
            {
                add( maxEnd.toLatLng() );
                add( minEnd.toLatLng() );
            }
        };

        return array;
    }

    /** マーカーたちの配列を返す */
    public ArrayList<JDSMarker> MarkerArray() {
        ArrayList<JDSMarker> returnArray = new ArrayList<JDSMarker>();
        for(int l = 0; l < mBlockNumLng; l++) {
            for(int b = 0; b < mBlockNumLat; b++) {
                returnArray.addAll( MarkerArray(new Point(b, l)) );
            }
        }
        return returnArray;
    }
    protected ArrayList<JDSMarker> MarkerArray(Point p) {
        int no = BlockPoint2No(p);
        return mBlockArray.get(no);
    }
    protected ArrayList<JDSMarker> MarkerAddedArray() {
        ArrayList<JDSMarker> arr = new ArrayList<>();
        for(Point p : mBlockAddedArray){
            arr.addAll(MarkerArray(p));
        }
        return arr;
    }

    /** マーカーを追加 */
    protected void MarkerAdd(MarkerOptions option, Object object) {
        // With SW (35.00, 139.00) and unit 0.05, a marker at (35.07, 139.12) maps to point (1, 2),
        // which goes to list 2 * 3 + 1 = 7 when mBlockNumLat is 3.
        ArrayList<JDSMarker> markers = MarkerArray( BlockCoodinate2No(option.getPosition()) );
        JDSMarker marker = new JDSMarker();
        marker.mOptions = option;
        marker.mObject = object;
        markers.add( marker );
    }

    public void MarkerAdd2MapIfNeed(JDSMarker marker) {
        if(marker.mMarker != null){
            return;
        }
        marker.mMarker = mMap.addMarker(marker.mOptions);
        // The attached object becomes the marker's tag, so it can be read back from the map
        // Marker.
        marker.mMarker.setTag(marker.mObject);
    }
    protected void MarkerRemove2MapIfNeed(JDSMarker marker) {
        if(marker.mMarker == null){
            return;
        }
        marker.mMarker.remove();
        // Clearing the field lets MarkerAdd2MapIfNeed create the marker again later.
        marker.mMarker = null;
    }

    /**
     * Searches all blocks for LandmarkData whose ItemId matches without regard to case and returns
     * the first match or null; the match's mMarker is null while it is off the map.
     */
    public JDSMarker MarkerLandmarkID2Marker(String ItemID) {
        for(JDSMarker marker : MarkerArray()){
            Object data = marker.mObject;
            if( data instanceof LandmarkData) {
                LandmarkData landMarkData = (LandmarkData)data;
                if(StringUtil.isEqualIgnoreCase(landMarkData.ItemId, ItemID)){
                    return marker;
                }
            }
        }
        return null;
    }

    /** UpdateFlag */
    protected static final byte APP_UPDATE_FLAG_POINT = 1 << 0;
}
