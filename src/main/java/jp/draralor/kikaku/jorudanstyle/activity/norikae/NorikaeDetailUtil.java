/*
 * Builds the display data for a route-search detail screen from a JDSNorikaeRouteResult and the
 * NorikaeRouteFinder that produced it: a fare and transfer summary, a departure-to-arrival time
 * string, and a flat list of NorikaeDetailData rows that alternate stop points and ride segments.
 * The helpers for adapter positions depend on that stop, segment, stop layout: odd positions are
 * segments, and position/2 is the leg index. TimetableOpen starts an asynchronous diagram load
 * with the hosting Context as listener. onLoadCompleteDiagram then picks the matching timetable
 * and shows it in a dialog. The other methods decide, for each adapter row, which times to show
 * next to transfer-guide rows, and they build the parameters and URL for a transfer-guide web
 * link.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CalendarUtil;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.localize.JDSLocalizeManager;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;
import jp.draralor.kikaku.jorudanstyle.common.norikae.GpSetList;
import jp.draralor.kikaku.jorudanstyle.common.norikae.JDSNorikaeRouteResult;
import jp.draralor.kikaku.jorudanstyle.common.norikae.NorikaeRouteFinder;
import jp.draralor.kikaku.jorudanstyle.common.norikae.Route;
import jp.draralor.kikaku.jorudanstyle.common.norikae.TimeType;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.DiagramDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.DiagramDataTotal;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSTranslateDataManager;

/**
 * 【詳細ルート／発着時刻の表示タイプ】
 */
public class NorikaeDetailUtil {

    /**
     * 発着時刻の表示タイプ
     */
    public enum TimeViewType {
        Allow,                  // 表示する
        AllowArrive,            // 表示する※到着時刻
        AllowDeparture,         // 表示する※出発時刻
        Deny,                   // 表示しない
    }

    /**
     * 運賃情報。
     */
    public static NorikaeDetailFareInfo fareInfo(Context context, JDSNorikaeRouteResult routeResult){
        // A null route or context gives null rather than an empty info object, so callers must
        // handle a null result.
        if(routeResult == null){
            return null;
        }
        if(context == null){
            return null;
        }

        GpSetList gpSetList;

        // Any field that no branch below sets keeps the default NorikaeDetailFareInfo gives it.
        // For example, mFare is not set when the fare is 0, and mNorikaeStr is not set when there
        // are no transfers.
        NorikaeDetailFareInfo fareInfo = new NorikaeDetailFareInfo();

        // Walk-only results, which also cover car and bicycle routes, take their distance from the
        // first GpSetList. The fare line then becomes a distance label instead of a ticket price.
        if(routeResult.IsWalkOnly){
            gpSetList = routeResult.GpSetLists.get(0);

            if(routeResult.IsUseCar)
            {
                if(gpSetList.TaxiFare > 0){
                    // Example: IsOSM true, TaxiFare 1500 and DistanceMeter 3200.7 give the
                    // rough-fare label, the formatted 1500 with the yen label, and then the
                    // formatted 3200 followed by "m". The int cast truncates the metres.
                    fareInfo.mFare = ( (routeResult.IsOSM)?(context.getString(R.string.rough_fare)+" "):"" ) + StringUtil.formattedNumber(gpSetList.TaxiFare) + context.getString(R.string.common_yen) + " " + StringUtil.formattedNumber((int)gpSetList.DistanceMeter) + "m";
                }else{
                    // A plain car route has no positive taxi fare, so it shows only the truncated
                    // distance.
                    fareInfo.mFare = StringUtil.formattedNumber((int)gpSetList.DistanceMeter) + "m";
                }
            } else if(routeResult.IsBicycle){
                fareInfo.mFare = context.getString(R.string.common_bicycle_route) + " " + StringUtil.formattedNumber((int)gpSetList.DistanceMeter) + "m";
            } else{
                fareInfo.mFare = context.getString(R.string.common_walking_route) + " " + StringUtil.formattedNumber((int)gpSetList.DistanceMeter) + "m";
            }
        } else{
            // A zero fare leaves both mFare and mDiscountFare unset.
            if(routeResult.NorikaePath.getFare() > 0){
                // A negative pre-fare delta counts as a discount: a fare of 500 with a delta of
                // -50 gives a discount fare of 450. A zero or positive delta leaves mDiscountFare
                // unset.
                if(routeResult.preFareDeltaDiscount() < 0){
                    fareInfo.mDiscountFare = StringUtil.formattedNumber(routeResult.NorikaePath.getFare() + routeResult.preFareDeltaDiscount()) + context.getString(R.string.common_yen);
                }
                //Hakodate・Nanaeビルドのみ。
                if(JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Hakodate || JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Nanae){
                    // In these builds a negative post-fare delta overwrites the pre-fare discount
                    // set just above, so the post-fare value wins when both deltas are negative.
                    if(routeResult.postFareDeltaDiscount() < 0){
                        fareInfo.mDiscountFare = StringUtil.formattedNumber(routeResult.NorikaePath.getFare() + routeResult.postFareDeltaDiscount()) + context.getString(R.string.common_yen);
                    }
                }

                fareInfo.mFare = StringUtil.formattedNumber(routeResult.NorikaePath.getFare()) + context.getString(R.string.common_yen);
            }
            // The split count is one more than the number of transfers: a count of 3 shows 2
            // transfers, and a count of 1 shows nothing.
            if(routeResult.norikaeCountUseSplit() > 1){
                fareInfo.mNorikaeStr = context.getString(R.string.common_norikae) + (routeResult.norikaeCountUseSplit() - 1) + context.getString(R.string.common_norikae_step);
            }
        }

        return fareInfo;
    }

