/*
 * Builds the ordered list of section panels for a fundamentals view, bound to the given context.
 */
package com.fenvetro.tos.ui.user.fundamentals;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.fundamentals.section.AbstractSectionPanel;

import java.util.List;

interface SectionsFactory {

    List<AbstractSectionPanel> createSections(ContextDescriptor cd);

}
