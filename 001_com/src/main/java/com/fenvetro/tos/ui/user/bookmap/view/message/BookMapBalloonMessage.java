/*
 * Abstract panel base for balloon messages, taking a layout. The symbol and type setters are no-op
 * hooks that subclasses override as needed.
 */
package com.fenvetro.tos.ui.user.bookmap.view.message;

import com.fenvetro.tos.enums.InstrumentType;

import java.awt.LayoutManager;
import java.util.List;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public abstract class BookMapBalloonMessage extends JPanel {

    protected BookMapBalloonMessage(@NotNull LayoutManager layout) {
        super(layout);
    }

    public void setSymbol(@NotNull String symbol) {}

    public void setSymbols(@NotNull List<String> symbols) {}

    public void setType(@NotNull InstrumentType type) {}
}
