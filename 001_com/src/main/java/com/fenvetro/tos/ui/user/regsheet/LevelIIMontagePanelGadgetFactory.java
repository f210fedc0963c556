/*
 * Builds LevelIIMontagePanel variants: standalone with no row limits, a GPanel variant with a
 * one-row minimum height, and a core variant without a symbol selector; a maximum of 0 rows means
 * unbounded.
 */
package com.fenvetro.tos.ui.user.regsheet;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.gadgets.CoreSupportGadgetFactory;

public class LevelIIMontagePanelGadgetFactory implements CoreSupportGadgetFactory<LevelIIMontagePanel> {
    public LevelIIMontagePanel createStandaloneGadget(ContextDescriptor cd) {
        return new LevelIIMontagePanel(cd, 0, 0);
    }

    public LevelIIMontagePanel createGPanelGadget(ContextDescriptor cd) {
        return new LevelIIMontagePanel(cd, 1, 0);
    }

    @Override
    public LevelIIMontagePanel createCoreGadget(ContextDescriptor cd) {
        return new LevelIIMontagePanel(cd, 0, 0, false);
    }
}
