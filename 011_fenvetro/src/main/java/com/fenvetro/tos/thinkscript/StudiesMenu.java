package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.studies.StudiesGroups;

/**
 * The studies offered in the menus of the study pickers.
 */
public class StudiesMenu {
    /**
     * The predefined studies the inspector offers: those with source, and those the user has the
     * permission for.
     */
    public static final StudiesGroups INSPECTOR_STUDIES_GROUPS =
        StudiesGroups.createStudyGroupForInspector(StudiesGroups.HAS_SOURCE_OR_PERMISSION);

    private StudiesMenu() {
    }
}
