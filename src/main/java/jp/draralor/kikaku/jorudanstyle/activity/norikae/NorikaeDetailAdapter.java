/*
 * Fills each row of a route-detail list. getView inflates or reuses the row layout, then runs six
 * setters, each reading the row's NorikaeDetailData and writing one part of that view: time text,
 * station or line name, fare, background colour, marker and timetable arrow. Rows are recycled, so
 * most setters first reset the visibility and text they manage and then fill them. Some setters
 * also read the previous row, or the route list mRoutes, which setTimetableLink reaches from odd
 * positions as index position / 2. Taps open a browser through mActivity, or start a VIEW intent
 * from company-link spans in the station name.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeDetailData.NorikaeDetailItemPointType;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeDetailData.NorikaeDetailItemRideType;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeDetailUtil.TimeViewType;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSTextView;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.draralor.kikaku.jorudanstyle.common.company_link.CompanyLinkData;
import jp.draralor.kikaku.jorudanstyle.common.company_link.CompanyLinkDataManager;
import jp.draralor.kikaku.jorudanstyle.common.norikae.NorikaeRouteFinder;
import jp.draralor.kikaku.jorudanstyle.common.norikae.Route;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSTranslateDataManager;

/**
 * Adapter over NorikaeDetailData rows; the list given to the constructor is the backing data, and
 * setters read neighbouring rows through getItem by position.
 */
public class NorikaeDetailAdapter extends ArrayAdapter<NorikaeDetailData>
{
	/**
	 * Not set by the constructor; while it is null, setTimetableLink shows no arrows. Entry i is
	 * looked up for the ride row at position 2i+1.
	 */
	public List<Route> mRoutes;
	/**
	 * Also starts the VIEW intent when a company-link span in a station name is tapped.
	 */
	private CommonActivity mActivity;	//ブラウザ起動で使用する
	private LayoutInflater layoutInflater_;	//インフレータ

	/**
	 * Passed to NorikaeDetailUtil both to choose how a row shows times and to build the link
	 * parameters for that row.
	 */
	private NorikaeRouteFinder mRouteFinder;
	
	public NorikaeDetailAdapter(CommonActivity context, int textViewResourceId, List<NorikaeDetailData> objects, NorikaeRouteFinder finder)
	{
		super(context, textViewResourceId, objects);
		layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mActivity = context;
		mRouteFinder = finder;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// 特定の行(position)のデータを得る
		View view;
		if(null == convertView)
		{
			//レイアウトをViewに変換
			view = layoutInflater_.inflate(R.layout.norikae_detail_list_item, null);
		}
		else
		{
			// A recycled view still holds the previous row's texts, visibilities and listeners, so
			// every setter below must run on each call.
			view = convertView;
		}

		setTimeText(view, position);
		setStationName(view, position);
		setFare(view, position);
		setBackground(view, position);
		setMarker(view, position);
		setTimetableLink(view, position);

		return view;
	}
	
	//時刻設定
	private void setTimeText(View view, int position)
	{
		NorikaeDetailData data = (NorikaeDetailData)this.getItem(position);
		
		// The type chooses arrival, departure or both (Allow). Any other value leaves the time
		// text empty. For Allow rows with durationMin above 0, the duration replaces the times,
		// e.g. 12 gives "12" plus the minutes string.
		TimeViewType type = NorikaeDetailUtil.TimeViewType(position, mRouteFinder, this);
		
		TextView tvTime = (TextView)view.findViewById(R.id.norikae_detail_list_item_time);
		// HH:mm is 24-hour, in the device's default time zone.
		SimpleDateFormat dateFm = new SimpleDateFormat("HH:mm");
		String time = "";
		if((type == TimeViewType.Allow || type == TimeViewType.AllowArrive) && data.arrTime != null)
		{
			time = dateFm.format(data.arrTime);
		}
		if ((type == TimeViewType.Allow || type == TimeViewType.AllowDeparture) && data.depTime != null)
		{
			// Departure is skipped when it equals arrival, so a stop shows one time. Example:
			// arrival 10:05 and departure 10:12 give "10:05\n10:12"; both 10:05 give "10:05".
			if(data.arrTime == null || data.depTime.compareTo(data.arrTime) != 0){
				if(time.length() > 0){ time += "\n"; }
				time += dateFm.format(data.depTime);
			}
		}
		
		//所要時間がある場合は所要時間を表示する
		tvTime.setText((type == TimeViewType.Allow  && data.durationMin > 0)?
													StringUtil.formattedNumber(data.durationMin) + getContext().getString(R.string.common_min): time
				);
	}
	
