/*
 * Turns a typed search key into place suggestions for a route search, and decides whether routes
 * belong to one special route kind. Candidates come from a local list of NorikaeMarker items
 * matched by name, reading or English name (matchMap) or from a suggest web service (matchMapNGT).
 * Both return a HashMap keyed by a name, so a later hit with the same key replaces an earlier one.
 * The createSuggestList methods split that map by item type into caller-supplied output lists,
 * usually prefix matches first and shorter texts first, and the createSuggestListForView and
 * createHistoryListForView methods flatten lists into one row list with header and placeholder
 * rows. The remaining predicates test a keiro division code or an estimate flag, each gated by a
 * build setting, on a route, a detail row, an adapter or a path.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.myspot.MYSPOT_TYPE;
import jp.draralor.kikaku.jorudanstyle.activity.myspot2.JDSMySpotData;
import jp.draralor.kikaku.jorudanstyle.activity.myspot2.JDSMySpotDataManager;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;
import jp.draralor.kikaku.jorudanstyle.common.norikae.NormalizeYomiganaManager;
import jp.draralor.kikaku.jorudanstyle.common.norikae.Path;
import jp.draralor.kikaku.jorudanstyle.common.norikae.Route;
import jp.draralor.kikaku.jorudanstyle.common.norikae_history.JDSNorikaeHistoryData;
import jp.draralor.kikaku.jorudanstyle.common.norikae_history.JDSNorikaeHistoryDataManager;
import jp.draralor.kikaku.jorudanstyle.common.phonenumber.PhoneNumberData;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSTranslateDataManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 乗換検索のユーティリティクラス
 */
public class NorikaeUtil {

    /**
     * 名称・読みが検索文字列にヒットしたものをHashMapに格納する。
     *
     * HashMapに格納する都合上、キーが被るものは後のものが優先されることに注意。
     *
     * 先頭が漢字、または入力が2文字以上のとき、文字列検索をおこなう。
     * それ以外のときは前方一致のみおこなう。
     * 名称は大文字・小文字を区別しないでマッチングする。
     * 言語が英語以外のとき、現在言語で一致しなければ、英名でも同じマッチングを試みる。
     *
     * @param allData   マッチング対象のデータ
     * @param key       マッチングさせたい文字列
     * @return          ヒットしたアイテムを格納したHashMap
     */
    public static HashMap<String,NorikaeMarker> matchMap(List<NorikaeMarker> allData, String key) {

        // The result map is created before the input checks, so an empty key returns this empty
        // map and callers get an empty map rather than null.
        HashMap<String,NorikaeMarker> matched = new HashMap<String, NorikaeMarker>();

        // Each name and reading test below is tried with both the raw key and normKey; the
        // English-name tests use only the raw key.
        String normKey = StringUtil.normalize(key);

        if (key == null) {
            return matched;
        }

        if (key.length() == 0) {
            return matched;
        }

        // 現在言語が英語以外かどうか
        boolean isJapanese = CommonUtil.getRequestLanguageId().equals(CommonUtil.LANGID_EN) ? false : true;

        // Example: key "a", one non-kanji character, selects prefix-only matching, so "abc"
        // matches but "cab" does not. Key "ab", or any key whose first character is a kanji,
        // selects substring matching through isMultiMatch.
        boolean isFullMatch = false;    // マッチングの種類
        // 先頭が漢字ならマッチングの種類を変える
        if (StringUtil.isKanji(key.charAt(0)) || key.length() > 1) {
            isFullMatch = true;         // 前方・後方一致させる
        }else{
            isFullMatch = false;        // 完全一致・前方一致のみさせる
        }

        HashMap<String,String> yomiMap = NormalizeYomiganaManager.getInstance().getMap();

        // Items are tested in list order, each is put in the map at most once, and the mode chosen
        // above applies to all of them.
        for (NorikaeMarker data : allData){

            // normalizedYomi may be null when the item's yomi has no entry in the reading table,
            // which is why every reading test below is guarded by StringUtil.isEmpty first.
            String normalizedYomi = yomiMap.get(data.yomi);

            boolean isMatched = false;

            // Prefix mode: a hit needs indexOf to return 0, so the key must start the name or
            // reading. Names are lower-cased on both sides, but readings are compared as stored
            // and are case-sensitive.
            if(! isFullMatch){
                // 現在言語の名称
                String name = JDSTranslateDataManager.getInstance().localizedString(data.nameForRouteSearch);

                // 地名、地名読み、地名読み正規化どれかと一致したら確定
                if(name.toLowerCase().indexOf(key.toLowerCase()) == 0
                        || name.toLowerCase().indexOf(normKey.toLowerCase()) == 0
                        || (! StringUtil.isEmpty(normalizedYomi) && normalizedYomi.indexOf(key) == 0)
                        || (! StringUtil.isEmpty(normalizedYomi) && normalizedYomi.indexOf(normKey) == 0)){
                    // Any one of the four tests is enough: raw or normalized key against the start
                    // of the localized name, or either against the start of the normalized
                    // reading.
                    isMatched = true;
                }
                // 英名
                if(! isMatched && isJapanese){
                    // The English name is consulted only when the request language is not English
                    // and nothing matched yet, and only as a case-insensitive prefix test with the
                    // raw key.
                    String nameEN = JDSTranslateDataManager.getInstance().localizedString(data.nameForRouteSearch, CommonUtil.LANGID_EN);
                    // 英名のマッチング
                    if(nameEN.toLowerCase().indexOf(key.toLowerCase()) == 0){
                        isMatched = true;
                    }
                }
            }else{
                // 現在言語の名称
                String name = JDSTranslateDataManager.getInstance().localizedString(data.nameForRouteSearch);
                // 地名のマッチング
                if(! isMatched){
                    // normalizedName is the same string as name, so the second call differs from
                    // the first only by using normKey in place of key.
                    String normalizedName = name;
                    isMatched = isMultiMatch(key, name);
                    if(! isMatched) {
                        isMatched = isMultiMatch(normKey, normalizedName);
                    }
                }

                // 地名読みのマッチング
                if(! isMatched){
                    // Unlike the name tests, the reading test accepts a hit at any position,
                    // applies no cutoff at a parenthesis and is case-sensitive.
                    if((! StringUtil.isEmpty(normalizedYomi) && normalizedYomi.indexOf(key) >= 0)
                            || (! StringUtil.isEmpty(normalizedYomi)  && normalizedYomi.indexOf(normKey) >= 0)){
                        isMatched = true;
                    }
                }

                // 英名
                if(! isMatched && isJapanese){
                    // Substring mode tries the English name last, with the same parenthesis cutoff
                    // isMultiMatch applies to the localized name.
                    String nameEN = JDSTranslateDataManager.getInstance().localizedString(data.nameForRouteSearch, CommonUtil.LANGID_EN);
                    // 英名のマッチング
                    isMatched = isMultiMatch(key, nameEN);
                }
            }

            // Keyed by nameForRouteSearch, so when two items share that name only the one later in
            // allData stays in the map.
            if(isMatched){
                // 引っかかったので答えに入れる。
                matched.put(data.nameForRouteSearch, data);
            }
        }

        return matched;
    }

