/*
 * Process-wide singleton that caches the 64 number list. It loads the list through
 * JDSPhoneNumber64DataLoader whenever a call finds the cache empty.
 */
package jp.draralor.kikaku.jorudanstyle.common.phonenumber;

import android.content.Context;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;

/**
 * 64電話番号リストの保持
 */
public class JDSPhoneNumber64DataManager {

    private static final JDSPhoneNumber64DataManager ourInstance = new JDSPhoneNumber64DataManager();

    public static JDSPhoneNumber64DataManager getInstance() {
        return ourInstance;
    }

    private JDSPhoneNumber64DataManager() {

    }


    /**
     * Guards only reads and swaps of the mArray reference, not the list contents or the load as a
     * whole.
     */
    private Object mLockForArray = new Object();
    private ArrayList<String> mArray = new ArrayList<>();


    private ArrayList<String> Data(){
        synchronized (mLockForArray) {
            return mArray;
        }
    }
    private void DataSet(ArrayList<String> array){
        synchronized (mLockForArray) {
            mArray = array;
        }
    }

    /**
     * load
     * @param context
     * @return
     */
    public ArrayList<String> load(Context context){
        ArrayList<String> array = Data();
        // The cached list itself is returned, so callers share it.
        if (!CommonUtil.isListEmpty(array)) {
            return array;
        }

        // Without a context nothing can be loaded, and the empty cache is returned.
        if (context == null) {
            return array;
        }

        array = new JDSPhoneNumber64DataLoader().load(context);
        // An empty result is stored too, so the next call tries the download again.
        DataSet(array);

        return array;
    }

}
