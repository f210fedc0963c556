package com.fenvetro.tos.ui.user.shortcuts;

import com.fenvetro.tos.ui.net.ContextDescriptor;

import org.junit.jupiter.api.Test;

import java.awt.event.KeyEvent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class ShortcutMappingTest {

    /**
     * Hot keys set in the settings are kept as the mapping's packed user property; the key set for
     * an action finds the action once its category is enabled.
     */
    @Test
    void aHotKeySetForAnActionFindsItAfterTheSettingsAreReadBack() {
        ShortcutMapping settings = new ShortcutMapping((ContextDescriptor) null);
        ShortcutKey shiftE = new ShortcutKey(FuncKeyRequirement.SHIFT, KeyEvent.VK_E);
        settings.put(ShortcutId.TABBING_CHARTS, shiftE);
        settings.setCategoryEnabled(ShortcutCategory.GENERAL, true);

        ShortcutMapping read = new ShortcutMapping((ContextDescriptor) null);
        read.read(settings.packToString());

        assertEquals(ShortcutId.TABBING_CHARTS, read.getEnabledByShortcutKey(shiftE, ShortcutId.TABBING_CHARTS.getScope()));
    }

    /**
     * The hot keys settings edit a copy of the live mapping; a key set in the copy must not reach
     * the live mapping before the settings are applied.
     */
    @Test
    void aHotKeySetInTheSettingsCopyLeavesTheLiveMappingAlone() {
        ShortcutMapping live = new ShortcutMapping((ContextDescriptor) null);
        ShortcutMapping edited = new ShortcutMapping(live);
        ShortcutKey shiftE = new ShortcutKey(FuncKeyRequirement.SHIFT, KeyEvent.VK_E);
        edited.put(ShortcutId.TABBING_CHARTS, shiftE);

        assertNull(live.getByShortcutKey(shiftE, ShortcutId.TABBING_CHARTS.getScope()));
    }
}
