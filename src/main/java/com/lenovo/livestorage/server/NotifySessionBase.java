package com.lenovo.livestorage.server;

import com.lenovo.livestorage.util.AESEncode;
import com.lenovo.livestorage.util.MyConstants;

/**
 * A message the server pushes on its own (cmd ids 0x9000 and up). LiveStorageServer creates it
 * for a received cmd id, sets the sequence id of the message and calls parseNotifyData. A
 * listener may answer it with sendFeedback: a message with the same sequence and cmd id whose
 * body gererateFeedback writes, AES-encrypted like every request after the key exchange.
 */
public abstract class NotifySessionBase extends SessionBase {

    public interface OnNotifyListener extends RequestBase.OnRequestListener {
    }

    private int mSequenceId;

    public NotifySessionBase(OnNotifyListener listener) {
        super(listener);
    }

    @Override
    public int getSequenceId() {
        return mSequenceId;
    }

    public void setSequenceId(int sequenceId) {
        mSequenceId = sequenceId;
    }

    public abstract boolean parseNotifyData(BinaryInputStream inputStream);

    public abstract void gererateFeedback(BinaryOutputStream outputStream);

    public void sendFeedback() {
        LiveStorageServer server = getLiveStorageServer();
        if (server != null) {
            server.sendNotifyFeedback(this);
        }
    }

    @Override
    public byte[] toRequestBytes() {
        BinaryOutputStream feedbackOS = new BinaryOutputStream();
        gererateFeedback(feedbackOS);

        BinaryOutputStream messageOS = new BinaryOutputStream();
        messageOS.writeInt(mSequenceId);
        messageOS.writeInt(getCmdId());
        messageOS.writeBytes(feedbackOS.toArrayBytes());
        byte[] messageData = AESEncode.aesEncrypt(messageOS.toArrayBytes());

        BinaryOutputStream packageOS = new BinaryOutputStream();
        packageOS.writeInt(1);
        packageOS.writeInt(messageData.length);
        packageOS.writeBytes(messageData);
        byte[] packageData = packageOS.toArrayBytes();

        BinaryOutputStream protocolOS = new BinaryOutputStream();
        protocolOS.writeInt(MyConstants.SOCKET_MAGIC);
        protocolOS.writeInt(packageData.length);
        protocolOS.writeBytes(packageData);
        return protocolOS.toArrayBytes();
    }
}
