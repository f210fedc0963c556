package com.fenvetro.tos.ui.user.regsheet;

import com.fenvetro.tos.ui.seahorselaf.commonui.table.SeahorseFastCellRendererPane;

import org.junit.jupiter.api.Test;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertFalse;

class PriceCellPaintingTest {

    /**
     * A quote cell of the quick quote and watch list gadgets shows the price that arrives
     * after the cell was first painted empty at the same size.
     */
    @Test
    void aPriceArrivingInAnEmptyCellIsPainted() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            SeahorseFastCellRendererPane pane = new SeahorseFastCellRendererPane();
            pane.addNotify();
            PriceDisplayControl price = new PriceDisplayControl();
            price.setValue("");
            int[] empty = paint(pane, price);
            price.setValue("409.62");
            assertFalse(Arrays.equals(empty, paint(pane, price)));
        });
    }

    private static int[] paint(SeahorseFastCellRendererPane pane, PriceDisplayControl price) {
        BufferedImage image = new BufferedImage(100, 16, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        pane.paintComponent(g, price, new JPanel(), 0, 0, 100, 16, true);
        g.dispose();
        return image.getRGB(0, 0, 100, 16, null, 0, 100);
    }
}
