package com.fenvetro.tos.ui.user;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.MultiAccountFees;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import javax.swing.JPanel;

/**
 * Factory interface for creating modules outside of the framework itself.
 * Provides specific components and dialogs to be used by framework.
 */
public interface ExternalModulesComponentsFactory {
    static void init(ContextDescriptor cd, ExternalModulesComponentsFactory factory) {
        // The key is bound to cd and then given the factory. Later lookups through KEY on cd
        // return this factory.
        cd.bind(KEY);
        KEY.setValue(cd, factory);
    }

    PropertyKey<ExternalModulesComponentsFactory> KEY = new PropertyKey<>(false);

    /**
     * Create specific multi account fees breakdown panel component.
     */
    JPanel createMultiAccountFeesBreakdownPanel(MultiAccountFees multiAccountFees);
}
