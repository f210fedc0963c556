/*
 * Clickable label that draws its text underlined, keeps hover and enabled state in its own fields,
 * and reports clicks to action listeners. Mouse enter and exit flip the hovered flag, and each
 * flag fires a change event only when its value really changes. A change listener added by the
 * constructor then picks the color getter again through resolveColorScheme. Subclasses change the
 * resting colors by overriding getDefaultColorScheme and the font by overriding
 * customizeTextAttributes.
 */
package com.fenvetro.tos.ui.controls.link;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.TextAttribute;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.FontUIResource;

import org.jetbrains.annotations.NotNull;

public class LinkLabel extends CustomLabel implements MouseListener {

    /**
     * Resting and hovered foreground getters. The hovered one applies to every subclass, because
     * resolveColorScheme returns it before it asks getDefaultColorScheme.
     */
    private static final ResourceGetter<ComponentColorScheme> COLOR_GETTER = new SimpleForegroundLabelResourceGetter(ColorKey.D_135, ColorKey.B_203);
    private static final ResourceGetter<ComponentColorScheme> HOVERED_COLOR_GETTER = new SimpleForegroundLabelResourceGetter(ColorKey.D_102, ColorKey.B_202);
    private static final Integer GOOD_UNDERLINE_VALUE = 1;
    private static final Cursor HAND_CURSOR = new Cursor(Cursor.HAND_CURSOR);
    private static final Cursor DEFAULT_CURSOR = Cursor.getDefaultCursor();

    /**
     * Kept apart from the component's own enabled state; isEnabled and setEnabled read and write
     * only this field.
     */
    private boolean isEnabled;
    private boolean isHovered;

    public LinkLabel(String text) {
        this(text, null);
    }

    public LinkLabel(String text, Icon icon) {
        super(text, icon);
        addMouseListener(this);
        isEnabled = true;
        // Runs after every hover or enabled change, so the color follows the current state; it
        // does not run here, so this constructor sets no color getter itself.
        addChangeListener(e -> setColorSchemeGetter(resolveColorScheme()));
    }

    /**
     * Handles mouse click
     * Fires ActionEvents
     */
    @Override
    public void mouseClicked(MouseEvent event) {
        // A disabled label swallows clicks: no action event is built or delivered.
        if (isEnabled()) {
            fireActionPerformed();
        }
    }

    @Override
    public void mousePressed(MouseEvent event) {
    }

    @Override
    public void mouseReleased(MouseEvent event) {
    }

    /**
     * Handle mouse enter event,
     * Fires ChangeEvent and sets hand cursor that indicates that link is ready for ActionListener
     */
    @Override
    public void mouseEntered(MouseEvent event) {
        // Hover is recorded even when disabled, so the hovered colors still appear; only the hand
        // cursor depends on the enabled flag.
        setHovered(true);
        if (isEnabled()) {
            setCursor(HAND_CURSOR);
        }
    }

    /**
     * Handle mouse exit event,
     * Fires ChangeEvent and sets default cursor
     */
    @Override
    public void mouseExited(MouseEvent event) {
        setHovered(false);
        setCursor(DEFAULT_CURSOR);
    }

    protected ResourceGetter<? extends ComponentColorScheme> resolveColorScheme() {
        if (isHovered()) {
            return HOVERED_COLOR_GETTER;
        }
        return getDefaultColorScheme();
    }

    protected ResourceGetter<? extends ComponentColorScheme> getDefaultColorScheme() {
        return COLOR_GETTER;
    }

    @Override
    public void setFont(Font font) {
        // The font's attribute map gets the underline entry plus any subclass edits, and the
        // derived font is wrapped as a UI resource so a look-and-feel update may replace it again.
        Map<TextAttribute, Object> attributes = (Map<TextAttribute, Object>) font.getAttributes();
        attributes.put(TextAttribute.UNDERLINE, GOOD_UNDERLINE_VALUE);
        customizeTextAttributes(attributes);
        super.setFont(new FontUIResource(font.deriveFont(attributes)));
    }

    protected void customizeTextAttributes(@NotNull Map<TextAttribute, Object> attributes) {}

    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }

    public void addChangeListener(ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }

    public ActionListener[] getActionListeners() {
       return listenerList.getListeners(ActionListener.class);
    }

    protected void fireActionPerformed() {
        ActionEvent e = null;
        for (ActionListener l: getActionListeners()) {
            // The event is created once, and only if at least one listener exists; the same
            // instance then goes to every listener.
            if (e == null) {
                e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null,
                        java.lang.System.currentTimeMillis(), 0);
            }
            l.actionPerformed(e);
        }
    }

    protected void fireStateChanged() {
        ChangeEvent e = null;
        for (ChangeListener l : listenerList.getListeners(ChangeListener.class)) {
            if (e == null) {
                e = new ChangeEvent(this);
            }
            l.stateChanged(e);
        }
    }

    protected void setHovered(boolean hovered) {
        // Repeated enter events or same-value calls return early, so listeners and the color
        // update run once per real transition.
        if (isHovered == hovered) {
            return;
        }
        isHovered = hovered;
        fireStateChanged();
    }

    protected boolean isHovered() {
        return isHovered;
    }

    @Override
    public boolean isEnabled() {
        return isEnabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (isEnabled == enabled) {
            return;
        }
        isEnabled = enabled;
        fireStateChanged();
    }
}
