/*
 * Permissions for support chat channels, with one constant per ChatChannel of the same name. Each
 * permission name is PREFIX plus the channel name, and each description is the channel's display
 * name. findPermission maps a channel back through a map built once when the enum initializes, and
 * getRuleFactory exposes all constants to the rule system under CONTEXT.
 */
package com.fenvetro.tos.permissions.chat;

import com.fenvetro.security.auth.permissions.AccessRuleFactory;
import com.fenvetro.security.auth.permissions.Permission;
import com.fenvetro.tos.data.chat.ChatChannel;
import com.fenvetro.tos.permissions.AccessRuleFactoryImpl;

import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public enum SupportPermission implements Permission {
    SUPPORT(ChatChannel.SUPPORT),
    GENERAL_SUPPORT(ChatChannel.GENERAL_SUPPORT),
    TRADE_DESK(ChatChannel.TRADE_DESK),
    ACCOUNTS_DEPT(ChatChannel.ACCOUNTS_DEPT),
    TECHNICAL_SUPPORT(ChatChannel.TECHNICAL_SUPPORT),
    AUTOTRADE_SERVICE(ChatChannel.AUTOTRADE_SERVICE),
    FOREX_TRADING(ChatChannel.FOREX_TRADING),
    COMPILANCE_DEPT(ChatChannel.COMPILANCE_DEPT),
    TOS_WEB_SUPPORT(ChatChannel.TOS_WEB_SUPPORT),
    TDA_GENERAL_SUPPORT(ChatChannel.TDA_GENERAL_SUPPORT),
    TDA_TRADE_DESK(ChatChannel.TDA_TRADE_DESK),
    TDA_ACCOUNTS_DEPT(ChatChannel.TDA_ACCOUNTS_DEPT),
    TDW_GENERAL_SUPPORT(ChatChannel.TDW_GENERAL_SUPPORT),
    TDW_TRADE_DESK(ChatChannel.TDW_TRADE_DESK),
    TDW_ACCOUNTS_DEPT(ChatChannel.TDW_ACCOUNTS_DEPT),
    SG_GENERAL_SUPPORT(ChatChannel.SG_GENERAL_SUPPORT),
    SG_TRADE_DESK(ChatChannel.SG_TRADE_DESK),
    SG_ACCOUNTS_DEPT(ChatChannel.SG_ACCOUNTS_DEPT),
    HK_GENERAL_SUPPORT(ChatChannel.HK_GENERAL_SUPPORT),
    HK_TRADE_DESK(ChatChannel.HK_TRADE_DESK),
    HK_ACCOUNTS_DEPT(ChatChannel.HK_ACCOUNTS_DEPT),
    INTL_GENERAL_SUPPORT(ChatChannel.INTL_GENERAL_SUPPORT),
    INTL_TRADE_DESK(ChatChannel.INTL_TRADE_DESK),
    INTL_ACCOUNTS_DEPT(ChatChannel.INTL_ACCOUNTS_DEPT),
    MOBILE_SUPPORT(ChatChannel.MOBILE_SUPPORT),
    TDA_MOBILE_SUPPORT(ChatChannel.TDA_MOBILE_SUPPORT),
    TDW_MOBILE_SUPPORT(ChatChannel.TDW_MOBILE_SUPPORT),
    SG_MOBILE_SUPPORT(ChatChannel.SG_MOBILE_SUPPORT),
    HK_MOBILE_SUPPORT(ChatChannel.HK_MOBILE_SUPPORT),
    INTL_MOBILE_SUPPORT(ChatChannel.INTL_MOBILE_SUPPORT);

    public static final String CONTEXT = "tos.support";
    public static final String PREFIX = "tos.support."; // + channel name is name of the permission

    private final String name; // name of permission in permissions system
    private final ChatChannel channel;

    SupportPermission(ChatChannel channel) {
        // Checked only when assertions are enabled; otherwise a constant whose channel has a
        // different name constructs without error.
        assert Objects.equals(name(), channel.name());
        // PREFIX is a compile-time constant, so the enum constructor may read it; TRADE_DESK is
        // named "tos.support.TRADE_DESK".
        this.name = PREFIX + channel.name();
        this.channel = channel;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getDescription() {
        return channel.getDisplayName();
    }

    @Override
    public String toString() {
        return getName();
    }

    public ChatChannel getChannel() {
        return channel;
    }


    /**
     * Filled in the static block below, because enum constant constructors run before this field
     * is initialized and may not touch non-constant static fields.
     */
    private static final Map<ChatChannel, SupportPermission> PERMISSION_BY_CHANNEL = new EnumMap<>(ChatChannel.class);

    @NotNull
    public static SupportPermission findPermission(ChatChannel channel) {
        SupportPermission result = PERMISSION_BY_CHANNEL.get(channel);
        // A channel with no constant here throws instead of returning null, which keeps the
        // @NotNull contract.
        if (result == null) {
            throw new IllegalArgumentException();
        }
        return result;
    }

    static {
        for (SupportPermission permission : values()) {
            PERMISSION_BY_CHANNEL.put(permission.channel, permission);
        }
    }

    /**
     * Each call returns a new factory whose rules are keyed by these permission names and valued
     * by Access constant names, such as key "tos.support.SUPPORT" with value "ALLOW".
     */
    public static AccessRuleFactory getRuleFactory() {
        return new AccessRuleFactoryImpl(CONTEXT, values());
    }
}