    /**
     * 検索文字列と一致する駅/ランドマークを取ってくる。
     * Webサービスを利用するので、引数にContextが必要になる。
     *
     * サービスと通信するため、この関数を実行するスレッドがブロックされることに注意。
     *
     * @param   context   Activityなど
     * @param   key       マッチングさせたい文字列
     * @return            取得した駅/ランドマークを格納したHashMap
     */
    public static HashMap<String,NorikaeMarker> matchMapNGT(Context context, String key) {

        // Unlike matchMap, no local filtering happens here: every item the service returns goes
        // into the map, so the service alone decides what matches.
        HashMap<String,NorikaeMarker> matched = new HashMap<String, NorikaeMarker>();

        StringUtil.normalize(key);

        if (key == null) {
            return matched;
        }

        if (key.length() == 0) {
            return matched;
        }

        // 現在言語が英語以外かどうか
        boolean isJapanese = CommonUtil.getRequestLanguageId().equals(CommonUtil.LANGID_EN) ? false : true; // Trueなら英語以外

        // 各サービス（Spot、Station）
        String suggestURL = context.getString(R.string.url_suggest_service);
        // The request URL is the resource string followed directly by key= and the URL-encoded
        // key, with no separator inserted, so any query separator has to be part of the resource
        // string.
        String keyURL = "";

        String json = null;

        if(! StringUtil.isEmpty(key)){
            keyURL = keyURL + "key=" + JDSNetworkUtil.encodeURL(key);
            suggestURL = suggestURL + keyURL;
        }

        // URLアクセス実行
        json = JDSNetworkUtil.getStringFromURL(suggestURL);

        //json strings
        JSONArray tmp_spot  = null;
        JSONArray tmp_station  = null;

        // A null body from getStringFromURL is treated as a failure and yields an empty map.
        if(json==null){
            //suggest json 異常
            return matched;
        }

        //json パース
        try {
            JSONObject jsonObject = new JSONObject(json);

            // Both arrays are read before any item is built, so a missing "Spot" or "Station"
            // array throws JSONException before anything is added and the method returns an empty
            // map.
            tmp_spot = jsonObject.getJSONArray("Spot");
            tmp_station = jsonObject.getJSONArray("Station");

            for (int i=0; i < tmp_spot.length(); i++) {
                JSONObject tmp_list = tmp_spot.getJSONObject(i);
                NorikaeMarker nm;
                // Every Spot entry becomes a landmark; name and nameEn hold the same value, taken
                // from the English field only when the request language is English.
                NorikaeMarker.ITEM_TYPE itemType = NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK;
                MarkerOptions m = new MarkerOptions();
                String name;
                String nameEn;
                String yomi;
                if(!isJapanese){
                    name = JSONUtil.getString(tmp_list, "spot_name_en");
                    nameEn = JSONUtil.getString(tmp_list, "spot_name_en");
                    yomi   = JSONUtil.getString(tmp_list, "spot_yomigana");
                }else{
                    name = JSONUtil.getString(tmp_list, "spot_name");
                    nameEn = JSONUtil.getString(tmp_list, "spot_name");
                    yomi   = JSONUtil.getString(tmp_list, "spot_yomigana");
                }
                // Latitude and longitude arrive as strings and are parsed into the marker
                // position.
                m.position(new LatLng(Double.parseDouble(JSONUtil.getString(tmp_list, "latitude")), Double.parseDouble(JSONUtil.getString(tmp_list, "longitude"))));
                nm = new NorikaeMarker(name,nameEn,yomi,"",itemType,m);
                // Spots are keyed by their displayed name, so two spots with the same name leave
                // only the later one.
                matched.put(nameEn, nm);
            }

            // Stations are processed after all spots, so a station whose key equals a spot's key
            // replaces that spot in the map.
            for (int i=0; i < tmp_station.length(); i++) {
                JSONObject tmp_list = tmp_station.getJSONObject(i);
                NorikaeMarker nm;
                // itemType stays null unless station_div is one of the four codes tested below.
                NorikaeMarker.ITEM_TYPE itemType = null;
                MarkerOptions m = new MarkerOptions();
                String name;
                String nameEn;
                String yomi;
                // Station fields are read with JSONObject.getString, which throws JSONException on
                // a missing key; that ends parsing, and spots and stations added before it stay in
                // the returned map.
                if(isJapanese){
                    name = tmp_list.getString("station_name");
                    nameEn = tmp_list.getString("station_name");
                    yomi   = tmp_list.getString("station_yomi");
                }else{
                    name = tmp_list.getString("station_name_en");
                    nameEn = tmp_list.getString("station_name_en");
                    yomi   = tmp_list.getString("station_yomi");
                }
                // String.matches needs the whole value to equal the pattern, so only the exact
                // codes "1" to "4" are classified: 1 and 3 become bus stops, 2 and 4 stations. Any
                // other code leaves itemType null, and such an item falls into none of the type
                // groups in the createSuggestList methods.
                if(tmp_list.getString("station_div").matches("1") || tmp_list.getString("station_div").matches("3")) {
                    itemType = NorikaeMarker.ITEM_TYPE.ITEM_TYPE_BUSSTOP;
                }else if(tmp_list.getString("station_div").matches("2") || tmp_list.getString("station_div").matches("4")){
                    itemType = NorikaeMarker.ITEM_TYPE.ITEM_TYPE_STATION;
                }
                // A line label chosen by station_div is appended to both name and nameEn, in
                // Japanese or English by request language. The label becomes part of the map key,
                // so one stop name under codes 1 and 2 yields two entries, "X(label 1)" and
                // "X(label 2)" for a name "X".
                if(isJapanese){
                    if(tmp_list.getString("station_div").matches("1")){
                        name = name + "(名古屋市バス)";
                        nameEn = nameEn +  "(名古屋市バス)";
                    }else if(tmp_list.getString("station_div").matches("2")){
                        name = name + "(名古屋市地下鉄)";
                        nameEn = nameEn +  "(名古屋市地下鉄)";
                    }else if(tmp_list.getString("station_div").matches("3")){
                        name = name + "(ゆとりーとライン)";
                        nameEn = nameEn + "(ゆとりーとライン)";
                    }else if(tmp_list.getString("station_div").matches("4")){
                        name = name + "(あおなみ線)";
                        nameEn = nameEn + "(あおなみ線)";
                    }
                }else{
                    if(tmp_list.getString("station_div").matches("1")){
                        name = name + "(Nagoya City Bus)";
                        nameEn = nameEn +  "(Nagoya City Bus)";
                    }else if(tmp_list.getString("station_div").matches("2")){
                        name = name + "(Nagoya Subway)";
                        nameEn = nameEn +  "(Nagoya Subway)";
                    }else if(tmp_list.getString("station_div").matches("3")){
                        name = name + "(Yutori-to Line)";
                        nameEn = nameEn + "(Yutori-to Line)";
                    }else if(tmp_list.getString("station_div").matches("4")){
                        name = name + "(Aonami Line)";
                        nameEn = nameEn + "(Aonami Line)";
                    }
                }

                m.position(new LatLng(Double.parseDouble(tmp_list.getString("latitude")), Double.parseDouble(tmp_list.getString("longitude"))));
                nm = new NorikaeMarker(name,nameEn,yomi,"",itemType,m);
                matched.put(nameEn, nm);
            }
        }catch(JSONException e){
            //おそらくJSONのパースに失敗した
            e.printStackTrace();
        }

        return matched;
    }

