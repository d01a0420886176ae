/*
 * Loads category items (shops, areas, extended areas, area D, landmarks, hazards) from Android
 * string-array resources and builds them into CodeAndName arrays. It shows them in a table panel
 * of 18 image buttons laid out two per row, and records which items the user has picked in each
 * category. Data flows from the constructor's resource reads through the get methods into
 * ShowCategory, which fills the buttons. A click hides the panel, updates the per-category
 * selection lists when a select mode is set, then calls the listener. The hazard arrays and the
 * network landmark map are static, so they are shared by all instances, and a map stored with
 * LandmarksMapFromNetworkSet is only used by constructors or updateLandmarks calls made after it.
 */
package jp.draralor.kikaku.jorudanstyle.common.category;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.aroundmap.MapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmarkmap.JDSLandmarkMapActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.code.CodeData;

public class CategoryManager
{
    /**
     * Text size used by every CodeAndName that gets no explicit size, including landmark entries
     * whose size string is "0".
     */
    public static final int _DEFAULT_TEXT_SIZE = 14;
    // --------------------------------
    // 最大定義数
    private static final int ShopNumMax = 18;
    /**
     * Caps on how many items each category yields, matching the 18 button slots of the table; the
     * hazard list has no such cap.
     */
    private static final int AreaNumMax = 18;
    private static final int AreaExtNumMax = 18;
    private static final int AreaDNumMax = 18;
    private static final int LandmarkNumMax = 18;

    /**
     * Parallel arrays: entry i of each Names/WGSs/Zooms array belongs to entry i of the matching
     * Codes array; the getters use "" where a companion array is shorter.
     */
    private String[] ShopCodes, ShopNames;
    private String[] AreaCodes, AreaNames, AreaWGSs, AreaZooms;
    private String[] AreaExtCodes, AreaExtNames, AreaExtWGSs, AreaExtZooms;
    private String[] AreaDCodes;
    /**
     * Static, so each new CategoryManager overwrites the hazard names and flags seen by every
     * instance.
     */
    private static String[] HazardNames;

    // --------------------------------
    // 個別定義
    public static HashMap<String,List<CodeData>> mLandmarksMapFromNetwork;    // ネットワークから取得した各言語のランドマーク情報
    /**
     * Sizes are kept as strings; "0" or a missing entry means the default text size.
     */
    private String[] LandmarkCodes, LandmarkNames, LandmarkSizes;
    private static String[] HazardFlags;

    public enum SelectMode {
        None, Single, Multi
    }
    /**
     * None means button clicks record nothing; Single keeps at most one item per category; Multi
     * lets items toggle independently.
     */
    private SelectMode mSelectMode;
    /**
     * One list per category id from 0 to CATEGORY_MAX - 1, created up front so lookups for those
     * ids never return null.
     */
    private HashMap<Integer,ArrayList<CodeAndName>> mSelectedMap;

    /**
     * One selectable item; Code and Name are always set, WGS and Zoom only by the area
     * constructor, Flags only by the flags constructor.
     */
    public static class CodeAndName {
        public String Code;
        public String Name;
        public int    Size;
        public WGSLatLon WGS;
        public float     Zoom;
        public int[]     Flags;

        public CodeAndName(String code, String name) {
            Size = _DEFAULT_TEXT_SIZE;
            Code = code;
            Name = name;
        }
        /**
         * A size of 0 keeps the default: size 11 gives 11, size 0 gives 14.
         */
        public CodeAndName(String code, String name, int size) {
            Size = _DEFAULT_TEXT_SIZE;
            Code = code;
            Name = name;
            if (size != 0) {
                Size = size;
            }
        }
        /**
         * An empty zoom string leaves Zoom at 0f; a non-numeric one makes Float.valueOf throw
         * NumberFormatException.
         */
        public CodeAndName(String code, String name, String wgs, String zoom) {
            Size = _DEFAULT_TEXT_SIZE;
            Code = code;
            Name = name;
            WGS = new WGSLatLon(wgs);
            Zoom = 0f;
            if (!StringUtil.isEmpty(zoom)) {
                Zoom = Float.valueOf(zoom);
            }
        }
        public CodeAndName(String code, String name, int[] flags) {
            Size = _DEFAULT_TEXT_SIZE;
            Code = code;
            Name = name;
            // Cloned so later writes to the caller's array do not change this item.
            Flags = flags.clone();
        }

