package com.fenvetro.tos.ui.user.util;

import com.fenvetro.pcontext.BooleanKey;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.gui.util.UIUtil;
import com.fenvetro.tos.gui.widgets.Expandable;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.SVGUtil;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.util.PlatformMode;
import com.fenvetro.tos.util.SymbolUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelListener;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

import org.jetbrains.annotations.NonNls;

/**
 * Static helpers shared by the client's screens: component layout and painting, bringing a
 * component to the front, symbols, accounts of the current context and small text utilities.
 */
public final class Util {

    /**
     * True while the layout of a grid or gadget is being customized in the context.
     */
    public static final BooleanKey CUSTOMIZATION_MODE_KEY = new BooleanKey();

    /**
     * Entered while {@link #toFront(Component)} switches tabs, so that tab listeners can tell these
     * switches from the user's.
     */
    private static final EventController toFrontEc = new EventController();

    @NonNls
    private static final String ELLIPSIS = "...";

    private Util() {
    }

    // ==================== layout and painting ====================

    /**
     * Lays the component out again and repaints it.
     */
    public static void trueRepaint(Component c) {
        UIUtil.trueRepaint(c);
    }

    /**
     * Lays the component and its ancestors out at once, so that its size is known on return.
     */
    public static void trueLayout(Component c) {
        if (c == null)
            return;
        c.invalidate();
        Component root = c;
        while (root.getParent() != null && !(root instanceof Container && ((Container) root).isValidateRoot()))
            root = root.getParent();
        root.validate();
        c.repaint();
    }

    /**
     * Gives the component the same minimum, preferred and maximum size.
     */
    public static void fixSize(Component c, Dimension size) {
        c.setMinimumSize(size);
        c.setPreferredSize(size);
        c.setMaximumSize(size);
    }

    /**
     * Returns the area inside the insets of a component of the given size.
     */
    public static Rectangle getBounds(Dimension size, Insets insets) {
        return new Rectangle(insets.left, insets.top,
            Math.max(0, size.width - insets.left - insets.right),
            Math.max(0, size.height - insets.top - insets.bottom));
    }

    /**
     * The size needed by a title above a content: the wider width and the sum of heights.
     */
    public static Dimension sumTitleAndContentRequiredSize(Dimension title, Dimension content) {
        if (content == null)
            return new Dimension(title);
        return new Dimension(Math.max(title.width, content.width), title.height + content.height);
    }

    public static int getScrollBarWidth() {
        int width = UIManager.getInt("ScrollBar.width");
        return width > 0 ? width : new JScrollBar(JScrollBar.VERTICAL).getPreferredSize().width;
    }

    public static int stringWidthForLabel(FontMetrics fontMetrics, String text) {
        return SwingUtilities.computeStringWidth(fontMetrics, text);
    }

