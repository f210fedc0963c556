/*
 * Callbacks for inserting an element at an index and removing by index.
 */
package com.fenvetro.tos.ui.user.simeditor.chart;

import java.util.EventListener;

public interface ComboCheckBoxListener extends EventListener {
    void addElement(Object elem, int index);

    void removeElement(int index);
}