    /**
     * 時刻情報
     */
    public static String timeString(Context context,
                                    NorikaeRouteFinder norikaeRouteFinder,
                                    JDSNorikaeRouteResult route){
        // Any missing argument gives an empty string instead of null, so callers never receive
        // null here.
        if(context == null){
            return "";
        }
        if(norikaeRouteFinder == null){
            return "";
        }
        if(route == null){
            return "";
        }

        Date timeOnlyWalkDepart;
        Date timeOnlyWalkArrive;

        // Walk-only results take both times from the finder. Other results use the first leg's
        // departure time and the result's arrival time.
        if(route.IsWalkOnly){
            timeOnlyWalkDepart = norikaeRouteFinder.timeOnlyWalkDeparting;
            timeOnlyWalkArrive = norikaeRouteFinder.timeOnlyWalkArriving;
        }
        else{
            // get(0) requires at least one leg whenever IsWalkOnly is false.
            timeOnlyWalkDepart = route.NorikaePath.getRoutes().get(0).getFromDateTime();
            timeOnlyWalkArrive = route.ArrTime;
        }

        // HH:mm gives 24-hour times, so the non-JR result looks like 09:05 -> 09:47 (42 followed
        // by the minute label).
        SimpleDateFormat formatter  = new SimpleDateFormat("HH:mm");
        boolean isHiddenJRDateTime = context.getResources().getBoolean(R.bool.hide_jr_timetable);
        // When the resource flag hides JR times and the route uses a JR line, only the duration is
        // returned, so no clock time appears.
        return (route.hasJRLine() && isHiddenJRDateTime) ? //JR路線を含み、非表示設定の場合は所要時間のみ表示する
                context.getString(R.string.common_duration) + StringUtil.formattedNumber(route.DurationMin) + context.getString(R.string.common_min) :
                formatter.format(timeOnlyWalkDepart) + " -> " + formatter.format(timeOnlyWalkArrive) + " (" +
                        StringUtil.formattedNumber(route.DurationMin) + context.getString(R.string.common_min) + ")";
    }

