/*
 * Maps each user of one chat to a status set and, optionally, a nickname, and converts that map to
 * and from a compact byte form. toByteArray writes the chat id, the number of status entries, and
 * then for each user the id, a status bitmask and the nickname. fromByteArray reads those values
 * back in the same order into new HashMaps. Only users present in the status map are written, so a
 * nickname whose user has no status entry is lost in a round trip.
 */
package com.fenvetro.tos.data.chat;

import com.fenvetro.io.ByteArrayInput;
import com.fenvetro.io.ByteArrayOutput;
import com.fenvetro.io.IOUtil;
import com.fenvetro.tos.enums.ChatUserStatus;

import java.io.IOException;
import java.io.Serializable;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Class that represents mapping between user_id and his statuses
 * and between user_id and nickname for a specific chat
 */
public class ChatUserMap implements Serializable {

    /**
     * Version UID for serialization.
     */
    private static final long serialVersionUID = 20100205L;

    private final int chat_id;
    private final Map<Integer, Set<ChatUserStatus>> user_status;
    private final Map<Integer, String> user_nickname;

    public ChatUserMap(int chat_id,
        Map<Integer, Set<ChatUserStatus>> user_status,
        Map<Integer, String> user_nickname)
    {
        this.chat_id = chat_id;
        // Both maps are kept by reference and returned as is by the getters, so changes made
        // through either side are shared.
        this.user_status = user_status;
        this.user_nickname = user_nickname;
    }

    public int getChatId() {
        return chat_id;
    }

    public Map<Integer, Set<ChatUserStatus>> getStatuses() {
        return user_status;
    }

    public Map<Integer, String> getNicknames() {
        return user_nickname;
    }

    public byte[] toByteArray() {
        try {
            ByteArrayOutput out = new ByteArrayOutput();
            IOUtil.writeCompactInt(out, chat_id);
            // The entry count comes from the status map alone, and fromByteArray uses it as its
            // loop bound.
            IOUtil.writeCompactInt(out, user_status.size());
            for (Map.Entry<Integer, Set<ChatUserStatus>> entry : user_status.entrySet()) {
                int user_id = entry.getKey(); // user_id
                // Each status sets the bit at its ordinal; statuses with ordinals 0 and 2 give 1 |
                // 4 = 5. The encoding therefore depends on the enum's declaration order. The
                // reader only looks at bits 0 to 29, so only ordinals below 30 survive a round
                // trip.
                int bitmask = 0;
                for (ChatUserStatus s : entry.getValue())
                    bitmask |= 1 << s.ordinal();
                IOUtil.writeCompactInt(out, user_id);   // user_id;
                IOUtil.writeCompactInt(out, bitmask);   // bitmask: statuses
                String nick = user_nickname.get(entry.getKey());
                IOUtil.writeUTFString(out, nick);       // 'null' nick can be handled here!
            }
            // The output buffer can be longer than what was written, so only the first position
            // bytes are copied into the result.
            int n = out.getPosition();
            byte[] data = new byte[n];
            System.arraycopy(out.getBuffer(), 0, data, 0, n);
            return data;
        } catch (IOException e) {
            throw new InternalError(e); // internal error -- should never happen
        }
    }

    public static ChatUserMap fromByteArray(byte[] data) {
        try {
            ByteArrayInput in = new ByteArrayInput();
            in.setBuffer(data);
            int chat_id = IOUtil.readCompactInt(in);
            int n = IOUtil.readCompactInt(in);
            final Map<Integer, Set<ChatUserStatus>> user_status = new HashMap<>();
            final Map<Integer, String> user_nickname = new HashMap<>();
            for (int i = 0; i < n; i++) {
                int user_id = IOUtil.readCompactInt(in);    // user_id
                int bitmask = IOUtil.readCompactInt(in);    // statuses as bitmask
                // Each user starts from an empty EnumSet, so a bitmask of 0 yields an empty but
                // non-null status set.
                Set<ChatUserStatus> statuses = EnumSet.noneOf(ChatUserStatus.class);
                for (int code = 0; code < 30; code++) {
                    if ((bitmask & (1 << code)) != 0)
                        statuses.add(ChatUserStatus.findByOrdinal(code));
                }
                user_status.put(user_id, statuses);
                String nickname = IOUtil.readUTFString(in);
                // A user written without a nickname gets no entry in the nickname map, whereas the
                // status map always gets an entry.
                if (nickname != null)
                    user_nickname.put(user_id, nickname);
            }
            return new ChatUserMap(chat_id, user_status, user_nickname);
        } catch (IOException e) {
            throw new InternalError(e); // internal error -- should never happen
        }
    }
}
