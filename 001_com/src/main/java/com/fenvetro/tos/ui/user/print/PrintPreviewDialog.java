/*
 * Shows a modal preview of paginated print output one page at a time, with a toolbar for moving
 * between pages, typing or picking a page, changing the zoom and changing the font size used for
 * layout. Page content comes from the PrintExporter held by the imprint and is drawn by a
 * PageImageComponent inside a scroll pane. All controls route through setCurrentPage,
 * setImageScale and setFontSize, which keep currentPage, pageCount and fontSize in step with the
 * selectors and the image component. A font-size change re-exports and repaginates through the
 * imprint, then rebuilds the page list and reinitialises the image component while keeping its
 * zoom.
 */
package com.fenvetro.tos.ui.user.print;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.export.targets.print.PrintExporter;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseOneLineFlowLayout;
import com.fenvetro.tos.ui.controls.panel.dialog.DialogContentPane;
import com.fenvetro.tos.ui.seahorselaf.controls.button.GreenButton;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.user.util.Exportable;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.ui.user.util.PrintManager;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.text.Buttons;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Print Preview Dialog
 */
public class PrintPreviewDialog extends JDialog implements ActionListener, ItemListener {
    /**
     * Holds "6" through "9"; its first and last entries also set the range isValidFontSize
     * accepts.
     */
    private static final String[] FONT_SIZE_LIST = asStringArray(6, 9);
    /**
     * The constructor selects index 1, so the dialog opens at 100%.
     */
    private static final String[] SCALE_LIST = new String[] { "50%", "100%", "200%" };
    private static final String TITLE = LocalizerHook.getString_u("userbase.print.PrintPreviewDialog.Title",
            "Print Preview");
    private static final String PRINT_BUTTON_TEXT = LocalizerHook.getString_u("userbase.print.PrintPreviewDialog.PrintButtonText",
            "Print");
    private static final String FIRST_BUTTON_TEXT = LocalizerHook.getString_u("userbase.print.PrintPreviewDialog.FirstButtonText",
            "First");
    private static final String PREV_BUTTON_TEXT = LocalizerHook.getString_u("userbase.print.PrintPreviewDialog.PrevButtonText",
            "Prev");
    private static final String NEXT_BUTTON_TEXT = LocalizerHook.getString_u("userbase.print.PrintPreviewDialog.NextButtonText",
            "Next");
    private static final String LAST_BUTTON_TEXT = LocalizerHook.getString_u("userbase.print.PrintPreviewDialog.LastButtonText",
            "Last");
    private static final String INVALID_PAGE_NUMBER_MESSAGE = LocalizerHook.getString_u("userbase.print.PrintPreviewDialog.InvalidPageNumberMessage",
            "Invalid page number");
    private static final String INVALID_SCALE_NUMBER_MESSAGE = LocalizerHook.getString_u("userbase.print.PrintPreviewDialog.InvalidScaleNumberMessage",
            "Invalid scale number");
    private static final String INVALID_FONT_SIZE_MESSAGE = LocalizerHook.getString_u("userbase.print.PrintPreviewDialog.InvalidFontSizeMessage",
            "Invalid font size");
    private static final String PAGE_LABEL = LocalizerHook.getString_u("userbase.print.PrintPreviewDialog.PageLabel",
            "Page:");
    private static final String SCALE_LABEL = LocalizerHook.getString_u("userbase.print.PrintPreviewDialog.ScaleLabel",
            "Scale:");
    private static final String FONT_SIZE_LABEL = LocalizerHook.getString_u("userbase.print.PrintPreviewDialog.FontSizeLabel",
            "Font size:");
    private static final float TOOL_PANEL_INSET_FS = 0.5f;

    /**
     * Places the scroll pane in the centre with the toolbar above it, turns the cancel slot into a
     * Close button and the OK slot into a Print button.
     */
    private class ContentPane extends DialogContentPane {

        public ContentPane() {
            createContent();
        }

        @Override
        protected Component createContentPanel() {
            final JPanel contentPanel = UIName.set(new JPanel(new BorderLayout()), "PrintPreviewDialog.12");
            // The outer constructor creates printPane before it builds this pane, so the field is
            // set by the time this runs.
            contentPanel.add(printPane, BorderLayout.CENTER);
            contentPanel.add(createToolPanel(), BorderLayout.NORTH);
            return contentPanel;
        }