        /**
         * Compares codes only, so two items with the same code but different names count as equal;
         * the selection lookup relies on this.
         */
        public boolean isEqual(CodeAndName b) {
            return StringUtil.isEqual(Code, b.Code);
        }
    }


    /**
     * Area items built once in the constructor and used by AreaIds2String; getArea and
     * ShowCategory build fresh ones instead.
     */
    private CodeAndName[] mAreas;
    public CategoryManager(Context context) {
        ShopCodes = context.getResources().getStringArray(R.array.codes_shoptype);
        ShopNames = context.getResources().getStringArray(R.array.names_shoptype);
        AreaCodes = context.getResources().getStringArray(R.array.codes_area);
        AreaNames = context.getResources().getStringArray(R.array.names_area);
        AreaWGSs  = context.getResources().getStringArray(R.array.wgss_area);
        AreaZooms = context.getResources().getStringArray(R.array.zooms_area);
        AreaExtCodes = context.getResources().getStringArray(R.array.codes_areaext);
        AreaExtNames = context.getResources().getStringArray(R.array.names_areaext);
        AreaExtWGSs  = context.getResources().getStringArray(R.array.wgss_areaext);
        AreaExtZooms = context.getResources().getStringArray(R.array.zooms_areaext);
        AreaDCodes   = context.getResources().getStringArray(R.array.codes_aread);
        HazardNames = context.getResources().getStringArray(R.array.hazardbutton_names);
        HazardFlags  = context.getResources().getStringArray(R.array.hazardbutton_flags);

        // Must run after the area arrays above are loaded, since getAreas reads them.
        mAreas = getAreas();
        // The landmark list depends on the class of the given context and on the static network
        // map as it is at this moment.
        updateLandmarks(context);

        // The selection map has to exist before ShowCategory or any SelectedMap method runs.
        SelectedMapInit();
    }

    public CodeAndName[] getLandmarks() {
        // The item count follows the codes array; a shorter names array yields "" names rather
        // than fewer items.
        int num = LandmarkCodes.length; if (num > LandmarkNumMax) num = LandmarkNumMax;
        CodeAndName[] codes = new CodeAndName[num];
        for (int i = 0; i < num; ++i) {
            String name = "";
            if (LandmarkNames.length >= i + 1) {
                name = LandmarkNames[i];
            }
            int size = 0;
            // A missing or null size entry leaves size at 0, which CodeAndName turns into the
            // default.
            if (LandmarkSizes != null && LandmarkSizes.length > i && LandmarkSizes[i] != null) {
                // Integer.parseInt throws NumberFormatException if a size entry is not numeric.
                size = Integer.parseInt(LandmarkSizes[i]);
            }
            codes[i] = new CodeAndName(LandmarkCodes[i], name, size);
        }
        return codes;
    }

    /**
     * ランドマークの情報を更新（ネットワークから取得）
     * @param context
     */
    public void updateLandmarks(Context context) {
        List<CodeData> listCodeData = CategoryManager.LandmarksMapFromNetworkGet(CommonUtil.getRequestLanguageId());
        // A null or empty list for the current language, after the fallbacks in
        // LandmarksMapFromNetworkGet, means the bundled resource arrays are used instead.
        if (CommonUtil.isListEmpty(listCodeData)) {
            LandmarkCodes = context.getResources().getStringArray(R.array.codes_landtype);
            LandmarkNames = context.getResources().getStringArray(R.array.names_landtype);
            LandmarkSizes = context.getResources().getStringArray(R.array.sizes_landtype);
        } else {
            List<String> codeList = new ArrayList<>();
            List<String> nameList = new ArrayList<>();
            List<String> sizeList = new ArrayList<>();
            for (int i = 0; i < listCodeData.size(); i++) {
                CodeData codeData = listCodeData.get(i);
                // JDSLandmarkMapActivity takes every entry; in any other context AROUNDMAP entries
                // are kept only in MapActivity, LANDMARK entries only in LandmarkActivity, and
                // entries of other scenes everywhere. Example: a LANDMARK entry with a MapActivity
                // context is dropped.
                if ((context instanceof JDSLandmarkMapActivity) ||
                        (((codeData.mEnableScene != CodeData.ENABLE_SCENE.AROUNDMAP) || (context instanceof MapActivity)) &&
                         ((codeData.mEnableScene != CodeData.ENABLE_SCENE.LANDMARK) || (context instanceof LandmarkActivity)))) {
                    codeList.add(codeData.mCode);
                    nameList.add(codeData.mName);
                    // SMALL entries get size "11"; all others get "0", which getLandmarks maps to
                    // the default of 14.
                    if (codeData.mTextSize == CodeData.TEXT_SIZE.SMALL) {
                        sizeList.add("11");
                    } else {
                        sizeList.add("0");
                    }
                }
            }
            // The three arrays are filled in the same loop step, so they always have equal length.
            LandmarkCodes = codeList.toArray(new String[codeList.size()]);
            LandmarkNames = nameList.toArray(new String[nameList.size()]);
            LandmarkSizes = sizeList.toArray(new String[sizeList.size()]);
        }
    }

