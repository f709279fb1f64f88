package pada.juidownloadmanager.entry;

/**
 * An app installed on the device, as the server is told of it to find its updates.
 */
public class LocalAppVerInfo {
    private final String packName;
    // MD5 of the app's signing certificate, in lower-case hex
    private final String signCode;
    private final String verName;
    private final int verCode;

    public LocalAppVerInfo(String packName, String signCode, String verName, int verCode) {
        this.packName = packName;
        this.signCode = signCode;
        this.verName = verName;
        this.verCode = verCode;
    }

    public String getPackName() {
        return packName;
    }

    public String getSignCode() {
        return signCode;
    }

    public String getVerName() {
        return verName;
    }

    public int getVerCode() {
        return verCode;
    }
}
