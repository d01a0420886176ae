/*
 * Supplies the rows of the main menu as CustomData values. Each row pairs an icon, a label, a text
 * color and a background drawable with an optional action that opens one activity through
 * CommonActivity.startActivity. listMenuFromClassName lets a caller pick the provider by class
 * name. It loads the class, builds it with a CommonActivity and calls menuList reflectively. The
 * activity given to the constructor serves every action and the resource lookups.
 */
package jp.draralor.kikaku.jorudanstyle.common.menu;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.aroundmap.MapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.event.EventActivity;
import jp.draralor.kikaku.jorudanstyle.activity.guide.GuideActivity;
import jp.draralor.kikaku.jorudanstyle.activity.hazardmap.HazardActivity;
import jp.draralor.kikaku.jorudanstyle.activity.info.InfoActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkActivity;
import jp.draralor.kikaku.jorudanstyle.activity.mail.MailListActivity;
import jp.draralor.kikaku.jorudanstyle.activity.myspot2.MyspotActivity2;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeTouchActivity;
import jp.draralor.kikaku.jorudanstyle.activity.setting.SettingActivity;
import jp.draralor.kikaku.jorudanstyle.activity.special.SpecialGroupListActivity;
import jp.draralor.kikaku.jorudanstyle.activity.top.MainActivity;
import jp.draralor.kikaku.jorudanstyle.activity.tos.TosActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.CustomData;
import jp.draralor.kikaku.jorudanstyle.common.CustomDataAction;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;

/**
 * メニュー
 */