    public CodeAndName[] getShops() {
        int num = ShopCodes.length; if (num > ShopNumMax) num = ShopNumMax;
        CodeAndName[] codes = new CodeAndName[num];
        for (int i = 0; i < num; ++i) {
            String name = "";
            if (ShopNames.length >= i + 1) {
                name = ShopNames[i];
            }
            codes[i] = new CodeAndName(ShopCodes[i], name);
        }
        return codes;
    }

    /**
     * Builds new objects on every call, so changes made to the returned items do not persist.
     */
    public CodeAndName[] getAreas() {
        int num = AreaCodes.length; if (num > AreaNumMax) num = AreaNumMax;
        CodeAndName[] codes = new CodeAndName[num];
        for (int i = 0; i < num; ++i) {
            String name = "";
            if (AreaNames.length >= i + 1) {
                name = AreaNames[i];
            }
            String wgs = "";
            if (AreaWGSs.length >= i + 1) {
                wgs = AreaWGSs[i];
            }
            String zoom = "";
            if (AreaZooms.length >= i + 1) {
                zoom = AreaZooms[i];
            }
           codes[i] = new CodeAndName(AreaCodes[i], name, wgs, zoom);
        }
        return codes;
    }

    /**
     * Returns null when no area code matches the key; a linear scan over freshly built items.
     */
    public CodeAndName getArea(String key) {
        CodeAndName ret = null;
        for (CodeAndName data : getAreas()) {
            if (data.Code.equals(key)) {
                ret = data;
                break;
            }
        }
        return ret;
    }

    public CodeAndName[] getAreasExt() {
        int num = AreaExtCodes.length; if (num > AreaExtNumMax) num = AreaExtNumMax;
        CodeAndName[] codes = new CodeAndName[num];
        for (int i = 0; i < num; ++i) {
            String name = "";
            if (AreaExtNames.length >= i + 1) {
                name = AreaExtNames[i];
            }
            String wgs = "";
            if (AreaExtWGSs.length >= i + 1) {
                wgs = AreaExtWGSs[i];
            }
            String zoom = "";
            if (AreaExtZooms.length >= i + 1) {
                zoom = AreaExtZooms[i];
            }
            codes[i] = new CodeAndName(AreaExtCodes[i], name, wgs, zoom);
        }
        return codes;
    }

    /**
     * Each area D code is paired with the extended area name, WGS and zoom at the same index, so
     * the extended arrays must be at least as long as the capped area D count or an
     * ArrayIndexOutOfBoundsException follows.
     */
    public CodeAndName[] getAreasD() {
        int num = AreaDCodes.length;
        if (num > AreaDNumMax) num = AreaDNumMax;
        CodeAndName[] codes = new CodeAndName[num];
        for (int i = 0; i < num; ++i) {
            codes[i] = new CodeAndName(AreaDCodes[i], AreaExtNames[i], AreaExtWGSs[i], AreaExtZooms[i]);
        }
        return codes;
    }

