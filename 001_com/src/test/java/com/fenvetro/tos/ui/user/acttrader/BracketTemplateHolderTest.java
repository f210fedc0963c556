package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/**
 * The bracket templates are kept sorted by usage count, so a count must not change while its name
 * is a key of the sorted map.
 */
class BracketTemplateHolderTest {

    @Test
    void savingAnUsedTemplateAgainKeepsItOnceAndRemovesIt() {
        BracketTemplateHolder holder = new BracketTemplateHolder(new ContextDescriptor());
        for (String name : new String[] {"A", "B", "C", "D", "E"})
            holder.addConfiguration(name, new LayoutPreferences());
        holder.getConfiguration("A");
        holder.getConfiguration("A");

        holder.addConfiguration("A", new LayoutPreferences());

        assertEquals(5, holder.configurationNames().size());
        holder.removeConfiguration("A");
        assertFalse(holder.isConfigurationExists("A"));
        assertEquals(4, holder.configurationNames().size());
    }
}
