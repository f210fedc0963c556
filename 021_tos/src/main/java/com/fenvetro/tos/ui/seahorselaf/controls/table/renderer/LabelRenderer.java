package com.fenvetro.tos.ui.seahorselaf.controls.table.renderer;

import com.fenvetro.tos.ui.seahorselaf.commonui.table.SeahorseTableDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;

import java.awt.Rectangle;
import java.util.function.Function;

import javax.swing.Icon;

/**
 * Single label reused to draw cells: an Icon value is shown as the icon, any other non-null value
 * as text from the render function.
 */
public class LabelRenderer<T> extends CustomLabel {

    private final Function<T, String> valueRenderFunction;

    public LabelRenderer() {
        // toString is only reached for non-null, non-Icon values, so the default cannot fail on
        // null.
        this(Object::toString);
    }

    public LabelRenderer(Function<T, String> valueRenderFunction) {
        // Runs before valueRenderFunction is assigned, so overrides must not use that field.
        initialize();
        this.valueRenderFunction = valueRenderFunction;
    }

    protected void initialize() {
        setSizeSchemeGetter(SeahorseTableDefaults.TABLE_CELL_RENDERER_SIZE_SCHEME_GETTER);
    }

    public void setValue(T value) {
        setIconFromValue(value);
        setTextFromValue(value);
    }

    protected void setIconFromValue(T value) {
        setIcon(value instanceof Icon ? (Icon) value : null);
    }

    protected void setTextFromValue(T value) {
        // Null and Icon values get empty text, so an icon cell never also shows text.
        setText(value != null && !(value instanceof Icon) ? valueRenderFunction.apply(value) : "");
    }

    @Override
    public String getToolTipText() {
        // Show the full text as tooltip only when it doesn't fit into the current width.
        String text = getText();
        // A zero width means the label was never laid out, so no truncation is assumed and the
        // default tooltip applies.
        if (text != null &&
            !text.isEmpty() &&
            getFont() != null &&
            getWidth() > 0 &&
            getPreferredSize().width > getWidth()
        ) {
            return text;
        }
        return super.getToolTipText();
    }

    /**
     * No-op for renderer use.
     */
    @Override
    public void invalidate() {
        /* empty */
    }

    /**
     * No-op for renderer use.
     */
    @Override
    public void validate() {
        /* empty */
    }

    /**
     * No-op for renderer use.
     */
    @Override
    public void revalidate() {
        /* empty */
    }

    /**
     * No-op for renderer use.
     */
    @Override
    public void repaint(long tm, int x, int y, int width, int height) {
        /* empty */
    }

    /**
     * No-op for renderer use.
     */
    @Override
    public void repaint(Rectangle r) {
        /* empty */
    }

    /**
     * No-op for renderer use.
     */
    @Override
    public void repaint() {
        /* empty */
    }
}