    public CodeAndName[] getHazardCodes() {
        // The array is sized by HazardFlags but filled by HazardNames, so the two resource arrays
        // are expected to have the same length.
        CodeAndName[] codes = new CodeAndName[HazardFlags.length];
        for (int i = 0; i < HazardNames.length; ++i) {
            // Splits on commas with any surrounding whitespace: "1, 3 ,5" becomes [1, 3, 5]; a
            // non-numeric part makes parseInt throw.
            List list = Arrays.asList(HazardFlags[i].split("\\s*,\\s*"));  // カンマ区切りのフラグ文字列を分割
            int[] flags = new int[list.size()];
            for(int j=0; j<list.size(); j++) {
                flags[j]=Integer.parseInt((String) list.get(j));
            }
            codes[i] = new CodeAndName("", HazardNames[i], flags); // Codes('') Names Flags(Array)
        }
        return codes;
    }

    /**
     * A single listener; setting a new one replaces the old, and null means clicks notify nobody.
     */
    protected OnCategorySelect mOnCategorySelect = null;
    public interface OnCategorySelect {
        void OnSelect(final int category, final CodeAndName item);
    }
    /**
     * リスナー設定
     * @param listener
     */
    public void setOnCategorySelect(OnCategorySelect listener) {
        mOnCategorySelect = listener;
    }

    /**
     * Category ids index mUpperArrowPos and the selection map.
     */
    public static final int CATEGORY_NONE       = 0;
    public static final int CATEGORY_AREA       = 1;
    public static final int CATEGORY_LANDMARK   = 2;
    public static final int CATEGORY_HAZARD     = 3;
    public static final int CATEGORY_AREAEXT    = 4;
    public static final int CATEGORY_AREAD      = 5;
    public static final int CATEGORY_SHOP       = 6;
    public static final int CATEGORY_ORIGINAL1  = 7;
    public static final int CATEGORY_ORIGINAL2  = 8;
    public static final int CATEGORY_MAX        = 9;

    /**
     * Button slot i pairs with text slot i in CategoryTextIds; slots 2k and 2k+1 share row k of
     * CategoryTable.
     */
    int[] CategoryButtonIds = {
        R.id.category_table_image_button_type_01,
        R.id.category_table_image_button_type_02,
        R.id.category_table_image_button_type_03,
        R.id.category_table_image_button_type_04,
        R.id.category_table_image_button_type_05,
        R.id.category_table_image_button_type_06,
        R.id.category_table_image_button_type_07,
        R.id.category_table_image_button_type_08,
        R.id.category_table_image_button_type_09,
        R.id.category_table_image_button_type_10,
        R.id.category_table_image_button_type_11,
        R.id.category_table_image_button_type_12,
        R.id.category_table_image_button_type_13,
        R.id.category_table_image_button_type_14,
        R.id.category_table_image_button_type_15,
        R.id.category_table_image_button_type_16,
        R.id.category_table_image_button_type_17,
        R.id.category_table_image_button_type_18,
    };
    int[] CategoryTextIds = {
        R.id.category_table_text_type_01,
        R.id.category_table_text_type_02,
        R.id.category_table_text_type_03,
        R.id.category_table_text_type_04,
        R.id.category_table_text_type_05,
        R.id.category_table_text_type_06,
        R.id.category_table_text_type_07,
        R.id.category_table_text_type_08,
        R.id.category_table_text_type_09,
        R.id.category_table_text_type_10,
        R.id.category_table_text_type_11,
        R.id.category_table_text_type_12,
        R.id.category_table_text_type_13,
        R.id.category_table_text_type_14,
        R.id.category_table_text_type_15,
        R.id.category_table_text_type_16,
        R.id.category_table_text_type_17,
        R.id.category_table_text_type_18,
    };
    /**
     * Nine rows for 18 slots, two slots per row.
     */
    int[] CategoryTable = {
        R.id.category_table_row01,
        R.id.category_table_row02,
        R.id.category_table_row03,
        R.id.category_table_row04,
        R.id.category_table_row05,
        R.id.category_table_row06,
        R.id.category_table_row07,
        R.id.category_table_row08,
        R.id.category_table_row09,
    };
    /**
     * Per-category fraction of the width placed before the upper arrow; it has entries for
     * category ids 0 through CATEGORY_SHOP.
     */
    float[] mUpperArrowPos = {0f, 0.25f, 0.75f, 0.25f, 0.75f, 0.75f, 0.75f};

