/*
 * AuthException that carries the phone number and signature bytes of a denied approval, as given
 * to the constructor.
 */
package com.fenvetro.tos.auth.twofactor;

import com.fenvetro.security.auth.AuthException;

public class ApprovalDeniedException extends AuthException {

    private static final long serialVersionUID = -5007619709345778845L;

    private String phoneNumber;
    private byte[] signature;

    /**
     * The signature array is stored and returned without copying, so later changes to it show
     * through getSignature.
     */
    public ApprovalDeniedException(String s, String phoneNumber, byte[] signature) {
        super(s);
        this.phoneNumber = phoneNumber;
        this.signature = signature;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public byte[] getSignature() {
        return signature;
    }
}
