/*
 * Serializes a UserKey as its int user id followed by its user code string, and rebuilds it with
 * UserKey.create after reading both back in that same order.
 */
package com.fenvetro.tos.serialization.userkey;

import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.serialization.VersionedSerializer;
import com.fenvetro.tos.serialization.VersionedSerializerUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class UserKeySerializerV0Impl implements VersionedSerializer<UserKey> {
    /**
     * Constant returned by getSerializationHeader to tag this two-field layout.
     */
    private static final String SERIAL_NUMBER = "USER_KEY_SERIALIZATION_V0";

    @Override
    public void write(DataOutput out, UserKey userKey) throws IOException {
        out.writeInt(userKey.getUserId());
        VersionedSerializerUtil.writeString(out, userKey.getUserCode());
    }

    @Override
    public UserKey read(DataInput in) throws IOException {
        int userId = in.readInt();
        String userCode = VersionedSerializerUtil.readString(in);
        return UserKey.create(userId, userCode);
    }

    @Override
    public String getSerializationHeader() {
        return SERIAL_NUMBER;
    }
}