    /**
     * マッチングして良ければtrue
     *
     * 一致した位置が最後の半角カッコより前かどうかを見る
     * 日本語を想定して書かれた関数であって、URLなどの記号列を想定して書かれていないので注意
     *
     * @param key               マッチングさせたい文字列
     * @param matchingString    比較対象の文字列
     * @return                  マッチングして良ければtrue
     */
    private static boolean isMultiMatch(String key, String matchingString){
        // start is the first case-insensitive hit of key; only that first hit is judged, and
        // cutoff is the last '(' in the original string.
        int start = matchingString.toLowerCase().indexOf(key.toLowerCase());
        if (start < 0) {
            return false;
        }
        int cutoff = matchingString.lastIndexOf("(");
        // A hit counts when it begins before the last '(' or when the string has no '(' (cutoff
        // -1) or starts with one (cutoff 0). Example: key "ab" in "xab(c)" gives start 1, cutoff
        // 3, true; key "c" in "x(c)" gives start 2, cutoff 1, false, so text inside a trailing
        // bracket is not matched.
        return (start >= 0 && (start < cutoff || cutoff <= 0));
    }

    /**
     * ランドマークセクションのサジェストの配列を作る。
     * 交通機関セクションのサジェストの配列も作る。
     * これは画面側の設定による使い分けをしている関数。基本的な振る舞いはこれで対応している。
     * 神戸市版のみkind of関数を使う。
     *
     * @param matched   マッチングの結果を格納したデータ
     * @param tranRet   交通機関のサジェストに値を格納して返す変数
     * @param landmRet  ランドマークのサジェストに値を格納して返す変数
     * @param key       前方一致の判定に使う文字列
     */
    public static void createSuggestListForBusLandmark(HashMap<String,NorikaeMarker> matched,  List<NorikaeSuggestListData> tranRet, List<NorikaeSuggestListData> landmRet ,String key) {
        // When JDSBuildConfig.isKindOfKobe() is true, the variant with no sorting and one promoted
        // row is used and key is not passed on; otherwise the prefix-then-length ordering is used.
        if(JDSBuildConfig.isKindOfKobe()){
            createSuggestListForBusLandmarkKamomen(matched, tranRet, landmRet);
        }else{
            createSuggestListForBusLandmarkGeneral(matched, tranRet, landmRet, key);
        }
    }
    public static void createSuggestListForStationBusLandmark(HashMap<String,NorikaeMarker> matched,  List<NorikaeSuggestListData> sttionRet,  List<NorikaeSuggestListData> busRet, List<NorikaeSuggestListData> landmRet ,String key) {
         // Three-section form: stations, bus or ferry stops and landmarks go to separate output
         // lists, using the same ordering as the two-list General variant.
         createSuggestListForBusLandmarkNGT(matched, sttionRet, busRet, landmRet,key);
    }
    /**
     * ランドマークセクションのサジェストの配列を作る。
     * 交通機関セクションのサジェストの配列も作る。
     *
     * 駅、バス/フェリー、ランドマークの順に、それぞれ前方一致するものを先にして、
     * 文字数が短い順に並べる。
     *
     * @param matched   マッチングの結果を格納したデータ
     * @param tranRet   交通機関のサジェストに値を格納して返す変数
     * @param landmRet  ランドマークのサジェストに値を格納して返す変数
     * @param key       前方一致の判定に使う文字列
     */
    public static void createSuggestListForBusLandmarkGeneral(HashMap<String,NorikaeMarker> matched,  List<NorikaeSuggestListData> tranRet, List<NorikaeSuggestListData> landmRet, String key) {
        // If either output list is null the method returns before clearing anything, so both must
        // be supplied.
        if (tranRet == null) {
            return;
        }
        if (landmRet == null) {
            return;
        }
        // Outputs are cleared first, so previous suggestions are replaced, not appended to.
        tranRet.clear();
        landmRet.clear();

        List<NorikaeSuggestListData> allStationList = new ArrayList<>();
        List<NorikaeSuggestListData> allBusstopList = new ArrayList<>();
        List<NorikaeSuggestListData> allLandmarkList = new ArrayList<>();
        // Each row's text is the localized form of nameForRouteSearch, and that text is what the
        // prefix test and the length sort use. Items whose itemType is none of the four handled
        // types are dropped.
        for (String keyname : matched.keySet()) {
            NorikaeMarker data = matched.get(keyname);
            NorikaeSuggestListData suglistData = new NorikaeSuggestListData(
                    JDSTranslateDataManager.getInstance().localizedString(data.nameForRouteSearch),
                    new WGSLatLon(data.position()),
                    data.itemType,
                    data.nameForRouteSearch);
            if(data.itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_STATION){
                allStationList.add(suglistData);
            }
            else if(data.itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_BUSSTOP || data.itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_FERRY){
                allBusstopList.add(suglistData);
            }
            else if(data.itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK){
                allLandmarkList.add(suglistData);
            }
        }

        // 駅、前方一致するもの
        List<NorikaeSuggestListData> prefixedStationList = new ArrayList<>();
        // Each group is split into prefix hits and the rest, and each part is sorted by length.
        // Example with key "ab": stations "abc", "ab-long" and "xab" come out as "abc", "ab-long",
        // "xab".
        for (NorikaeSuggestListData data : allStationList) {
            if (! StringUtil.hasPrefix(data.text, key))
                continue;
            prefixedStationList.add(data);
        }
        // 文字数が短い順にソートしたかったので実装した。
        Collections.sort(prefixedStationList, getSuggestComparator());
        // Equal-length items keep their relative order because Collections.sort is stable; that
        // order comes from HashMap iteration, which the map does not define.
        tranRet.addAll(prefixedStationList);
        // 駅、その他
        List<NorikaeSuggestListData> notPrefixedStationList = new ArrayList<>();
        for (NorikaeSuggestListData data : allStationList) {
            if (StringUtil.hasPrefix(data.text, key))
                continue;
            notPrefixedStationList.add(data);
        }
        // 文字数が短い順にソートしたかったので実装した。
        Collections.sort(notPrefixedStationList, getSuggestComparator());
        // Non-prefix stations follow the prefix ones, so tranRet holds all stations before any bus
        // or ferry stop.
        tranRet.addAll(notPrefixedStationList);
        // バス/フェリー、前方一致するもの
        List<NorikaeSuggestListData> prefixedBusstopList = new ArrayList<>();
        for (NorikaeSuggestListData data : allBusstopList) {
            if (! StringUtil.hasPrefix(data.text, key))
                continue;
            prefixedBusstopList.add(data);
        }
        // 文字数が短い順にソートしたかったので実装した。
        Collections.sort(prefixedBusstopList, getSuggestComparator());
        // Bus stops and ferries share one group and are appended after all stations in tranRet.
        tranRet.addAll(prefixedBusstopList);
        // バス/フェリー、その他
        List<NorikaeSuggestListData> notPrefixedBusstopList = new ArrayList<>();
        for (NorikaeSuggestListData data : allBusstopList) {
            if (StringUtil.hasPrefix(data.text, key))
                continue;
            notPrefixedBusstopList.add(data);
        }
        // 文字数が短い順にソートしたかったので実装した。
        Collections.sort(notPrefixedBusstopList, getSuggestComparator());
        // This is the last group added to tranRet.
        tranRet.addAll(notPrefixedBusstopList);
        // ランドマーク、前方一致するもの
        List<NorikaeSuggestListData> prefixedLandmarkList = new ArrayList<>();
        for (NorikaeSuggestListData data : allLandmarkList) {
            if (! StringUtil.hasPrefix(data.text, key))
                continue;
            prefixedLandmarkList.add(data);
        }
        // 文字数が短い順にソートしたかったので実装した。
        Collections.sort(prefixedLandmarkList, getSuggestComparator());
        // Landmarks go only to landmRet, with the same two-pass order.
        landmRet.addAll(prefixedLandmarkList);
        // ランドマーク、その他
        List<NorikaeSuggestListData> notPrefixedLandmarkList = new ArrayList<>();
        for (NorikaeSuggestListData data : allLandmarkList) {
            if (StringUtil.hasPrefix(data.text, key))
                continue;
            notPrefixedLandmarkList.add(data);
        }
        // 文字数が短い順にソートしたかったので実装した。
        Collections.sort(notPrefixedLandmarkList, getSuggestComparator());
        landmRet.addAll(notPrefixedLandmarkList);
    }

