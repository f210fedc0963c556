/*
 * Scrolls a strip of symbol items sideways, one step per tick of the shared timer. Each tick,
 * update reads the server time and asks the scrolling model for a pixel step, which is smaller
 * while the mouse hovers. It then moves offset, drops items that have scrolled off the left edge,
 * pulls new items from the factory to fill the width, and repaints. Hit testing, layout and
 * painting all walk the item list from offset in the same way, adding each item's preferred width
 * plus GAP. So offset and the list order are the state they share.
 */
package com.fenvetro.tos.ui.user.homescreentab.ticker;

import com.fenvetro.pcontext.BooleanKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ServerTime;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.user.threads.CommonTimerListener;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

/**
 * Container for the ticker tape components.
 */
public final class TickerTapeScrollingBoardPanel extends JComponent implements LAFAware, ActionListener {
    private static final BooleanKey HOVER = new BooleanKey();

    /**
     * Space added after every item's preferred width, in hit testing, layout and painting alike.
     */
    private static final int GAP = 20;

    private final ContextDescriptor cd;
    private final TickerTapeScrollingBoardItemFactory factory;
    private final CommonTimerListener timerListener;
    private final TickerTapeScrollingModel scrollingModel;

    /**
     * Item components are added to this panel while their item is in the list, and removed with
     * it; this board draws the items itself through paintWithOffsets.
     */
    private final JPanel fakePanel;
    private final List<TickerTapeSymbolItem> items = new LinkedList<>();

    /**
     * X of the first item's left edge. It goes down as the tape scrolls left, and goes up by width
     * plus GAP when the first item is dropped, so the remaining items do not jump.
     */
    private int offset;
    /**
     * lastTime is the server time of the previous update and is used to find dt. initTime stays 0
     * until the first item is created.
     */
    private long lastTime, initTime;

    private TickerTapeSymbolItem lastRolloverComponent;
    private boolean lastRollover;

    /**
     * Set by rollover so that the next tick repaints even when the model returns no scroll step.
     */
    private boolean shouldRepaint;

    public TickerTapeScrollingBoardPanel(ContextDescriptor parentCd, TickerTapeScrollingBoardItemFactory factory,
        CommonTimerListener timerListener)
    {
        fakePanel = new JPanel();

        this.cd = new ContextDescriptor(parentCd);
        // Seeds lastTime so that the first dt is measured from construction.
        lastTime = ServerTime.getServerTime(cd);
        this.factory = factory;
        this.timerListener = timerListener;
        this.scrollingModel = new TickerTapeScrollingModel();

        // Binds HOVER to this context so that the mouse listener and update share the hover state
        // through cd.
        this.cd.bind(HOVER);

        setMinimumSize(new Dimension(0, 0));
        setPreferredSize(new Dimension(0, 0));
        setOpaque(false);

        // Every timer tick now calls update; dispose removes this listener.
        timerListener.addActionListener(this);
        addMouseListener(createMouseListener(this.cd));
        addMouseWheelListener(createMouseWheelListener());
        addMouseMotionListener(createMouseMotionListener());
    }

