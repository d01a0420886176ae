package jp.draralor.kikaku.jorudanstyle.common.website_archive;

/**
 * Observer of JDSWebSiteArchiveManager.Download.
 */
public interface JDSWebSiteArchiveManagerInterface {
    /**
     * Called from the download thread, not the main thread. byteSize is -1 when the server sends
     * no length.
     */
    public void onDownloadProgress(int readByte, int byteSize);

    /**
     * Called once on the main thread when the download and unpacking end.
     */
    public void onDownloadComplete(boolean success);
}
