// Stand-in for the chart engine (com.fenvetro.toschart): the common icons of the chart's user
// interface.
package com.fenvetro.toschart.laf;

import javax.swing.Icon;

public interface BaseIconsLookAndFeel {
    Icon getBulletIcon();

    Icon getHelpIcon();

    Icon getHelpOnHoverIcon();

    Icon getPinOnIcon();

    Icon getPinOffIcon();

    Icon getWarningIcon();

    Icon getShortcutEnabledIcon();

    Icon getShortcutEnabledOnHoverIcon();

    Icon getShortcutDisabledIcon();

    Icon getShortcutDisabledOnHoverIcon();

    Icon getColoredWarningIcon();

    Icon getRestoreBackupIcon();

    Icon getEditIcon();

    Icon getDeleteIcon();

    Icon getSaveIcon();

    Icon getListIcon();

    Icon getMenuIcon();

    Icon getPlusIcon();

    Icon getTagIcon();

    Icon getFilledTagIcon();

    Icon getNotificationIcon();

    Icon getResetIcon();

    Icon getCloseIcon();

    Icon getImportDocumentIcon();
}
