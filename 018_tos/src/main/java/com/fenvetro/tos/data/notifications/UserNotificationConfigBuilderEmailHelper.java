/*
 * Static helpers that normalize raw emails with trimToNull, join up to two emails into one
 * comma-separated string, and pack email and phone confirmation into a byte of bit flags.
 */
package com.fenvetro.tos.data.notifications;

import org.apache.commons.lang3.StringUtils;

/**
 * Helper class that contains logic for construction of email and byte that stores confirmation
 * state of email.
 */
public class UserNotificationConfigBuilderEmailHelper {
    public static final String EMAILS_DELIMITER = ",";

    public static final String MAGIC_CODE_FOR_FIRST_EMAIL  = "1";
    public static final String MAGIC_CODE_FOR_SECOND_EMAIL = "2";

    /**
     * Bits 1 and 2 belong to the first email, 4 and 8 to the second and 16 to the phone. They
     * don't overlap, so OR combines them without loss.
     */
    static final byte FIRST_EMAIL_CONFIRM_MASK        = 1;
    static final byte FIRST_EMAIL_MAGIC_CONFIRM_MASK  = 2;
    static final byte SECOND_EMAIL_CONFIRM_MASK       = 4;
    static final byte SECOND_EMAIL_MAGIC_CONFIRM_MASK = 8;
    static final byte PHONE_CONFIRM_MASK              = 16;


    static String prepareEmail(String emailRaw) {
        return StringUtils.trimToNull(emailRaw);
    }

    /**
     * Blank or whitespace-only input counts as absent. For example, (" A ", "  ") gives A, both
     * present gives A,B, and both blank gives null.
     */
    public static String mergeEmails(String email1, String email2) {
        // Prepare
        email1 = prepareEmail(email1);
        email2 = prepareEmail(email2);

        // Merge in first-second order
        if (email1 == null && email2 == null)
            return null;
        if (email1 == null)
            return email2;
        if (email2 == null)
            return email1;
        return email1 + EMAILS_DELIMITER + email2;
    }

    /**
     * An email's bits are set only when that email is non-blank. A null code sets its confirm bit,
     * its magic code sets its magic bit, and any other code sets neither. Example: email1 with a
     * null code gives 1, email2 with code "2" gives 8, and a confirmed phone gives 16, for a total
     * of 25.
     */
    public static byte calculateConfirmState(
        String email1,
        String email1Code,
        String email2,
        String email2Code,
        boolean isPhonesConfirmed
    ) {
        byte result = 0;

        // First email
        if (prepareEmail(email1) != null) {
            if (MAGIC_CODE_FOR_FIRST_EMAIL.equals(email1Code)) {
                result |= FIRST_EMAIL_MAGIC_CONFIRM_MASK;
            }
            if (email1Code == null) {
                result |= FIRST_EMAIL_CONFIRM_MASK;
            }
        }

        // Second email
        if (prepareEmail(email2) != null) {
            if (MAGIC_CODE_FOR_SECOND_EMAIL.equals(email2Code)) {
                result |= SECOND_EMAIL_MAGIC_CONFIRM_MASK;
            }
            if (email2Code == null) {
                result |= SECOND_EMAIL_CONFIRM_MASK;
            }
        }

        // Phone
        if (isPhonesConfirmed)
            result |= PHONE_CONFIRM_MASK;

        return result;
    }

}
