package jp.draralor.kikaku.jorudanstyle.common;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * ファイル関連ユティリティ
 */

public class FileUtil {

	// FileProvider の authority 接尾辞 (AndroidManifest の provider と合わせる: <package>.fileprovider)
	private static final String FILE_PROVIDER_AUTHORITY_SUFFIX = ".fileprovider";

	/**
	 * 他アプリ(カメラ・PDFビューア)に渡す content Uri
	 *
	 * The file must lie under a root listed in res/xml/file_paths (external storage or the
	 * files directory); otherwise null is returned.
	 */
	public static Uri File2ShareUri(File file) {
		Context context = JDSApplicationManager.getInstance().getApplicationContext();
		String authority = context.getPackageName() + FILE_PROVIDER_AUTHORITY_SUFFIX;
		try {
			return FileProvider.getUriForFile(context, authority, file);
		} catch (IllegalArgumentException e) {
			LogManager.e(String.format("not shareable file[%s] authority[%s] %s", file.getPath(), authority, e.getMessage()));
			return null;
		}
	}

	/**
	 * ファイル・ディレクトリを削除 (ディレクトリは中身ごと)
	 *
	 * @return 削除成功可否 (最初から存在しない場合も true)
	 */
	public static boolean delete(File file) {
		if (file == null) return false;
		if (!file.exists()) return true;

		boolean result = true;
		if (file.isDirectory()) {
			// listFiles gives null on an I/O error. A directory that still has children then fails
			// its own delete below.
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					// &= keeps going after a failed child, so as much as possible is removed while
					// the failure is remembered.
					result &= delete(child);
				}
			}
		}
		// delete runs before the && so it is tried even when a child failed.
		return file.delete() && result;
	}

	/**
	 * ログ用のファイル説明
	 */
	public static String description(File file) {
		if (file == null) return "FILE[null]";

		return String.format("PATH[%s] EXISTS[%s] DIRECTORY[%s] SIZE[%d] MODIFIED[%d]",
				file.getPath(),
				Boolean.toString(file.exists()),
				Boolean.toString(file.isDirectory()),
				file.length(),
				file.lastModified());
	}

	/**
	 * ディレクトリ作成 (途中のディレクトリも作成)
	 *
	 * @return ディレクトリが存在するか
	 */
	public static boolean mkdirs(String path) {
		if (StringUtil.isEmpty(path)) return false;

		File dir = new File(path);
		// An existing directory counts as success, as mkdirs returns false when nothing had to be
		// created.
		if (dir.isDirectory()) return true;
		return dir.mkdirs();
	}

	/**
	 * 親ディレクトリ作成
	 *
	 * @return 親ディレクトリが存在するか
	 */
	public static boolean mkdirsParent(String path) {
		if (StringUtil.isEmpty(path)) return false;

		File parent = new File(path).getParentFile();
		// A bare file name has no parent directory to create.
		if (parent == null) return true;
		return mkdirs(parent.getPath());
	}
}