    /**
     * The category currently shown in the panel, or CATEGORY_NONE when hidden; drives the
     * show/hide toggle.
     */
    int CurStateCategoryView = CATEGORY_NONE;

    /**
     * The category must be an index within mUpperArrowPos.
     */
    public void setUpperArrowPos(int category, float pos) {
        mUpperArrowPos[category] = pos;
    }

    /**
     * category select dialog 表示（Rect)
     * @param category
     * @param activity
     * @param isHotspotHide ホットスポットのデータがなければ非表示に
     */
    public void ShowCategory(final int category, final Activity activity, boolean isHotspotHide) {
        // Categories not handled by the switch leave items as null.
        CodeAndName[] items = null;
        switch (category) {
            case CATEGORY_SHOP:
                items = getShops();
                break;
            case CATEGORY_AREA:
                items = getAreas();
                break;
            case CATEGORY_AREAEXT:
                items = getAreasExt();
                break;
            case CATEGORY_AREAD:
                items = getAreasD();
                break;
            case CATEGORY_HAZARD:
                items = getHazardCodes();
                break;
            case CATEGORY_LANDMARK:
                items = getLandmarks();
                break;
        }
        ShowCategory(category, activity, isHotspotHide, items, mUpperArrowPos[category]);
    }
    /**
     * category select dialog 表示
     * @param category
     * @param activity
     * @param isHotspotHide
     * @param items
     * @param upperArrowPos
     */
    public void ShowCategory(final int category, final Activity activity, boolean isHotspotHide, CodeAndName[] items, float upperArrowPos)
    {
        final TableLayout tl = (TableLayout) activity.findViewById(R.id.category_table_layout);
        // Asking again for the category already on screen closes the panel instead of redrawing
        // it; a different category redraws the open panel.
        if (tl.getVisibility() == View.VISIBLE && CurStateCategoryView == category) {
            CurStateCategoryView = CATEGORY_NONE;
            tl.setVisibility(View.GONE);
            return;
        }
        CurStateCategoryView = category;

        tl.setVisibility(View.VISIBLE);

        // 上のアローの位置調整
        ImageView us = (ImageView) activity.findViewById(R.id.category_table_image_type_up_arrow);
        // Layout weights split the width: with pos 0.25 the spacer takes 0.25 and the arrow 0.75;
        // width 0 lets the weight decide and -1 is MATCH_PARENT height.
        us.setLayoutParams(new LinearLayout.LayoutParams(0, -1, 1.0f - upperArrowPos));
        View dummy = activity.findViewById(R.id.category_table_image_type_up_arrow_front_dumy);
        dummy.setLayoutParams(new LinearLayout.LayoutParams(0, -1, upperArrowPos));

        int num = items.length;
        // Walks all 18 slots, not just the items, so slots left over from a previously shown
        // category are blanked.
        for (int i=0; i<CategoryButtonIds.length; i++) {
            int mod = i % 2;
            // 行の表示・非表示
            if (mod == 0) {
                // A row is shown when its left slot has an item: with 5 items rows 0 to 2 are
                // visible (slots 0, 2, 4) and rows 3 to 8 are hidden.
                TableRow tr = (TableRow)activity.findViewById(CategoryTable[i/2]);
                tr.setVisibility((i < num) ?View.VISIBLE :View.GONE);
            }

            final ImageButton ib = (ImageButton)activity.findViewById(CategoryButtonIds[i]);
            // Cleared first so the selected look from a previous showing does not carry over.
            ib.setSelected(false);
            TextView tv = (TextView)activity.findViewById(CategoryTextIds[i]);
            if (i < num) { // Rect Style
                final CodeAndName c = items[i];

                // WGSのあるエリアを指定時は、WGSのあるもののみ表示
                if ((category == CATEGORY_AREA) && AreaWGSs[i].length() == 0 && isHotspotHide) {
                    tv.setText("");
                    ib.setEnabled(false);
                    // Hides the whole row only when both its left and right area slots lack
                    // coordinates; a row with one blank slot stays visible.
                    if ((mod == 1) && (category == CATEGORY_AREA) && (AreaWGSs[i-1].length()==0) && (isHotspotHide)) {
                        TableRow tr = (TableRow)activity.findViewById(CategoryTable[(i-1)/2]);
                        tr.setVisibility(View.GONE);
                    }
                } else {
                    tv.setText(c.Name);
                    ib.setEnabled(true);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, c.Size);
                    // The listener is set anew on each showing so it captures this call's category
                    // and item.
                    ib.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Hides the panel before updating the selection and calling the
                            // listener.
                            CurStateCategoryView = CATEGORY_NONE;
                            tl.setVisibility(View.GONE);
                            if (mSelectMode != SelectMode.None) {
                                // Toggles: passes true when the item is not yet selected and false
                                // when it is; in Single mode selecting also clears the category's
                                // other items.
                                SelectedMapSet(category, c, (SelectedMapIsSet(category, c) < 0));
                            }
                            if (mOnCategorySelect != null) {
                                mOnCategorySelect.OnSelect(category, c);
                            }
                        }
                    });