    /**
     * 駅、バス停、ランドマークのセクションのサジェストの配列をそれぞれ作る。
     *
     * それぞれ前方一致するものを先にして、文字数が短い順に並べる。
     *
     * @param matched   マッチングの結果を格納したデータ
     * @param stationRet 駅のサジェストに値を格納して返す変数
     * @param busstopRet バス/フェリーのサジェストに値を格納して返す変数
     * @param landmRet  ランドマークのサジェストに値を格納して返す変数
     * @param key       前方一致の判定に使う文字列
     */
    public static void createSuggestListForBusLandmarkNGT(HashMap<String,NorikaeMarker> matched,  List<NorikaeSuggestListData> stationRet, List<NorikaeSuggestListData> busstopRet, List<NorikaeSuggestListData> landmRet, String key) {
        // All three outputs must be non-null; a null one returns before any list is cleared.
        if (stationRet == null) {
            return;
        }
        if (busstopRet == null) {
            return;
        }
        if (landmRet == null) {
            return;
        }
        // Same grouping as the General variant, but each type fills its own output list instead of
        // stations and stops sharing one.
        stationRet.clear();
        busstopRet.clear();
        landmRet.clear();

        List<NorikaeSuggestListData> allStationList = new ArrayList<>();
        List<NorikaeSuggestListData> allBusstopList = new ArrayList<>();
        List<NorikaeSuggestListData> allLandmarkList = new ArrayList<>();
        // A null itemType, which matchMapNGT gives stations with an unclassified code, puts the
        // item in no list.
        for (String keyname : matched.keySet()) {
            NorikaeMarker data = matched.get(keyname);
            NorikaeSuggestListData suglistData = new NorikaeSuggestListData(
                    JDSTranslateDataManager.getInstance().localizedString(data.nameForRouteSearch),
                    new WGSLatLon(data.position()),
                    data.itemType,
                    data.nameForRouteSearch);
            if(data.itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_STATION){
                allStationList.add(suglistData);
            }
            else if(data.itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_BUSSTOP || data.itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_FERRY){
                allBusstopList.add(suglistData);
            }
            else if(data.itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK){
                allLandmarkList.add(suglistData);
            }
        }

        // 駅、前方一致するもの
        List<NorikaeSuggestListData> prefixedStationList = new ArrayList<>();
        for (NorikaeSuggestListData data : allStationList) {
            if (! StringUtil.hasPrefix(data.text, key))
                continue;
            prefixedStationList.add(data);
        }
        // 文字数が短い順にソートしたかったので実装した。
        Collections.sort(prefixedStationList, getSuggestComparator());
        stationRet.addAll(prefixedStationList);
        // 駅、その他
        List<NorikaeSuggestListData> notPrefixedStationList = new ArrayList<>();
        for (NorikaeSuggestListData data : allStationList) {
            if (StringUtil.hasPrefix(data.text, key))
                continue;
            notPrefixedStationList.add(data);
        }
        // 文字数が短い順にソートしたかったので実装した。
        Collections.sort(notPrefixedStationList, getSuggestComparator());
        stationRet.addAll(notPrefixedStationList);
        // バス、前方一致するもの
        List<NorikaeSuggestListData> prefixedBusstopList = new ArrayList<>();
        for (NorikaeSuggestListData data : allBusstopList) {
            if (! StringUtil.hasPrefix(data.text, key))
                continue;
            prefixedBusstopList.add(data);
        }
        // 文字数が短い順にソートしたかったので実装した。
        Collections.sort(prefixedBusstopList, getSuggestComparator());
        // Bus stops and ferries share busstopRet, prefix hits first, each part shortest first.
        busstopRet.addAll(prefixedBusstopList);
        // バス、その他
        List<NorikaeSuggestListData> notPrefixedBusstopList = new ArrayList<>();
        for (NorikaeSuggestListData data : allBusstopList) {
            if (StringUtil.hasPrefix(data.text, key))
                continue;
            notPrefixedBusstopList.add(data);
        }
        // 文字数が短い順にソートしたかったので実装した。
        Collections.sort(notPrefixedBusstopList, getSuggestComparator());
        busstopRet.addAll(notPrefixedBusstopList);
        // ランドマーク、前方一致するもの
        List<NorikaeSuggestListData> prefixedLandmarkList = new ArrayList<>();
        for (NorikaeSuggestListData data : allLandmarkList) {
            if (! StringUtil.hasPrefix(data.text, key))
                continue;
            prefixedLandmarkList.add(data);
        }
        // 文字数が短い順にソートしたかったので実装した。
        Collections.sort(prefixedLandmarkList, getSuggestComparator());
        landmRet.addAll(prefixedLandmarkList);
        // ランドマーク、その他
        List<NorikaeSuggestListData> notPrefixedLandmarkList = new ArrayList<>();
        for (NorikaeSuggestListData data : allLandmarkList) {
            if (StringUtil.hasPrefix(data.text, key))
                continue;
            notPrefixedLandmarkList.add(data);
        }
        // 文字数が短い順にソートしたかったので実装した。
        Collections.sort(notPrefixedLandmarkList, getSuggestComparator());
        // landmRet ends up as landmark prefix hits, then the remaining landmarks, each part
        // shortest first.
        landmRet.addAll(notPrefixedLandmarkList);
    }

