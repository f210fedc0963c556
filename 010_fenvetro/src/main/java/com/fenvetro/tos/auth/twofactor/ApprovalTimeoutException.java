/*
 * A timed-out approval, which any ApprovalDeniedException handler also catches.
 */
package com.fenvetro.tos.auth.twofactor;

public class ApprovalTimeoutException extends ApprovalDeniedException {
    public ApprovalTimeoutException(String s, String phoneNumber, byte[] signature) {
        super(s, phoneNumber, signature);
    }
}
