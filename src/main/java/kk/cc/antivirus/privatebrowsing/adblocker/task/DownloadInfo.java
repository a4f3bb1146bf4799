package kk.cc.antivirus.privatebrowsing.adblocker.task;

/**
 * The version and address of one rule download.
 */
public class DownloadInfo {
    private int version;
    private String url;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