    /**
     * StringUtil.lengthメソドを使って文字数が短い順にソートする処理。
     *
     * @return 文字数で比較するComparator
     */
    private static Comparator getSuggestComparator(){
        // Orders by StringUtil.length of the row text, shorter first; equal lengths compare as 0,
        // so the stable sort leaves such rows in place.
        Comparator comparator = new Comparator<NorikaeSuggestListData>() {
            @Override
            public int compare(NorikaeSuggestListData lhs, NorikaeSuggestListData rhs) {
                // 文字列の長さで比較したかったのでこの処理を追加
                if (StringUtil.length(lhs.text) < StringUtil.length(rhs.text)) {
                    return -1;
                }
                else if (StringUtil.length(lhs.text) > StringUtil.length(rhs.text)) {
                    return 1;
                }
                else {
                    return 0;
                }
            }
        };
        // A new comparator is built on each call; it keeps no state.
        return comparator;
    }

    /**
     * 電話番号のサジェストの配列を作る
     */
    public static void createSuggestListForPhone(List<PhoneNumberData> phoneList,List<NorikaeSuggestListData> phoneSuggestList){

        // A null output returns at once; otherwise it is cleared before the feature and emptiness
        // checks, so a disabled phone feature or empty input leaves an empty list rather than old
        // rows.
        if(phoneSuggestList == null)
            return;
        phoneSuggestList.clear();

        if(!JDSBuildConfig.isEnablePhoneNumber())
            return;

        if(CommonUtil.isListEmpty(phoneList))
            return;

        for(PhoneNumberData phoneData : phoneList){

            // Each phone entry becomes a landmark-typed row whose name serves as both display text
            // and route-search name; isPhone is what tells it apart from a real landmark.
            NorikaeSuggestListData suglistData = new NorikaeSuggestListData(phoneData.mName,
                    phoneData.mLatLon,
                    NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK,
                    phoneData.mName);
            suglistData.isPhone = true;
            phoneSuggestList.add(suglistData);
        }
    }