    /**
     * 詳細ルートのデータ。
     * ＠note 区間ごとに、通過データ（Pin/DV）と到着地点データの2つのNorikaeDetailDataを追加する。
     */
    public static ArrayList<NorikaeDetailData> getNorikaeDetailDataArray(Context context,
                                                                         NorikaeRouteFinder norikaeRouteFinder,
                                                                         JDSNorikaeRouteResult route){
        // Missing input gives null here, unlike the empty string that timeString returns.
        if(context == null){
            return null;
        }
        if(norikaeRouteFinder == null){
            return null;
        }
        if(route == null){
            return null;
        }

        ArrayList<NorikaeDetailData> array = new ArrayList<>();
        // previousData carries a stop row from one iteration to the next. The arrival stop added
        // at the end of one leg is filled in again as the departure stop of the next leg, so each
        // transfer station is a single row.
        NorikaeDetailData previousData = null;

        // Walk-only routes give exactly three rows: the origin point, one pass row and the
        // destination point.
        if( route.IsWalkOnly ){
            NorikaeDetailData data1 = new NorikaeDetailData();
            data1.rideTypeArr = NorikaeDetailData.NorikaeDetailItemRideType.none;
            // A car route becomes a taxi once TaxiFare is positive, and the OSM flag is copied
            // only in the taxi case.
            if(route.IsUseCar)
            {
                data1.rideTypeDep = NorikaeDetailData.NorikaeDetailItemRideType.car;
                if(route.TaxiFare > 0){
                    data1.rideTypeDep = NorikaeDetailData.NorikaeDetailItemRideType.taxi;
                    data1.isOSMTaxi = route.IsOSM;
                }
            }else if(route.IsBicycle){
                data1.rideTypeDep = NorikaeDetailData.NorikaeDetailItemRideType.bicycle;
            } else{
                data1.rideTypeDep = NorikaeDetailData.NorikaeDetailItemRideType.walk;
            }
            data1.pointType = NorikaeDetailData.NorikaeDetailItemPointType.NorikaePoint;
            // The origin time and names come from the search parameters, not from a leg.
            data1.depTime = norikaeRouteFinder.timeOnlyWalkDeparting;
            data1.ekiDep = norikaeRouteFinder.mParamNameFrom;
            data1.ekiDepNoLocalize = norikaeRouteFinder.mParamNameFromNoLocalize;
            array.add(data1);

            NorikaeDetailData data2 = new NorikaeDetailData();
            if(route.IsUseCar)
            {
                data2.rideTypeArr = NorikaeDetailData.NorikaeDetailItemRideType.car;
                data2.rideTypeDep = NorikaeDetailData.NorikaeDetailItemRideType.car;
                if(route.TaxiFare > 0){
                    data2.rideTypeArr = NorikaeDetailData.NorikaeDetailItemRideType.taxi;
                    data2.rideTypeDep = NorikaeDetailData.NorikaeDetailItemRideType.taxi;
                    data2.isOSMTaxi = route.IsOSM;
                }
                // Car and taxi pass rows have no line name. yen holds the taxi fare, which is not
                // positive for a plain car route.
                data2.lineName = "";
                data2.yen = route.TaxiFare;
            }else if(route.IsBicycle){
                data2.rideTypeArr = NorikaeDetailData.NorikaeDetailItemRideType.bicycle;
                data2.rideTypeDep = NorikaeDetailData.NorikaeDetailItemRideType.bicycle;
                data2.lineName = context.getString(R.string.common_bicycle_route);
                // Within this branch the NoLocalize fields take the Japanese resource text
                // whatever the current locale is.
                data2.lineNameNoLocalize = JDSLocalizeManager.getInstance().ResourcesJapan().getString(R.string.common_bicycle_route);
            } else{
                data2.rideTypeArr = NorikaeDetailData.NorikaeDetailItemRideType.walk;
                data2.rideTypeDep = NorikaeDetailData.NorikaeDetailItemRideType.walk;
                // The walking label is built from the finder's times and DurationMinDrive, while
                // durationMin below uses DurationMin.
                data2.lineName = CommonUtil.getWalkString(context, norikaeRouteFinder.timeOnlyWalkDeparting, norikaeRouteFinder.timeOnlyWalkArriving, route.DurationMinDrive);
                data2.lineNameNoLocalize = JDSLocalizeManager.getInstance().ResourcesJapan().getString(R.string.common_walking_route);
            }
            data2.pointType = NorikaeDetailData.NorikaeDetailItemPointType.PassPoint;
            data2.durationMin = route.DurationMin;
            array.add(data2);

            NorikaeDetailData data3 = new NorikaeDetailData();
            if(route.IsUseCar)
            {
                data3.rideTypeArr = NorikaeDetailData.NorikaeDetailItemRideType.car;
                if(route.TaxiFare > 0) {
                    data3.rideTypeArr = NorikaeDetailData.NorikaeDetailItemRideType.taxi;
                    data3.isOSMTaxi = route.IsOSM;
                }
            }else if(route.IsBicycle){
                data3.rideTypeArr = NorikaeDetailData.NorikaeDetailItemRideType.bicycle;
            } else{
                data3.rideTypeArr = NorikaeDetailData.NorikaeDetailItemRideType.walk;
            }
            // The destination row has no onward ride, so its departure ride type is none.
            data3.rideTypeDep = NorikaeDetailData.NorikaeDetailItemRideType.none;
            data3.pointType = NorikaeDetailData.NorikaeDetailItemPointType.NorikaePoint;
            data3.arrTime = norikaeRouteFinder.timeOnlyWalkArriving;
            data3.ekiArr = norikaeRouteFinder.mParamNameTo;
            data3.ekiArrNoLocalize = norikaeRouteFinder.mParamNameToNoLocalize;
            array.add(data3);
        }else{
            boolean hasJRLine = route.hasJRLine();
            // Both flags are read once. When both are true, depTime and arrTime stay unset on
            // every stop row in the loop.
            boolean isHiddenJRDateTime = context.getResources().getBoolean(R.bool.hide_jr_timetable);

            int iconCode = -1;
            int routesCount = 0;
            List<Route> pointListForCount = route.NorikaePath.getRoutes();
            // routesCount stays 0 when getRoutes returns null, so the loop is skipped and the
            // result is an empty list.
            if(pointListForCount != null){
                routesCount = route.NorikaePath.getRoutes().size();
            }

            Route previousRoute = null;
            // n legs produce 2n+1 rows: stop0, leg0, stop1, leg1, ..., stopn. For example, 2 legs
            // give 5 rows with the legs at positions 1 and 3, which is the position/2 mapping that
            // TimetableIsEnable relies on.
            for( int index = 0 ; index < routesCount ; index ++ ){
                Route point = route.NorikaePath.getRoutes().get(index);

                NorikaeDetailData.NorikaeDetailItemRideType rideType;
                iconCode = point.getIconCode();
                // Any icon code not listed here, including 6, falls back to bus.
                switch(iconCode){
                    case 0://鉄道
                    case 1://鉄道
                    case 2://鉄道
                    case 3://鉄道
                        rideType = NorikaeDetailData.NorikaeDetailItemRideType.rail;
                        break;
                    case 4://徒歩
                        rideType = NorikaeDetailData.NorikaeDetailItemRideType.walk;
                        break;
                    case 5://バス
                        rideType = NorikaeDetailData.NorikaeDetailItemRideType.bus;
                        break;
                    case 7://フェリー
                        rideType = NorikaeDetailData.NorikaeDetailItemRideType.ferry;
                        break;
                    case 100://タクシー
                        rideType = NorikaeDetailData.NorikaeDetailItemRideType.taxi;
                        break;
                    default:
                        rideType = NorikaeDetailData.NorikaeDetailItemRideType.bus;
                        break;
                }

                // Only the first leg creates a fresh departure stop. Later legs reuse the arrival
                // stop created at the end of the previous iteration.
                if(previousData == null) {
                    previousData = new NorikaeDetailData();
                    previousData.rideTypeArr = NorikaeDetailData.NorikaeDetailItemRideType.none;
                    array.add(previousData);
                }
                // These writes turn the shared stop into the departure side of this leg. Its
                // arrival-side fields from the previous leg (arrTime, ekiArr, toPlatform) are
                // kept, while rosenName, directionName and the NoLocalize line fields are
                // overwritten with this leg's values.
                previousData.iconFlag = point.getIconCode();
                previousData.fromPlatform = point.getFromPlatform();
                previousData.rideTypeDep = rideType;
                previousData.pointType = NorikaeDetailData.NorikaeDetailItemPointType.NorikaePoint;
                previousData.splitCount = point.getSplitCount();
                if(!hasJRLine || !isHiddenJRDateTime) {// 時刻表示非表示フラグが立っているなら、時刻情報を渡さない
                    previousData.depTime = point.getFromDateTime();
                }
                previousData.machiJikan = point.getMachiJikan();
                previousData.ekiDep = JDSTranslateDataManager.getInstance().localizedString(point.getFromEkiName());
                previousData.ekiDepNoLocalize = point.getFromEkiName();
                // The origin name is replaced only in builds with sub-Japanese route search, and
                // only for a walking first leg.
                if(JDSBuildConfig.isEnableRouteSearchSubJapanese()){
                    //先頭が徒歩の場合は、検索時の出発地名を使う
                    if(iconCode == 4 && index == 0){
                        previousData.ekiDep = norikaeRouteFinder.mParamNameFrom;
                        previousData.ekiDepNoLocalize = norikaeRouteFinder.mParamNameFromNoLocalize;
                    }

                }
                // Route names are matched in both their full-width and their ASCII bracket
                // spellings.
                if((point.getRosenName() != null) &&
                        (    point.getRosenName().contains("尼崎市内線［１１系統］")||
                                point.getRosenName().contains("尼崎市内線［１３－２系統］")||
                                point.getRosenName().contains("尼崎市内線［７０系統］")||
                                point.getRosenName().contains("尼崎市内線[11系統]")||
                                point.getRosenName().contains("尼崎市内線[13-2系統]")||
                                point.getRosenName().contains("尼崎市内線[70系統]")
                        )
                ){
                    if(    (previousData.ekiDep != null) //対象系統では、バス事業者名に運行委託先を併記する
                            && (    previousData.ekiDep.contains("阪神バス")
                            ||  previousData.ekiDep.contains("Hanshin Bus")
                            ||  previousData.ekiDep.contains("阪神巴士")
                            ||  previousData.ekiDep.contains("한신버스")
                            ||  previousData.ekiDep.contains("รถโดยสารฮันชิน") ) ){
                        // A replace call changes nothing when its word is absent, so all five can
                        // run whatever language the name is in.
                        previousData.ekiDep = previousData.ekiDep.replace("阪神バス","阪神バス・尼崎交通事業振興");
                        previousData.ekiDep = previousData.ekiDep.replace("Hanshin Bus","Hanshin Bus・ATService");
                        previousData.ekiDep = previousData.ekiDep.replace("阪神巴士","阪神巴士・ATService");
                        previousData.ekiDep = previousData.ekiDep.replace("한신버스","한신버스・ATService");
                        previousData.ekiDep = previousData.ekiDep.replace("รถโดยสารฮันชิน","รถโดยสารฮันชิน・ATService");
                    }
                }
                previousData.lineNameNoLocalize = point.getLineName();
                previousData.lineTypeNoLocalize = point.getLineType();
                // isThrough is set when the previous leg has the same selectLine and this leg's
                // split count is positive. The first leg never gets it, because previousRoute is
                // still null.
                if(previousRoute != null) {
                    if((StringUtil.isEqual(previousRoute.getSelectLine(), point.getSelectLine())) &&
                            (point.getSplitCount() > 0)){
                        previousData.isThrough = true;
                    }
                }
                previousData.rosenName = point.getRosenName();
                previousData.directionName = point.getDirectionName();
                previousRoute = point;

                // dvData is the pass row for this leg and holds its line, fare, fare deltas,
                // duration and platform IDs.
                NorikaeDetailData dvData = new NorikaeDetailData();
                dvData.rideTypeArr = rideType;
                dvData.rideTypeDep = rideType;
                dvData.pointType = NorikaeDetailData.NorikaeDetailItemPointType.PassPoint;
                dvData.lineType = JDSTranslateDataManager.getInstance().localizedString(point.getLineType());
                dvData.lineTypeNoLocalize = point.getLineType();
                dvData.yen = point.getRyoukin();
                dvData.preFareDelta = point.getPreFareDelta();
                dvData.postFareDelta = point.getPostFareDelta();
                dvData.fareExceptTagRyoukin = point.getFareExceptTagRyoukin();
                dvData.metaStr = point.getMetaStr();
                // The free-pass marker in metaStr adds a second line of text. A positive fare
                // selects the wording for ticket plus pass; otherwise the wording for pass only is
                // used.
                if( dvData.metaStr != null && dvData.metaStr.indexOf("is_free_pass_available_area=1") != -1 ) {
                    if(dvData.yen > 0) {//「乗車券」または「切符」に加えて「定期券」も利用できる区間
                        dvData.lineName = JDSTranslateDataManager.getInstance().localizedLine(point.getLineName(), point.getRosenName()) + "\n" + context.getString(R.string.is_free_pass_available_area2);
                    }else {//「定期券」も利用できる区間
                        dvData.lineName = JDSTranslateDataManager.getInstance().localizedLine(point.getLineName(), point.getRosenName()) + "\n" + context.getString(R.string.is_free_pass_available_area);
                    }
                }else{
                    dvData.lineName = JDSTranslateDataManager.getInstance().localizedLine(point.getLineName(), point.getRosenName());
                }
                dvData.lineNameNoLocalize = point.getLineName();
                // In sub-Japanese builds the NoLocalize line name of a walking leg is replaced by
                // the Japanese walking label.
                if(JDSBuildConfig.isEnableRouteSearchSubJapanese()) {
                    //徒歩区間は日本語の「徒歩」を使う
                    if (iconCode == 4) {
                        dvData.lineNameNoLocalize = JDSLocalizeManager.getInstance().ResourcesJapan().getString(R.string.common_walking_route);
                    }
                }
                dvData.durationMin = point.getJikan();
                dvData.keiroDiv = point.getKeiroDiv();
                dvData.estimateTimeFromDuration = point.getEstimateTimeFromDuration();
                dvData.fromPlatformImmutableID = point.getFromPlatformImmutableID();
                dvData.toPlatformImmutableID = point.getToPlatformImmutableID();
                dvData.rosenImmutableID = point.getRosenImmutableID();
                dvData.rosenName = point.getRosenName();
                dvData.directionName = point.getDirectionName();
                array.add(dvData);

                // A new stop is created for the arrival side and added now. If another leg
                // follows, it is completed as that leg's departure stop in the next iteration.
                previousData = new NorikaeDetailData();
                previousData.toPlatform = point.getToPlatform();
                previousData.rideTypeArr = rideType;
                previousData.rideTypeDep = NorikaeDetailData.NorikaeDetailItemRideType.none;
                previousData.pointType = NorikaeDetailData.NorikaeDetailItemPointType.NorikaePoint;
                if(!hasJRLine || !isHiddenJRDateTime) {// 時刻表示非表示フラグが立っているなら、時刻情報を渡さない
                    previousData.arrTime = point.getToDateTime();
                }
                previousData.ekiArr = JDSTranslateDataManager.getInstance().localizedString(point.getToEkiName());
                previousData.ekiArrNoLocalize = point.getToEkiName();
                // This mirrors the origin rule: only a final walking leg takes the search
                // destination name.
                if(JDSBuildConfig.isEnableRouteSearchSubJapanese()){
                    //末尾が徒歩の場合は、検索時の到着地名を使う
                    if(iconCode == 4 && index == routesCount-1){
                        previousData.ekiArr = norikaeRouteFinder.mParamNameTo;
                        previousData.ekiArrNoLocalize = norikaeRouteFinder.mParamNameToNoLocalize;
                    }
                }
                // The same route-name check as on the departure side, applied to the arrival name.
                if((point.getRosenName() != null) &&
                        (    point.getRosenName().contains("尼崎市内線［１１系統］")||
                                point.getRosenName().contains("尼崎市内線［１３－２系統］")||
                                point.getRosenName().contains("尼崎市内線［７０系統］")||
                                point.getRosenName().contains("尼崎市内線[11系統]")||
                                point.getRosenName().contains("尼崎市内線[13-2系統]")||
                                point.getRosenName().contains("尼崎市内線[70系統]")
                        )
                ){
                    if(    (previousData.ekiArr != null) //対象系統では、バス事業者名に運行委託先を併記する
                            && (    previousData.ekiArr.contains("阪神バス")
                            ||  previousData.ekiArr.contains("Hanshin Bus")
                            ||  previousData.ekiArr.contains("阪神巴士")
                            ||  previousData.ekiArr.contains("한신버스")
                            ||  previousData.ekiArr.contains("รถโดยสารฮันชิน") ) ){
                        previousData.ekiArr = previousData.ekiArr.replace("阪神バス","阪神バス・尼崎交通事業振興");
                        previousData.ekiArr = previousData.ekiArr.replace("Hanshin Bus","Hanshin Bus・ATService");
                        previousData.ekiArr = previousData.ekiArr.replace("阪神巴士","阪神巴士・ATService");
                        previousData.ekiArr = previousData.ekiArr.replace("한신버스","한신버스・ATService");
                        previousData.ekiArr = previousData.ekiArr.replace("รถโดยสารฮันชิน","รถโดยสารฮันชิน・ATService");
                    }
                }
                previousData.lineNameNoLocalize = point.getLineName();
                previousData.lineTypeNoLocalize = point.getLineType();
                previousData.rosenName = point.getRosenName();
                previousData.directionName = point.getDirectionName();
                array.add(previousData);
            }
        }
        return array;
    }

