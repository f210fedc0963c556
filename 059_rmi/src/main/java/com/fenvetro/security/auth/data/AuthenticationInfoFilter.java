package com.fenvetro.security.auth.data;

import java.io.Serializable;

/**
 * The conditions by which the server selects sessions.
 */
public class AuthenticationInfoFilter implements Serializable {
    private static final long serialVersionUID = 1L;

    private String accountCode;
    private String ipMask;
    private String loginName;

    public String getAccountCode() {
        return accountCode;
    }

    public void setAccountCode(String accountCode) {
        this.accountCode = accountCode;
    }

    /**
     * The address pattern the sessions' addresses are matched against.
     */
    public String getIpMask() {
        return ipMask;
    }

    public void setIpMask(String ipMask) {
        this.ipMask = ipMask;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }
}
