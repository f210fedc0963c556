package com.fenvetro.tos.thinkscript.studies.limited;

/**
 * Changes which permission-based studies the user has permission for.
 */
public class PermissionUtils extends PermissionHolder {

    private PermissionUtils() {
    }

    /**
     * Takes the permission for every study away.
     */
    public static void clearPermissions() {
        HAS_PERMISSION.clear();
    }

    /**
     * Gives the permission for the study, named in any case.
     */
    public static void addPermission(String studyName) {
        HAS_PERMISSION.add(studyName);
    }
}