    /**
     * ランドマークセクションのサジェストの配列を作る。
     * 交通機関セクションのサジェストの配列も作る。
     * これは神戸市版だけで使っている関数。
     *
     * 名称に「神戸市営」を含む最初の交通機関を先頭に移す。
     *
     * @param matched   マッチングの結果を格納したデータ
     * @param tranRet   交通機関のサジェストに値を格納して返す変数
     * @param landmRet  ランドマークのサジェストに値を格納して返す変数
     */
    public static void createSuggestListForBusLandmarkKamomen(HashMap<String,NorikaeMarker> matched, List<NorikaeSuggestListData> tranRet, List<NorikaeSuggestListData> landmRet) {
        // Both outputs must be non-null; this variant applies no prefix or length ordering, so
        // rows keep HashMap iteration order apart from the promoted one.
        if (tranRet == null) {
            return;
        }
        if (landmRet == null) {
            return;
        }
        tranRet.clear();
        landmRet.clear();

        // Holds the first transit row whose marker name contains the literal tested below; which
        // row is first depends on HashMap iteration order.
        NorikaeSuggestListData aioiKuSitaToju = null;
        for (String keyname : matched.keySet()){
            NorikaeMarker data = matched.get(keyname);
            NorikaeSuggestListData suglistData = new NorikaeSuggestListData(
                                                    JDSTranslateDataManager.getInstance().localizedString(data.nameForRouteSearch),
                                                    new WGSLatLon(data.position()),
                                                    data.itemType,
                                                    data.nameForRouteSearch);
            if(data.itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_STATION ||
                    data.itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_BUSSTOP ||
                    data.itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_FERRY){
                tranRet.add(suglistData);
                // The test reads data.name, not the localized text shown in the row.
                if(aioiKuSitaToju == null && data.name.indexOf("神戸市営") >= 0){
                    aioiKuSitaToju = suglistData;
                }
            }
            else if(data.itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK){
                landmRet.add(suglistData);
            }
        }
        // Without such a row both lists stay as built.
        if(aioiKuSitaToju == null){
            return;
        }
        // Removing and reinserting at index 0 moves the chosen row to the top of the transit list.
        tranRet.remove(aioiKuSitaToju);
        tranRet.add(0, aioiKuSitaToju);
    }

    /**
     * 駅全部、ランドマーク全部の配列を上記のアルゴリズムを使って生成した結果から、
     * 画面に表示するためのセクション付きの配列を作って返す関数。
     *
     * もう一度。この関数が作っているのは配列であって、画面の表示ではない。
     *
     * @param context
     * @param stationList
     * @param landmarkList
     * @param phoneList
     * @return
     */
    public static List<NorikaeSuggestListData> createSuggestListForView(Context context, List<NorikaeSuggestListData> stationList, List<NorikaeSuggestListData> landmarkList, List<NorikaeSuggestListData> phoneList){
        // Builds the flat row list in fixed order: station header, then stations or one
        // placeholder; landmark header, then landmarks or a placeholder; then, when phone numbers
        // are enabled and present, a phone header and the phone rows.
        List<NorikaeSuggestListData> suggestList = new ArrayList<NorikaeSuggestListData>();
        boolean isOnlyPhone = false;

        // isOnlyPhone is true only when phone numbers are enabled, phoneList has rows, and both
        // stationList and landmarkList are empty; then each empty section loses its header and
        // gets no placeholder, leaving only the phone section.
        if(!JDSBuildConfig.isEnablePhoneNumber() ||
                CommonUtil.isListEmpty(phoneList)){
            isOnlyPhone = false;
        }
        else{
            if(stationList.size() != 0 || landmarkList.size() != 0){
                isOnlyPhone = false;
            }
            else{
                isOnlyPhone = true;
            }
        }

        // タイトル
        NorikaeSuggestListData title1 = new NorikaeSuggestListData(
                context.getString(R.string.norikae_category_station),
                new WGSLatLon(0.0, 0.0),
                NorikaeMarker.ITEM_TYPE.ITEM_TYPE_UNKNOWN,
                "");
        // Header and placeholder rows carry a 0,0 position, the UNKNOWN type and an empty
        // route-search name; the isSectionHeader and isEmpty flags are what distinguish them from
        // place rows.
        title1.isSectionHeader = true;
        suggestList.add(title1);

        // 駅一覧
        if (stationList.size() > 0) {
            suggestList.addAll(stationList);
        }
        // 見つからなかった
        else if(isOnlyPhone){
            // The header was added before the check, so it is taken out again for an empty section
            // in phone-only mode.
            suggestList.remove(title1);
        }
        else {
            NorikaeSuggestListData notfound1 = new NorikaeSuggestListData(
                    context.getString(R.string.err_msg_notmatch_station),
                    new WGSLatLon(0.0, 0.0),
                    NorikaeMarker.ITEM_TYPE.ITEM_TYPE_UNKNOWN,
                    "");
            notfound1.isEmpty = true;
            suggestList.add(notfound1);
        }

        // タイトル
        NorikaeSuggestListData title2 = new NorikaeSuggestListData(
                context.getString(R.string.norikae_category_landmark),
                new WGSLatLon(0.0, 0.0),
                NorikaeMarker.ITEM_TYPE.ITEM_TYPE_UNKNOWN,
                "");
        title2.isSectionHeader = true;
        suggestList.add(title2);

        // ランドマーク一覧
        if (landmarkList.size() > 0) {
            suggestList.addAll(landmarkList);
        }
        // 見つからなかった
        else if(isOnlyPhone){
            // As with stations, an empty landmark section in phone-only mode drops its header.
            suggestList.remove(title2);
        }
        else {
            NorikaeSuggestListData notfound2 = new NorikaeSuggestListData(
                    context.getString(R.string.err_msg_notmatch_station),
                    new WGSLatLon(0.0, 0.0),
                    NorikaeMarker.ITEM_TYPE.ITEM_TYPE_UNKNOWN,
                    "");
            notfound2.isEmpty = true;
            suggestList.add(notfound2);
        }

        // The phone section comes last and is added whenever phones are enabled and present,
        // whatever the other sections hold.
        if(JDSBuildConfig.isEnablePhoneNumber() &&
                !(CommonUtil.isListEmpty(phoneList))) {
            // タイトル
            NorikaeSuggestListData title3 = new NorikaeSuggestListData(
                    context.getString(R.string.detail_tel),
                    new WGSLatLon(0.0, 0.0),
                    NorikaeMarker.ITEM_TYPE.ITEM_TYPE_UNKNOWN,
                    "");
            title3.isSectionHeader = true;
            suggestList.add(title3);

            // 電話番号
            suggestList.addAll(phoneList);
        }

        return suggestList;
    }

