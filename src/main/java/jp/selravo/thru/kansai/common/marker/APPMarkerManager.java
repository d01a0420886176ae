/*
 * Keeps a large set of map markers in a grid of cells of ParamBlockUnit degrees and only puts on
 * the map those in the 3 by 3 cells around the camera. set builds the grid from the markers'
 * bounding box and files each marker in its cell without touching the map; update then finds the
 * camera's cell, swaps the active cells when it changed, and shows or hides the active markers by
 * zoom and the Visible flag. Map markers are created lazily and removed when their cell leaves the
 * active set. Subclasses tune the zoom limit and cell size through the two Param methods.
 */
package jp.selravo.thru.kansai.common.marker;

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
import jp.draralor.kikaku.jorudanstyle.common.marker.JDSMarker;
import jp.draralor.kikaku.jorudanstyle.common.marker.JDSMarkerManagerArgument;

public class APPMarkerManager {
    /**
     * Set in mUpdateFlag by BlockUpdate when the camera moved to another cell, forcing
     * MarkerUpdate to redo its work.
     */
    protected static final byte APP_UPDATE_FLAG_POINT = 1 << 0;
    protected GoogleMap mMap;
    /**
     * Bounding box of the valid marker positions; mBlockEndCoordSW is the origin that
     * BlockCoodinate2No measures from.
     */
    protected LatLng mBlockEndCoordNE;
    protected LatLng mBlockEndCoordSW;
    /**
     * Latitude cells are indexed by Point.x and longitude cells by Point.y throughout.
     */
    protected int mBlockNumLat;
    protected int mBlockNumLng;
    protected int mBlockNum;
    /**
     * One list per cell, stored flat at index y times mBlockNumLat plus x, as BlockPoint2No
     * computes.
     */
    protected ArrayList<ArrayList<JDSMarker>> mBlockArray;
    /**
     * Cells whose markers may currently be on the map, the camera's cell and its in-grid
     * neighbours.
     */
    protected ArrayList<Point> mBlockAddedArray;
    /**
     * Starts at (-1, -1), which no cell holds, so the first update always counts as a cell change.
     */
    protected Point mBlockPointCurrent;
    protected boolean mVisible;
    /**
     * Null until the first MarkerUpdate, so that first call never matches and always runs.
     */
    protected MarkerState mState;
    protected byte mUpdateFlag;

    /**
     * Must run before update, which reads the camera from mMap; markers start enabled.
     */
    public void initialize(GoogleMap map) {
        mMap = map;
        VisibleSet(true);
    }

    /**
     * The grid has to exist before MarkerInit, because each marker is filed into a cell list by
     * index.
     */
    public void set(JDSMarkerManagerArgument args) {
        BlockInit(args.mMarkerOptions);
        MarkerInit(args.mMarkerOptions, args.mObjects);
    }

    public void update() {
        // The flag is reset each call, so a cell change only affects the MarkerUpdate of the same
        // update.
        mUpdateFlag = 0;
        // Before any set there is no grid, so update does nothing.
        if (CommonUtil.isListEmpty(mBlockArray) == true) {
            return;
        }
        BlockUpdate();
        MarkerUpdate();
    }

    public void VisibleSet(boolean visible) {
        mVisible = visible;
    }

    public boolean Visible() {
        return mVisible;
    }

    protected void BlockInit(ArrayList<MarkerOptions> arrayMarkerOptions) {
        // マーカーのクリア
        for (JDSMarker marker : MarkerArray()) {
            // This runs over the old grid before it is replaced, so markers from an earlier set
            // leave the map; on the first set the counts are zero and nothing is removed.
            MarkerRemove2MapIfNeed(marker);
        }

        // 個別に保持
        mBlockAddedArray = new ArrayList<Point>();
        mBlockPointCurrent = new Point(-1, -1);

        // 区画のサイズを決める
        ArrayList<LatLng> arrayPoint = MarkerArray2EndPoint(arrayMarkerOptions);
        mBlockEndCoordNE = arrayPoint.get(0);
        mBlockEndCoordSW = arrayPoint.get(1);

        // One cell more than the whole units, so for example a 0.12 degree span with a 0.05 unit
        // gives 3 cells and the markers on the north and east edges fall into the last ones.
        mBlockNumLat = (int) (Math.abs(mBlockEndCoordNE.latitude - mBlockEndCoordSW.latitude) / ParamBlockUnit()) + 1;
        mBlockNumLng = (int) (Math.abs(mBlockEndCoordNE.longitude - mBlockEndCoordSW.longitude) / ParamBlockUnit()) + 1;
        if (mBlockNumLat == 0) mBlockNumLat = 1;
        if (mBlockNumLng == 0) mBlockNumLng = 1;
        mBlockNum = mBlockNumLat * mBlockNumLng;
        LogManager.d(String.format("blockNumLat[%d] blockNumLng[%d]", mBlockNumLat, mBlockNumLng));

        // マーカーの領域確保
        mBlockArray = new ArrayList<ArrayList<JDSMarker>>();
        // Filled with y outer and x inner, matching the y times mBlockNumLat plus x indexing.
        for (int y = 0; y < mBlockNumLng; y++) {
            for (int x = 0; x < mBlockNumLat; x++) {
                mBlockArray.add(new ArrayList<JDSMarker>());
            }
        }
    }

