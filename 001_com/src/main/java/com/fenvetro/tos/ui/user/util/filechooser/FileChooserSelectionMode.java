/*
 * Whether a chooser picks files or directories; only DIRECTORY_OPEN uses DIRECTORY.
 */
package com.fenvetro.tos.ui.user.util.filechooser;

public enum FileChooserSelectionMode {
    DIRECTORY,
    FILE,
}
