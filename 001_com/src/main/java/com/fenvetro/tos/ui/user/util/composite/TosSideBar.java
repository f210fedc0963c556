package com.fenvetro.tos.ui.user.util.composite;

import com.fenvetro.tos.ui.user.plaf.Direction;

import java.awt.Component;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

/**
 * A column of toggle buttons, one an item, beside the area of a host container. A button is on
 * while its item is shown; the user's switches go to the {@link SideBarListener}s. The buttons
 * show the longest of their item's titles for which the whole bar fits the host's height; when
 * even the shortest do not fit, or the bar is not active, it is hidden.
 */
public class TosSideBar<T> extends JPanel implements GridModelListener<T> {

    private final Direction textDirection;
    private final Map<T, ItemButton> buttons = new LinkedHashMap<>();
    private final List<SideBarListener<T>> listeners = new ArrayList<>();
    private boolean frozen;
    private boolean active = true;
    private Container host;
    private int titleLevel = -1;

    /**
     * @param textDirection where the top of the buttons' text points: NORTH runs it bottom to top,
     * SOUTH top to bottom, EAST keeps it horizontal
     * @param gap the gap in pixels between the buttons
     */
    public TosSideBar(Direction textDirection, int gap) {
        this.textDirection = textDirection;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(javax.swing.BorderFactory.createEmptyBorder(gap, gap, gap, gap));
        setOpaque(false);
    }

    /**
     * Adds a button for the item, below those added before.
     *
     * @param titles the titles from the longest to the shortest
     * @throws IllegalStateException once the bar is frozen
     */
    public void add(T item, String... titles) {
        if (frozen)
            throw new IllegalStateException("The side bar is frozen");
        ItemButton button = new ItemButton(item, titles);
        buttons.put(item, button);
        add(button);
    }

    /**
     * Ends the adding of items.
     */
    public void freeze() {
        frozen = true;
        updateVisibility();
    }

    public void addSideBarListener(SideBarListener<T> listener) {
        listeners.add(listener);
    }

    public void removeSideBarListener(SideBarListener<T> listener) {
        listeners.remove(listener);
    }

    /**
     * Sets the container whose height the bar has to fit.
     */
    public void attachHost(Container host) {
        this.host = host;
        updateVisibility();
    }

    public void setActive(boolean active) {
        this.active = active;
        updateVisibility();
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public void gadgetCreated(T type) {
        setSelected(type, true);
    }

    @Override
    public void gadgetDestroyed(T type) {
        setSelected(type, false);
    }

    private void setSelected(T type, boolean selected) {
        ItemButton button = buttons.get(type);
        if (button != null)
            button.setSelected(selected);
    }

    /**
     * Picks the titles for the host's height and shows or hides the bar.
     */
    public void updateVisibility() {
        boolean visible = active;
        if (visible && host != null && host.getHeight() > 0 && !buttons.isEmpty()) {
            int levels = buttons.values().stream().mapToInt(b -> b.titles.length).max().orElse(1);
            int level = 0;
            while (level < levels && preferredHeight(level) > host.getHeight())
                level++;
            if (level == levels) {
                visible = false;
            } else if (level != titleLevel) {
                titleLevel = level;
                for (ItemButton button : buttons.values())
                    button.setTitleLevel(level);
                revalidate();
            }
        } else if (titleLevel < 0) {
            titleLevel = 0;
            for (ItemButton button : buttons.values())
                button.setTitleLevel(0);
        }
        if (isVisible() != visible) {
            setVisible(visible);
            if (getParent() != null)
                getParent().revalidate();
        }
    }

    private int preferredHeight(int level) {
        int height = getInsets().top + getInsets().bottom;
        for (ItemButton button : buttons.values())
            height += button.preferredHeightAt(level);
        return height;
    }

    private void fire(T item, boolean selected) {
        SideBarEvent<T> event = new SideBarEvent<>(this, item, selected);
        for (SideBarListener<T> listener : new ArrayList<>(listeners))
            listener.sideBarActionPerformed(event);
    }

    private class ItemButton extends JToggleButton {
        private final String[] titles;
        private final TextIcon textIcon = new TextIcon();

        ItemButton(T item, String[] titles) {
            this.titles = titles.length > 0 ? titles : new String[] {String.valueOf(item)};
            setAlignmentX(Component.CENTER_ALIGNMENT);
            setFocusable(false);
            setToolTipText(this.titles[0]);
            textIcon.text = this.titles[0];
            if (textDirection == Direction.EAST)
                setText(this.titles[0]);
            else
                setIcon(textIcon);
            addActionListener(e -> fire(item, isSelected()));
        }

        void setTitleLevel(int level) {
            String title = titles[Math.min(level, titles.length - 1)];
            if (textDirection == Direction.EAST)
                setText(title);
            else
                textIcon.text = title;
            revalidate();
            repaint();
        }

        int preferredHeightAt(int level) {
            String title = titles[Math.min(level, titles.length - 1)];
            FontMetrics fm = getFontMetrics(getFont());
            int textHeight = textDirection == Direction.EAST ? fm.getHeight() : fm.stringWidth(title);
            return textHeight + getInsets().top + getInsets().bottom;
        }

        /**
         * Paints the title turned to the side bar's text direction.
         */
        private class TextIcon implements Icon {
            private String text = "";

            @Override
            public void paintIcon(Component c, Graphics g, int x, int y) {
                Graphics2D g2 = (Graphics2D) g.create();
                try {
                    g2.setFont(c.getFont());
                    g2.setColor(c.getForeground());
                    g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                    FontMetrics fm = g2.getFontMetrics();
                    if (textDirection == Direction.NORTH) {
                        g2.translate(x + fm.getAscent(), y + getIconHeight());
                        g2.rotate(-Math.PI / 2);
                    } else {
                        g2.translate(x + getIconWidth() - fm.getAscent(), y);
                        g2.rotate(Math.PI / 2);
                    }
                    g2.drawString(text, 0, 0);
                } finally {
                    g2.dispose();
                }
            }

            @Override
            public int getIconWidth() {
                return getFontMetrics(getFont()).getHeight();
            }

            @Override
            public int getIconHeight() {
                return SwingUtilities.computeStringWidth(getFontMetrics(getFont()), text);
            }
        }
    }
}