    /**
     * Takes the camera's cell and, only when it differs from the last one, marks the change and
     * makes that cell and its neighbours the active set.
     */
    protected void BlockUpdate() {
        float mapZoom = mMap.getCameraPosition().zoom;
        LatLng mapPos = mMap.getCameraPosition().target;
        LogManager.d(String.format("zoom[%.3f] pos[%s]", mapZoom, new WGSLatLon(mapPos).toString()));
        Point blockPointFocus = BlockCoodinate2No(mapPos);

        // ブロックが変更されたか？
        if (mBlockPointCurrent.equals(blockPointFocus)) {
            return;
        }

        // ブロック変更フラグ
        mBlockPointCurrent = blockPointFocus;
        mUpdateFlag |= APP_UPDATE_FLAG_POINT;

        // ブロック変更処理
        BlockAddedArraySet(BlockAroundArray(mBlockPointCurrent));
    }

    /**
     * For example with 3 latitude cells, point (2, 1) maps to 1 times 3 plus 2, which is 5;
     * indexes outside the grid are clamped to the first or last cell.
     */
    protected int BlockPoint2No(Point blockPoint) {
        return CommonUtil.clampInt((blockPoint.y * mBlockNumLat) + blockPoint.x, 0, mBlockNum - 1);
    }

    /**
     * Returns up to nine cells, the given one and its eight neighbours, dropping any outside the
     * grid; a corner cell such as (0, 0) gives four, and a camera just outside the grid gives only
     * the bordering cells.
     */
    ArrayList<Point> BlockAroundArray(Point blockPoint) {
        ArrayList<Point> arrayPoint = new ArrayList<Point>();

        if (((blockPoint.x - 1) >= 0) && ((blockPoint.x - 1) < mBlockNumLat) &&
            ((blockPoint.y - 1) >= 0) && ((blockPoint.y - 1) < mBlockNumLng)) {
            arrayPoint.add(new Point((blockPoint.x - 1), (blockPoint.y - 1)));
        }
        if (((blockPoint.x - 1) >= 0) && ((blockPoint.x - 1) < mBlockNumLat) &&
            (blockPoint.y >= 0) && (blockPoint.y < mBlockNumLng)) {
            arrayPoint.add(new Point((blockPoint.x - 1), blockPoint.y));
        }
        if (((blockPoint.x - 1) >= 0) && ((blockPoint.x - 1) < mBlockNumLat) &&
            ((blockPoint.y + 1) >= 0) && ((blockPoint.y + 1) < mBlockNumLng)) {
            arrayPoint.add(new Point((blockPoint.x - 1), (blockPoint.y + 1)));
        }

        if ((blockPoint.x >= 0) && (blockPoint.x < mBlockNumLat) &&
            ((blockPoint.y - 1) >= 0) && ((blockPoint.y - 1) < mBlockNumLng)) {
            arrayPoint.add(new Point(blockPoint.x, (blockPoint.y - 1)));
        }
        if ((blockPoint.x >= 0) && (blockPoint.x < mBlockNumLat) &&
            (blockPoint.y >= 0) && (blockPoint.y < mBlockNumLng)) {
            arrayPoint.add(new Point(blockPoint.x, blockPoint.y));
        }
        if ((blockPoint.x >= 0) && (blockPoint.x < mBlockNumLat) &&
            ((blockPoint.y + 1) >= 0) && ((blockPoint.y + 1) < mBlockNumLng)) {
            arrayPoint.add(new Point(blockPoint.x, (blockPoint.y + 1)));
        }

        if (((blockPoint.x + 1) >= 0) && ((blockPoint.x + 1) < mBlockNumLat) &&
            ((blockPoint.y - 1) >= 0) && ((blockPoint.y - 1) < mBlockNumLng)) {
            arrayPoint.add(new Point((blockPoint.x + 1), (blockPoint.y - 1)));
        }
        if (((blockPoint.x + 1) >= 0) && ((blockPoint.x + 1) < mBlockNumLat) &&
            (blockPoint.y >= 0) && (blockPoint.y < mBlockNumLng)) {
            arrayPoint.add(new Point((blockPoint.x + 1), blockPoint.y));
        }
        if (((blockPoint.x + 1) >= 0) && ((blockPoint.x + 1) < mBlockNumLat) &&
            ((blockPoint.y + 1) >= 0) && ((blockPoint.y + 1) < mBlockNumLng)) {
            arrayPoint.add(new Point((blockPoint.x + 1), (blockPoint.y + 1)));
        }

        return arrayPoint;
    }