                    // 選択済は色付け
                    if (mSelectMode != SelectMode.None) {
                        // Selected items get white text and the selected button state; others get
                        // the normal text colour read from a colour resource string.
                        boolean select = (SelectedMapIsSet(category, c) >= 0);
                        ib.setSelected(select);
                        tv.setTextColor(Color.parseColor(activity.getString(R.color.color_text)));
                        if (select) {
                            tv.setTextColor(Color.parseColor(activity.getString(R.color.color_white)));
                        }
                    }
                }
            } else {
                // Slots past the item count are blanked and disabled so they take no clicks.
                tv.setText("");
                ib.setEnabled(false);
            }
        }
    }


    /**
     * ネットワークより取得したランドマーク情報を初期化
     */
    public static void LandmarksMapFromNetworkInit() {
        // With an empty map every lookup falls through to the fallbacks below and returns null or
        // an empty list.
        mLandmarksMapFromNetwork = new HashMap<String, List<CodeData>>();
    }

    /**
     * 各言語のランドマーク情報をセット
     * @param landmarksMapFromNetwork
     */
    public static void LandmarksMapFromNetworkSet(HashMap<String, List<CodeData>> landmarksMapFromNetwork) {
        // A null map is ignored, keeping whatever map was stored before.
        if (landmarksMapFromNetwork == null) {
            return;
        }
        // Stores the given map itself, so later changes by the caller are seen here.
        mLandmarksMapFromNetwork = landmarksMapFromNetwork;
    }

    /**
     * 各言語のランドマーク情報を取得
     * @param language
     * @return ランドマーク情報
     */
    public static List<CodeData> LandmarksMapFromNetworkGet(String language) {
        // Null before any Init or Set call, which makes updateLandmarks use the resource arrays.
        if (mLandmarksMapFromNetwork == null) {
            return null;
        }
        List<CodeData> listCodeData = mLandmarksMapFromNetwork.get(language);
        // A non-empty list for the exact language is returned as is.
        if (!CommonUtil.isListEmpty(listCodeData)) {
            return listCodeData;
        }

        listCodeData = new ArrayList<>();

        // Fallbacks: "en" with no data tries "jp"; any other language except "jp" tries "en", then
        // "jp"; "jp" itself with no data gets the empty list created above. Example: language "ko"
        // with only "jp" data returns the "jp" list.
        if (StringUtil.isEqualIgnoreCase(language, CommonUtil.LANGID_EN)) {
            // 英語指定だが英語のランドマーク情報がない場合
            listCodeData = mLandmarksMapFromNetwork.get(CommonUtil.LANGID_JP);
        } else if (!StringUtil.isEqualIgnoreCase(language, CommonUtil.LANGID_EN) &&
                !StringUtil.isEqualIgnoreCase(language, CommonUtil.LANGID_JP)) {
            // 上記以外の指定で、ここにくる場合 "en"を無条件で取得
            listCodeData = mLandmarksMapFromNetwork.get(CommonUtil.LANGID_EN);
            if (CommonUtil.isListEmpty(listCodeData)) {
                listCodeData = mLandmarksMapFromNetwork.get(CommonUtil.LANGID_JP);
            }
        }
        return listCodeData;
    }

    /**
     * エリアIDをエリア名をまとめた文字列に変換する
     * @param ids エリアIDの配列
     * @return エリア名をIDと同じ順番にカンマでつないだもの
     */
    public String AreaIds2String(String[] ids) {
        // Names follow the order of ids; unknown ids are skipped and repeated ids repeat the name,
        // e.g. ids ["2","1","2"] give "N2,N1,N2".
        String ret = "";

        for (String id : ids) {
            for (CodeAndName item : mAreas) {
                if (id.equals(item.Code)) {
                    if (!ret.isEmpty()) {
                        ret += ",";
                    }
                    ret += item.Name;
                }
            }
        }

        return ret;
    }

    /**
     * カテゴリ毎の選択済データを初期化する
     */
    private void SelectedMapInit() {
        mSelectMode = SelectMode.None;
        mSelectedMap = new HashMap<Integer, ArrayList<CodeAndName>>();
        for (int i = 0; i < CATEGORY_MAX; ++i) {
            // Pre-creates an empty list for category ids 0 to 8.
            mSelectedMap.put(new Integer(i), new ArrayList<CodeAndName>());
        }
    }

    /**
     * 選択済データの登録方法を設定する
     * @param mode
     */
    public void SelectedMapSetMode(SelectMode mode) {
        mSelectMode = mode;
    }
    public SelectMode SelectedMapMode() {
        return mSelectMode;
    }
    /**
     * カテゴリ毎の選択済データを取得する
     * @param category
     */
    public ArrayList<CodeAndName> SelectedMap(int category) {
        // Returns the live list, so changes to it change the stored selection; an id outside 0 to
        // 8 returns null.
        return mSelectedMap.get(new Integer(category));
    }
    /**
     * 選択済の登録・解除を行う
     * @param category
     * @param key
     * @param value
     */
    public void SelectedMapSet(int category, CodeAndName key, boolean value) {
        // The index is looked up before any clearing, so re-selecting an already selected item in
        // Single mode keeps it and returns early.
        int idx = SelectedMapIsSet(category, key);

        ArrayList<CodeAndName> list = mSelectedMap.get(new Integer(category));
        if (value) {
            if (idx >= 0) return; // 既に登録済なので何もしない
            // Clearing before the add keeps Single mode at one selected item per category.
            if (SelectedMapMode() == SelectMode.Single) {
                // single登録モードの場合は一旦クリア
                SelectedMapClear(category);
            }
            list.add(key);
        } else {
            if (idx < 0) return; // 保存されていないものを消すのでなにもしない
            // Removes by index, so only the first matching code is removed.
            list.remove(idx);
        }
    }
    /**
     * 指定選択リストを丸々設定する
     * @param category
     * @param list
     */
    protected void SelectedMapSet(int category, ArrayList<CodeAndName> list) {
        // Replaces the category's list with the given one itself, so the caller's later changes
        // show through.
        mSelectedMap.put(category, list);
    }
    /**
     * 登録済みマップを確認
     * @param key
     */
    protected int SelectedMapIsSet(int category, CodeAndName key) {
        ArrayList<CodeAndName> list = mSelectedMap.get(new Integer(category));
        // Returns the index of the first entry whose code equals the key's code, or -1 when there
        // is none.
        for (int i = 0; i < list.size(); ++i) {
            if (key.isEqual(list.get(i))) {
                return i;
            }
        }
        return -1;
    }
    /**
     * 指定カテゴリのクリア
     * @param category
     */
    public void SelectedMapClear(int category) {
        // The category must be one of the pre-created ids, since the list is cleared in place
        // without a null check.
        mSelectedMap.get(new Integer(category)).clear();
    }

    /**
     * 選択済みカテゴリを指定してくっつける
     * @param category
     * @param sep
     */
    public String SelectedMapJoinedString(int category, String sep) {
        // Joins codes, not names, with the separator between them: codes "A" and "B" with "," give
        // "A,B"; no selection gives "".
        String ret = "";
        ArrayList<CodeAndName> list = SelectedMap(category);
        for (int i = 0; i < list.size(); ++i) {
            ret += list.get(i).Code;
            if (i != list.size() - 1) ret += sep;
        }
        return ret;
    }

}