    public static GraphicsDevice getDefaultScreenDevice() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
    }

    public static void setCursor(Component c, Cursor cursor) {
        if (c.getCursor() != cursor)
            c.setCursor(cursor);
    }

    /**
     * Makes a table's viewport as high as its rows, kept between the given row counts.
     */
    public static TableModelListener createTableHeightAdjuster(JTable table, int minRows, int maxRows) {
        return e -> {
            int rows = Math.max(minRows, Math.min(maxRows, table.getRowCount()));
            Dimension size = table.getPreferredScrollableViewportSize();
            table.setPreferredScrollableViewportSize(new Dimension(size.width, rows * table.getRowHeight()));
            trueRepaint(table.getParent() != null ? table.getParent() : table);
        };
    }

    /**
     * Returns a label showing the (animated) image that the look and feel holds under the key.
     */
    public static JComponent getHolderForGIF(@NonNls String uiKey) {
        Object value = UIManager.get(uiKey);
        Icon icon = value instanceof Icon ? (Icon) value : value instanceof Image ? new ImageIcon((Image) value) : null;
        JLabel label = new JLabel(icon);
        label.setOpaque(false);
        return label;
    }

    /**
     * Returns a scrollable read-only view of an error's details.
     */
    public static JComponent getErrorView(String details) {
        JTextArea area = new JTextArea(details, 10, 60);
        area.setEditable(false);
        area.setCaretPosition(0);
        return new JScrollPane(area);
    }

    // ==================== component tree ====================

    /**
     * Selects every tab and expands every collapsed drop-down on the way from the component up to
     * its window, then brings the window to the front.
     */
    public static void toFront(Component c) {
        if (c == null)
            return;
        toFrontEc.enter();
        try {
            Component child = c;
            for (Container parent = c.getParent(); parent != null; child = parent, parent = parent.getParent()) {
                if (parent instanceof JTabbedPane) {
                    JTabbedPane tabs = (JTabbedPane) parent;
                    if (tabs.indexOfComponent(child) >= 0)
                        tabs.setSelectedComponent(child);
                }
                if (parent instanceof Expandable && !((Expandable) parent).isExpanded())
                    ((Expandable) parent).setExpanded(true);
                if (child instanceof ConfigurableTab) {
                    CompoundTab compound = ((ConfigurableTab) child).findCompoundParent();
                    if (compound != null && compound.getSelectedTab() != child)
                        compound.setSelectedTab((ConfigurableTab) child);
                }
            }
        } finally {
            toFrontEc.leave();
        }
        Window window = c instanceof Window ? (Window) c : SwingUtilities.getWindowAncestor(c);
        if (window == null)
            return;
        if (window instanceof Frame && ((Frame) window).getState() == Frame.ICONIFIED)
            ((Frame) window).setState(Frame.NORMAL);
        window.toFront();
    }

    /**
     * @return true while {@link #toFront(Component)} is switching tabs
     */
    public static boolean isToFromEcBusy() {
        return toFrontEc.busy();
    }

    public static void setChildrenEnabledRecursively(Container container, boolean enabled) {
        for (Component child : container.getComponents()) {
            child.setEnabled(enabled);
            if (child instanceof Container)
                setChildrenEnabledRecursively((Container) child, enabled);
        }
    }

    public static void clearOpaqueRecursive(Component c) {
        if (c instanceof JComponent)
            ((JComponent) c).setOpaque(false);
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents())
                clearOpaqueRecursive(child);
        }
    }

    /**
     * Disables every submenu that has no enabled item, going down the whole menu.
     *
     * @return true if the menu has an enabled item
     */
    public static boolean disableInactiveMenuRecursively(JMenu menu) {
        boolean active = false;
        for (int i = 0; i < menu.getItemCount(); i++) {
            JMenuItem item = menu.getItem(i);
            if (item == null)
                continue;
            if (item instanceof JMenu)
                active |= disableInactiveMenuRecursively((JMenu) item);
            else
                active |= item.isEnabled();
        }
        if (!active)
            menu.setEnabled(false);
        return active;
    }

    /**
     * Expands every expandable component in the container's tree.
     */
    public static void expandAllDropDowns(Container container) {
        for (Component child : container.getComponents()) {
            if (child instanceof Expandable)
                ((Expandable) child).setExpanded(true);
            if (child instanceof Container)
                expandAllDropDowns((Container) child);
        }
    }

    /**
     * @return the index of the component among the container's children, or -1
     */
    public static int getComponentIndex(Container container, Component c) {
        Component[] children = container.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] == c)
                return i;
        }
        return -1;
    }

    /**
     * Returns the first component of the type in the tree under root, root included, or null.
     */
    public static <T> T firstComponentOfType(Component root, Class<T> type) {
        if (root == null)
            return null;
        if (type.isInstance(root))
            return type.cast(root);
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                T found = firstComponentOfType(child, type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * Returns the component itself or its nearest ancestor that the predicate accepts, or null.
     */
    public static Component findAncestor(Component c, Predicate<Component> predicate) {
        for (Component cur = c; cur != null; cur = cur.getParent()) {
            if (predicate.test(cur))
                return cur;
        }
        return null;
    }

    /**
     * Converts a point of the component to the coordinates of its ancestor.
     */
    public static Point convertPointToAncestor(Component c, Point p, Component ancestor) {
        Point result = new Point(p);
        for (Component cur = c; cur != ancestor; cur = cur.getParent()) {
            if (cur == null)
                return SwingUtilities.convertPoint(c, p, ancestor);
            result.translate(cur.getX(), cur.getY());
        }
        return result;
    }

    /**
     * Converts a point of the ancestor to the coordinates of the component under it.
     */
    public static Point convertPointFromAncestor(Component ancestor, Point p, Component c) {
        Point offset = convertPointToAncestor(c, new Point(0, 0), ancestor);
        return new Point(p.x - offset.x, p.y - offset.y);
    }

    /**
     * @return true if the component lies wholly inside its parent's area
     */
    public static boolean isWithinParentBounds(Component c) {
        Container parent = c.getParent();
        return parent != null && new Rectangle(parent.getSize()).contains(c.getBounds());
    }

    /**
     * @return true if the component and all its ancestors are visible
     */
    public static boolean isComponentHierarchyVisible(Component c) {
        for (Component cur = c; cur != null; cur = cur.getParent()) {
            if (!cur.isVisible())
                return false;
            if (cur instanceof Window)
                break;
        }
        return true;
    }

    /**
     * Registers the dispatcher with the focus manager; it is removed when the context's frame
     * closes.
     */
    public static void installKeyEventDispatcher(ContextDescriptor cd, KeyEventDispatcher dispatcher) {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispatcher);
        DetachedFrame frame = DetachedFrame.lookup(cd);
        if (frame != null) {
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent e) {
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispatcher);
                    frame.removeWindowListener(this);
                }
            });
        }
    }

    // ==================== combo boxes ====================

    public static <T> boolean foundInCombo(JComboBox<T> combo, T item) {
        for (int i = 0; i < combo.getItemCount(); i++) {
            if (java.util.Objects.equals(combo.getItemAt(i), item))
                return true;
        }
        return false;
    }

    public static <T> void removeFromCombo(JComboBox<T> combo, T item) {
        if (foundInCombo(combo, item))
            combo.removeItem(item);
    }

    /**
     * Inserts the item at the index (or last, if the combo is shorter) unless it is already there.
     */
    public static <T> void insertInCombo(JComboBox<T> combo, T item, int index) {
        if (!foundInCombo(combo, item))
            combo.insertItemAt(item, Math.min(index, combo.getItemCount()));
    }

    /**
     * Shows the text in the combo's editor, cut with an ellipsis to the width the editor has.
     */
    public static void setLimitedText(String text, JComboBox<?> combo) {
        Component editor = combo.getEditor().getEditorComponent();
        int width = editor.getWidth();
        if (editor instanceof JComponent) {
            Insets insets = ((JComponent) editor).getInsets();
            width -= insets.left + insets.right;
        }
        String shown = text;
        if (text != null && width > 0) {
            FontMetrics fm = editor.getFontMetrics(editor.getFont());
            if (fm.stringWidth(text) > width) {
                int length = text.length();
                while (length > 0 && fm.stringWidth(text.substring(0, length) + ELLIPSIS) > width)
                    length--;
                shown = text.substring(0, length) + ELLIPSIS;
            }
        }
        combo.getEditor().setItem(shown);
    }

    // ==================== text ====================

    /**
     * @return true for null and for text of blanks only
     */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * Cuts the text to at most max characters, the last three of them an ellipsis.
     */
    public static String limitString(String text, int max) {
        if (text == null || text.length() <= max)
            return text;
        if (max <= ELLIPSIS.length())
            return text.substring(0, Math.max(0, max));
        return text.substring(0, max - ELLIPSIS.length()) + ELLIPSIS;
    }

    /**
     * Returns the text of an HTML fragment, line breaks and paragraphs as new lines.
     */
    public static String html2text(String html) {
        if (html == null)
            return null;
        StringBuilder sb = new StringBuilder();
        HTMLEditorKit.ParserCallback callback = new HTMLEditorKit.ParserCallback() {
            @Override
            public void handleText(char[] data, int pos) {
                sb.append(data);
            }

            @Override
            public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
                if (t == HTML.Tag.P || t == HTML.Tag.DIV || t == HTML.Tag.TR || t == HTML.Tag.LI)
                    newLine(sb);
            }

            @Override
            public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {
                if (t == HTML.Tag.BR)
                    sb.append('\n');
            }
        };
        try {
            new ParserDelegator().parse(new StringReader(html), callback, true);
        } catch (IOException e) {
            return html;
        }
        return sb.toString().trim();
    }

    private static void newLine(StringBuilder sb) {
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '\n')
            sb.append('\n');
    }

    public static String getHTMLColor(java.awt.Color color) {
        return SVGUtil.getHTMLColor(color);
    }

    /**
     * Returns the stack trace of the error as text.
     */
    public static String getErrorDescription(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * Returns a text listener that runs the action on every change of the document.
     */
    public static DocumentListener createTextListener(Runnable action) {
        return new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                action.run();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                action.run();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                action.run();
            }
        };
    }

    // ==================== collections ====================

    @SafeVarargs
    public static <T> List<T> asListWithoutNulls(T... items) {
        List<T> list = new ArrayList<>(items.length);
        for (T item : items) {
            if (item != null)
                list.add(item);
        }
        return list;
    }

    /**
     * Joins the arrays in order into one array of their element type.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] joinArrays(T[][] arrays) {
        int length = 0;
        for (T[] array : arrays)
            length += array.length;
        T[] result = (T[]) Array.newInstance(arrays.getClass().getComponentType().getComponentType(), length);
        int pos = 0;
        for (T[] array : arrays) {
            System.arraycopy(array, 0, result, pos, array.length);
            pos += array.length;
        }
        return result;
    }

    // ==================== symbols ====================

    /**
     * Brings typed symbol text to the form the client keeps: trimmed, upper case, with the default
     * namespace of futures restored.
     */
    public static String canonizeSymbol(String symbol) {
        if (symbol == null)
            return null;
        String s = symbol.trim().toUpperCase(Locale.US);
        return s.isEmpty() ? s : SymbolUtil.restoreNamespace(s);
    }

    public static String setExchange(String symbol, char exchange) {
        return Utils.setExchange(symbol, exchange);
    }

    public static String dropExchange(String symbol) {
        return Utils.dropExchange(symbol);
    }

    public static String getSymbol(String[] symbols, double[] weights, char exchange, boolean isFuturesSpread) {
        return Utils.getSymbol(symbols, weights, exchange, isFuturesSpread);
    }

    /**
     * Replaces a futures product symbol with the contract it refers to; other symbols are kept.
     */
    public static String checkForFuture(String symbol, ContextDescriptor cd) {
        if (symbol == null || !SymbolUtil.isFuturesSymbol(symbol))
            return symbol;
        Instrument instrument = FullQuoteAgent.getFullQuote(cd, symbol).getInstrument();
        if (instrument != null && instrument.isProduct() && instrument.getRefSymbol() != null)
            return instrument.getRefSymbol();
        return symbol;
    }

    // ==================== accounts ====================

    /**
     * Orders of green accounts go to the TDA rules, all others to the TOS rules.
     */
    public static PlatformMode getPlatformMode(ContextDescriptor cd) {
        return Utils.isCurrentAccountGreen(cd) ? PlatformMode.TDA : PlatformMode.TOS;
    }

    /**
     * @return true for the total (all accounts) account
     */
    public static boolean isTotal(Account account) {
        return account != null && account.getAccountId() == -1;
    }

    public static int getTosAccountCount(ContextDescriptor cd) {
        return countAccounts(cd, false);
    }

    public static int getNgOmsAccountCount(ContextDescriptor cd) {
        return countAccounts(cd, true);
    }

    private static int countAccounts(ContextDescriptor cd, boolean green) {
        UserPassport passport = UserPassportProperty.lookup(cd);
        if (passport == null)
            return 0;
        int count = 0;
        for (AccountKey key : passport.getAccounts()) {
            if (key.getAccountId() != -1 && key.isTDAGreenAccount() == green)
                count++;
        }
        return count;
    }

    public static boolean userHasTosAccounts(ContextDescriptor cd) {
        return getTosAccountCount(cd) > 0;
    }

    public static boolean activeAccountIsTotal(ContextDescriptor cd) {
        return Utils.isCurrentAccountTotal(cd);
    }

    public static boolean activeAccountIsTotalWithTOS(ContextDescriptor cd) {
        return activeAccountIsTotal(cd) && userHasTosAccounts(cd);
    }

    public static boolean activeAccountIsTOS(ContextDescriptor cd) {
        AccountKey key = CurrentAccountProperty.KEY.getAccountKey(cd);
        return key.isDefined() && key.getAccountId() != -1 && !key.isTDAGreenAccount();
    }

    public static boolean activeAccountIsNgOms(ContextDescriptor cd) {
        AccountKey key = CurrentAccountProperty.KEY.getAccountKey(cd);
        return key.isDefined() && key.getAccountId() != -1 && key.isTDAGreenAccount();
    }
}
