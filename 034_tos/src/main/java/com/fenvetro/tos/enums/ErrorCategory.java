/*
 * Sorts any Throwable into one of ten fixed error categories, each built from an integer id and a
 * display name taken from getLocalized when the class initializes. getErrorCategory runs a chain
 * of predicates in a fixed order and returns the first match, or UNKNOWN if none match. Most
 * predicates look at the throwable itself, at the detail of a RemoteException one level down, and
 * at substrings of the message, so a cause whose class is unknown locally can still be matched by
 * name. getErrorCategory never returns CANCELED or APPLICATION. canRetrySilently marks the
 * categories a caller may retry without telling the user.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.enumerable.Enumerable;
import com.fenvetro.tos.api.IncompatibilityException;
import com.fenvetro.tos.api.InvalidUsageException;
import com.fenvetro.tos.api.SessionClosedException;
import com.fenvetro.tos.localization.LocalizableString;
import com.fenvetro.tos.tda.ngoms.exception.NgOmsRuntimeException;

import java.io.InvalidClassException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;

import javax.naming.NamingException;
import javax.naming.NamingSecurityException;

public final class ErrorCategory extends Enumerable<ErrorCategory> {
    private static final long serialVersionUID = 5773623143175699250L;

    // =================== private static fields ===================

    private static final LocalizableString SESSION_CLOSED_NAME =
        new LocalizableString("frontendapi.enums.ErrorCategory.SessionClosedName", "Session closed");
    private static final LocalizableString PEER_GONE_NAME =
        new LocalizableString("frontendapi.enums.ErrorCategory.PeerGoneName", "Peer gone");
    private static final LocalizableString COMPATIBILITY_NAME =
        new LocalizableString("frontendapi.enums.ErrorCategory.CompatibilityName", "Compatibility");
    private static final LocalizableString INVALID_USAGE_NAME =
        new LocalizableString("frontendapi.enums.ErrorCategory.InvalidUsageName", "Invalid usage");
    private static final LocalizableString SECURITY_NAME =
        new LocalizableString("frontendapi.enums.ErrorCategory.SecurityName", "Security");
    private static final LocalizableString UNEXPECTED_NAME =
        new LocalizableString("frontendapi.enums.ErrorCategory.UnexpectedName", "Unexpected");
    private static final LocalizableString CANCELED_NAME =
        new LocalizableString("frontendapi.enums.ErrorCategory.CanceledName", "Canceled");
    private static final LocalizableString APPLICATION_NAME =
        new LocalizableString("frontendapi.enums.ErrorCategory.ApplicationName", "Application");
    private static final LocalizableString NGOMS_RUNTIME_NAME =
        new LocalizableString("frontendapi.enums.ErrorCategory.NgOmsRuntimeName", "NgOms Runtime");
    private static final LocalizableString UNKNOWN_NAME =
        new LocalizableString("frontendapi.enums.ErrorCategory.UnknownName", "Unknown");

    // =================== public static final fields (instances) ===================

    public static final ErrorCategory SESSION_CLOSED = new ErrorCategory(1, SESSION_CLOSED_NAME.getLocalized());
    public static final ErrorCategory PEER_GONE = new ErrorCategory(2, PEER_GONE_NAME.getLocalized());
    public static final ErrorCategory COMPATIBILITY = new ErrorCategory(3, COMPATIBILITY_NAME.getLocalized());
    public static final ErrorCategory INVALID_USAGE = new ErrorCategory(4, INVALID_USAGE_NAME.getLocalized());
    public static final ErrorCategory SECURITY = new ErrorCategory(5, SECURITY_NAME.getLocalized());
    public static final ErrorCategory UNEXPECTED = new ErrorCategory(6, UNEXPECTED_NAME.getLocalized());
    public static final ErrorCategory CANCELED = new ErrorCategory(7, CANCELED_NAME.getLocalized());
    public static final ErrorCategory APPLICATION = new ErrorCategory(8, APPLICATION_NAME.getLocalized());
    public static final ErrorCategory UNKNOWN = new ErrorCategory(9, UNKNOWN_NAME.getLocalized());
    public static final ErrorCategory NGOMS_RUNTIME = new ErrorCategory(10, NGOMS_RUNTIME_NAME.getLocalized());


    // =================== public static methods ===================

    public static ErrorCategory getErrorCategory(Throwable e) {
        if (isNgOmsRuntime(e)) {
            return NGOMS_RUNTIME;
        }

        if (isSessionClosed(e)) {
            return SESSION_CLOSED;
        }

        if (isPeerGoneError(e)) {
            return PEER_GONE;
        }

        if (isCompatibilityError(e)) {
            return COMPATIBILITY;
        }

        if (isInvalidUsageError(e)) {
            return INVALID_USAGE;
        }

        if (isSecurityError(e)) {
            return SECURITY;
        }

        if (isRemoteError(e)) {
            return UNEXPECTED;
        }

        return UNKNOWN;
    }

    /**
     * Follows the chain of RemoteException.detail links to the first throwable that is not a
     * RemoteException. RemoteException(detail = IOException("x")) yields "x", and a null detail
     * yields "". The result can still be null, because getMessage may return null.
     */
    public static String getInnermostMessage(Throwable e) {
        while (e instanceof RemoteException) {
            e = ((RemoteException) e).detail;
        }
        return e == null ? "" : e.getMessage();
    }

    /**
     * t must be non-null, since printStackTrace is called on it directly.
     */
    public static String getStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    private static boolean isSessionClosed(Throwable t) {
        // Only one level of detail is inspected. RemoteException.getMessage appends the nested
        // exception's text, so the substring test below also catches causes that are nested
        // deeper.
        Throwable d  = (t instanceof RemoteException) ? ((RemoteException)t).detail : null;
        // An empty string replaces a null throwable or message, so the indexOf tests need no null
        // checks.
        String msg = (t == null || t.getMessage() == null) ? "" : t.getMessage();
        return
            t instanceof SessionClosedException ||
            d instanceof SessionClosedException ||
            t instanceof com.fenvetro.security.auth.SessionClosedException ||
            d instanceof com.fenvetro.security.auth.SessionClosedException ||
            msg.indexOf("SessionClosedException") >= 0;
    }

    /**
     * Only a RemoteException qualifies, and it is matched purely by the class name appearing in
     * its message.
     */
    private static boolean isPeerGoneError(Throwable t) {
        String msg = (t == null) ? null : t.getMessage();
        return t instanceof RemoteException && msg != null && msg.indexOf("PeerGoneException") >= 0;
    }

    private static boolean isCompatibilityError(Throwable t) {
        // This matches class-loading, linkage and serialization mismatches between the two ends of
        // a call. The endsWith test on the detail's class name accepts an UnmarshalException from
        // any package ending in ".rmi", not only java.rmi.
        Throwable d = (t instanceof RemoteException) ? ((RemoteException)t).detail : null;
        String msg = (t == null || t.getMessage() == null) ? "" : t.getMessage();
        return
            t instanceof IncompatibilityException ||
            t instanceof LinkageError ||
            t instanceof IllegalAccessException ||
            t instanceof IllegalArgumentException ||
            t instanceof ClassCastException ||
            t instanceof UnmarshalException ||
            ((d != null) && (d.getClass().getName().endsWith(".rmi.UnmarshalException"))) ||
            d instanceof InvalidClassException ||
            d instanceof ClassNotFoundException ||
            msg.indexOf(".rmi.UnmarshalException") >= 0 ||
            msg.indexOf("java.io.InvalidClassException") >= 0 ||
            msg.indexOf("java.lang.ClassNotFoundException") >= 0;
    }

    /**
     * Accepts the api InvalidUsageException directly, as a RemoteException detail, or by
     * package-qualified name in the message.
     */
    private static boolean isInvalidUsageError(Throwable t) {
        Throwable d = (t instanceof RemoteException) ? ((RemoteException)t).detail : null;
        String msg = (t == null || t.getMessage() == null) ? "" : t.getMessage();
        return
            (t instanceof InvalidUsageException) ||
            (d instanceof InvalidUsageException) ||
            (msg.indexOf(".api.InvalidUsageException") >= 0);
    }

    /**
     * Also maps the security.auth InsufficientPermissionsException to SECURITY, but only through
     * its fully qualified name in the message.
     */
    private static boolean isSecurityError(Throwable t) {
        Throwable d = (t instanceof RemoteException) ? ((RemoteException)t).detail : null;
        String msg = (t == null || t.getMessage() == null) ? "" : t.getMessage();
        return
            t instanceof SecurityException ||
            t instanceof NamingSecurityException ||
            d instanceof SecurityException ||
            d instanceof NamingSecurityException ||
            msg.indexOf("java.lang.SecurityException") >= 0 ||
            msg.indexOf("com.fenvetro.security.auth.InsufficientPermissionsException") >= 0;
    }

    /**
     * This is the catch-all for UNEXPECTED. A checked exception outside these types, or any Error
     * other than LinkageError, falls through to UNKNOWN.
     */
    private static boolean isRemoteError(Throwable t) {
        return t instanceof RemoteException || t instanceof NamingException || t instanceof RuntimeException;
    }

    /**
     * Checked first in getErrorCategory, so this type wins over every other rule.
     */
    private static boolean isNgOmsRuntime(Throwable t) {
        return t instanceof NgOmsRuntimeException;
    }

    // =================== private constructors ===================

    private ErrorCategory(int id, String s) {
        super(id, s);
    }

    // =================== public methods ===================

    public String getGUIName() {
        return toString();
    }

    /**
     * Only UNEXPECTED and PEER_GONE return true. Every other category, including UNKNOWN, returns
     * false.
     */
    public boolean canRetrySilently() {
        return this == ErrorCategory.UNEXPECTED || this == ErrorCategory.PEER_GONE;
    }
}