    /**
     * 時刻表の表示可否
     */
    public static boolean TimetableIsEnable(int position,
                                            Context context,
                                            JDSNorikaeRouteResult routeResult,
                                            NorikaeDetailAdapter detailAdapter){
        if(context == null){
            return false;
        }
        if(routeResult == null ){
            return false;
        }
        if(routeResult.NorikaePath == null) {
            return false;
        }
        if(routeResult.NorikaePath.getRoutes() == null) {
            return false;
        }
        if(routeResult.NorikaePath.getRoutes().size() == 0) {
            return false;
        }
        // Only interior rows qualify, because TimetableOpen reads the stop rows at position-1 and
        // position+1. For a count of 5, positions 1 to 3 pass this check.
        if(position <= 0){
            return false;
        }
        if((position+1) >= detailAdapter.getCount()){
            return false;
        }
        List<Route> pointList = routeResult.NorikaePath.getRoutes();

        // Transfer-guide rows never open a timetable.
        if(NorikaeUtil.isNorikaeAnnaiNorikaeDetailData(detailAdapter.getItem(position)))
        {
            return false;
        }

        Route point = null;
        // Pass rows sit at odd positions, so position/2 gives the leg index: position 3 maps to
        // leg 1. An even position leaves point null and returns false.
        if((position % 2) != 0 ){
            int index = position / 2;
            if((index >= 0) && (index < pointList.size())){
                point = pointList.get(index);
            }
        }
        if(point == null){
            return false;
        }

        // The final decision for each line is left to CommonUtil.
        if(!CommonUtil.isTimetableEnableWithLine(context,point)){
            return false;
        }

        return true;
    }

