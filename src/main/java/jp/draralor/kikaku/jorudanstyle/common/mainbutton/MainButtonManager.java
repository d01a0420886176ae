/*
 * Wires the top screen's buttons on a given CommonActivity so each tap opens its destination
 * activity, and offers a reflective way to run such wiring from a class name. setup must run after
 * the activity's layout holding all these view ids is in place, since each lookup is cast and used
 * without a null check. The transit button's target depends on a resource flag, and the
 * travel-ideas button needs the host to be MainActivity3 or MainActivity to read
 * spStore.lastItemID.
 */
package jp.draralor.kikaku.jorudanstyle.common.mainbutton;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.aroundmap.MapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.disaster.DisasterInfoNoticeActivity;
import jp.draralor.kikaku.jorudanstyle.activity.event.EventActivity;
import jp.draralor.kikaku.jorudanstyle.activity.hazardmap.HazardActivity;
import jp.draralor.kikaku.jorudanstyle.activity.info.InfoActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkActivity;
import jp.draralor.kikaku.jorudanstyle.activity.myspot2.MyspotActivity2;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeTouchActivity;
import jp.draralor.kikaku.jorudanstyle.activity.special.SpecialListActivity;
import jp.draralor.kikaku.jorudanstyle.activity.top.MainActivity;
import jp.draralor.kikaku.jorudanstyle.activity.top.MainActivity3;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;

public class MainButtonManager implements MainButtonManagerInterface {

    /**
     * Host whose views are looked up and which starts every destination; setup does nothing but
     * log when it is null.
     */
    public CommonActivity activity;

    public  MainButtonManager(CommonActivity activity)
    {
        super();
        this.activity = activity;
    }

    public void setup() {

        if(this.activity == null) {
            LogManager.e("this.activity == null");
            return;
        }

        // イベント・情報
        ((ImageButton)activity.findViewById(R.id.top_event_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CommonActivity's startActivity(Class, boolean) helper starts each target here;
                // only the travel-ideas button builds its own Intent.
                activity.startActivity(EventActivity.class, true);

            }
        });


        // 地図
        ((ImageButton)activity.findViewById(R.id.top_map_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(MapActivity.class, true);
            }
        });


        // ハザードマップ
        ((ImageButton)activity.findViewById(R.id.top_hazard_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ハザードマップ
                activity.startActivity(HazardActivity.class, true);
            }
        });


        // ランドマーク
        ((ImageButton)activity.findViewById(R.id.top_landmark_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ランドマーク
                activity.startActivity(LandmarkActivity.class, true);
            }
        });


        // 沿線・施設案内/お知らせ
        ((ImageButton)activity.findViewById(R.id.top_info_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // お知らせ
                activity.startActivity(InfoActivity.class, true);
            }
        });

        // 乗換案内
        ((ImageButton)activity.findViewById(R.id.top_norikae_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 乗換案内
                Class<?> targteClass;
                // The enable_noriake_touch resource picks the target: true opens
                // NorikaeTouchActivity, false opens MyspotActivity2, so a resource override can
                // change it without touching this listener.
                if(activity.getResources().getBoolean(R.bool.enable_noriake_touch)) {
                    targteClass = NorikaeTouchActivity.class;
                } else {
                    targteClass = MyspotActivity2.class;
                }
                activity.startActivity(targteClass, true);
            }
        });
        ((TextView)activity.findViewById(R.id.TextViewNorikaeMain)).setVisibility(View.VISIBLE);
        ((TextView)activity.findViewById(R.id.TextViewNorikaeMain2)).setVisibility(View.GONE);
        ((TextView)activity.findViewById(R.id.TextViewNorikaeSub)).setVisibility(View.GONE);

        // For English requests both main labels drop to 11 scaled pixels, the unit setTextSize
        // uses by default.
        if(CommonUtil.getRequestLanguageId().equals(CommonUtil.LANGID_EN)) {
            ((TextView)activity.findViewById(R.id.TextViewNorikaeMain)).setTextSize(11);
            ((TextView)activity.findViewById(R.id.TextViewNorikaeMain2)).setTextSize(11);
        }

        // 旅行のアイデア
        ((ImageButton)activity.findViewById(R.id.top_special_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 旅行のアイデア
                String lastItemID = (activity instanceof MainActivity3) ? ((MainActivity3)activity).spStore.lastItemID : ((MainActivity)activity).spStore.lastItemID;

                // With no stored item there is nothing to open, so the tap only logs.
                if(lastItemID == null) {
                    LogManager.e("spStore.lastItemID == null");
                    return;
                }


                Intent intent = new Intent(activity, SpecialListActivity.class);
                intent.putExtra("GROUP_ID", lastItemID);
                // With both flags, an existing SpecialListActivity in the task gets the intent
                // through onNewIntent and the activities above it are closed, instead of a new
                // copy being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.animator.slide_in_right,R.animator.slide_out_left);
            }
        });

        // 防災
        ((Button)activity.findViewById(R.id.top_disaster_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(DisasterInfoNoticeActivity.class, true);

            }
        });
    }

    /**
     * Returns false only when the name does not resolve to a class; reflection failures are
     * printed and still return true, and exceptions outside the four caught ones propagate.
     */
    public static boolean setupFromClassName(String nameFull, CommonActivity activity) {

        Class clazz = CommonUtil.getClassFromName(nameFull);
        if(clazz == null) {
            LogManager.i("clazz == null");
            return false;
        }

        try {
            // The class needs a public constructor taking exactly a CommonActivity and a public
            // no-argument setup, as MainButtonManager has.
            Constructor co = clazz.getConstructor(CommonActivity.class);
            Object obj = co.newInstance(activity);
            Method method = clazz.getMethod("setup");
            method.invoke(obj);
        } catch (InvocationTargetException ite) {
            ite.printStackTrace();
        } catch (IllegalAccessException iae) {
            iae.printStackTrace();
        } catch (InstantiationException ie) {
            ie.printStackTrace();
        } catch (NoSuchMethodException se) {
            se.printStackTrace();
        }

        return true;
    }
}