      /**
       * stationList、busstopList、landamarkList、phoneListの順にsuggestListに加える
       * @param context
       * @param stationList
       * @param busstopList
       * @param landmarkList
       * @param phoneList
       * @return
       */
      public static List<NorikaeSuggestListData> createSuggestListForView(Context context, List<NorikaeSuggestListData> stationList, List<NorikaeSuggestListData> busstopList, List<NorikaeSuggestListData> landmarkList, List<NorikaeSuggestListData> phoneList){
        // Four-section form: station, bus stop, landmark and phone sections, each built as in the
        // two-list overload.
        List<NorikaeSuggestListData> suggestList = new ArrayList<NorikaeSuggestListData>();
        boolean isOnlyPhone = false;

        // Here isOnlyPhone is true when phones are enabled and present and busstopList and
        // landmarkList are both empty; stationList does not enter the test. When it is true, every
        // empty section, stations included, drops its header and gets no placeholder.
        if(!JDSBuildConfig.isEnablePhoneNumber() ||
                CommonUtil.isListEmpty(phoneList)){
            isOnlyPhone = false;
        }
        else{
            if(busstopList.size() != 0 || landmarkList.size() != 0){
                isOnlyPhone = false;
            }
            else{
                isOnlyPhone = true;
            }
        }

        // タイトル
        NorikaeSuggestListData title1 = new NorikaeSuggestListData(
                context.getString(R.string.station),
                new WGSLatLon(0.0, 0.0),
                NorikaeMarker.ITEM_TYPE.ITEM_TYPE_UNKNOWN,
                "");
        title1.isSectionHeader = true;
        suggestList.add(title1);

        // 駅一覧
        if (stationList.size() > 0) {
            suggestList.addAll(stationList);
        }
        // 見つからなかった
        else if(isOnlyPhone){
            // Removing title1 undoes the add above for an empty station section.
            suggestList.remove(title1);
        }
        else {
            NorikaeSuggestListData notfound1 = new NorikaeSuggestListData(
                    context.getString(R.string.err_msg_notmatch_station),
                    new WGSLatLon(0.0, 0.0),
                    NorikaeMarker.ITEM_TYPE.ITEM_TYPE_UNKNOWN,
                    "");
            notfound1.isEmpty = true;
            suggestList.add(notfound1);
        }


        // タイトル
        NorikaeSuggestListData title2 = new NorikaeSuggestListData(
                context.getString(R.string.busstop),
                new WGSLatLon(0.0, 0.0),
                NorikaeMarker.ITEM_TYPE.ITEM_TYPE_UNKNOWN,
                "");
        title2.isSectionHeader = true;
        suggestList.add(title2);

        // バス停一覧
        if (busstopList.size() > 0) {
            suggestList.addAll(busstopList);
        }
        // 見つからなかった
        else if(isOnlyPhone){
            suggestList.remove(title2);
        }
        else {
            NorikaeSuggestListData notfound2 = new NorikaeSuggestListData(
                    context.getString(R.string.err_msg_notmatch_station),
                    new WGSLatLon(0.0, 0.0),
                    NorikaeMarker.ITEM_TYPE.ITEM_TYPE_UNKNOWN,
                    "");
            notfound2.isEmpty = true;
            suggestList.add(notfound2);
        }


        // タイトル
        NorikaeSuggestListData title3 = new NorikaeSuggestListData(
                context.getString(R.string.norikae_category_landmark),
                new WGSLatLon(0.0, 0.0),
                NorikaeMarker.ITEM_TYPE.ITEM_TYPE_UNKNOWN,
                "");
        title3.isSectionHeader = true;
        suggestList.add(title3);

        // ランドマーク一覧
        if (landmarkList.size() > 0) {
            suggestList.addAll(landmarkList);
        }
        // 見つからなかった
        else if(isOnlyPhone){
            suggestList.remove(title3);
        }
        else {
            NorikaeSuggestListData notfound3 = new NorikaeSuggestListData(
                    context.getString(R.string.err_msg_notmatch_station),
                    new WGSLatLon(0.0, 0.0),
                    NorikaeMarker.ITEM_TYPE.ITEM_TYPE_UNKNOWN,
                    "");
            notfound3.isEmpty = true;
            suggestList.add(notfound3);
        }

        // The phone section comes last, after the three place sections, and only when phones are
        // enabled and present.
        if(JDSBuildConfig.isEnablePhoneNumber() &&
                (!CommonUtil.isListEmpty(phoneList))) {
            // タイトル
            NorikaeSuggestListData title4 = new NorikaeSuggestListData(
                    context.getString(R.string.detail_tel),
                    new WGSLatLon(0.0, 0.0),
                    NorikaeMarker.ITEM_TYPE.ITEM_TYPE_UNKNOWN,
                    "");
            title4.isSectionHeader = true;
            suggestList.add(title4);

            // 電話番号
            suggestList.addAll(phoneList);
        }

        return suggestList;
    }

