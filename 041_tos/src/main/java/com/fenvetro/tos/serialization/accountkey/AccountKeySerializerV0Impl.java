/*
 * Writes an AccountKey as an int account id followed by three escaped strings (account code, forex
 * account, futures account) and reads them back in the same order to rebuild it through
 * AccountKey.create. The header constant is the key the factory looks up on reading, so changing
 * it makes data written earlier unreadable.
 */
package com.fenvetro.tos.serialization.accountkey;

import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.serialization.VersionedSerializer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import static com.fenvetro.tos.serialization.VersionedSerializerUtil.readString;
import static com.fenvetro.tos.serialization.VersionedSerializerUtil.writeString;

/**
 * A versioned serializer for {@link AccountKey}
 */
public class AccountKeySerializerV0Impl implements VersionedSerializer<AccountKey> {

    private static final String SERIAL_NUMBER = "ACCOUNT_KEY_SERIALIZATION_KEY";

    @Override
    public void write(DataOutput out, AccountKey accountKey)
        throws IOException
    {
        // The field order here and in read must match exactly; the string fields may be null
        // because writeString escapes them.
        out.writeInt(accountKey.getAccountId());
        writeString(out, accountKey.getAccountCode());
        writeString(out, accountKey.getForexAccount());
        writeString(out, accountKey.getFuturesAccount());
    }

    @Override
    public AccountKey read(DataInput in) throws IOException {
        final int accountId = in.readInt();
        final String accountCode = readString(in);
        final String forexAccount = readString(in);
        final String futuresAccount = readString(in);
        return AccountKey.create(accountId, accountCode, forexAccount, futuresAccount);
    }

    @Override
    public String getSerializationHeader() {
        return SERIAL_NUMBER;
    }
}
