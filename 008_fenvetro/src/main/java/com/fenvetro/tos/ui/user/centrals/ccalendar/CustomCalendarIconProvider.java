/*
 * Supplies calendar icons: decoded from SVG bytes, looked up by name, or a non-null default used
 * as the fallback.
 */
package com.fenvetro.tos.ui.user.centrals.ccalendar;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CustomCalendarIconProvider {

    @Nullable
    Icon getSvgIcon(byte[] data);

    @NotNull
    Icon getDefaultIcon();

    @Nullable
    Icon getIconByName(@NotNull String name);
}
