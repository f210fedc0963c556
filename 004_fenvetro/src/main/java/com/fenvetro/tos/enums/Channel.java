/*
 * Maps each client channel to a two-character code and back. Lookup by code either throws
 * EnumerableNotFoundException or returns a default supplied by the caller.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.enumerable.EnumerableNotFoundException;

public enum Channel {
    ADMIN("M4"),

    DESKTOP("M1"),

    MOBILE("M2"),

    WEB("M3");

    private final String channelCode;

    Channel(String channelCode) {
        this.channelCode = channelCode;
    }

    public String channelCode() {
        return channelCode;
    }

    public static Channel find(String channelCode) {
        for (final Channel type : Channel.values()) {
            // The constant's code is the receiver of equals, so a null code matches nothing:
            // find(null) throws and find(null, def) returns def.
            if (type.channelCode.equals(channelCode)) {
                return type;
            }
        }
        throw new EnumerableNotFoundException(Channel.class + "(" + channelCode + ")");
    }

    public static Channel find(String channelCode, Channel defType) {
        for (final Channel type : Channel.values()) {
            if (type.channelCode.equals(channelCode)) {
                return type;
            }
        }
        return defType;
    }
}
