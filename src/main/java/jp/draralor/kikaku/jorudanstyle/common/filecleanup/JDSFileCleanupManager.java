/*
 * Finds tile caches in the app's internal files directory and deletes them, logging each result.
 * files() builds the target list: the osm_tiles entry when it exists, then every entry whose name
 * starts with hazard_tiles_. run() passes each entry to FileUtil.delete. The manager keeps no
 * state, so run() can be called repeatedly; when nothing is found it only logs that the list is
 * empty.
 */
package jp.draralor.kikaku.jorudanstyle.common.filecleanup;

import android.content.Context;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.FileUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;

public class JDSFileCleanupManager {

    //削除対象のディレクトリ名
    private static final String TILE_BASE_DIR_NAME = "osm_tiles";
    private static final String TILE_HAZARD_DIR_NAME_PREFIX = "hazard_tiles_";


    private static final JDSFileCleanupManager ourInstance = new JDSFileCleanupManager();

    public static JDSFileCleanupManager getInstance() {
        return ourInstance;
    }

    private JDSFileCleanupManager() {
    }


    public void run(Context context) {

        ArrayList<File> files = files(context);

        if (CommonUtil.isListEmpty(files)) {
            LogManager.i("files is empty.");
            return;
        }
        for (int i = 0; i < files.size(); i++) {
            File f = files.get(i);
            // A failed delete does not stop the loop; its false result is only written to the log,
            // together with the list index.
            boolean isDeleted = FileUtil.delete(f);
            String fileDescription = FileUtil.description(f);
            LogManager.i(String.format("NO[%d] DELETE[%s] %s", i, Boolean.toString(isDeleted), fileDescription));
        }

    }

    public ArrayList<File> files(Context context) {

        // The base tile directory is added before the hazard entries, so when present it is always
        // NO[0] in the log.
        ArrayList<File> files = new ArrayList();

        File filesTileBase = FileTileBase(context);
        if (filesTileBase != null) {
            files.add(filesTileBase);
        }

        ArrayList<File> filesTileHazard = FilesTileHazard(context);
        if (!CommonUtil.isListEmpty(filesTileHazard)) {
            files.addAll(filesTileHazard);
        }
        return files;
    }


    private File FileTileBase(Context context) {
        File dir = new File(context.getFilesDir(), TILE_BASE_DIR_NAME);
        if (!dir.exists()) {
            return null;
        }
        return dir;
    }

    private ArrayList<File> FilesTileHazard(Context context) {

        ArrayList<File> files = new ArrayList();

        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                //条件に一致するファイル名かチェック
                return filename.startsWith(TILE_HAZARD_DIR_NAME_PREFIX);
            }
        };

        File[] dirs = context.getFilesDir().listFiles(filter);

        // listFiles returns null when the files directory cannot be listed; an empty list is
        // returned instead, so callers never get null.
        if (dirs == null) {
            return files;
        }

        if (dirs.length == 0) {
            return files;
        }

        return new ArrayList(Arrays.asList(dirs));
    }
}