	//乗降駅ラベル設定
	private void setStationName(View view, int position)
	{
		NorikaeDetailData data = (NorikaeDetailData)this.getItem(position);

		NorikaeDetailData preData = null;
		int preIndex = position - 1;
		// At position 0 there is no previous row and preData stays null; createSpannableString
		// then matches link data only against this row's line name.
		if (preIndex >= 0) {preData = (NorikaeDetailData)this.getItem(preIndex);}

		String namePre = "";
		String nameNoLocalizePre = "";
		String namePost = "";
		String nameNoLocalizePost = "";
		//駅設定
		boolean displayStationFlag = false;
		if(data.ekiArr != null)
		{
			namePre = data.ekiArr;
			// The platform is appended only when the build flag is on, the ride on that side is a
			// bus and a platform is set. The display name gets the localized platform and the
			// non-localized name gets the raw one, e.g. "X" with platform "2" becomes "X 2".
			if (JDSBuildConfig.isEnableRouteDetailBusPlatform() && data.rideTypeArr == NorikaeDetailItemRideType.bus && !StringUtil.isEmpty(data.toPlatform)) {
				namePre = String.format("%s %s", namePre, JDSTranslateDataManager.getInstance().localizedString(data.toPlatform));
			}
			// The non-localized name is filled only when a non-localized station name exists;
			// otherwise it stays empty and no sub name is shown.
			if (!StringUtil.isEmpty(data.ekiArrNoLocalize)) {
				nameNoLocalizePre = data.ekiArrNoLocalize;
				if (JDSBuildConfig.isEnableRouteDetailBusPlatform() && data.rideTypeArr == NorikaeDetailItemRideType.bus && !StringUtil.isEmpty(data.toPlatform)) {
					nameNoLocalizePre = String.format("%s %s", nameNoLocalizePre, data.toPlatform);
				}
			}
			// Marks a station row; the name branch below uses it to choose company-link spans over
			// plain or taxi-link text.
			displayStationFlag = true;
		}
		if(data.ekiDep != null)
		{
			namePost = data.ekiDep;
			if (JDSBuildConfig.isEnableRouteDetailBusPlatform() && data.rideTypeDep == NorikaeDetailItemRideType.bus && !StringUtil.isEmpty(data.fromPlatform)) {
				namePost = String.format("%s %s", namePost, JDSTranslateDataManager.getInstance().localizedString(data.fromPlatform));
			}
			if (!StringUtil.isEmpty(data.ekiDepNoLocalize)) {
				nameNoLocalizePost = data.ekiDepNoLocalize;
				if (JDSBuildConfig.isEnableRouteDetailBusPlatform() && data.rideTypeDep == NorikaeDetailItemRideType.bus && !StringUtil.isEmpty(data.fromPlatform)) {
					nameNoLocalizePost = String.format("%s %s", nameNoLocalizePost, data.fromPlatform);
				}
			}
			displayStationFlag = true;
		}

		//入力駅と出力駅が同じ場合片方は非表示にする
		if (StringUtil.isEqual(namePre, namePost)) {
			// The comparison uses names that already include platform suffixes, so the same
			// station with different arrival and departure platforms still shows both lines. Two
			// empty names also compare equal here, which leaves both empty.
			namePost = "";
			nameNoLocalizePost = "";
		}

		// The names join with a newline only when both are non-empty, so a start or end point
		// shows a single line.
		String nameForDisplay = "";
		if (!StringUtil.isEmpty(namePre)) {
			nameForDisplay += namePre;
		}
		if (!StringUtil.isEmpty(namePre) && !StringUtil.isEmpty(namePost)) {
			nameForDisplay += "\n";
		}
		if (!StringUtil.isEmpty(namePost)) {
			nameForDisplay += namePost;
		}
		
		String stationNameNoLocalizeForDisplay = "";
		if (!StringUtil.isEmpty(nameNoLocalizePre)) {
			stationNameNoLocalizeForDisplay += nameNoLocalizePre;
		}
		if (!StringUtil.isEmpty(nameNoLocalizePre) && !StringUtil.isEmpty(nameNoLocalizePost)) {
			stationNameNoLocalizeForDisplay += "\n";
		}
		if (!StringUtil.isEmpty(nameNoLocalizePost)) {
			stationNameNoLocalizeForDisplay += nameNoLocalizePost;
		}

		//路線名がある場合は路線名を表示する
		if (data.lineName != null)
		{
			// A line name replaces the station names completely, and its non-localized form
			// replaces the sub text too.
			nameForDisplay = data.lineName;
			stationNameNoLocalizeForDisplay = data.lineNameNoLocalize;
		}
		if (data.isThrough)
		{
			// The through-train suffix is appended whether the text is a line name or station
			// names.
			nameForDisplay += getContext().getString(R.string.through_train);
		}

		//初期化
		(view.findViewById(R.id.button_norikae_annai)).setVisibility(View.GONE);
		(view.findViewById(R.id.layout_norikae_annai)).setVisibility(View.GONE);
		(view.findViewById(R.id.layout_name)).setVisibility(View.GONE);

		TextView tvStationName = (TextView)view.findViewById(R.id.textview_name);
		TextView tvSubName = (TextView)view.findViewById(R.id.textview_subname);
		// Reset because a recycled row may have carried the clickable taxi-fare link.
		tvStationName.setLinksClickable(false);
		tvStationName.setVisibility(View.GONE);
		tvSubName.setVisibility(View.GONE);

		// Exactly one of three layouts becomes visible: the link button for the keiroDiv case, the
		// estimate-time link layout, or the plain name layout.
		if (NorikaeUtil.isNorikaeAnnaiKeiroDiv(data.keiroDiv))
		{
			//のりかえ案内の表示
			(view.findViewById(R.id.button_norikae_annai)).setVisibility(View.VISIBLE);
			//のりかえ案内リンクの設定
			NorikaeAnnaiLinkInit((view.findViewById(R.id.button_norikae_annai)), position);
		}
		else if (NorikaeUtil.isNorikaeAnnaiEstimateTimeFromDuration(data.estimateTimeFromDuration))
		{
			//のりかえ案内の表示
			(view.findViewById(R.id.layout_norikae_annai)).setVisibility(View.VISIBLE);
			((TextView)view.findViewById(R.id.textview_norikae_annai_linename)).setText(nameForDisplay);
			//のりかえ案内リンクの設定
			NorikaeAnnaiLinkInit((view.findViewById(R.id.layout_norikae_annai)), position);

			//subline駅表示
			(view.findViewById(R.id.textview_norikae_annai_sublinename)).setVisibility(View.GONE);
			// The sub line shows only when the request language is not Japanese, the build flag is
			// on and a non-localized name exists.
			if (!CommonUtil.isRequestLanguageIDJP() && JDSBuildConfig.isEnableRouteSearchSubJapanese()) {
				if (! StringUtil.isEmpty(stationNameNoLocalizeForDisplay)) {
					(view.findViewById(R.id.textview_norikae_annai_sublinename)).setVisibility(View.VISIBLE);
					((TextView)view.findViewById(R.id.textview_norikae_annai_sublinename)).setText(stationNameNoLocalizeForDisplay);
				}
			}

		}
		else
		{
			(view.findViewById(R.id.layout_name)).setVisibility(View.VISIBLE);

			//駅名表示
			tvStationName.setVisibility(View.VISIBLE);
			// Without the company-link build flag, names are always plain text.
			if (!JDSBuildConfig.isEnableRouteCompanyLink()) {
				tvStationName.setText(nameForDisplay);
			} else if (!displayStationFlag) {
				//表示名が空のタクシー区間ではタクシー料金案内のリンクを表示する
				if (StringUtil.isEmpty(nameForDisplay) && data.isOSMTaxi && JDSBuildConfig.isEnableTaxiFareLink()) {
					tvStationName.setLinksClickable(true);
					// The anchor's href and text both come from string resources. Html.fromHtml
					// turns the anchor into a URL span, and the movement method on the next line
					// is what lets it react to taps.
					tvStationName.setText(Html.fromHtml(String.format("<a href=\"%s\">%s</a>", getContext().getString(R.string.url_norikae_taxi_fare_link), getContext().getString(R.string.taxi_fare_message))));
					tvStationName.setMovementMethod(LinkMovementMethod.getInstance());	//リンク有効化
				} else {
					tvStationName.setText(nameForDisplay);
				}
			} else {
				// Station rows get regex-matched company links; the non-localized name is the text
				// that is matched.
				tvStationName.setText(this.createSpannableString(nameForDisplay, stationNameNoLocalizeForDisplay, data, preData, CompanyLinkDataManager.getInstance().array()));
				tvStationName.setMovementMethod(LinkMovementMethod.getInstance());	//リンク有効化
			}

			//駅名(sub)表示
			if (!CommonUtil.isRequestLanguageIDJP() && JDSBuildConfig.isEnableRouteSearchSubJapanese())
			{
				if (! StringUtil.isEmpty(stationNameNoLocalizeForDisplay))
				{
					tvSubName.setVisibility(View.VISIBLE);
					tvSubName.setText(stationNameNoLocalizeForDisplay);
				}
			}
		}
	}
	