    /**
     * 時刻表を開く。
     * @return 路線
     */
    public static String TimetableOpen(int position,
                                     Context context,
                                     NorikaeRouteFinder norikaeRouteFinder,
                                     JDSNorikaeRouteResult route,
                                     NorikaeDetailAdapter detailAdapter){
        // Rechecking availability keeps the neighbour reads below inside the adapter's range.
        if(TimetableIsEnable(position,context,route,detailAdapter) == false)
        {
            return "";
        }

        NorikaeDetailData dvDetailData      = detailAdapter.getItem(position);
        // The boarding station comes from the stop above and the alighting station from the stop
        // below, both in their non-localized form.
        NorikaeDetailData depDetailData     = detailAdapter.getItem(position -1);
        NorikaeDetailData arvDetailData     = detailAdapter.getItem(position +1);

        LogManager.i("lineName:" + dvDetailData.lineNameNoLocalize
                + ",Dep:" + depDetailData.ekiDepNoLocalize
                + ",Arr:" + arvDetailData.ekiArrNoLocalize
                + ",rideTypeDep:" + dvDetailData.rideTypeDep.toString());

        // The Calendar is cloned, so any change made through the loader's mKeyTime does not reach
        // the finder's search time.
        Calendar targetTime = (Calendar)norikaeRouteFinder.mParamTargetTime.clone();
        String lineName = dvDetailData.lineNameNoLocalize;
        DiagramDataLoader dataLoader = new DiagramDataLoader();
        dataLoader.mKeyTime     = targetTime;
        dataLoader.mFromEkiName = depDetailData.ekiDepNoLocalize; //乗車駅
        dataLoader.mToEkiName   = arvDetailData.ekiArrNoLocalize; //降車駅
        // The context must implement OnLoadCompleteListener; otherwise this cast throws
        // ClassCastException before the load starts.
        dataLoader.listener     = (DiagramDataLoader.OnLoadCompleteListener)context;

        LogManager.d("targetTime[" + CalendarUtil.string(context,targetTime) + "]");

        // The select-lines API is used when its URL resource is non-empty. onLoadCompleteDiagram
        // repeats the same test, so both sides pick the same API.
        DiagramDataLoader.APIType apiType = DiagramDataLoader.APIType.GetDiagramForStation;
        if(!StringUtil.isEmpty(context.getString(R.string.url_diagram_select_lines))) {
            apiType = DiagramDataLoader.APIType.GetDiagramSelectLines;
        }
        dataLoader.loadAsync(context, apiType); //時刻表の読み込み

        // Returns the pass row's non-localized line name, or an empty string when no timetable is
        // available.
        return lineName;
    }

