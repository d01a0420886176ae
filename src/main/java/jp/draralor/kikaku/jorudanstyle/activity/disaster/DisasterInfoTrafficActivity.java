/*
 * Builds one left-aligned, transparent button for each entry of the trafficinfo_names array, each
 * labelled with a fixed prefix character and tagged with its index as a string. A tap reads
 * trafficinfo_urls, parses the tag back to an index and opens the URL at that index with an
 * ACTION_VIEW intent, so the two arrays are matched by position. onStart sends a fixed screen name
 * to analytics.
 */
package jp.draralor.kikaku.jorudanstyle.activity.disaster;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;

public class DisasterInfoTrafficActivity extends CommonActivity implements View.OnClickListener {

    /**
     * {@inheritDoc}
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_disaster_info_traffic);

        String[] names = this.getResources().getStringArray(R.array.trafficinfo_names);
        // One LayoutParams object is shared by every button; each fills the width with a left
        // margin of 5 pixels, the unit setMargins takes.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(5, 0, 0, 0);
        LinearLayout backgroundView = (LinearLayout) findViewById(R.id.backgroundView);
        for (int position = 0; position < names.length; position++) {
            Button button = new Button(this);
            button.setText("\u30fb" + (names[position]));
            // The size is in dip, so the text scales with screen density.
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            button.setTextColor(getResources().getColor(R.color.color0));
            button.setBackgroundColor(getResources().getColor(R.color.color_transparent));
            button.setLayoutParams(lp);
            button.setGravity(Gravity.LEFT);
            // The tag is the index as a String, e.g. the third button gets "2"; onClick casts the
            // tag to String before parsing, so it must stay a String.
            button.setTag(new Integer(position).toString());
            button.setOnClickListener(this);
            backgroundView.addView(button);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        JDSTrackingManager.getInstance().sendScreenName("\u707d\u5bb3\u60c5\u5831\u904b\u884c\u60c5\u5831");
    }

    @Override
    public void onClick(View v) {
        String[] urls = this.getResources().getStringArray(R.array.trafficinfo_urls);
        if (urls == null) {
            LogManager.e("urls == null");
            return;
        }
        int position = Integer.valueOf((String) v.getTag());
        // An index past the end of the URL array is logged and ignored; e.g. with 3 URLs, position
        // 3 logs "3>=3".
        if (position >= urls.length) {
            LogManager.e(position + ">=" + urls.length);
            return;
        }

        String url = urls[position];
        // A null or empty entry only logs a warning and opens nothing.
        if (url == null || url.length() == 0) {
            LogManager.w(position + " is length zero");
        } else {
            Uri uri = Uri.parse(urls[position]);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Hands the parsed URL to whichever installed app handles ACTION_VIEW for it.
            startActivity(intent);
        }
    }
}