    private MouseMotionListener createMouseMotionListener() {
        return new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                rollover(e, true);
            }
        };
    }

    private MouseAdapter createMouseListener(final ContextDescriptor cd) {
        return new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                HOVER.setValue(cd, true);
                rollover(e, true);
                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                HOVER.setValue(cd, false);
                rollover(e, false);
                setCursor(Cursor.getDefaultCursor());
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                TickerTapeSymbolItem item = getComponentAt(e.getX());
                if (item != null) {
                    item.actionPerformed(new ActionEvent(item, e.getID(), null));
                }
            }
        };
    }

    /**
     * Returns early when the same item is already in the same rollover state. Otherwise it clears
     * rollover on every other item and records the new state. The repaint is left to the next tick
     * through shouldRepaint.
     */
    private void rollover(MouseEvent e, boolean rollover) {
        TickerTapeSymbolItem item = getComponentAt(e.getX());
        if (lastRolloverComponent == item && lastRollover == rollover) {
            return;
        }
        items.stream()
            .filter(i -> i != item)
            .forEach(i -> i.setRollover(false));

        if (item != null) {
            item.setRollover(rollover);
        }

        lastRolloverComponent = item;
        lastRollover = rollover;
        shouldRepaint = true;
    }

    /**
     * Adds up right edges (width plus GAP) from offset and returns the first item whose edge lies
     * past x. Example: offset -30, widths 100 and 80 give edges 90 and 190. So x=50 picks the
     * first item, x=150 the second, and x=200 gives null.
     */
    private TickerTapeSymbolItem getComponentAt(int x) {
        int cx = offset;

        for (TickerTapeSymbolItem item : items) {
            final JComponent c = item.getComponent();
            final Dimension ps = c.getPreferredSize();
            cx += ps.width + GAP;
            if (x < cx) {
                return item;
            }
        }

        return null;
    }

    public MouseWheelListener createMouseWheelListener() {
        // Changes the speed by 0.01 times amount times rotation. For example, amount 3 and
        // rotation 1 give +0.03; push keeps the result within the model's limit.
        return e ->
            scrollingModel.push(0.01f * e.getScrollAmount() * e.getWheelRotation());
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        final Graphics2D g = (Graphics2D)graphics;
        super.paintComponent(g);

        paintWithOffsets(g);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        update();
    }

    private void update() {
        final long time = ServerTime.getServerTime(cd);
        // Taking the absolute value and capping at 100 means a backward clock jump or a long stall
        // cannot cause a negative or huge step.
        final long dt = Math.min(100, Math.abs(time - lastTime));
        lastTime = time;

        // If HOVER holds no value, Boolean.TRUE.equals counts it as not hovering.
        int dx = scrollingModel.getOffset(Boolean.TRUE.equals(HOVER.getValue(cd)), dt);
        if (dx != 0 || shouldRepaint) {
            // A positive step moves the items left.
            offset -= dx;
            shouldRepaint = false;
            arrangePanels();
            paintImmediately(getVisibleRect());
        } else if (lastRollover) {
            boolean dataChanged = false;
            for (TickerTapeSymbolItem item : items) {
                if (item.resetDataChanged()) {
                    dataChanged = true;
                }
            }
            if (dataChanged) {
                paintImmediately(getVisibleRect());
            }
        }
    }

    /**
     * When the loop ends, x is the right edge (plus GAP) of the last item. Dropping an item moves
     * its width into offset, so that edge stays where it is after removal. Any gap still left
     * before getWidth is then filled.
     */
    private void arrangePanels() {
        int x = offset;
        List<TickerTapeSymbolItem> toRemove = new ArrayList<>();
        for (TickerTapeSymbolItem item : items) {
            final JComponent c = item.getComponent();
            final Dimension ps = c.getPreferredSize();

            x += ps.width + GAP;

            if (x < 0) {
                toRemove.add(item);
            }
        }
        toRemove.forEach(this::removeScrollingItem);

        if (x < getWidth()) {
            addScrollingItem(getWidth() - x);
        }
    }

    public void paintWithOffsets(Graphics g) {
        int x = offset;
        for (TickerTapeSymbolItem item : items) {
            final JComponent c = item.getComponent();
            final Dimension ps = c.getPreferredSize();
            item.paint(g, x);

            x += ps.width + GAP;
        }
    }

    /**
     * Keeps asking the factory for items until their widths cover excessWidth or the factory
     * returns null. Example: excess 150 with items 100 wide leaves 150-120=30, so a second item is
     * requested.
     */
    private void addScrollingItem(int excessWidth) {
        TickerTapeSymbolItem item;
        int w = excessWidth;
        do {
            item = factory.createNext();
            if (item != null) {
                if (initTime == 0) {
                    initTime = ServerTime.getServerTime(cd);
                }
                fakePanel.add(item.getComponent());
                items.add(item);
                w -= item.getComponent().getPreferredSize().width + GAP;
            } else {
                break;
            }
        } while (w > 0);
    }

    private void removeScrollingItem(TickerTapeSymbolItem item) {
        if (items.remove(item)) {
            fakePanel.remove(item.getComponent());
            offset += item.getComponent().getPreferredSize().width + GAP;
        }
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // Clears the items. The factory calls update when it refreshes, and arrangePanels then
        // refills the strip from scratch.
        items.clear();
        factory.refreshItems(this::update);
    }

    public void dispose() {
        timerListener.removeActionListener(this);
        items.clear();
        factory.clearBuffer();
    }

    public void setSymbols(@NotNull List<String> symbolsList) {
        // The callback puts the first item 10 pixels from the left edge, then updates so that the
        // strip fills with the new symbols.
        items.clear();
        factory.setSymbols(symbolsList, () -> {
            offset = 10;
            update();
        });
    }
}
