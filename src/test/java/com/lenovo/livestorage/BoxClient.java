/*
 * Speaks the box's socket protocol as a separate client, next to the app under test. The
 * constructor opens the socket and starts a daemon reader thread, then runs the handshake in
 * order: 0x6002 and 0x5000 in plain text, 0x5001 under the box's RSA key to set the AES key, and
 * the login 0x6001 under AES. Each request gets a new sequence id and blocks until the reader
 * queues a reply with that id. Queued messages with command ids of 0x9000 or above are never taken
 * as replies and wait for notify.
 */
package com.lenovo.livestorage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.Socket;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import boxserver.BoxCrypto;
import boxserver.BoxSession;
import boxserver.WireReader;
import boxserver.WireWriter;

/**
 * Another client of the box (a PC or a second phone), speaking the box's protocol on its own
 * socket: the handshake, login, requests and the notifies the box pushes to it.
 */
public class BoxClient {

    /**
     * One decoded message, kept in received until answer or notify removes it.
     */
    private static final class Message {
        final int sequenceId;
        final int cmdId;
        final byte[] body;

        Message(int sequenceId, int cmdId, byte[] body) {
            this.sequenceId = sequenceId;
            this.cmdId = cmdId;
            this.body = body;
        }
    }

    public final String id;
    private final Socket socket;
    private final DataOutputStream output;
    /**
     * Filled by the reader thread and emptied by callers, guarded by its own monitor, which also
     * carries wait and notifyAll.
     */
    private final List<Message> received = new ArrayList<>();
    /**
     * Written by request during the handshake and read by the reader thread, so a change must be
     * visible across threads.
     */
    private volatile String aesKey;
    private int sequence;

    /** Connects to the box, goes through its handshake and logs in with the box's password. */
    public BoxClient(int port, String boxPassword, String id, String name) throws Exception {
        this.id = id;
        socket = new Socket("127.0.0.1", port);
        output = new DataOutputStream(socket.getOutputStream());
        // Started before the first request so that its reply is queued when answer waits for it.
        Thread reader = new Thread(this::read, "box-client");
        reader.setDaemon(true);
        reader.start();
        request(0x6002, new WireWriter(), 0);
        WireReader init = request(0x5000, new WireWriter().writeString("LiveStorageAndroidClient"), 0);
        init.readInt();
        // Only the first 32 characters become the AES key, so the hash must be at least that long.
        String key = BoxCrypto.sha256(id + System.nanoTime());
        PublicKey boxKey = publicKey(init.readString());
        request(0x5001, new WireWriter().writeString(key), 2, boxKey, key.substring(0, 32));
        WireReader login = request(0x6001, new WireWriter().writeString(BoxCrypto.sha256(boxPassword)).writeInt(3)
                .writeString(name).writeString(id));
        // Both leading ints must be zero; the second is read only when the first is.
        if (login.readInt() != 0 || login.readInt() != 0) {
            throw new IOException("login refused");
        }
    }

    /** Sends the request (AES) and returns its answer's body. */
    public WireReader request(int cmdId, WireWriter body) throws Exception {
        return request(cmdId, body, 1);
    }

    private WireReader request(int cmdId, WireWriter body, int flag) throws Exception {
        return request(cmdId, body, flag, null, null);
    }

    /**
     * The flag is 0 for plain text, 1 for AES under the current key, and 2 for RSA under rsaKey.
     */
    private WireReader request(int cmdId, WireWriter body, int flag, PublicKey rsaKey, String nextAesKey) throws Exception {
        int sequenceId;
        synchronized (this) {
            sequenceId = ++sequence;
        }
        byte[] message = new WireWriter().writeInt(sequenceId).writeInt(cmdId).writeBytes(body.toBytes()).toBytes();
        if (flag == 1) {
            message = BoxCrypto.aes(Cipher.ENCRYPT_MODE, aesKey, message);
        } else if (flag == 2) {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, rsaKey);
            message = cipher.doFinal(message);
            // The key switches after this message is encrypted, so it goes out under RSA while its
            // reply and all later traffic use the new AES key.
            aesKey = nextAesKey;
        }
        // Framed twice: the magic number and the package length, then the flag, the message length
        // and the message.
        byte[] packageData = new WireWriter().writeInt(flag).writeInt(message.length).writeBytes(message).toBytes();
        // Holding the lock keeps the frames of concurrent requests from interleaving on the
        // socket.
        synchronized (output) {
            output.writeInt(BoxSession.MAGIC);
            output.writeInt(packageData.length);
            output.write(packageData);
            output.flush();
        }
        return new WireReader(answer(sequenceId).body);
    }

    /** The body of the first notify of the command that the box pushed to this client, or null. */
    public WireReader notify(int cmdId) {
        synchronized (received) {
            for (Iterator<Message> it = received.iterator(); it.hasNext();) {
                Message message = it.next();
                if (message.cmdId == cmdId) {
                    it.remove();
                    return new WireReader(message.body);
                }
            }
        }
        return null;
    }

    private Message answer(int sequenceId) throws Exception {
        // Gives up after 15 seconds. Each wait(100) releases the lock so the reader can add
        // messages meanwhile.
        long end = System.currentTimeMillis() + 15000;
        synchronized (received) {
            while (System.currentTimeMillis() < end) {
                for (Iterator<Message> it = received.iterator(); it.hasNext();) {
                    Message message = it.next();
                    if (message.cmdId < 0x9000 && message.sequenceId == sequenceId) {
                        it.remove();
                        return message;
                    }
                }
                received.wait(100);
            }
        }
        throw new IOException("no answer from the box");
    }

    /**
     * Runs until a frame lacks the magic number or reading throws, for example after close. Only
     * flag 1 is decrypted; every other flag is read as plain.
     */
    private void read() {
        try {
            DataInputStream input = new DataInputStream(socket.getInputStream());
            while (true) {
                if (input.readInt() != BoxSession.MAGIC) {
                    return;
                }
                byte[] packageData = new byte[input.readInt()];
                input.readFully(packageData);
                WireReader packageReader = new WireReader(packageData);
                int flag = packageReader.readInt();
                byte[] message = packageReader.readBytes(packageReader.readInt());
                if (flag == 1) {
                    message = BoxCrypto.aes(Cipher.DECRYPT_MODE, aesKey, message);
                }
                WireReader reader = new WireReader(message);
                int sequenceId = reader.readInt();
                int cmdId = reader.readInt();
                synchronized (received) {
                    received.add(new Message(sequenceId, cmdId, reader.readBytes(reader.remaining())));
                    received.notifyAll();
                }
            }
        } catch (Exception e) {
            // the socket closed
        }
    }

    /**
     * The XML carries the modulus and exponent in Base64. Signum 1 reads their bytes as unsigned.
     */
    private static PublicKey publicKey(String xml) throws Exception {
        return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
                new BigInteger(1, Base64.getDecoder().decode(element(xml, "Modulus"))),
                new BigInteger(1, Base64.getDecoder().decode(element(xml, "Exponent")))));
    }

    private static String element(String xml, String name) {
        Matcher matcher = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        // If the element is missing, group throws IllegalStateException.
        matcher.find();
        return matcher.group(1);
    }

    /**
     * Closing the socket also ends the reader thread through its caught exception.
     */
    public void close() throws IOException {
        socket.close();
    }
}