    /**
     * ダイヤグラムロード完了（共通演算処理）
     */
    public static void onLoadCompleteDiagram(List<DiagramDataTotal> aSchedule,
                                             String aToEkiName,
                                             Calendar aTargetTime,
                                             FragmentActivity fragmentActivity,
                                             String selectLineName)
    {
        // A null schedule returns silently with no toast, while an empty list falls through to the
        // not-found toast.
        if(aSchedule == null) {
            return;
        }

        DiagramDataLoader.APIType apiType = DiagramDataLoader.APIType.GetDiagramForStation;
        if(!StringUtil.isEmpty(fragmentActivity.getString(R.string.url_diagram_select_lines))) {
            apiType = DiagramDataLoader.APIType.GetDiagramSelectLines;
        }

        DiagramDataTotal timetableTotal = null;
        // Each total is labelled lineName(rosenAdd) and matches when the label equals or ends with
        // selectLineName. For example, lineName A and rosenAdd B give A(B), which matches A(B) or
        // (B). With the select-lines API the first total is taken without any comparison.
        for(DiagramDataTotal total : aSchedule) {
            String totalName = total.lineName + "(" + total.rosenAdd + ")";
            boolean isEqual = totalName.equals(selectLineName);
            if (totalName.endsWith(selectLineName)) isEqual = true;
            if(apiType == DiagramDataLoader.APIType.GetDiagramSelectLines)
            {
                isEqual = true;
            }
            if(isEqual){
                timetableTotal = total;
                break;
            }
        }

        // When nothing matches, a short error toast is shown instead of the dialog.
        if(timetableTotal == null) {

            LogManager.e("timetableTotal is null");

            Toast.makeText(fragmentActivity, R.string.err_msg_no_contents, Toast.LENGTH_SHORT).show();
            return;
        }

        // The apiType chosen above is passed to the dialog together with the matched total.
        NorikaeTimetableDialogFragment.show(fragmentActivity, apiType, timetableTotal);
    }

