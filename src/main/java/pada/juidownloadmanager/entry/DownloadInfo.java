package pada.juidownloadmanager.entry;

/**
 * What a caller knows of an app it wants downloaded; ApkDownloadManager.startDownload makes a
 * DownloadTask of it. The ints left at -1 are not set.
 */
public class DownloadInfo {
    // the task's key: the app's id
    public String signCode;
    public String appName;
    public String appDownloadURL;
    public String appIconURL;
    public long fileLength;
    // the screen the download was started from
    public int nFromPos = -1;
    public String packageName;
    public int packId;
    public int verCode;
    public String verName;
    public int installType = -1;
    public int downloadType = -1;
    public String ext1;
    public String ext2;
    public String ext3;
    public String ext4;
    public String ext5;

    @Override
    public String toString() {
        return "DownloadInfo [signCode=" + signCode + ", appName=" + appName + ", packageName=" + packageName
                + ", url=" + appDownloadURL + ", fileLength=" + fileLength + ", packId=" + packId + ", nFromPos="
                + nFromPos + "]";
    }
}
