/*
 * Change event whose source is narrowed to SymbolSelector, so listeners can read it without
 * casting.
 */
package com.fenvetro.tos.ui.user.util.sselector;

import javax.swing.event.ChangeEvent;

public class SymbolSelectorChangeEvent extends ChangeEvent{

    private static final long serialVersionUID = 729080790031914720L;

    
    public SymbolSelectorChangeEvent(SymbolSelector source) {
        super(source);
    }

    @Override
    public SymbolSelector getSource() {
        // The constructor accepts only a SymbolSelector, so this cast matches the stored source.
        return (SymbolSelector) super.getSource();
    }
}