    /**
     * 現在地、履歴一覧、マイスポットを画面表示用の配列に格納する。
     * 挙動は配列を作るだけで画面操作はしない。
     *
     * @param context
     * @param mylocinfo 現在地
     * @return
     */
    public static List<NorikaeSuggestListData> createHistoryListForView(Context context, WGSLatLon mylocinfo){
        // Row order is fixed: the current-position row first, always added, then stored history,
        // then my-spot landmarks, then my-spot places.
        List<NorikaeSuggestListData> historyList = new ArrayList<NorikaeSuggestListData>();

        // 現在地
        NorikaeSuggestListData currentpos = new NorikaeSuggestListData(
                context.getString(R.string.common_mypos),
                mylocinfo,
                NorikaeMarker.ITEM_TYPE.ITEM_TYPE_UNKNOWN,
                "");
        // Every row here is flagged isHistory; the current-position row is also flagged
        // isCurrentPos and has an empty route-search name.
        currentpos.isHistory = true;
        currentpos.isCurrentPos = true;
        historyList.add(currentpos);

        // 履歴一覧
        ArrayList<JDSNorikaeHistoryData> data = JDSNorikaeHistoryDataManager.getInstance().Data(context, CommonUtil.getRequestLanguageId());
        // History is read for the current request language, and an empty or missing list just adds
        // nothing.
        if (!CommonUtil.isListEmpty(data)) {
            for (JDSNorikaeHistoryData norikaeHistoryData : data) {
                NorikaeSuggestListData each = new NorikaeSuggestListData(
                        norikaeHistoryData.mName,
                        norikaeHistoryData.mLatLng,
                        norikaeHistoryData.mItemType,
                        norikaeHistoryData.mNameForRouteSearch);
                each.isHistory = true;
                // History rows keep their stored item type and route-search name.
                historyList.add(each);
            }
        }

        // マイスポット・ランドマーク一覧
        ArrayList<JDSMySpotData> dataMySpotLandmark = JDSMySpotDataManager.getInstance().Data(context, MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK);
        // My-spot landmarks get the LANDMARK type and an empty route-search name, while my-spot
        // places below keep their stored item type and route-search name.
        if (!CommonUtil.isListEmpty(dataMySpotLandmark)) {
            for (JDSMySpotData mySpotData : dataMySpotLandmark) {
                NorikaeSuggestListData each = new NorikaeSuggestListData(
                        mySpotData.mName,
                        mySpotData.mLatLng,
                        NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK,
                        "");
                each.isHistory = true;
                each.isMyspot = true;
                historyList.add(each);
            }
        }

        // マイスポット・駅一覧
        ArrayList<JDSMySpotData> dataMySpotPlace = JDSMySpotDataManager.getInstance().Data(context, MYSPOT_TYPE.MYSPOT_TYPE_PLACE);
        if (!CommonUtil.isListEmpty(dataMySpotPlace)) {
            for (JDSMySpotData mySpotData : dataMySpotPlace) {
                NorikaeSuggestListData each = new NorikaeSuggestListData(
                        mySpotData.mName,
                        mySpotData.mLatLng,
                        mySpotData.mItemType,
                        mySpotData.mNameForRouteSearch);
                each.isHistory = true;
                each.isMyspot = true;
                historyList.add(each);
            }
        }

        // A new list is built on each call.
        return historyList;
    }

    /**
     * Routeを指定し、それが乗換案内ルート案内かどうかを返す
     */
    public static boolean isNorikaeAnnaiRoute(Route route){
        // 登録されているKeiroDivで判定
        if(isNorikaeAnnaiKeiroDiv(route.getKeiroDiv())){
            // Either test is enough: the keiro division is checked first and the estimate flag
            // only if it fails; each returns false when its build setting is off.
            return true;
        }

        // EstimateTimeFromDurationで判定
        return isNorikaeAnnaiEstimateTimeFromDuration(route.getEstimateTimeFromDuration());
    }
    /**
     * DetailDataを指定し、それが乗換案内ルート案内かどうかを返す
     */
    public static boolean isNorikaeAnnaiNorikaeDetailData(NorikaeDetailData data){
        // Same two-step test as isNorikaeAnnaiRoute, read from the detail row's fields.
        if(isNorikaeAnnaiKeiroDiv(data.keiroDiv)){
            return true;
        }

        return isNorikaeAnnaiEstimateTimeFromDuration(data.estimateTimeFromDuration);
    }
    /**
     * 経路区分を指定し、それが乗換案内ルート案内かどうかを返す
     */
    public static boolean isNorikaeAnnaiKeiroDiv(String keiroDiv){
        // With the build setting off no code counts; otherwise the comparison ignores case, so
        // "nan" and "NAN" both count.
        if(!JDSBuildConfig.isEnableNorikaeAnnaiLinkKeiroDIV()) {
            return false;
        }
        return StringUtil.isEqualIgnoreCase(keiroDiv,"NAN");
    }
    /**
     * EstimateTimeFromDurationの値を指定し、それが1なら乗換案内ルート案内とみなす
     */
    public static boolean isNorikaeAnnaiEstimateTimeFromDuration(Integer EstimateTimeFromDuration){
        if(!JDSBuildConfig.isEnableNorikaeAnnaiLinkEstimateTimeFromDuration()) {
            return false;
        }
        // Null means no value was set and counts as false; otherwise the Integer is unboxed and
        // compared to 1.
        if(EstimateTimeFromDuration == null){
            // EstimateTimeFromDurationに値が設定されていない場合はfalse
            return false;
        }
        return EstimateTimeFromDuration == 1;
    }
    /**
     * NorikaeDetailDataの格納されたアダプタを指定し、乗換案内ルート案内が含まれているかどうか返す
     */
    public static boolean isNorikaeAnnaiKeiroDIVAdapter(ArrayAdapter adapter){
        // A null adapter counts as containing none. Each item is cast to NorikaeDetailData, and
        // the loop stops at the first row whose keiro division qualifies; the estimate flag is not
        // consulted here.
        if(adapter == null){
            return false;
        }
        boolean isContain = false;
        for (int i = 0; i < adapter.getCount(); i++) {
            NorikaeDetailData data = (NorikaeDetailData) adapter.getItem(i);
            if(NorikaeUtil.isNorikaeAnnaiKeiroDiv(data.keiroDiv)){
                isContain = true;
                break;
            }
        }
        return isContain;
    }
    /**
     * NorikaeDetailDataの格納されたアダプタを指定し、乗換案内ルート案内が含まれているかどうか返す
     */
    public static boolean isNorikaeAnnaiEstimateTimeFromDurationAdapter(ArrayAdapter adapter){
        // Counterpart of the adapter check above that looks only at the estimate flag, stopping at
        // the first row where it qualifies.
        if(adapter == null){
            return false;
        }
        boolean isContain = false;
        for (int i=0; i < adapter.getCount(); i++) {
            NorikaeDetailData data = (NorikaeDetailData)adapter.getItem(i);
            if (NorikaeUtil.isNorikaeAnnaiEstimateTimeFromDuration(data.estimateTimeFromDuration)) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }
    /**
     * Pathを指定し、乗換案内ルート案内のルートが含まれているかどうかを返す
     */
    public static boolean isNorikaeAnnaiPath(Path path){
        // A null path counts as none; otherwise the first route that passes isNorikaeAnnaiRoute
        // ends the loop with true.
        if(path == null){
            return false;
        }
        boolean isContain = false;
        for (Route route: path.getRoutes()){
            if (NorikaeUtil.isNorikaeAnnaiRoute(route)) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }
}
