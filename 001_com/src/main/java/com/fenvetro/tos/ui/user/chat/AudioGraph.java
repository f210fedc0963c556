/*
 * Swing component that draws a scrolling audio level meter from a fixed ring buffer of samples.
 * addValue writes at the cursor and repaints. paintComponent walks backwards from the cursor, so
 * the newest sample sits in the rightmost painted column. Each sample is a vertical bar centred on
 * the middle row, with an alpha-blended edge for sub-pixel heights. When the component is enabled,
 * an urgent message or a list of speaking users is drawn over the bars. Painting uses the color
 * scheme, and the font size resolver when text is shown, so both must be set before the first
 * paint.
 */
package com.fenvetro.tos.ui.user.chat;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.AudioGraphColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.UIManager;

import org.jetbrains.annotations.NonNls;

public class AudioGraph extends JComponent {
    private static final Dimension MIN_SIZE = new Dimension(30, 10);
    /**
     * A bar whose top padding is under this many pixels is drawn as clipping, in the urgent color.
     */
    private static final int CLIP_WARN_SIZE = 2;

    /**
     * Ring buffer of size samples; cursor is the next write index, so cursor - 1 is the newest.
     */
    private final double[] data;

    private final int size;

    private String urgentMessage;
    private int cursor;
    /**
     * Multiplies every sample at paint time; a scaled sample of 1.0 fills the full height.
     */
    private double scale = 1.0;
    private List<String> speakingUsers = Collections.<String>emptyList();
    private AudioGraphColorScheme colorScheme;
    private FontSizeResolver fontSizeResolver;

    public AudioGraph(int size) {
        this.size = size;
        data = new double[size];
        setMinimumSize(MIN_SIZE);
        // The preferred width is one pixel per stored sample.
        setPreferredSize(new Dimension(size, 20));
        updateUI();
    }

    @NonNls
    @Override
    public String getUIClassID() {
        return "AudioGraph";
    }

    @Override
    public void updateUI() {
        setUI(UIManager.getUI(this));
    }

    public void setColorScheme(AudioGraphColorScheme colorScheme) {
        this.colorScheme = colorScheme;
    }

    public void setFontSizeResolver(FontSizeResolver fontSizeResolver) {
        this.fontSizeResolver = fontSizeResolver;
    }