public class MenuManager implements MenuManagerInterface {
    /**
     * Shared by every action and by the boolean and subtitle checks for the transfer row; when
     * null, menuList returns null.
     */
    public CommonActivity activity;
    public MenuManager(CommonActivity activity) {
        this.activity = activity;
    }
    @Override
    public ArrayList<CustomData> menuList() {
        if(this.activity == null) {
            LogManager.e("this.activity == null");
            return null;
        }
        ArrayList<CustomData> data = new ArrayList<CustomData>();
        // Rows appear in the order they are added. This first row carries a null action.
        // Backgrounds group the rows: home through hazard use color 2, info through myspot use
        // color 3, and the last three use color 4 with gray text.
        data.add(new CustomData(R.drawable.ico_menu_close,     R.string.menu_close_menu, R.color.color_white, R.drawable.global_menu_color_1, null));
        data.add(new CustomData(R.drawable.ico_menu_home,      R.string.menu_go_home,    R.color.color_white, R.drawable.global_menu_color_2, new CustomDataAction() {
            @Override
            public void OnSelectedItem() {
                // The activity field is read when the row is selected, not when the list is built,
                // so reassigning it later changes which activity launches.
                MenuManager.this.activity.startActivity(MainActivity.class,false);
            }
        }));
        data.add(new CustomData(R.drawable.ico_menu_star,      R.string.menu_special,    R.color.color_white, R.drawable.global_menu_color_2, new CustomDataAction() {
            @Override
            public void OnSelectedItem() {
                MenuManager.this.activity.startActivity(SpecialGroupListActivity.class,false);
            }
        }));
        data.add(new CustomData(R.drawable.ico_menu_landmark,  R.string.menu_landmark,   R.color.color_white, R.drawable.global_menu_color_2, new CustomDataAction() {
            @Override
            public void OnSelectedItem() {
                MenuManager.this.activity.startActivity(LandmarkActivity.class,false);
            }
        }));
        data.add(new CustomData(R.drawable.ico_menu_event,     R.string.menu_event,      R.color.color_white, R.drawable.global_menu_color_2, new CustomDataAction() {
            @Override
            public void OnSelectedItem() {
                MenuManager.this.activity.startActivity(EventActivity.class,false);
            }
        }));
        data.add(new CustomData(R.drawable.ico_menu_map,       R.string.menu_map,        R.color.color_white, R.drawable.global_menu_color_2, new CustomDataAction() {
            @Override
            public void OnSelectedItem() {
                MenuManager.this.activity.startActivity(MapActivity.class,false);
            }
        }));
        data.add(new CustomData(R.drawable.ico_menu_hazard,    R.string.menu_hazard,     R.color.color_white, R.drawable.global_menu_color_2, new CustomDataAction() {
            @Override
            public void OnSelectedItem() {
                MenuManager.this.activity.startActivity(HazardActivity.class, false);
            }
        }));
        data.add(new CustomData(R.drawable.ico_menu_info,      R.string.menu_info,       R.color.color_white, R.drawable.global_menu_color_3, new CustomDataAction() {
            @Override
            public void OnSelectedItem() {
                MenuManager.this.activity.startActivity(InfoActivity.class,false);
            }
        }));
        data.add(new CustomData(R.drawable.ico_hazard_mail,    R.string.hazard_mail,     R.color.color_white, R.drawable.global_menu_color_3, new CustomDataAction() {
            @Override
            public void OnSelectedItem() {
                MenuManager.this.activity.startActivity(MailListActivity.class,false);
            }
        }));
        // This row is added only when the enable_noriake_touch resource is true, so the list holds
        // 13 or 12 rows, and every later row shifts by one.
        if (activity.getResources().getBoolean(R.bool.enable_noriake_touch)) {
            // 0 means no subtitle. Only this row uses the CustomData form that takes a subtitle
            // string.
            int sub1 = activity.hasNorikaeSubTitle() ? R.string.menu_norikae_sub : 0;
            data.add(new CustomData(R.drawable.ico_menu_norikae, R.string.menu_norikae, sub1, R.color.color_white, R.drawable.global_menu_color_3, new CustomDataAction() {

                @Override
                public void OnSelectedItem() {
                    MenuManager.this.activity.startActivity(NorikaeTouchActivity.class, false);
                }
            }));
        }
        data.add(new CustomData(R.drawable.ico_menu_myspot,    R.string.menu_myspot,     R.color.color_white, R.drawable.global_menu_color_3, new CustomDataAction() {
            @Override
            public void OnSelectedItem() {
                MenuManager.this.activity.startActivity(MyspotActivity2.class,false);
            }
        }));
        data.add(new CustomData(R.drawable.ico_menu_setting,   R.string.menu_setting,    R.color.color_gray2, R.drawable.global_menu_color_4, new CustomDataAction() {
            @Override
            public void OnSelectedItem() {
                MenuManager.this.activity.startActivity(SettingActivity.class,false);
            }
        }));
        data.add(new CustomData(R.drawable.ico_menu_usage,     R.string.menu_usage,      R.color.color_gray2, R.drawable.global_menu_color_4, new CustomDataAction() {
            @Override
            public void OnSelectedItem() {
                MenuManager.this.activity.startActivity(GuideActivity.class,false);
            }
        }));
        data.add(new CustomData(R.drawable.ico_menu_text,      R.string.menu_kiyaku,     R.color.color_gray2, R.drawable.global_menu_color_4, new CustomDataAction() {
            @Override
            public void OnSelectedItem() {
                MenuManager.this.activity.startActivity(TosActivity.class,false);
            }
        }));
        return data;
    }
    /**
     * クラス名からメニュークラスを生成して、メニュー一覧を取得
     * @param className クラス名
     * @param activity アクティビティ
     * @return メニュー一覧
     */
    public static ArrayList<CustomData> listMenuFromClassName(String className,CommonActivity activity) {
        Class clazz = CommonUtil.getClassFromName(className);
        if (clazz == null) {
            LogManager.e("clazz == null");
            return null;
        }
        try {
            // The class needs a public constructor taking exactly CommonActivity and a public
            // no-argument menuList. A reflective failure is printed and yields null, the same
            // result as an unknown class name.
            Constructor constructor = clazz.getConstructor(CommonActivity.class);
            Object menu_class = constructor.newInstance(activity);
            Method method = clazz.getMethod("menuList");
            // Only the ArrayList part of the cast is checked at run time. A ClassCastException
            // from it is not among the caught exceptions and reaches the caller.
            return (ArrayList<CustomData>) method.invoke(menu_class);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return null;
    }
}
