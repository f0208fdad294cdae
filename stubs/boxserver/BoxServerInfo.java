package boxserver;

/** The fields of the app's ServerInfo, for WireWriter.writeServerInfo. */
public class BoxServerInfo {
    public String serverUUID;
    public String serviceName;
    public int hasPinCode;
    public String serverAutoBackupDir;
    public String[] serverExpBackupDir;
    public String[] serverShareDir;
    public String serverExtensions;
}
