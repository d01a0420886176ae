/*
 * Extracts every entry of a zip archive into a destination directory and reports success as a
 * boolean. It creates the destination first, then walks the entries in order: directory entries
 * become directories, and file entries are streamed to disk through one shared buffer. Any
 * exception stops extraction and returns false, and files already written stay on disk.
 */
package jp.draralor.kikaku.jorudanstyle.common.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.draralor.kikaku.jorudanstyle.common.FileUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;

/**
 * Zip関連
 */
public class JDSZipUtil {

    /**
     * Zipファイルを解凍する
     * @param[in]   zipF    解凍するZipファイル
     * @param[in]   destDir 解凍後のディレクトリ
     * @return      解凍成功可否
     */
    public static boolean uncompress(File zipF, File destDir) {
        //出力先のディレクトリ作成
        FileUtil.mkdirs(destDir.getPath());

        // One 16 KiB buffer is reused for every file entry, so memory use does not grow with entry
        // size.
        byte[] buffer = new byte[16*1024];

        try {
            ZipInputStream zis = new ZipInputStream(new FileInputStream(zipF));

            while (true) {
                //格納されているファイルを探す・・・
                ZipEntry ze = zis.getNextEntry();

                if (ze == null) {
                    break;
                }

                String unzipFileName = ze.getName();

                //出力先ディレクトリと解凍ファイルパスを結合
                if (ze.isDirectory()) {
                    FileUtil.mkdirs(new File(destDir, unzipFileName).getPath());
                }else {
                    LogManager.d(unzipFileName);
                    File newFile = new File(destDir, unzipFileName);

                    //解凍先ディレクトリ外を指すエントリは書き込まない
                    if (!newFile.getCanonicalPath().startsWith(destDir.getCanonicalPath() + File.separator)) {
                        // A file entry whose canonical path falls outside destDir is skipped and
                        // extraction continues. For example, a name such as "../x" resolves above
                        // destDir and is skipped. The added separator also rejects a sibling
                        // directory whose name merely starts with destDir's name.
                        continue;
                    }

                    //親ディレクトリがなければ生成
                    FileUtil.mkdirsParent(newFile.getPath());

                    // ZipFileをFileOutputStreamに書き込み
                    FileOutputStream fos = new FileOutputStream(newFile);

                    int len = 0;
                    // read returns -1 at the end of the current entry, not the end of the archive,
                    // so this loop copies exactly one file.
                    while((len = zis.read(buffer, 0, buffer.length)) != -1){
                        fos.write(buffer, 0, len);
                    }
                    zis.closeEntry();
                    fos.close();
                }
            }
            zis.close();

            // Reached only after getNextEntry returns null, that is, after every entry has been
            // processed without an exception.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
