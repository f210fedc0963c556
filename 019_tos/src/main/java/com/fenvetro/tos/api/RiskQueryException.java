/*
 * Final application exception for rejected risk queries; RiskQuery.check throws it with a message.
 */
package com.fenvetro.tos.api;

public final class RiskQueryException extends ApplicationException {
        private static final long serialVersionUID = -5560774876294065209L;

        public RiskQueryException(String message) {
                super(message);
        }

}