        @Override
        protected JButton createCancelButton() {
            final JButton closeButton = UIName.set(new JButton(Buttons.CLOSE), "PrintPreviewDialog.15");
            closeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    PrintPreviewDialog.this.dispose();
                }
            });
            return closeButton;
        }

        @Override
        protected JButton createOkButton() {
            final JButton printButton = (JButton) UIName.set(new GreenButton(PRINT_BUTTON_TEXT), "PrintPreviewDialog.8");
            printButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The preview is disposed once the print dialog call returns, so printing
                    // never goes back to the preview.
                    PrintManager.showPrintDialog(SwingUtilities.getRoot(printButton));
                    PrintPreviewDialog.this.dispose();
                }
            });
            return printButton;
        }
    }

    private final JButton nextPageButton;
    private final JButton prevPageButton;
    private final JButton firstPageButton;
    private final JButton lastPageButton;

    private final JComboBox<String> pageSelector;
    private final JComboBox<String> scaleSelector;
    private final JComboBox<String> fontSizeSelector;
    private final PageImageComponent imagePane;
    private final JScrollPane printPane;
    /**
     * Zero-based index of the page being shown, while the page selector lists one-based numbers.
     */
    private int currentPage;
    private int pageCount;
    /**
     * Last font size applied; zero means the first font-size selection has not been recorded yet.
     */
    private int fontSize;

    private final Exportable exportable;
    private final Component owner;
    private final PrintManager.Imprint imprint;

    public PrintPreviewDialog(Component owner, PrintManager.Imprint imprint, Exportable exportable, int fontSize) {
        // Modal, owned by the frame that contains the owner component.
        super(Dialogs.frameForComponent(owner), TITLE, true);
        Dialogs.addTopmostWindow(this);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        this.owner = owner;
        this.exportable = exportable;
        this.imprint = imprint;
        PrintExporter exporter = imprint.getPrintExporter();
        // Read before getPagesList builds the "1".."pageCount" selector items; a count below 1
        // makes asStringArray throw IllegalArgumentException.
        pageCount = exporter.getNumberOfPages();
        firstPageButton = UIName.set(new JButton(FIRST_BUTTON_TEXT), "PrintPreviewDialog.6");
        prevPageButton = UIName.set(new JButton(PREV_BUTTON_TEXT), "PrintPreviewDialog.4");
        nextPageButton = UIName.set(new JButton(NEXT_BUTTON_TEXT), "PrintPreviewDialog.17");
        lastPageButton = UIName.set(new JButton(LAST_BUTTON_TEXT), "PrintPreviewDialog.9");

        firstPageButton.addActionListener(this);
        prevPageButton.addActionListener(this);
        nextPageButton.addActionListener(this);
        lastPageButton.addActionListener(this);

        // The combos are editable, so itemStateChanged must cope with typed text as well as listed
        // items.
        pageSelector = UIName.set(new JComboBox<String>(getPagesList()), "PrintPreviewDialog.7");
        pageSelector.setEditable(true);
        pageSelector.addItemListener(this);
        scaleSelector = UIName.set(new JComboBox<String>(SCALE_LIST), "PrintPreviewDialog.2");
        scaleSelector.setEditable(true);
        scaleSelector.addItemListener(this);
        fontSizeSelector = UIName.set(new JComboBox<String>(FONT_SIZE_LIST), "PrintPreviewDialog.11");
        fontSizeSelector.setEditable(true);
        fontSizeSelector.addItemListener(this);

        imagePane = UIName.set(new PageImageComponent(exporter, exporter.getAllPageFormats()), "PrintPreviewDialog.16");
        printPane = UIName.set(new JScrollPane(imagePane), "PrintPreviewDialog.3");
        printPane.getVerticalScrollBar().setUnitIncrement(10);

        setContentPane(new ContentPane());

        // Listeners are already registered, so this selection fires itemStateChanged with "100%"
        // and sets the initial zoom.
        scaleSelector.setSelectedIndex(1);
        // this.fontSize is still zero here, so any event this fires only records the size instead
        // of repaginating.
        fontSizeSelector.setSelectedItem(Integer.toString(fontSize));
        // Assigned explicitly because no item event fires when the size is already the selected
        // entry.
        this.fontSize = fontSize;
        setCurrentPage(0);

        // pack lays the image component out first, so its width and height are real when the
        // window is sized to fit it.
        pack();
        setBestFrameSize(imagePane.getWidth(), imagePane.getHeight());
    }

    private JComponent createToolPanel() {
        final JPanel toolPanel = UIName.set(new JPanel(flowLayout(1)), "PrintPreviewDialog.13"); 
        toolPanel.setBorder(new SeahorseEmptyBorder(TOOL_PANEL_INSET_FS));
        toolPanel.add(flow(firstPageButton, prevPageButton, nextPageButton, lastPageButton));
        toolPanel.add(flow(UIName.set(new JLabel(PAGE_LABEL), "PrintPreviewDialog.5"), pageSelector));
        toolPanel.add(flow(UIName.set(new JLabel(SCALE_LABEL), "PrintPreviewDialog.1"), scaleSelector));
        toolPanel.add(flow(UIName.set(new JLabel(FONT_SIZE_LABEL), "PrintPreviewDialog.14"), fontSizeSelector));
        return toolPanel;
    }

    private static JComponent flow(JComponent... components) {
        final JPanel pair = UIName.set(new JPanel(flowLayout(0.5f)), "PrintPreviewDialog.10");
        for (JComponent component : components)
            pair.add(component);
        return pair;
    }

    /**
     * Builds a left-aligned single-line flow with no gaps at the container edges; toolbar groups
     * are spaced by 1 and items within a group by 0.5.
     */
    private static LayoutManager flowLayout(float hgap) {
        SeahorseOneLineFlowLayout layout = new SeahorseOneLineFlowLayout(OneLineFlowLayout.Align.LEFT, hgap, 0);
        layout.setAddContainerGaps(false);
        return layout;
    }

    private void setBestFrameSize(int imageWidth, int imageHeight) {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Takes 105% of the image, capped at 95% of the screen. For a 1920x1080 screen and an
        // 800x1200 image this gives min(1824, 840) = 840 and min(1026, 1260) = 1026, centred at
        // (540, 27).
        int frameWidth = (int) Math.min(screenSize.getWidth() * 0.95, imageWidth * 1.05);
        int frameHeight = (int) Math.min(screenSize.getHeight() * 0.95, imageHeight * 1.05);
        setSize(frameWidth, frameHeight);
        setLocation((int) (screenSize.getWidth() - frameWidth) / 2, (int) (screenSize.getHeight() - frameHeight) / 2);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == firstPageButton) {
            setCurrentPage(0);
        } else if (e.getSource() == prevPageButton) {
            // The bounds checks make Prev on the first page and Next on the last page do nothing.
            if (currentPage > 0)
                setCurrentPage(currentPage - 1);
        } else if (e.getSource() == nextPageButton) {
            if (currentPage < pageCount - 1)
                setCurrentPage(currentPage + 1);
        } else if (e.getSource() == lastPageButton) {
            setCurrentPage(pageCount - 1);
        }
    }

    public void itemStateChanged(ItemEvent ie) {
        // only selection events are handled, deselection events are skipped
        if (ie.getStateChange() != ItemEvent.SELECTED)
            return;

        // Typed or picked text is a one-based page number, so "3" shows index 2.
        if (ie.getItemSelectable() == pageSelector) {
            String pageString = (String) ie.getItem();
            // Null is not skipped here; Integer.parseInt(null) throws NumberFormatException, which
            // leaves pageNumber at 0 and reports an invalid page.
            if (pageString != null && pageString.isEmpty()) {
                // an empty string is ignored
                return;
            }

            int pageNumber = 0;
            try {
                pageNumber = Integer.parseInt((String) ie.getItem());
            } catch (NumberFormatException ex) {
                // do nothing
            }

            if (pageNumber > 0 && pageNumber <= pageCount) {
                setCurrentPage(pageNumber - 1);
                printPane.repaint();
            } else {
                Dialogs.showErrorLater(this, INVALID_PAGE_NUMBER_MESSAGE);
            }
        } else if (ie.getItemSelectable() == scaleSelector) {
            String graphScaleString = (String) ie.getItem();
            // Everything from the first '%' on is cut off, so "150%" and "150" both parse to 150.
            if (graphScaleString.indexOf('%') != -1)
                graphScaleString = graphScaleString.substring(0, graphScaleString.indexOf('%'));

            int graphScale = -1;
            try {
                graphScale = Integer.parseInt(graphScaleString);
            } catch (NumberFormatException ex) {
                // do nothing
            }

            // Accepts 31 to 400 percent; text that does not parse stays at -1 and is reported.
            if (graphScale > 30 && graphScale <= 400) {
                setImageScale(graphScale);
                Util.trueRepaint(printPane);
            } else {
                Dialogs.showErrorLater(this, INVALID_SCALE_NUMBER_MESSAGE);
            }
        } else if (ie.getItemSelectable() == fontSizeSelector) {
            String fontSizeString = (String) ie.getItem();
            int fontSize = -1;
            try {
                fontSize = Integer.parseInt(fontSizeString);
            } catch (NumberFormatException ex) {
                // do nothing
            }

            if (this.fontSize == 0) {
                // the first selection only records the initial font size
                this.fontSize = fontSize;
                return;
            }

            // Stops the selector reset in setFontSize, and any re-selection of the current size,
            // from repaginating again.
            if (this.fontSize == fontSize)
                return;

            if (isValidFontSize(fontSize)) {
                setFontSize(fontSize);
                Util.trueRepaint(printPane);
            } else {
                Dialogs.showErrorLater(this, INVALID_FONT_SIZE_MESSAGE);
            }
        }
    }

    private static boolean isValidFontSize(int fontSize) {
        // Bounds come from the list, so with the current entries only 6 to 9 pass.
        final int smallestFont = Integer.parseInt(FONT_SIZE_LIST[0]);
        final int biggestFont = Integer.parseInt(FONT_SIZE_LIST[FONT_SIZE_LIST.length - 1]);
        return fontSize >= smallestFont && fontSize <= biggestFont;
    }

    private void setCurrentPage(int pageNumber) {
        // Setting the selector index fires an item event that calls back into this method with the
        // same page; the repeat stops there because the index no longer changes.
        imagePane.setPage(pageNumber);
        currentPage = pageNumber;
        pageSelector.setSelectedIndex(currentPage);
    }

    private void setImageScale(int scaleValue) {
        // Converts percent to a factor, so 200 becomes 2.0, and rewrites the editor text so a
        // typed "200" shows as "200%".
        imagePane.setImageScale(scaleValue / 100.0);
        scaleSelector.getEditor().setItem(Integer.toString(scaleValue) + "%");
    }

    private void setFontSize(int fontSize) {
        // Re-exports the content at the new size; if repagination fails, the selector goes back to
        // the old size and that event is dropped by the equality check.
        imprint.setExportable(exportable, fontSize);
        if (!imprint.repaginate(owner)) {
            fontSizeSelector.setSelectedItem(Integer.toString(this.fontSize));
            return;
        }
        PrintExporter exporter = imprint.getPrintExporter();
        pageCount = exporter.getNumberOfPages();
        pageSelector.setModel(new DefaultComboBoxModel<>(getPagesList()));
        // getScale leaves out the screen-resolution factor, and init resets the scale to that
        // factor alone, so passing this value back afterwards restores the user's zoom.
        double scale = imagePane.getScale();
        imagePane.init(exporter, exporter.getAllPageFormats());
        imagePane.setImageScale(scale);
        setCurrentPage(0);
        // Recorded only after repagination succeeded and page 0 was shown.
        this.fontSize = fontSize;
    }

    private String[] getPagesList() {
        return asStringArray(1, pageCount);
    }

    /**
     * Inclusive range: (6, 9) yields "6", "7", "8", "9", while an empty range such as (1, 0)
     * throws.
     */
    private static String[] asStringArray(int from, int to) {
        int size = to - from + 1;
        if (size < 1)
            throw new IllegalArgumentException("Illegal arguments: from " + from + ", to " + to);
        String[] res = new String[size];
        for (int i = 0; i < size; i++)
            res[i] = Integer.toString(from + i);
        return res;
    }
}
