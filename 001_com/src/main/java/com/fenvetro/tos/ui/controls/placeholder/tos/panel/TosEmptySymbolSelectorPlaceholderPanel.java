/*
 * Keeps its content hidden behind a placeholder until the context holds a non-empty symbol. It
 * switches cards each time the symbol property fires.
 */
package com.fenvetro.tos.ui.controls.placeholder.tos.panel;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;

import java.awt.Component;

public class TosEmptySymbolSelectorPlaceholderPanel extends TosPlaceholderPanel implements PropertyListener {

    public TosEmptySymbolSelectorPlaceholderPanel(ContextDescriptor cd, Component content) {
        this(cd, content, true);
    }

    public TosEmptySymbolSelectorPlaceholderPanel(ContextDescriptor cd, Component content, boolean trackProgress) {
        this(cd, content, createDefaultPlaceholder(cd, trackProgress));
    }

    public TosEmptySymbolSelectorPlaceholderPanel(ContextDescriptor cd, Component content, Component placeholder) {
        super(cd, content, placeholder);
        // The base constructor has already shown the placeholder; this listener switches to the
        // content once a symbol is set.
        cd.addAndFireListener(SymbolProperty.KEY, this);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == SymbolProperty.KEY) {
            String symbol = SymbolProperty.KEY.getValue(cd);
            // A null or empty symbol shows the placeholder, while a value such as "XYZ" shows the
            // content.
            setState(symbol != null && !symbol.isEmpty() ? State.CONTENT : State.PLACEHOLDER);
        }
    }
}
