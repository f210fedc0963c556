/*
 * Carries an Account as a compressed byte array for Java serialization: writeExternal emits only
 * the bytes, and readExternal reads them back and unpacks them through CompressionStreamsPool into
 * the transient account. On the sending side the account is the one passed to the constructor; on
 * the receiving side it is rebuilt from the bytes.
 */
package com.fenvetro.tos.data;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.util.CompressionStreamsPool;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Compressed version of the master account. Used to pass compressed data between client applications and servers
 */
public class AccountCompressed implements AccountPacked, Externalizable {
    private static final long serialVersionUID = 3155682445580092730L;
    private static final Logging log = Logging.getLogging(AccountCompressed.class);

    private byte[] data;
    private transient Account account;      // unpacked account

    public AccountCompressed(byte[] data, Account originalAccount) throws IOException {
        if (data == null || data.length == 0)
            throw new IllegalArgumentException("Data must not be null or empty");

        this.data = data;
        this.account = originalAccount;
    }

    /**
     * Public no-argument constructor required by Externalizable; the fields stay unset until
     * readExternal fills them.
     */
    public AccountCompressed() {
    }

    @Override
    public Account getAccount() {
        return account;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        if (data.length > 0) {
            out.writeObject(data);
        }
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        data = (byte[]) in.readObject();

        try {
            account = CompressionStreamsPool.unpack(data, Account.class);
            if (log.debugEnabled())
                log.debug("Successfully uncompressed, compressed size, bytes: " + data.length);
        } catch (IOException | ClassNotFoundException e) {
            // Unpacking failures, including an unknown class, surface as an IOException so that
            // deserialization fails with the cause kept.
            throw new IOException("Could not unpack Account", e);
        }
    }
}
