/*
 * Maps each support department to a fixed, ordered list of chat channels. The lookup returns an
 * empty list, not null, for a null or unmapped department, so callers can iterate the result
 * without checks.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.data.chat.ChatChannel;
import com.fenvetro.tos.enums.SupportDepartment;

import java.util.List;
import java.util.Map;

public class SupportDepartmentChatChannelMapper {
    private SupportDepartmentChatChannelMapper() {
    }

    /**
     * Map.ofEntries builds an immutable map at class load and fails on duplicate keys. Each
     * List.of value is immutable and keeps the channel order written here. Only these six
     * departments have entries; any other department value gets an empty list.
     */
    private static final Map<SupportDepartment, List<ChatChannel>> DEPARTMENT_TO_CHANNELS = Map.ofEntries(
            Map.entry(SupportDepartment.TOS, List.of(ChatChannel.GENERAL_SUPPORT,
                    ChatChannel.TRADE_DESK, ChatChannel.ACCOUNTS_DEPT, ChatChannel.TECHNICAL_SUPPORT,
                    ChatChannel.AUTOTRADE_SERVICE, ChatChannel.FOREX_TRADING,
                    ChatChannel.COMPILANCE_DEPT, ChatChannel.MOBILE_SUPPORT, ChatChannel.TOS_WEB_SUPPORT)
            ),
            Map.entry(SupportDepartment.TDA, List.of(ChatChannel.TDA_GENERAL_SUPPORT,
                    ChatChannel.TDA_TRADE_DESK, ChatChannel.TDA_ACCOUNTS_DEPT, ChatChannel.TDA_MOBILE_SUPPORT)
            ),
            Map.entry(SupportDepartment.TDW, List.of(ChatChannel.TDW_GENERAL_SUPPORT,
                    ChatChannel.TDW_TRADE_DESK, ChatChannel.TDW_ACCOUNTS_DEPT, ChatChannel.TDW_MOBILE_SUPPORT)
            ),
            Map.entry(SupportDepartment.SG, List.of(ChatChannel.SG_GENERAL_SUPPORT,
                    ChatChannel.SG_TRADE_DESK, ChatChannel.SG_ACCOUNTS_DEPT, ChatChannel.SG_MOBILE_SUPPORT)
            ),
            Map.entry(SupportDepartment.HK, List.of(ChatChannel.HK_GENERAL_SUPPORT,
                    ChatChannel.HK_TRADE_DESK, ChatChannel.HK_ACCOUNTS_DEPT, ChatChannel.HK_MOBILE_SUPPORT)
            ),
            Map.entry(SupportDepartment.INTL, List.of(ChatChannel.INTL_GENERAL_SUPPORT,
                    ChatChannel.INTL_TRADE_DESK, ChatChannel.INTL_ACCOUNTS_DEPT, ChatChannel.INTL_MOBILE_SUPPORT)
            )
    );

    /**
     * The returned list is immutable, so callers must copy it before adding or removing channels.
     */
    public static List<ChatChannel> getChannels(SupportDepartment dept) {
        // The null test must come first, because containsKey on a Map.ofEntries map throws
        // NullPointerException for a null key.
        if (dept == null || !DEPARTMENT_TO_CHANNELS.containsKey(dept)) {
            return List.of();
        }

        return DEPARTMENT_TO_CHANNELS.get(dept);
    }
}
