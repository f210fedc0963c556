package com.fenvetro.tos.ui.user.util.predict;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.enums.InstrumentNamespace;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTextField;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.util.DetachedFrameProperty;
import com.fenvetro.tos.ui.user.util.PopupPosition;
import com.fenvetro.tos.ui.user.util.slookup.SymbolLookupDialog;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.border.Border;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * The text field that supports predictive text popup window. 
 * The text field invokes another data source during the typing. Once the
 * source returns the result based on the text has been entered, the predictive
 * text popup window appears below the text field (or above, depending on the
 * popup position). User can use arrow keys to navigate through
 * the matches, and press enter to select values, so that in case of success,
 * text field is set to the value that has been selected and the whole text 
 * appears in the text field. 
 */
public abstract class PredictiveTextField extends CustomTextField
    implements PropertyListener, AWTEventListener
{
    /**
     * Delay for the search timer. Every processLookup restarts it, so a search only runs once
     * typing has paused for this long.
     */
    private static final int POPUP_DELAY = 300;
    private static final int TEXT_LENGTH_LIMIT = 100;
    private static final int SUBJECT_COLUMN_WIDTH = 80;
    @NonNls private static final String POPUP_HIDE_ACTION = "ppp.hide";

    protected final ContextDescriptor cd;
    
    private Popup popup;
    private String lastSearch;
    private boolean useOptionLookup;
    private int textLengthLimit = Integer.MAX_VALUE;
    private final PopupPosition popupPosition;
    
    // Starts the search once the typing delay has passed
    private final Timer timer =
        Threads.createTimer(POPUP_DELAY, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Ignore a late tick that arrives after stopLookup or ESC has stopped the timer.
                if (!timer.isRunning())                         // can be here when it already stopped
                    return;

                timer.stop();                                   // this is one-shot timer!
                String text = getSearchText();
                if (text != null) {                             // can be if getSearchText return NULL !
                    if (text.isEmpty()) {
                        hidePopup();
                    } else if (!isTextEqualsLastKey(text)) {
                        updateSearch(text);
                    }
                }
            }
        });

    private Runnable popupListener;
    
    // ------------------------ Creation methods ------------------------
    
    protected PredictiveTextField(ContextDescriptor cd, PopupPosition popupPosition,
        InstrumentNamespace namespace)
    {
        this.cd = cd;
        this.popupPosition = popupPosition;
        // The minimum size is fixed from the preferred size before any text is set, so later text
        // does not shrink it.
        setMinimumSize(getPreferredSize());
        setTextLengthLimit(TEXT_LENGTH_LIMIT);
        addKeyListener(new PredictiveTextFieldKeyAdapter(this));
        
        addListeners();
    }
    
    /**
     * Override the createDefaultModel method
     * @return PlainDocument
     */
    @Override
    protected Document createDefaultModel() {
        // Truncation happens after insertion. With a limit of 100 and 95 chars, pasting 10 gives
        // 105, then chars 100..104 are removed. An insert in the middle pushes the tail out
        // instead. A lower limit set later does not trim existing text until the next insert.
        return new PlainDocument() {
            private static final long serialVersionUID = -3521011552684913817L;
            
            @Override
            public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
                super.insertString(offs, str, a);
                if (getLength() > textLengthLimit) {
                    remove(textLengthLimit, getLength() - textLengthLimit);
                }
            }
        };
    }

    // ---------------------------- Methods that must be overridden ----------------------------
    
    /**
     * @param text the given text.
     */
    @NonNls
    protected abstract void updateSearch(String text);
    
    /**
     * @param text the given text.
     * @return true if the text equals the last search key.
     */
    protected abstract boolean isTextEqualsLastKey(String text);

    // -------------------------------- Non-abstract methods --------------------------------
    
    protected void setTextAndShowPopup(String t) {
        setText(t);
        // setText has just hidden the popup. Restarting the timer after the current event lets the
        // popup reopen for the new text.
        Threads.invokeLater(this::processLookup);
    }

    /**
     * ENTER is processed in PredictiveTextFieldKeyAdapter.keyPressed()
     * to avoid a double popup when lookup is enabled.
     */
    @Override
    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
        return (ks.getKeyCode() != KeyEvent.VK_ENTER) && super.processKeyBinding(ks, e, condition, pressed);
    }
    
    /**
     * @param parent the given component.
     * @param child the given component.
     * @return true if child is the parent itself or one of its descendants.
     */
    protected static boolean isComponentChild(Component parent, Component child) {
        // A null parent matches only a null child. A focusLost with no opposite component
        // therefore hides the popup.
        if (parent == child)
            return true;
        
        if (parent instanceof Container) {
            Container cc = (Container) parent;
            for (int i = 0, n = cc.getComponentCount(); i < n; i++) {
                if (isComponentChild(cc.getComponent(i), child))
                    return true;
            }
        }
        
        return false;
    }

    public void propertyFired(PropertyKey<?> key) {
        if (key == DetachedFrameProperty.DETACHED_FRAME_ANCHOR) {
            // Removing first keeps at most one registration, because the toolkit accepts the same
            // listener twice. Mouse events are watched only while the anchor property is true.
            Toolkit.getDefaultToolkit().removeAWTEventListener(this);
            if (DetachedFrameProperty.DETACHED_FRAME_ANCHOR.getValue(cd)) {
                Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.MOUSE_EVENT_MASK);
            }
        }
    }
    
    // ----------------------------------- Public methods -----------------------------------
    
    public String getLastSearch() {
        return lastSearch;
    }
    
    /*
     * Resets lastSearch to null.
     */
    public void resetLastSearch(){
        // With lastSearch null, the key adapter lets TAB move focus straight away.
        lastSearch = null;
    }
    
    /**
     * Sets the limit length of the text.
     * @param num The limit of text length.
     */
    public void setTextLengthLimit(int num) {
        this.textLengthLimit = num;
    }

    /**
     * Start timer
     */
    protected void processLookup() {
        timer.restart();
    }

    protected void stopLookup() {
        timer.stop();
    }

    /**
     * Override this method in order to hide popup at any setText call, no matter which code invokes setText
     */
    @Override
    public void setText(String text) {
        super.setText(text);
        hidePopup();
    }
    
    protected void setFieldText(String text) {
        // The old search text is recorded before setText replaces it. The key adapter compares it
        // with the new text to decide whether TAB moves focus. Listeners are fired after the new
        // value is in place.
        lastSearch = getSearchText();
        setText(text);
        fireActionPerformed();
    }

    /**
     * Check visibility of popup menu
     * @return true if the popup is shown
     */
    public boolean isLookupVisible() {
        // The popup is non-null only while it is shown, because hidePopup clears it.
        return popup != null;
    }

    /**
     * Get normal text
     * @return string
     */
    protected String getSearchText() {
        String text = getText();
        if (text == null)
            return null;
        if (text.length() > textLengthLimit)
            text = text.substring(0, textLengthLimit);
        return text;
    }
    
    private void setPopup(Popup popup) {
        this.popup = popup;
    }
    
    public void setPopupListener(@Nullable Runnable popupListener) {
        this.popupListener = popupListener;
    }
    
    public int getSubjectColumnWidth() {
        return SUBJECT_COLUMN_WIDTH;
    }
    
    public abstract PreviewTable getTable();
    public abstract PreviewTableModel getTableModel();
    
    /**
     * Set border for table
     * @param border
     */
    public void setTableBorder(Border border) {
        getTable().setBorder(border);
    }

    protected void showPopup() {
        // createPopup returns null when the field is not showing, so isLookupVisible then reports
        // false.
        popup = createPopup();
    }

    protected void hidePopup() {
        if (popup != null) {
            popup.hide();
            setPopup(null);
            getTable().setMouseMotionFlag(false);
        }
    }

    /**
     * @return Popup menu
     */
    protected Popup createPopup() {
        Popup popup = this.popup;
        // Popups from PopupFactory are not reused. The old one must be hidden before a new one
        // replaces it.
        if (popup != null) 
            popup.hide();
        
        if (!isShowing()) 
            return null;

        Point p = SymbolLookupDialog.getPopupLocation(this, popupPosition, getTable().getPreferredSize(), 0);
        // getPopup below adds the field height back. A location above the field is therefore used
        // as is, and a location below is moved down by one field height.
        if (p.y < getLocationOnScreen().y)
            p.y -= getHeight();
        popup = (PopupFactory.getSharedInstance()).getPopup(this, getTable(), p.x, p.y + getHeight());
        popup.show();
        // Applies the current look and feel to the table after it is placed in the popup.
        LAFUtil.updateComponentTreeUI(getTable());
        
        Runnable listener = this.popupListener;
        if (listener != null) {
            Threads.invokeLater(() -> {
                // The listener is read again when the task runs, so one cleared in the meantime is
                // not called.
                Runnable runnable = this.popupListener;
                if (runnable != null) {
                    runnable.run();
                }
            });
        }
        
        return popup;
    }
    
    protected Popup getPopup() {
        return popup;
    }

    /**
     * {@inheritDoc}
     */
    public void eventDispatched(AWTEvent event) {
        int id = event.getID();
        if (id == MouseEvent.MOUSE_PRESSED) {
            // a mouse press in a window outside of the preview table hides the popup
            boolean foundParent = false;
            // Walks up from the pressed component. Reaching the table stops the walk before any
            // window, so presses inside the table keep the popup open. Presses elsewhere in a
            // window hide it. Components with no window ancestor are ignored.
            for (Component src = (Component)event.getSource(); src != null; src = src.getParent()) {
                if (src == getTable()) break;
                if (src instanceof Window) foundParent = true;
            }
            if (!foundParent)
                return;
            
            hidePopup();
        }
    }
    
    protected void addListeners() {
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // focus moving into the popup that holds the PreviewTable must not hide the popup
                if (!isComponentChild(e.getOppositeComponent(), getTable()))
                    hidePopup();
            }
        });

        // TAB must reach the key adapter, which commits the text and moves focus itself.
        setFocusTraversalKeysEnabled(false);
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), POPUP_HIDE_ACTION);
        getActionMap().put(POPUP_HIDE_ACTION, new AbstractAction() {
            private static final long serialVersionUID = -1648597268166765097L;

            public void actionPerformed(ActionEvent e) {
                hidePopup();
            }
        });

        // propertyFired then adds or removes the global mouse listener according to the anchor
        // value.
        cd.addAndFireListener(DetachedFrameProperty.DETACHED_FRAME_ANCHOR, this);
    }
    
    /**
     * @return if we are in option lookup mode
     */
    public boolean getUseOptionLookup() {
        return useOptionLookup;
    }
    
    
    /**
     * @param useOptionLookup
     */
    public void setUseOptionLookup(boolean useOptionLookup) {
        this.useOptionLookup = useOptionLookup;
    }
    
    /**
     * Fits table width and show popup
     * @param col
     */
    protected void fitTableAndShowPopup(int col){
        // An empty model hides the popup instead of showing an empty table.
        if (!getTableModel().isEmpty()) {
            getTable().fitToWidth(col);
            showPopup();
        } else {
            hidePopup(); 
        }
    }
}
