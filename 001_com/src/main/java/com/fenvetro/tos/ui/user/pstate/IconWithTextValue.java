package com.fenvetro.tos.ui.user.pstate;

import javax.swing.Icon;

/**
 * Cell value made of an icon, which may be null, and a text; IconWithTextValueRenderer draws the
 * icon beside the text. The text can be changed later, so a value that a table keeps shows the
 * update on the next repaint.
 */
public class IconWithTextValue {
    private final Icon icon;
    private String text;

    public IconWithTextValue(Icon icon, String text) {
        this.icon = icon;
        this.text = text;
    }

    public Icon getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * The text alone, for renderers and exports that show values through toString.
     */
    @Override
    public String toString() {
        return text;
    }
}
