/*
 * Records, per chat channel, the nicknames of invited reps in an insertion-ordered map that add
 * keeps in order of last use. toString writes channel names in a form fromString parses back,
 * while getDisplayString gives newest-first text with localized names.
 */
package com.fenvetro.tos.data.chat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class ChatHistory implements Serializable {

    private static final long serialVersionUID = -3060246527027466496L;

    /**
     * Splits entries written as "NAME(a,b), NAME()" at each "), " separator.
     */
    private static final Pattern CHANNEL_REGEX = Pattern.compile("\\), ");

    private static final Pattern INVITEE_REGEX = Pattern.compile("[(,)]");

    private final Map<ChatChannel, List<String>> channelInviteeHistory = new LinkedHashMap<>();

    /**
     * Example: "SUPPORT(a,b), TRADE_DESK()" splits into "SUPPORT(a,b" and "TRADE_DESK()".
     * Splitting those on parentheses and commas gives [SUPPORT, a, b] and, because String.split
     * drops trailing empty strings, just [TRADE_DESK].
     */
    public static ChatHistory fromString(String historyStr) {
        ChatHistory chatHistory = new ChatHistory();
        if (historyStr == null || historyStr.isEmpty())
            return chatHistory;
        String[] channelAndInvitees = CHANNEL_REGEX.split(historyStr);

        for (String channelAndInvitee : channelAndInvitees) {
            String[] tokens = INVITEE_REGEX.split(channelAndInvitee);
            // valueOf needs the exact constant name and throws IllegalArgumentException for
            // anything else.
            ChatChannel chatChannel = ChatChannel.valueOf(tokens[0]);

            // A channel with no invitees is still registered, with an empty list.
            if (tokens.length == 1) {
                chatHistory.add(chatChannel, null);
            } else {
                Arrays.stream(tokens)
                    .skip(1)
                    .forEach(t -> {
                        chatHistory.add(chatChannel, t);
                    });
            }
        }
        return chatHistory;
    }

    /**
     * A null or empty nickname still creates the channel's entry and moves it last. A repeated
     * nickname is appended again.
     */
    public void add(ChatChannel chatChannel, String repNickName) {
        List<String> inviteeList = channelInviteeHistory.get(chatChannel);
        if (inviteeList == null) {
            inviteeList = new ArrayList<>();
        }
        if (repNickName != null && !repNickName.isEmpty()) {
            inviteeList.add(repNickName);
        }
        // re-insert so the most recently used channel is last
        channelInviteeHistory.remove(chatChannel);
        channelInviteeHistory.put(chatChannel, inviteeList);
    }

    public String getDisplayString() {
        List<ChatChannel> chatChannels = new ArrayList<>(channelInviteeHistory.keySet());
        Collections.reverse(chatChannels);
        return chatChannels.stream().map(chatChannel -> chatChannel.getDisplayName() + "(" + String.join(",", channelInviteeHistory.get(chatChannel)) + ")").collect(Collectors.joining(", "));
    }

    @Override
    public String toString() {
        return channelInviteeHistory.entrySet().stream().map(entry -> entry.getKey() + "(" + String.join(",", entry.getValue()) + ")").collect(Collectors.joining(", "));
    }
}
