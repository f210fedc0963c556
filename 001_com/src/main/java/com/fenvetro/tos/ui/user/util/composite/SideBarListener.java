package com.fenvetro.tos.ui.user.util.composite;

import java.util.EventListener;

/**
 * Told when the user switches an item of a {@link TosSideBar}.
 */
public interface SideBarListener<T> extends EventListener {

    void sideBarActionPerformed(SideBarEvent<T> e);
}