    public static TimeViewType TimeViewType(int position,
                                        NorikaeRouteFinder norikaeRouteFinder,
                                        ArrayAdapter detailAdapter)
    {
        // Each check starts at Allow and runs only when the adapter passes the matching
        // NorikaeUtil test, so an adapter that fails both tests gives Allow.
        TimeViewType timeViewTypeKeiro = TimeViewType.Allow;
        TimeViewType timeViewTypeTime = TimeViewType.Allow;
        if(NorikaeUtil.isNorikaeAnnaiKeiroDIVAdapter(detailAdapter))
        {
            timeViewTypeKeiro = TimeViewTypeKeiroDIV(position,norikaeRouteFinder,detailAdapter);
        }
        if(NorikaeUtil.isNorikaeAnnaiEstimateTimeFromDurationAdapter(detailAdapter))
        {
            timeViewTypeTime = TimeViewTypeEstimateTimeFromDuration(position,norikaeRouteFinder,detailAdapter);
        }

        TimeViewType result = TimeViewType.Allow;

        // The two results are combined like this: both Allow gives Allow; any Deny gives Deny; one
        // Allow gives the other value; two different restricted values give Deny; two equal
        // restricted values keep that value. For example, AllowArrive from the route-type check
        // and AllowDeparture from the duration check result in Deny.
        if(    (timeViewTypeKeiro == TimeViewType.Allow)
                &&(timeViewTypeTime == TimeViewType.Allow) )
        {
            result = TimeViewType.Allow;
        }else if(    (timeViewTypeKeiro == TimeViewType.Deny)
                || (timeViewTypeTime == TimeViewType.Deny) )
        {
            result = TimeViewType.Deny;
        }else if(timeViewTypeKeiro != timeViewTypeTime){
            if(timeViewTypeKeiro == TimeViewType.Allow){
                result = timeViewTypeTime;
            }else if(timeViewTypeTime == TimeViewType.Allow){
                result = timeViewTypeKeiro;
            }else{
                if(timeViewTypeKeiro == timeViewTypeTime){
                    result = timeViewTypeKeiro;
                }else{
                    result = TimeViewType.Deny;
                }
            }
        }else {
            // Reached when both values are equal and neither is Allow nor Deny.
            result = timeViewTypeKeiro;
        }

        return result;
    }

    /**
     * 経路区分による発着時刻の表示可否
     */
    static private TimeViewType TimeViewTypeKeiroDIV(int position,
                                                     NorikaeRouteFinder norikaeRouteFinder,
                                                     ArrayAdapter detailAdapter){
        // A following transfer-guide row is checked first, so it wins even at position 0, and the
        // row then shows only its arrival time.
        if(position+1 < detailAdapter.getCount())//次要素あり
        {
            if(NorikaeUtil.isNorikaeAnnaiNorikaeDetailData((NorikaeDetailData)detailAdapter.getItem(position+1)))//次要素が乗換案内の場合
            {
                return TimeViewType.AllowArrive; //到着時刻を表示する
            }
        }
        // Apart from that case, the first row always shows its times.
        if(position == 0)//先頭要素
        {
            return TimeViewType.Allow; //表示する
        }

        int tempPosition;
        // Arrival searches look only at the row directly above.
        if(norikaeRouteFinder.mParamTimeType == TimeType.ARRIVING)//到着
        {
            tempPosition = position -1;//前要素を確認
            if(tempPosition >= 0)//前要素あり
            {
                if(NorikaeUtil.isNorikaeAnnaiNorikaeDetailData((NorikaeDetailData)detailAdapter.getItem(tempPosition)))//前要素が乗換案内の場合
                {
                    return TimeViewType.AllowArrive; //到着時刻を表示する
                }
            }
            return TimeViewType.Allow; //表示する
        }
        else//出発
        {
            // Departure searches scan every earlier row, and a transfer-guide row anywhere above
            // denies the times. For example, a guide row at position 2 makes rows 3 and later
            // return Deny, unless the row right after them is also a guide row.
            tempPosition = position -1;//前要素を確認
            while(tempPosition >= 0)//前要素あり
            {
                if(NorikaeUtil.isNorikaeAnnaiNorikaeDetailData((NorikaeDetailData)detailAdapter.getItem(tempPosition)))//前要素が乗換案内の場合
                {
                    return TimeViewType.Deny; //表示しない
                }
                tempPosition--;
            }
            return TimeViewType.Allow; //表示する
        }
    }

    /**
     * 時刻の表示可否
     */
    static private TimeViewType TimeViewTypeEstimateTimeFromDuration(int position,
                                              NorikaeRouteFinder norikaeRouteFinder,
                                              ArrayAdapter detailAdapter)
    {
        // The item is cast to NorikaeDetailData, so every adapter item must be one.
        NorikaeDetailData norikaeDetailData = (NorikaeDetailData)detailAdapter.getItem(position);

        // A pass row is denied only when it is itself a transfer-guide row; other pass rows fall
        // through to Allow.
        if(norikaeDetailData.pointType == NorikaeDetailData.NorikaeDetailItemPointType.PassPoint){
            if(NorikaeUtil.isNorikaeAnnaiNorikaeDetailData(norikaeDetailData)){ //乗換案内の場合
                return TimeViewType.Deny; //表示しない
            }
        }else{
            // Stop rows look only at their immediate neighbours.
            boolean existsBeforeNoriKaeAnnai = false;
            boolean existsAfterNoriKaeAnnai = false;
            int tempPosition = position -1;
            if(tempPosition >= 0)//前要素あり
            {
                if(NorikaeUtil.isNorikaeAnnaiNorikaeDetailData((NorikaeDetailData)detailAdapter.getItem(tempPosition)))//前要素が乗換案内の場合
                {
                    existsBeforeNoriKaeAnnai = true;
                }
            }
            tempPosition = position+1;
            if(tempPosition < detailAdapter.getCount())//後要素あり
            {
                if(NorikaeUtil.isNorikaeAnnaiNorikaeDetailData((NorikaeDetailData)detailAdapter.getItem(tempPosition)))//後要素が乗換案内の場合
                {
                    existsAfterNoriKaeAnnai = true;
                }
            }

            // Guide rows on both sides deny the times. A guide row only above keeps the departure
            // time, and a guide row only below keeps the arrival time.
            if( (existsBeforeNoriKaeAnnai)&&(existsAfterNoriKaeAnnai) )
            {
                return TimeViewType.Deny; //表示しない
            }else if( (existsBeforeNoriKaeAnnai) )
            {
                return TimeViewType.AllowDeparture; //出発時刻を表示する
            }else if( (existsAfterNoriKaeAnnai) )
            {
                return TimeViewType.AllowArrive; //到着時刻を表示する
            }

        }
        return TimeViewType.Allow;//隣接する乗換案内なし
    }

