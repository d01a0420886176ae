package jp.draralor.kikaku.jorudanstyle.common.topcharalink;

import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.mainbutton.MainButtonManager;

/**
 * トップ画面キャラクター画像の外部リンク
 *
 * The default setup makes a tap on the character image (chara_image, or chara_image2 where a
 * build shows that one) call the top activity's public CharaLinkDo(), which asks before opening
 * the link. The top activities (MainActivity, MainActivity3, MainActivityWV) share no type that
 * declares CharaLinkDo, so it is called by name.
 */
public class TopCharaLinkManager implements TopCharaLinkManagerInterface {

    /**
     * Set only by the constructor; a null value makes setup() do nothing.
     */
    public CommonActivity activity;

    public TopCharaLinkManager(CommonActivity activity)
    {
        super();
        this.activity = activity;
    }

    public void setup() {

        if(this.activity == null) {
            LogManager.e("this.activity == null");
            return;
        }

        // One listener is shared by both images.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CharaLinkDo();
            }
        };

        // キャラクター画像
        View chara = activity.findViewById(R.id.chara_image);
        // A layout may lack either image view; each one that is present gets the listener.
        if (chara != null) {
            chara.setOnClickListener(listener);
        }
        View chara2 = activity.findViewById(R.id.chara_image2);
        if (chara2 != null) {
            chara2.setOnClickListener(listener);
        }
    }

    private void CharaLinkDo() {
        try {
            // getMethod finds only public methods, inherited ones included. A non-public
            // CharaLinkDo is not found, and the tap is only logged.
            Method method = activity.getClass().getMethod("CharaLinkDo");
            method.invoke(activity);
        } catch (NoSuchMethodException e) {
            LogManager.e("CharaLinkDo not found in " + activity.getClass().getName());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            // Wraps an exception thrown inside the activity's CharaLinkDo. It is printed, not
            // rethrown, so it does not leave onClick.
            e.printStackTrace();
        }
    }

    /**
     * Builds a manager by class name through reflection, as MainButtonManager.setupFromClassName
     * does; the class needs a public constructor taking CommonActivity and a public no-argument
     * setup method. An empty or unknown name means no manager: false.
     */
    public static boolean setupFromClassName(String nameFull, CommonActivity activity) {
        // Does nothing itself; all the rules are those of MainButtonManager.setupFromClassName.
        return MainButtonManager.setupFromClassName(nameFull, activity);
    }
}