	//駅名時刻表リンク設定
	private void setTimetableLink(View view, int position)
	{
		NorikaeDetailData data = (NorikaeDetailData)this.getItem(position);
		
		boolean useLink = false;	//基本的に時刻表は無いと考える
		// Only odd positions are treated as ride sections; even positions never show an arrow.
		if (position % 2 != 0) {
			// 奇数の場合は乗車区間を表している
			if (mRoutes != null){
				// Example: position 3 gives routeIndex 1, the second route. The bounds check
				// leaves the arrow hidden when rows and routes do not line up.
				int routeIndex = position / 2;
				if (routeIndex >= 0 && routeIndex < mRoutes.size()) {
					Route route = mRoutes.get(routeIndex);
					useLink = CommonUtil.isTimetableEnableWithLine(this.getContext(), route);
				}
			}
		}
		// This check runs after the route lookup and overrides it.
		if( NorikaeUtil.isNorikaeAnnaiNorikaeDetailData(data) )
		{
			//のりかえ案内の場合は時刻表のタップ不可
			useLink = false;
		}
		ImageView imageView = (ImageView)view.findViewById(R.id.arrow_image);
		if (useLink){
			imageView.setVisibility(View.VISIBLE);
		}
		else
		{
			imageView.setVisibility(View.GONE);
		}
	}
	
