/*
 * Declares the border, text and font methods a label component must offer.
 */
package com.fenvetro.tos.ui.user.trefis.interactivechart.trefis;

import java.awt.Font;

import javax.swing.border.Border;

public interface TrefisLabel {
    void setBorder(Border border);
    void setText(String text);
    void setFont(Font font);
    Font getFont();
}
