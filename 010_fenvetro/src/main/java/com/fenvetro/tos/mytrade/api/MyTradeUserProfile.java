package com.fenvetro.tos.mytrade.api;

/**
 * A user's profile at myTrade; the values travel under the parameter names of
 * {@link MyTradeProfileParameter}.
 */
public class MyTradeUserProfile {
    private long id;
    private String name;
    private String nickname;

    /**
     * The user's myTrade id.
     */
    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The name the user shows at myTrade.
     */
    public String getNickname() {
        return nickname;
    }
}