	//料金設定
	private void setFare(View view, int position)
	{
		NorikaeDetailData data = (NorikaeDetailData)this.getItem(position);
		
		TextView tvYen = (TextView)view.findViewById(R.id.norikae_detail_list_item_yen);
		JDSTextView tvPrefix = (JDSTextView) view.findViewById(R.id.textview_fare_prefix);
		// The prefix is hidden up front and shown again only for taxi rows that end up with a
		// plain fare.
		tvPrefix.setVisibility(View.GONE);
		
		tvYen.setText("");
		// Rows with the keiroDiv link keep the empty fare text.
		if(NorikaeUtil.isNorikaeAnnaiKeiroDiv(data.keiroDiv))
		{
			//のりかえ案内の場合は料金なし
		}
		else if (data.yen <= 0 && data.fareExceptTagRyoukin <= 0) {
			// Both yen and fareExceptTagRyoukin are 0 or negative, so no fare is shown.
			tvYen.setText(""); //料金なし
		} else {
			tvYen.setText("");
			// A negative preFareDelta shows the fare with the reduced amount in brackets below it.
			// Example: yen 300 and preFareDelta -50 give 300 then (250), each followed by the yen
			// string. One build target is excluded.
			if (data.preFareDelta < 0 && JDSBuildConfig.BUILD_TARGET != JDSBuildConfig.BuildTarget.NagoyaKotsu) {	//NagoyaKotsuは除外
				tvYen.setText(StringUtil.formattedNumber(data.yen) + getContext().getString(R.string.common_yen) + "\n" + "(" +
						StringUtil.formattedNumber(data.yen + data.preFareDelta) + getContext().getString(R.string.common_yen) + ")");
			}
			else if (data.fareExceptTagRyoukin > 0)
			{
				// This branch can run with yen at 0, e.g. yen 0 and fareExceptTagRyoukin 200 give
				// 0 then (200).
				tvYen.setText(StringUtil.formattedNumber(data.yen) + getContext().getString(R.string.common_yen) + "\n" + "(" +
						StringUtil.formattedNumber(data.fareExceptTagRyoukin) + getContext().getString(R.string.common_yen) + ")");
			}
				
			//Hakodate・Nanaeへの対応
			if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Hakodate || JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Nanae) {
				// For two build targets, a non-zero postFareDelta overwrites any text set above
				// with the fare and the delta on a second line, marked ※1 when the delta is
				// positive and ※2 when it is negative.
				if (data.postFareDelta > 0) {
					tvYen.setText(StringUtil.formattedNumber(data.yen) + getContext().getString(R.string.common_yen) + "\n" + "+" +
							StringUtil.formattedNumber(data.postFareDelta) + getContext().getString(R.string.common_yen) + " ※1");
				} else if (data.postFareDelta < 0) {
					tvYen.setText(StringUtil.formattedNumber(data.yen) + getContext().getString(R.string.common_yen) + "\n" + "" +
							StringUtil.formattedNumber(data.postFareDelta) + getContext().getString(R.string.common_yen) + " ※2");
				}
			}

			//まだ設定されていない場合
			if (tvYen.getText().length() == 0) {
				//タクシー用概算料金対応
				if (data.isOSMTaxi) {
					// Reached only when no branch above wrote text; taxi rows then get the
					// rough-fare prefix in front of the plain fare.
					tvPrefix.setVisibility(View.VISIBLE);
					tvPrefix.setText(getContext().getString(R.string.rough_fare));
				}
				// Example: yen 1200 shows formattedNumber(1200) followed by the yen string.
				tvYen.setText(StringUtil.formattedNumber(data.yen) + getContext().getString(R.string.common_yen));
			}
		}
	}
	
	//背景色設定
	private void setBackground(View view, int position)
	{
		NorikaeDetailData data = (NorikaeDetailData)this.getItem(position);
		// NorikaePoint rows get a white background; every other row gets light gray.
		if(data.pointType == NorikaeDetailItemPointType.NorikaePoint)
		{
			//白背景
			view.setBackgroundResource(R.color.color_white);
		}
		else
		{
			//グレー背景
			view.setBackgroundResource(R.color.color_lightgray2);
		}
	}

	//★マーカー設定
	private void setMarker(View view, int position)
	{
		NorikaeDetailData data = (NorikaeDetailData)this.getItem(position);
		
		NorikaeDetailMarkerView markerView = (NorikaeDetailMarkerView)view.findViewById(R.id.norikae_detail_list_item_marker);;
		
		switch (data.pointType){
			case NorikaePoint:
				// A point with no ride on one side is an end of the route: a point with an arrival
				// station is the end, and one without is the start.
				if (data.rideTypeArr == NorikaeDetailItemRideType.none || data.rideTypeDep == NorikaeDetailItemRideType.none) {
					if (data.ekiArr != null)
					{
						//終点
						markerView.LineType = NorikaeDetailMarkerView.DrawLineType.End;
					}
					else
					{
						//始点
						markerView.LineType = NorikaeDetailMarkerView.DrawLineType.Start;
					}
				} else {
					//乗り換え点
					markerView.LineType = NorikaeDetailMarkerView.DrawLineType.Norikae;
				}
				break;
			case PassPoint:
				//移動区間
				switch (data.rideTypeDep){
					case rail:
						markerView.LineType = NorikaeDetailMarkerView.DrawLineType.Line_Rail;
						break;
					case bus:
						markerView.LineType = NorikaeDetailMarkerView.DrawLineType.Line_Bus;
						break;
					case walk:
						markerView.LineType = NorikaeDetailMarkerView.DrawLineType.Line_walk;
						break;
					case car:
						markerView.LineType = NorikaeDetailMarkerView.DrawLineType.Line_car;
						break;
					case ferry:
						markerView.LineType = NorikaeDetailMarkerView.DrawLineType.Line_Ferry;
						break;
					case taxi:
						markerView.LineType = NorikaeDetailMarkerView.DrawLineType.Line_taxi;
						break;
					case bicycle:
						markerView.LineType = NorikaeDetailMarkerView.DrawLineType.Line_bicycle;
						break;
				}
				break;
		}
		// The two colours come from the ride types on each side of the row, so a transfer point
		// can carry two colours.
		markerView.ColorFrom = this.rideType2Color(data.rideTypeArr);
		markerView.ColorTo = this.rideType2Color(data.rideTypeDep);
		
		// The fields are set directly on the view, so invalidate is needed to make it redraw with
		// them.
		markerView.invalidate();
		
	}

	/**
	 * Returns an ARGB int for the marker. Walk, car and bicycle share one value, and none or any
	 * other type returns 0.
	 */
	int rideType2Color(NorikaeDetailItemRideType rideType)
	{
		switch (rideType) {
		case rail:
			return -51888;
		case bus:
			return -37088;
		case ferry:
			return -15706972;
		case taxi:
			return -16364;
		case walk:
		case car:
			return -16749313;
		case bicycle:
			return -16749313;
		default:
			return 0;
		}
	}
	
	/**
	 * Called on every bind of a link row; setOnClickListener replaces the previous listener, so
	 * the captured position always belongs to the current row.
	 */
	private void NorikaeAnnaiLinkInit(View view , int position)
	{
		//背景描画
		NorikaeAnnaiLinkSetDrawable(view);
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View v )
			{
				LogManager.d("");
				NorikaeAnnaiLinkAction(position);
			}
		});
	}
	
	/**
	 * Builds a two-state background: the normal fill depends on the build target, the pressed fill
	 * is gray, both have a 20 px corner radius, and both get a 3 px black stroke on all but one
	 * target. The colour resources are read as strings and parsed, so they must be in a form
	 * Color.parseColor accepts, or it throws IllegalArgumentException.
	 */
	private void NorikaeAnnaiLinkSetDrawable(View view)
	{
		if(view == null){return;}
		
		//通常描画
		GradientDrawable gd = new GradientDrawable();
		if ((JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.KTP
				|| JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.KTPforCN)) {
			gd.setColor(Color.parseColor(getContext().getString(R.color.layout_norikae_annai)));
		} else {
			gd.setColor(Color.parseColor(getContext().getString(R.color.color_blue)));
		}
		gd.setCornerRadius(20);
		if (JDSBuildConfig.BUILD_TARGET != JDSBuildConfig.BuildTarget.TransKOBE){
			gd.setStroke(3, Color.parseColor(getContext().getString(R.color.color_black)));
		}
		//onPress時の描画
		GradientDrawable gd_d = new GradientDrawable();
		gd_d.setColor(Color.parseColor(this.getContext().getString(R.color.color_gray2)));
		gd_d.setCornerRadius(20);
		if (JDSBuildConfig.BUILD_TARGET != JDSBuildConfig.BuildTarget.TransKOBE){
			gd_d.setStroke(3, Color.parseColor(this.getContext().getString(R.color.color_black)));
		}

		UIUtil.ViewSetBackgroundDrawable(view, CommonUtil.SimpleStateDrawableList(gd, gd_d));
	}
	private void NorikaeAnnaiLinkAction(int position)
	{
		// The URL is built from this row's parameters through mRouteFinder.
		String url = NorikaeDetailUtil.NorikaeAnnaiLinkParam2URL(NorikaeDetailUtil.NorikaeAnnaiLinkParam(position, mRouteFinder, this));
		
		LogManager.d("URL[" + url + "]");
		
		// The branch is decided by adapter-wide checks, not by this row. Both actions open the
		// browser, and when neither check matches a tap does nothing.
		if(NorikaeUtil.isNorikaeAnnaiKeiroDIVAdapter(this))
		{
			NorikaeAnnaiLinkActionKeiroDIV(url);
		}
		else if(NorikaeUtil.isNorikaeAnnaiEstimateTimeFromDurationAdapter(this))
		{
			NorikaeAnnaiLinkActionEstimateTimeFromDuration(url);
		}
	}
	private void NorikaeAnnaiLinkActionKeiroDIV(String url)
	{
		//外部ブラウザ起動
		mActivity.launchWebBrowser(url);
	}
	private void NorikaeAnnaiLinkActionEstimateTimeFromDuration(String url)
	{
		//外部ブラウザ起動
		mActivity.launchWebBrowser(url);
	}

	/**
	 * For each company link entry, the entry applies when its line name is empty or contained in
	 * the previous or current row's non-localized line name. Its station regex is then matched
	 * against the non-localized name subStation, and a clickable span is placed on the display
	 * text. An empty subStation returns the text without spans.
	 */
	private SpannableString createSpannableString(String station, String subStation, final NorikaeDetailData data, NorikaeDetailData preData, ArrayList<CompanyLinkData> linkDataArray) {
		SpannableString result = new SpannableString(station);

		if (StringUtil.isEmpty(subStation)) {
			return result;
		}

		String preLineNameNoLocalize = "";
		String postLineNameNoLocalize = "";
		if (preData != null) {
			preLineNameNoLocalize = preData.lineNameNoLocalize;
		}
		if (data != null) {
			postLineNameNoLocalize = data.lineNameNoLocalize;
		}

		for (final CompanyLinkData d: linkDataArray) {
			boolean lineCheck = false;
			if (StringUtil.isEmpty(d.mLineName)) {
				lineCheck = true;
			} else if (StringUtil.isContains(preLineNameNoLocalize, d.mLineName)) {
				//前と合致
				lineCheck = true;
			} else if (StringUtil.isContains(postLineNameNoLocalize, d.mLineName)) {
				//後と合致
				lineCheck = true;
			}

			if (!lineCheck) {
				continue;
			}

			// mStationName is compiled as a regex on every call, so a pattern it cannot parse
			// throws PatternSyntaxException. Only the first match is used.
			Pattern pa = Pattern.compile(d.mStationName);
			Matcher m = pa.matcher(subStation);

			int start = 0;
			int end = 0;
			// With no match, start and end stay 0 and no span is set.
			if (m.find()){
				start = m.start();
				end = m.end();
			}
			// A match that ends at 0 is also skipped, such as an empty match at the start.
			if (end == 0) continue;

			// The display and non-localized texts differ, so the match is mapped by line: a match
			// in the second line of subStation spans the whole second line of station. When the
			// two strings are equal, the exact match bounds are kept.
			if (end != 0 && !StringUtil.isEqual(station, subStation)) {
				//駅名一致していたら行位置合わせはしない
				int lineNo = StringUtil.location2LineNo(subStation, start);
				start = StringUtil.lineNoLocation(station, lineNo);
				end = start + StringUtil.lineLength(station, lineNo);
			}

			// Several entries can add overlapping spans to the same range.
			result.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View view) {
					String languageID = CommonUtil.getRequestLanguageId();
					// URLs are keyed by request language id; with no URL for the current language,
					// a tap does nothing.
					String url = d.mURLMap.get(languageID);

					if (StringUtil.isEmpty(url)) {
						return;
					}

					Uri uri = Uri.parse(url);
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					mActivity.startActivity(i);

				}
			}, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		}

		return result;
	}
}
