/*
 * Plain holder for a user id and the model, firmware version and manufacture strings. Each setter
 * stores its value as given, without checks, so until set the id reads 0 and the strings read
 * null.
 */
package fensatec.android.objects;

public class ThongTinThietBi {
    private int userId;
    private String model;
    private String firmwareVersion;
    private String manufacture;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getManufacture() {
        return manufacture;
    }

    public void setManufacture(String manufacture) {
        this.manufacture = manufacture;
    }

}
