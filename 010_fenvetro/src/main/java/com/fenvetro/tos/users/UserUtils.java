package com.fenvetro.tos.users;

import com.fenvetro.tos.data.OmsAssociatedUserKey;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.UserRecord;
import com.fenvetro.tos.enums.UserManagementSystem;

/**
 * Helper methods to identify the type of a user.
 */
public class UserUtils {

    /**
     * Holds static helpers only, so it is never instantiated.
     */
    private UserUtils() {
    }

    /**
     * In order to determine user identity this method to be used
     */
    public static boolean isTOSUser(UserKey userKey) {
        // A null key also takes this branch because instanceof is false for null. Plain keys and
        // null both count as TOS users.
        if (!(userKey instanceof OmsAssociatedUserKey)) {
            return true;
        }

        OmsAssociatedUserKey omsAssociatedUserKey = (OmsAssociatedUserKey) userKey;
        // ECA, NGOMS and SCHW are non-TOS. TOS and any other or later-added constant count as TOS.
        // A null management system makes this switch throw NullPointerException.
        switch (omsAssociatedUserKey.getUserManagementSystem()) {
        case ECA:
            return false;
        case NGOMS:
            return false;
        case SCHW:
            return false;
        case TOS:
            return true;
        default:
            return true;
        }
    }

    /**
     * In order to determine user identity this method to be used
     * @param userRecord - user record which type we need to detect
     */
    public static boolean isTOSUser(UserRecord userRecord) {
        // A missing record or key is treated as a TOS user, matching the null-key case above.
        if (userRecord == null || userRecord.getUserKey() == null) {
            return true;
        }
        return isTOSUser(userRecord.getUserKey());
    }

    /**
     * This decides by a nonzero NgOms user ID, not by the management system. A key with system
     * NGOMS and ID 0 is neither NgOms here nor TOS in isTOSUser.
     */
    public static boolean isNgOmsUser(UserKey userKey) {
        return
            userKey != null &&
            userKey instanceof OmsAssociatedUserKey &&
            ((OmsAssociatedUserKey) userKey).getNgOmsUserId() != 0;
    }

    public static boolean isEcaUser(UserKey userKey) {
        return
            userKey != null &&
            userKey instanceof OmsAssociatedUserKey &&
            ((OmsAssociatedUserKey) userKey).getUserManagementSystem() == UserManagementSystem.ECA;
    }

    public static boolean isSchwUser(UserKey userKey) {
        return
            userKey != null &&
            userKey instanceof OmsAssociatedUserKey &&
            ((OmsAssociatedUserKey) userKey).getUserManagementSystem() == UserManagementSystem.SCHW;
    }

}
