/*
 * Turns Swing components into drop targets for dragged symbols and supplies the transferable used
 * to drag them, offering the symbol as SymbolData and as plain text. On drop, the listener reads
 * SymbolData and asks the validator for an error. When there is none, the canonized symbol is
 * stored as the context's symbol property; otherwise an error dialog is scheduled against the
 * target. Any exception raised while dropping is logged and the drop has no further effect.
 */
package com.fenvetro.tos.ui.user.util.dnd;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.sselector.SymbolValidator;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.IOException;

import javax.swing.JComponent;

import org.jetbrains.annotations.NonNls;

/**
 * Symbol drop target
 */
public class SymbolDropTarget {
    private static final String SYMBOL_FLAVOR_TXT =
        LocalizerHook.getString_u("userbase.util.dnd.SymbolDropTarget.SymbolFlavorTxt", "Symbol Flavor");
    /**
     * Public so drag sources and targets share this one instance; getTransferData matches it by
     * identity.
     */
    public static final DataFlavor SYMBOL_FLAVOR = new DataFlavor(SymbolData.class, SYMBOL_FLAVOR_TXT);

    @NonNls
    private static final Logging log = Logging.getLogging(SymbolDropTarget.class);

    private SymbolDropTarget() {}

    /**
     * Make swing component a symbol drop target.
     */
    public static void install(ContextDescriptor cd, JComponent target) {
        // Uses the composite validator.
        install(cd, target, SymbolValidator.COMPOSITE);
    }

    public static void install(ContextDescriptor cd, JComponent target, SymbolValidator validator) {
        // Replaces any drop target the component already had.
        DnDUtil.addDropTargetAndListener(target, new DropTargetListenerImpl(cd, target, validator));
    }

    public static class SymbolData extends SimpleTransferable.Data<String> {
        public SymbolData(JComponent source, String value, int sourceIndex) {
            super(source, value, sourceIndex);
        }
    }

    public static class SymbolTransferable implements Transferable {
        private final SymbolData symbolData;

        public SymbolTransferable(SymbolData symbolData) {
            this.symbolData = symbolData;
        }

        @Override
        public DataFlavor[] getTransferDataFlavors() {
            // Symbol flavor first, then plain text.
            return new DataFlavor[] { SYMBOL_FLAVOR, DataFlavor.stringFlavor };
        }

        @Override
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            // Membership is tested with equals against both offered flavors.
            DataFlavor[] flavors = getTransferDataFlavors();
            for (DataFlavor each : flavors) {
                if (each.equals(flavor))
                    return true;
            }
            return false;
        }

        @Override
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
            // The symbol flavor is matched by identity; a flavor other than these two yields null
            // instead of an exception.
            if (flavor == SYMBOL_FLAVOR) {
                return symbolData;
            } else if (flavor.equals(DataFlavor.stringFlavor)) {
                return symbolData.getValue();
            }
            return null;
        }
    }

    private static class DropTargetListenerImpl extends DropTargetAdapter {
        private final ContextDescriptor cd;
        private final JComponent target;
        private final SymbolValidator validator;

        DropTargetListenerImpl(ContextDescriptor cd, JComponent target, SymbolValidator validator) {
            this.cd = cd;
            this.target = target;
            this.validator = validator;
        }

        @Override
        public void drop(DropTargetDropEvent event) {
            try {
                // Drops that do not offer the symbol flavor, such as plain text, are ignored.
                if (!(event.isDataFlavorSupported(SYMBOL_FLAVOR)))
                    return;
                Object data = event.getTransferable().getTransferData(SYMBOL_FLAVOR);
                if (!(data instanceof SymbolData))
                    return;
                SymbolData sd = (SymbolData) data;
                // A null result means the symbol is valid; otherwise it is the message to show.
                final String errorMessage = validator.verifySymbol(sd.getValue());
                if (errorMessage == null) {
                    // Stores the canonized form of the symbol, not the raw dragged value.
                    SymbolProperty.KEY.setValue(cd, Util.canonizeSymbol(sd.getValue()));
                } else {
                    // The dialog is shown later, not inside the drop handler.
                    Dialogs.showErrorLater(target, errorMessage);
                }
            } catch (Exception e) {
                // Every failure, including an unsupported flavor or a validator exception, is only
                // logged.
                log.warn("Exception while dropping", e);
            }
        }
    }
}