    @Override
    protected void paintComponent(Graphics g) {
        int height = (int) getSize().getHeight();
        // An odd height leaves a single centre row. With height 20 -> 19, a zero sample gives
        // padding 9 and a one-pixel bar on row 9.
        if (height % 2 == 0)
            height--;
        int width = (int) getSize().getWidth();
        g.setClip(0, 0, width, height);

        // At most size columns are painted; any extra width to the right stays empty, and the text
        // below is centred within the capped width.
        if (width > size)
            width = size;

        for (int x = 0; x < width; x++) {
            int i = (cursor - x - 1);
            // Wraps behind the cursor: with size 1600 and cursor 0, x = 0 reads index 1599, the
            // last sample written.
            if (i < 0)
                i += size;
            // Padding is the empty space above and below the bar. With height 19, scale 1 and
            // sample 0.5: dpadding = 0.5 * 9 = 4.5, padding = 5, remainder = 0.5. The outer rows
            // 4..14 are drawn at half alpha and the solid rows 5..13 over them.
            double dpadding = (1.0 - scale * data[i]) * (height / 2);
            int padding = (int) Math.ceil(dpadding);
            // Draw anti-aliased border
            float remainder = (float) (padding - dpadding);
            if (isEnabled() && urgentMessage == null) {
                // Near full scale the bar is drawn in the urgent color and its inside, rows 2 to
                // height-3, in the active color, so only a thin warning edge shows.
                if (dpadding < CLIP_WARN_SIZE) {
                    // Draw too small bar to indicate clipping
                    g.setColor(withAlpha(colorScheme.getUrgentMessageColor(), remainder));
                    g.drawLine(width - x - 1, padding - 1, width - x - 1, height - padding);
                    g.setColor(colorScheme.getUrgentMessageColor());
                    g.drawLine(width - x - 1, padding, width - x - 1, height - padding - 1);
                    // Inner space
                    g.setColor(colorScheme.getActiveGraphColor());
                    g.drawLine(width - x - 1, CLIP_WARN_SIZE, width - x - 1, height - CLIP_WARN_SIZE - 1);
                } else {
                    g.setColor(withAlpha(colorScheme.getActiveGraphColor(), remainder));
                    g.drawLine(width - x - 1, padding - 1, width - x - 1, height - padding);
                    g.setColor(colorScheme.getActiveGraphColor());
                    g.drawLine(width - x - 1, padding, width - x - 1, height - padding - 1);
                }
            } else {
                // Disabled or showing urgent message
                g.setColor(withAlpha(colorScheme.getDisabledGraphColor(), remainder));
                g.drawLine(width - x - 1, padding - 1, width - x - 1, height - padding);
                g.setColor(colorScheme.getDisabledGraphColor());
                g.drawLine(width - x - 1, padding, width - x - 1, height - padding - 1);
            }
        }
        // A disabled graph shows no text, not even an urgent message.
        if (isEnabled()) {
            String string = null;
            FontMetrics fontMetrics = g.getFontMetrics();
            if (urgentMessage != null)
                string = urgentMessage;
            else if (!speakingUsers.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                // Fallback when not even the first name fits: just "+N" with the total count.
                string = "+" + speakingUsers.size();
                for (int i = 0; i < speakingUsers.size(); i++) {
                    sb.append(speakingUsers.get(i));
                    if (i < speakingUsers.size() - 1)
                        sb.append(", ");
                    int len = sb.length();
                    if (i < speakingUsers.size() - 1)
                        sb.append("+").append(speakingUsers.size() - i - 1);
                    String check = sb.toString();
                    int check_width = (int) fontMetrics.getStringBounds(check, g).getWidth();
                    if (check_width > width - 6)
                        break;
                    string = check;
                    // Greedy fit: each pass tries the names so far plus "+remaining" and keeps the
                    // longest that fits in width - 6. For users a, b, c it tries "a, +2", then "a,
                    // b, +1", then "a, b, c". The "+k" suffix is deleted so the next name follows
                    // the comma.
                    sb.delete(len, sb.length());
                }
            }
            if (string != null) {
                Rectangle2D rect = fontMetrics.getStringBounds(string, g);
                int x = (int) (width - rect.getWidth()) / 2;
                // The text is centred horizontally and vertically, with the baseline placed one
                // ascent below the top of the centred box.
                int base = (int) (height - rect.getHeight()) / 2 + fontMetrics.getAscent();
                int h = (int) rect.getHeight();
                int w = (int) rect.getWidth();
                g.setColor(colorScheme.getMessageBackgroundColor());
                // Draw background for messages
                int gap = fontSizeResolver.convertFontSizeToPixels(0.2F);
                // The background box is widened by gap on each side and by 2 pixels above and
                // below the text bounds.
                g.fillRect(x - gap, base - h + fontMetrics.getDescent() - 2, w + gap + gap, h + 4);
                ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                    RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
                g.setColor(colorScheme.getUrgentMessageColor());
                g.drawString(string, x, base);
            }
        }
    }

    public void addValue(double value) {
        // Only the upper end is capped; the value is stored as given otherwise.
        if (value > 1.0)
            value = 1.0;
        data[cursor]= value;
        cursor++;
        if (cursor >= data.length)
            cursor = 0;
        repaint();
    }

    public void setScale(double scale) {
        this.scale = scale;
        repaint();
    }

    public void setUrgentMessage(String message) {
        // Setting the same message again, null included, skips the repaint.
        if (message == null ? urgentMessage == null : message.equals(urgentMessage))
            return;
        urgentMessage = message;
        repaint();
    }

    public void setSpeakingUsers(List<String> speakingUsers) {
        this.speakingUsers = speakingUsers;
        repaint();
    }

    private static Color withAlpha(Color color, float opacity) {
        // Opacity 0..1 becomes alpha 0..255, rounded: 0.5 gives 128.
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), (int) (255.0F * opacity + 0.5));
    }
}
