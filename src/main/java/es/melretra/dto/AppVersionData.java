package es.melretra.dto;

/**
 * Newest app version that the service accepts: major, minor and version code.
 */
public class AppVersionData {

    private int mayor;
    private int minor;
    private int version;

    public AppVersionData() {}

    public int getMayor() {
        return mayor;
    }

    public void setMayor(int mayor) {
        this.mayor = mayor;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
