/*
 * Carries a user id with an optional login, domain and nickname for chat display.
 * getLoginWithDomain combines domain and login through AuthUtils. copyWithoutLogin produces a copy
 * that keeps only the id and nickname. Equality compares all four fields and requires the exact
 * same class.
 */
package com.fenvetro.tos.data.chat;

import com.fenvetro.security.auth.AuthUtils;

import java.io.Serializable;
import java.util.Objects;

public class ChatUserDetails implements Serializable {
    /**
     * Version UID for serialization.
     */
    private static final long serialVersionUID = -7835201433238L;

    /**
     * Sentinel with user id 0 and empty text fields. Since equals compares field values, any other
     * instance built with the same values equals it.
     */
    public static final ChatUserDetails UNDEFINDED = new ChatUserDetails(0, "", "", "");

    private final int userId;
    private String login;
    private String nickname;
    private String domain;

    /**
     * Login, domain and nickname stay null until set. Domain has no setter, so it stays null for
     * instances built this way.
     */
    public ChatUserDetails(int userId) {
        this.userId = userId;
    }

    public ChatUserDetails(int userId, String login, String domain, String nickname) {
        this.userId = userId;
        this.login = login;
        this.domain = domain;
        this.nickname = nickname;
    }

    public int getUserId() {
        return userId;
    }

    public String getLogin() {
        return login;
    }

    public String getDomain() {
        return domain;
    }

    /**
     * Passes the domain first and the login second. Both can be null, for example after
     * copyWithoutLogin or the id-only constructor.
     */
    public String getLoginWithDomain() {
        return AuthUtils.makeQualifiedLogin(domain, login);
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * The copy has null login and domain, so it is not equal to the original whenever either of
     * those was set.
     */
    public ChatUserDetails copyWithoutLogin() {
        return new ChatUserDetails(userId, null, null, nickname);
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass comparison means an instance of a subclass never equals an instance of this
        // class.
        if (o == null || getClass() != o.getClass()) return false;
        ChatUserDetails that = (ChatUserDetails) o;
        return userId == that.userId &&
                Objects.equals(login, that.login) &&
                Objects.equals(nickname, that.nickname) &&
                Objects.equals(domain, that.domain);
    }

    public int hashCode() {
        // Hashes the same four fields that equals compares, keeping the two consistent.
        return Objects.hash(userId, login, nickname, domain);
    }
}
