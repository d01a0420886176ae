/*
 * Fetches a text response and pulls four integers out of it with regular expressions, publishing
 * them through the static SearchPossibleDate map under year, month, day and limit. Every key is
 * present after load(), and a field whose "name: digits," pattern is absent is stored as 0. The
 * whole map is replaced on each call, and the boolean result only says whether the raw response
 * was the text null, ignoring letter case.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

public class SearchPossibleDateLoader {
	public static Map<String, Integer> SearchPossibleDate;

	public boolean load(Context context)
	{
		Map<String, Integer> date = new HashMap<String, Integer>();

		// ServerAddress
		String responseUrl = context.getString(R.string.url_search_possible_date);
		LogManager.d( "[URL]" + responseUrl);

		String result = JDSNetworkUtil.getStringFromURL(responseUrl);

		// year
		Matcher m = Pattern.compile("year: (\\d*[0-9]),").matcher(result);
		if (m.find()) {
			// m.group() is the whole match, such as "month: 12,"; removing every non-digit leaves
			// "12", which parses to 12.
			date.put("year", Integer.parseInt(m.group().replaceAll("[^0-9]", "")));
		}
		else
			date.put("year", 0);

		// month
		m = Pattern.compile("month: (\\d*[0-9]),").matcher(result);
		if (m.find()) {
			date.put("month", Integer.parseInt(m.group().replaceAll("[^0-9]", "")));
		}
		else
			date.put("month", 0);

		// day
		m = Pattern.compile("day: (\\d*[0-9]),").matcher(result);
		if (m.find()) {
			date.put("day", Integer.parseInt(m.group().replaceAll("[^0-9]", "")));
		}
		else
			date.put("day", 0);

		// limit
		m = Pattern.compile("limit: (\\d*[0-9]),").matcher(result);
		if (m.find()) {
			date.put("limit", Integer.parseInt(m.group().replaceAll("[^0-9]", "")));
		}
		else
			date.put("limit", 0);

		// null
		boolean isNull = StringUtil.isEqualIgnoreCase(result, "null");

		SearchPossibleDate = date;

		return isNull;

	}
}
