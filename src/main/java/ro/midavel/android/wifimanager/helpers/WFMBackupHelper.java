/*
 * Plain bean that Jackson writes to and reads from the shared network file: a network count, the
 * creation date, the file's own path and the encrypted network payload.
 */
package ro.midavel.android.wifimanager.helpers;

import java.util.Date;

public class WFMBackupHelper {
    private Integer count;
    private Date backupDate;
    private String filePath;
    /**
     * Holds the encrypted, serialized network list; the receiving screen reads back only this
     * field.
     */
    private String securedStringWifi;

    public Date getBackupDate() {
        return backupDate;
    }

    public void setBackupDate(Date backupDate) {
        this.backupDate = backupDate;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getSecuredStringWifi() {
        return securedStringWifi;
    }

    public void setSecuredStringWifi(String securedStringWifi) {
        this.securedStringWifi = securedStringWifi;
    }
}