    /**
     * The int cast truncates toward zero, so with SW latitude 34.60 a latitude of 34.73 gives 0.13
     * / 0.05 = 2.6 and x = 2, and an offset between -0.05 and 0 also gives 0.
     */
    protected Point BlockCoodinate2No(LatLng coordinate) {
        LatLng offset = new LatLng((coordinate.latitude - mBlockEndCoordSW.latitude), (coordinate.longitude - mBlockEndCoordSW.longitude));
        int x = (int) (offset.latitude / ParamBlockUnit());
        int y = (int) (offset.longitude / ParamBlockUnit());
        Point blockPoint = new Point(x, y);
        return blockPoint;
    }

    protected void BlockAddedArraySet(ArrayList<Point> arrayAddedBlockPoint) {
        // Iterates a copy because cells are removed from mBlockAddedArray inside the loop; Point
        // equality compares x and y.
        for (Point blockPoint : new ArrayList<Point>(mBlockAddedArray)) {
            if (arrayAddedBlockPoint.indexOf(blockPoint) >= 0) continue;  // まだあるなら継続
            // 表示されていたものを削除
            for (JDSMarker value : MarkerArray(blockPoint)) {
                MarkerRemove2MapIfNeed(value);
            }
            mBlockAddedArray.remove(blockPoint);
        }
        // New cells are only recorded here; their markers reach the map in MarkerUpdate.
        for (Point blockPoint : arrayAddedBlockPoint) {
            if (mBlockAddedArray.indexOf(blockPoint) >= 0) continue;  // 追加済みなら継続
            mBlockAddedArray.add(blockPoint);
        }
    }

    /**
     * The two lists are parallel: the object at each index becomes the tag of the marker built
     * from the options at that index.
     */
    protected void MarkerInit(ArrayList<MarkerOptions> arrayMarkerOptions, ArrayList<Object> arrayObject) {
        for (int no = 0; no < arrayMarkerOptions.size(); no++) {
            MarkerAdd(arrayMarkerOptions.get(no), arrayObject.get(no));
        }
    }

    protected void MarkerUpdate() {
        MarkerState stateNew = MarkerState.InVisible;
        // The limit is exclusive, so at exactly zoom 14 the base class keeps markers hidden.
        if ((mMap.getCameraPosition().zoom > ParamZoomLimit()) && (Visible() == true)) {
            stateNew = MarkerState.Visible;
        }

        // 変更があれば処理をする
        if (((mUpdateFlag & APP_UPDATE_FLAG_POINT) == 0) && (mState == stateNew)) {
            return;
        }
        mState = stateNew;

        // 現在のエリアにマーカーを追加
        ArrayList<JDSMarker> arrayMarker = MarkerAddedArray();
        if (mState == MarkerState.Visible) {
            for (JDSMarker marker : arrayMarker) {
                MarkerAdd2MapIfNeed(marker);
                marker.mMarker.setVisible(true);
            }
        } else {
            // Hiding only sets existing markers invisible and keeps them on the map; markers never
            // added are skipped.
            for (JDSMarker marker : arrayMarker) {
                if (marker.mMarker == null) continue;
                marker.mMarker.setVisible(false);
            }
        }
    }

