/*
 * Carries one client device's id, type code, backup folders, file count, update time and
 * private-space values between Android components as a Parcelable. A Parcel holds values by
 * position with no field names, so writeToParcel and CREATOR.createFromParcel must read and write
 * the same fields in the same order and with the same types. The reader rebuilds each instance
 * through the eleven-argument constructor. extensions comes from a field initializer, so a copy
 * rebuilt from a parcel gets the default text from refectExtension again.
 */
package com.lenovo.livestorage.server.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class ClientInfo implements Parcelable {

    /**
     * Codes for clientType. The int is parceled as it is, and nothing here checks it against these
     * three values.
     */
    public static final int CLIENT_TYPE_PC = 0;
    public static final int CLIENT_TYPE_ANDROID = 1;
    public static final int CLIENT_TYPE_IPHONE = 2;

    public String id;
    public int clientType;
    public String clientName;
    public String clientAutoBackupDir;
    public String[] clientExpBackupDir;
    public int clientFileTotal;
    public long clientUpdateTime;
    public String privateFileDir;
    public int privateSpaceOpened;
    public String[] privateSpaceAttached;
    public int privagteFileCount;

    /**
     * Runs for every constructor before its body, so each instance, including one made by CREATOR,
     * starts with the JSON text from refectExtension.
     */
    public String extensions = refectExtension();

    public ClientInfo() {
    }


    /**
     * Leaves clientFileTotal, clientUpdateTime and the private-space fields at 0, 0L or null.
     */
    public ClientInfo(String id, int clientType, String clientName,
                      String clientAutoBackupDir, String[] clientExpBackupDir) {
        this.id = id;
        this.clientType = clientType;
        this.clientName = clientName;
        this.clientAutoBackupDir = clientAutoBackupDir;
        this.clientExpBackupDir = clientExpBackupDir;
    }

    public ClientInfo(String id, int clientType, String clientName,
                      String clientAutoBackupDir, String[] clientExpBackupDir, int clientFileTotal) {
        this.id = id;
        this.clientType = clientType;
        this.clientName = clientName;
        this.clientAutoBackupDir = clientAutoBackupDir;
        this.clientExpBackupDir = clientExpBackupDir;
        this.clientFileTotal = clientFileTotal;
    }

    /**
     * The clientUploadTime argument is stored into the clientUpdateTime field.
     */
    public ClientInfo(String id, int clientType, String clientName,
                      String clientAutoBackupDir, String[] clientExpBackupDir, int clientFileTotal, long clientUploadTime) {
        this.id = id;
        this.clientType = clientType;
        this.clientName = clientName;
        this.clientAutoBackupDir = clientAutoBackupDir;
        this.clientExpBackupDir = clientExpBackupDir;
        this.clientFileTotal = clientFileTotal;
        this.clientUpdateTime = clientUploadTime;
    }

    /**
     * The argument order differs from the field order: privateFileDir comes right after
     * clientExpBackupDir. createFromParcel passes its values in this order.
     */
    public ClientInfo(String id, int clientType, String clientName,
                      String clientAutoBackupDir, String[] clientExpBackupDir, String privateFileDir, int clientFileTotal,
                      long clientUploadTime, int privateSpaceOpened, String[] privateSpaceAttached,
                      int privagteFileCount) {
        this.id = id;
        this.clientType = clientType;
        this.clientName = clientName;
        this.clientAutoBackupDir = clientAutoBackupDir;
        this.clientExpBackupDir = clientExpBackupDir;
        this.clientFileTotal = clientFileTotal;
        this.privateFileDir = privateFileDir;
        this.clientUpdateTime = clientUploadTime;
        this.privateSpaceOpened = privateSpaceOpened;
        this.privateSpaceAttached = privateSpaceAttached;
        this.privagteFileCount = privagteFileCount;
    }

    /**
     * Builds a new copy of a fixed JSON object on each call. Its feature section holds
     * IsSupportPrivacyspace as the string "false", not as a boolean.
     */
    public static String refectExtension() {
        return "{\n"
                + "\"feature\":{\n"
                + "\"IsSupportPrivacyspace\":\"false\"\n"
                + "}\n"
                + "}\n";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the layout: id, clientType, clientName, clientAutoBackupDir, then the
        // clientExpBackupDir count and data, privateFileDir, clientFileTotal, clientUpdateTime,
        // privateSpaceOpened, then the privateSpaceAttached count and data, and last
        // privagteFileCount. Moving or adding a field needs the same change in createFromParcel.
        dest.writeString(id);
        dest.writeInt(clientType);
        dest.writeString(clientName);
        dest.writeString(clientAutoBackupDir);
        // Each string array goes out after its own count. The reader reads array data only when
        // that count is above zero, so a null or empty array is sent as a single 0.
        if (clientExpBackupDir == null || clientExpBackupDir.length == 0) {
            dest.writeInt(0);
        } else {
            dest.writeInt(clientExpBackupDir.length);
            dest.writeStringArray(clientExpBackupDir);
        }
        dest.writeString(privateFileDir);
        dest.writeInt(clientFileTotal);
        dest.writeLong(clientUpdateTime);
        dest.writeInt(privateSpaceOpened);
        if (privateSpaceAttached == null || privateSpaceAttached.length == 0) {
            dest.writeInt(0);
        } else {
            dest.writeInt(privateSpaceAttached.length);
            dest.writeStringArray(privateSpaceAttached);
        }
        dest.writeInt(privagteFileCount);
    }

    public static final Creator<ClientInfo> CREATOR = new Creator<ClientInfo>() {

        @Override
        public ClientInfo[] newArray(int size) {
            return new ClientInfo[size];
        }

        @Override
        public ClientInfo createFromParcel(Parcel source) {
            String id = source.readString();
            int clientType = source.readInt();
            String clientName = source.readString();
            String clientAutoBackupDir = source.readString();
            // After a count of 0 nothing else was written for the array, so it stays null and
            // reading goes straight on to privateFileDir. An empty array sent in therefore arrives
            // as null.
            int length = source.readInt();
            String[] clientExpBackupDir = null;
            if (length > 0) {
                clientExpBackupDir = new String[length];
                // writeStringArray also writes its own length, and readStringArray compares that
                // length with the size of the array it is given. Sizing the array from the count
                // read above makes the two agree.
                source.readStringArray(clientExpBackupDir);
            }
            // Holds the value written from privateFileDir.
            String privateSpace = source.readString();
            int _clientFileTotal = source.readInt();
            long _clientUploadTime = source.readLong();
            int _privateSpaceOpened = source.readInt();
            // Reuses length for the privateSpaceAttached count, which is framed the same way as
            // the first array.
            length = source.readInt();
            String[] privateSpaceAttached = null;
            if (length > 0) {
                privateSpaceAttached = new String[length];
                source.readStringArray(privateSpaceAttached);
            }
            int privagteFileCount = source.readInt();
            return new ClientInfo(id, clientType, clientName, clientAutoBackupDir,
                    clientExpBackupDir, privateSpace, _clientFileTotal, _clientUploadTime,
                    _privateSpaceOpened, privateSpaceAttached, privagteFileCount);
        }
    };

    @Override
    public String toString() {
        // Arrays.toString prints "null" for a null array. extensions is not included in the
        // output.
        return "ClientInfo [id=" + id + ", clientType=" + clientType + ", clientName=" + clientName
                + ", clientAutoBackupDir=" + clientAutoBackupDir + ", clientExpBackupDir="
                + Arrays.toString(clientExpBackupDir) + ".privateFileDir = " + privateFileDir
                + ", clientFileTotal=" + clientFileTotal + ", clientUpdateTime=" + clientUpdateTime
                + ", privateSpaceOpened=" + privateSpaceOpened + ", privateSpaceAttached="
                + Arrays.toString(privateSpaceAttached) + ", privagteFileCount="
                + privagteFileCount + "]";
    }

}
