/*
 * Paints one news message's title, centred and word-wrapped, at a fixed size. setMessage takes the
 * font, colour and text from the entity and clears the cached lines. paint wraps the text on the
 * first paint after that, using the current width and font metrics, then centres the block
 * vertically and each line horizontally. Fonts are cached per point size in a map shared by all
 * panels.
 */
package com.fenvetro.tos.ui.user.tface;

import com.fenvetro.tos.ui.user.gadgets.GadgetConstants;
import com.fenvetro.util.LongHashMap;
import com.fenvetro.util.LongMap;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JComponent;

public class MessagePanel extends JComponent {

    /**
     * Width comes from the gadget constants and the height is 185; the same size is returned as
     * preferred, minimum and maximum.
     */
    public final static Dimension SIZE = new Dimension(GadgetConstants.getPreferredGadgetWidth(), 185);

    private String text;
    private Color textColor;

    private List<String> lines;

    public MessagePanel() {
        setMessage(null);
    }

    public void setMessage(MessageNewsEntity message) {
        // Clearing lines forces a re-wrap on the next paint; a resize alone does not, so wrapping
        // keeps the width of the paint that built it.
        lines = Collections.emptyList();

        if (message == null) {
            setFont(null);
            textColor = null;
            text = null;
        } else {
            setFont(getFontBySize(message.getSize()));
            // A message with no colour falls back to the component's foreground.
            textColor = message.getColor() == null ? getForeground() : message.getColor();
            text = message.getTitle();
        }

        repaint();
    }

    @Override
    public void paint(Graphics g) {
        if (g instanceof Graphics2D) {
            Graphics2D g2 = (Graphics2D) g;
            g2.addRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));
        }

        g.setFont(getFont());
        FontMetrics fm = g.getFontMetrics(g.getFont());
        g.setColor(textColor);

        // With no text, font and colour are still set but nothing is drawn.
        if (text == null)
            return;

        // lines are wrapped lazily on paint, using the current width and font metrics
        if (lines.isEmpty())
            lines = createLines(text, fm);

        // Example: height 185, font height 20 and 3 lines give (185 - 60) / 2 = 62 below the
        // ascent; when the lines overflow, Math.max clamps the offset to 0 so the text starts at
        // the top.
        int ref_y = fm.getAscent() + Math.max(0, (getHeight() - fm.getHeight() * lines.size()) / 2);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            g.drawString(line, (getWidth() - fm.stringWidth(line)) / 2, ref_y + i * fm.getHeight());
        }
    }

    @Override
    public Dimension getPreferredSize() {
        return SIZE;
    }

    @Override
    public Dimension getMaximumSize() {
        return SIZE;
    }

    @Override
    public Dimension getMinimumSize() {
        return SIZE;
    }

    /**
     * Splits on spaces and adds a word only if the line plus a space and the word is strictly
     * narrower than the width; a single word wider than the panel stays unbroken on its own line.
     * Text with no words returns an empty list, so paint tries to wrap again each time.
     */
    private List<String> createLines(String text, FontMetrics fm) {
        StringTokenizer st = new StringTokenizer(text, " ");
        if (!st.hasMoreTokens()) {
            return Collections.emptyList();
        }
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder(st.nextToken());
        while (st.hasMoreTokens()) {
            String word = st.nextToken();
            if (fm.stringWidth(line + " " + word) < getWidth())
                line.append(" ").append(word);
            else {
                lines.add(line.toString());
                line = new StringBuilder(word);
            }
        }
        lines.add(line.toString());
        return lines;
    }

    // ========== Caching fonts by size ==========

    private static final LongMap<Font> FONTS = new LongHashMap<>();

    /**
     * Size 0 gives a null font, so the component falls back to its inherited font; the lock guards
     * the shared static map, and each size maps to one plain HELVETICA font.
     */
    private static Font getFontBySize(int size) {
        if (size == 0)
            return null;
        synchronized (FONTS) {
            Font result = FONTS.get(size);
            if (result == null)
                FONTS.put(size, result = new Font("HELVETICA", Font.PLAIN, size));
            return result;
        }
    }
}