    protected ArrayList<LatLng> MarkerArray2EndPoint(ArrayList<MarkerOptions> arrayMarkerOptions) {
        LogManager.d("start");

        // The extremes start inverted, so the first valid position sets both corners; invalid
        // positions are skipped and do not widen the box.
        WGSLatLon coordNE = new WGSLatLon(-90.0, -180.0);
        WGSLatLon coordSW = new WGSLatLon(90.0, 180.0);

        for (MarkerOptions markerOptions : arrayMarkerOptions) {
            WGSLatLon coord = new WGSLatLon(markerOptions.getPosition());
            if (WGSLatLon.isValid(coord) == false) {
                continue;
            }

            if (coord.Lat > coordNE.Lat) {
                coordNE.Lat = coord.Lat;
            }
            if (coord.Lon > coordNE.Lon) {
                coordNE.Lon = coord.Lon;
            }
            if (coord.Lat < coordSW.Lat) {
                coordSW.Lat = coord.Lat;
            }
            if (coord.Lon < coordSW.Lon) {
                coordSW.Lon = coord.Lon;
            }
        }

        // Index 0 is the north-east corner and index 1 the south-west, as BlockInit reads them.
        ArrayList<LatLng> arrayPoint = new ArrayList<LatLng>() {{
            add(coordNE.toLatLng());
            add(coordSW.toLatLng());
        }};
        return arrayPoint;
    }

    /**
     * Collects every stored marker in cell order; with no grid yet both counts are zero and the
     * list is empty.
     */
    public ArrayList<JDSMarker> MarkerArray() {
        ArrayList<JDSMarker> arrayMarker = new ArrayList<JDSMarker>();
        for (int y = 0; y < mBlockNumLng; y++) {
            for (int x = 0; x < mBlockNumLat; x++) {
                arrayMarker.addAll(MarkerArray(new Point(x, y)));
            }
        }
        return arrayMarker;
    }

    protected ArrayList<JDSMarker> MarkerArray(Point blockPoint) {
        int blockNo = BlockPoint2No(blockPoint);
        return mBlockArray.get(blockNo);
    }

    protected ArrayList<JDSMarker> MarkerAddedArray() {
        ArrayList<JDSMarker> arrayMarker = new ArrayList<JDSMarker>();
        for (Point blockPoint : mBlockAddedArray) {
            arrayMarker.addAll(MarkerArray(blockPoint));
        }
        return arrayMarker;
    }

    /**
     * Only files the marker in its cell; the map marker is created later by MarkerAdd2MapIfNeed.
     */
    protected void MarkerAdd(MarkerOptions markerOptions, Object object) {
        Point blockPoint = BlockCoodinate2No(markerOptions.getPosition());
        ArrayList<JDSMarker> arrayMarker = MarkerArray(blockPoint);
        JDSMarker marker = new JDSMarker();
        marker.mOptions = markerOptions;
        marker.mObject = object;
        arrayMarker.add(marker);
    }

    /**
     * Creates the map marker once and tags it with the marker's object; later calls leave it
     * alone.
     */
    public void MarkerAdd2MapIfNeed(JDSMarker marker) {
        if (marker.mMarker != null) {
            return;
        }
        marker.mMarker = mMap.addMarker(marker.mOptions);
        marker.mMarker.setTag(marker.mObject);
    }

    /**
     * Clearing the reference lets MarkerAdd2MapIfNeed create a new map marker when the cell
     * becomes active again.
     */
    protected void MarkerRemove2MapIfNeed(JDSMarker marker) {
        if (marker.mMarker == null) {
            return;
        }
        marker.mMarker.remove();
        marker.mMarker = null;
    }

    /**
     * Scans all markers and returns the first whose LandmarkData ItemId matches ignoring case, or
     * null when none does.
     */
    public JDSMarker MarkerLandmarkID2Marker(String landmarkID) {
        JDSMarker retMarker = null;
        for (JDSMarker marker : MarkerArray()) {
            if ((marker.mObject instanceof LandmarkData) == false) {
                continue;
            }
            if (StringUtil.isEqualIgnoreCase(((LandmarkData) marker.mObject).ItemId, landmarkID)) {
                retMarker = marker;
                break;
            }
        }
        return retMarker;
    }

    /**
     * Hooks that subclasses override; the marker state is Visible only at a camera zoom above this
     * value.
     */
    protected float ParamZoomLimit() {
        return 14.0f;
    }

    protected double ParamBlockUnit() { return 0.05; }

    protected enum MarkerState {
        Visible, InVisible,
    }
}