    /**
     * 乗り換え案内リンクのときのパラメータ2URL
     * @param aNorikaeParam:NorikaeAnnaiLinkParam
     */
    static public String  NorikaeAnnaiLinkParam2URL(NorikaeAnnaiLinkParam aNorikaeParam)
    {

        // A null param gives an empty string.
        if(aNorikaeParam == null)
        {
            return "";
        }

        // time refers to the param's own Calendar, not a copy. Subtracting the wait below
        // therefore changes aNorikaeParam.mTime, and a second call with the same param subtracts
        // it again.
        Calendar time = aNorikaeParam.mTime;

        if(aNorikaeParam.mMachiJikan!=0)
        {
            LogManager.d(String.format("time[%s] machiJikan[%d]",time.toString(),aNorikaeParam.mMachiJikan));

            // The waiting time is taken off the departure time: 10:30 with a machiJikan of 5
            // becomes 10:25.
            time.add(Calendar.MINUTE, -aNorikaeParam.mMachiJikan);

            LogManager.d(String.format("-> time[%s]",time.toString()));

        }

        // Query parameters are appended to the base URL resource in a fixed order. Station names
        // are URL-encoded, and the date parts come from CalendarUtil.
        String url = JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.url_draralor_norikae_website) + "TY=SP";
        url = url + "&LANG=" + CommonUtil.getRequestLanguageId();
        url = url + "&ST1=" + JDSNetworkUtil.encodeURL(aNorikaeParam.mDep);
        url = url + "&ST2=" + JDSNetworkUtil.encodeURL(aNorikaeParam.mArv);
        url = url + "&YY=" + CalendarUtil.stringYear(time);
        url = url + "&MM=" + CalendarUtil.stringMonth(time);
        url = url + "&DD=" + CalendarUtil.stringDay(time);
        url = url + "&HH=" + CalendarUtil.stringHour(time);
        url = url + "&MI=" + CalendarUtil.stringMinute(time);
        // DEP sends the TimeType ordinal, so reordering the TimeType constants changes the value
        // sent.
        url = url + "&DEP=" + aNorikaeParam.mTimeType.ordinal();
        return url;
    }

    /**
     * 隣り合う乗換案内のパラメータデータの生成
     */
    static public NorikaeAnnaiLinkParam NorikaeAnnaiLinkParam(
            int position,
            NorikaeRouteFinder norikaeRouteFinder,
            ArrayAdapter detailAdapter)
    {
        // The rows on each side of the transfer-guide row supply the link's endpoints and time.
        NorikaeDetailData norikaeAnnaiContent = (NorikaeDetailData)detailAdapter.getItem(position);
        NorikaeDetailData beforeDV = null;
        NorikaeDetailData afterDV = null;

        int tempPosition = position -1;
        if(tempPosition >= 0)//前要素あり
        {
            beforeDV = (NorikaeDetailData)detailAdapter.getItem(tempPosition);
        }
        tempPosition = position+1;
        if(tempPosition < detailAdapter.getCount())//後要素あり
        {
            afterDV = (NorikaeDetailData)detailAdapter.getItem(tempPosition);
        }

        // Returns null unless the row is a transfer-guide row with a row on both sides.
        if(!NorikaeUtil.isNorikaeAnnaiNorikaeDetailData(norikaeAnnaiContent))
        {
            return null;
        }
        if(beforeDV == null)
        {
            return null;
        }
        if(afterDV == null)
        {
            return null;
        }


        NorikaeAnnaiLinkParam param = new NorikaeAnnaiLinkParam();
        // The departure station comes from the row above's ekiDep and the arrival station from the
        // row below's ekiArr.
        param.mDep = beforeDV.ekiDep;
        param.mArv = afterDV.ekiArr;
        param.mTimeType = norikaeRouteFinder.mParamTimeType;
        // Arrival searches use the lower row's arrival time and leave mMachiJikan at its default.
        // Departure searches use the upper row's departure time and waiting time, which
        // NorikaeAnnaiLinkParam2URL then subtracts.
        if(param.mTimeType == TimeType.ARRIVING)//到着
        {
            param.mTime = CalendarUtil.Calendar(afterDV.arrTime);
        }
        else//出発
        {
            param.mTime = CalendarUtil.Calendar(beforeDV.depTime);
            param.mMachiJikan = beforeDV.machiJikan;
        }

        return param;
    }
}
