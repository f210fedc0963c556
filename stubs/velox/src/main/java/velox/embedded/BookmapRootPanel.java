// Stand-in for velox.embedded.BookmapRootPanel of the outside order-book engine, which no registry
// serves.
package velox.embedded;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The engine's view of one subscribed instrument. The stand-in draws no order book: it shows the
 * instrument's alias in the engine's colours.
 */
public class BookmapRootPanel extends JPanel {

    public BookmapRootPanel(String alias, JFrame frame, boolean firstSubscription) {
        super(new BorderLayout());
        setBackground(EmbeddedConfigurator.background());
        JLabel label = new JLabel(alias, SwingConstants.CENTER);
        label.setForeground(EmbeddedConfigurator.foreground());
        add(label, BorderLayout.CENTER);
    }
}
