/*
 * Wraps a single object for AWT data transfer, such as drag and drop, offering it under exactly
 * one data flavor. The nested Data class can be that object, carrying a dragged item together with
 * its source component and its index there.
 */
package com.fenvetro.tos.ui.user.util.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Transfers one object in one data flavor.
 */
public class SimpleTransferable<T> implements Transferable {

    private final T data;
    private final DataFlavor flavor;

    public SimpleTransferable(T data, DataFlavor flavor) {
        this.data = data;
        this.flavor = flavor;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        // A new array each call, so a caller that changes it cannot alter the flavor held here.
        return new DataFlavor[] {flavor};
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        // DataFlavor equality compares MIME type and representation class, and a null argument
        // yields false.
        return this.flavor.equals(flavor);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        // Asking for any other flavor throws rather than returning null, as the Transferable
        // contract expects.
        if (!isDataFlavorSupported(flavor))
            throw new UnsupportedFlavorException(flavor);
        return data;
    }

    /**
     * An item dragged out of a component: the component, the item and its index there.
     */
    public static class Data<E> {
        private final Object source;
        private final E value;
        private final int sourceIndex;

        public Data(Object source, E value, int sourceIndex) {
            this.source = source;
            this.value = value;
            this.sourceIndex = sourceIndex;
        }

        public Object getSource() {
            return source;
        }

        public E getValue() {
            return value;
        }

        public int getSourceIndex() {
            return sourceIndex;
        }
    }
}
