/*
 * Public mutable fields only; strings and arrays default to empty, never null.
 */
package boxserver;

/** The fields of the app's ClientInfo, for WireWriter.writeClientInfo. */
public class BoxClientInfo {
    public String id = "";
    public int clientType;
    public String clientName = "";
    public String clientAutoBackupDir = "";
    public String[] clientExpBackupDir = new String[0];
    public String privateFileDir = "";
    public int clientFileTotal;
    public long clientUpdateTime;
    public int privateSpaceOpened;
    public String[] privateSpaceAttached = new String[0];
    public int privagteFileCount;
}
