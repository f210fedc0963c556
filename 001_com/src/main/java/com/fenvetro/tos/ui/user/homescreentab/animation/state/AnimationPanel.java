/*
 * Rotating carousel of slides, with the slides on the default layer and a row of bullets centred
 * at the bottom on the popup layer. Timer ticks and bullet clicks both go through setIndex, which
 * picks a slide direction and animates the switch. While an animation runs the bullets are
 * disabled and the timer is stopped. Afterwards, and whenever a slide fires a change event, the
 * subclass's checkTimer decides whether to resume. Subclasses also supply start, which is queued
 * through Threads.invokeLater rather than called from the constructor, and onIndexChanged.
 */
package com.fenvetro.tos.ui.user.homescreentab.animation.state;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.BulletSwitcher;
import com.fenvetro.tos.ui.user.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Collections;
import java.util.List;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@NonNls
public abstract class AnimationPanel<T extends Component & ChangeListenable> extends JLayeredPane {
    private final AnimatedStatePanel featuredPanel;

    private final BulletSwitcher buttonsContainer;
    private final JPanel buttonsPanel;

    /**
     * Read-only view of the given slides; index always points into it.
     */
    private final List<T> slides;

    protected final Timer timer;

    /**
     * Position of the current slide, starting at 0.
     */
    private int index;

    protected AnimationPanel(@NotNull List<T> slides, int delay) {
        this.slides = Collections.unmodifiableList(slides);
        featuredPanel = UIName.set(new AnimatedStatePanel(), "AnimationPanel.3");
        // After each delay the timer advances to the next slide.
        timer = Threads.createTimer(delay, e -> next());
        for (T slide : slides) {
            slide.addChangeListener(e -> checkTimer());
            featuredPanel.add(slide);
        }
        buttonsPanel = UIName.set(new JPanel(new BorderLayout()), "AnimationPanel.1");
        // One bullet per slide; a click selects that slide's index.
        buttonsContainer = UIName.set(new BulletSwitcher(slides.size()), "AnimationPanel.2");
        buttonsContainer.setBorder(new SeahorseEmptyBorder(1.0f));
        buttonsContainer.addSelectionListener(this::setIndex);
        buttonsPanel.add(buttonsContainer, BorderLayout.SOUTH);
        add(featuredPanel, DEFAULT_LAYER);
        add(buttonsPanel, POPUP_LAYER);
        featuredPanel.setProgressListener(this::stateChanged);

        // Queued so that start is not called from inside this constructor, before a subclass has
        // finished initialising.
        Threads.invokeLater(this::start);
    }

    @Override
    public void doLayout() {
        // Fills the inset area with the slides and lays the bullets over its bottom edge.
        synchronized (getTreeLock()) {
            Rectangle bounds = Util.getBounds(getSize(), getInsets());
            featuredPanel.setBounds(bounds);
            setSouthCenteredBounds(bounds, buttonsPanel);
        }
    }

    @Override
    public Dimension getPreferredSize() {
        return featuredPanel.getPreferredSize();
    }

    protected abstract void start();
    protected abstract void checkTimer();
    protected abstract void onIndexChanged();

    protected final T getCurrentSlide() {
        return slides.get(index);
    }

    protected final int count() {
        return slides.size();
    }

    protected final void hideButtons() {
        buttonsPanel.setVisible(false);
    }

    /**
     * With bounds (0, 0, 300, 200) and a 60x10 preferred size, the component is placed at x 120, y
     * 190.
     */
    private static void setSouthCenteredBounds(Rectangle bounds, Component component) {
        Dimension preferredSize = component.getPreferredSize();
        int x = bounds.x + bounds.width / 2 - preferredSize.width / 2;
        int y = bounds.y + bounds.height - preferredSize.height;
        component.setBounds(x, y, preferredSize.width, preferredSize.height);
    }

    /**
     * Selecting the current index does nothing. onIndexChanged runs before index changes, so the
     * subclass still sees the old current slide.
     */
    private void setIndex(int index) {
        if (this.index == index) {
            return;
        }
        onIndexChanged();
        AnimationFactory animation = getAnimation(this.index, index);
        this.index = index;
        featuredPanel.show(getCurrentSlide(), animation);
        buttonsContainer.setSelectedIndex(index);
    }

    /**
     * With 4 slides, 3→0 slides leftward, 2→1 slides rightward and 1→3 slides leftward.
     */
    private AnimationFactory getAnimation(int from, int to) {
        if (to == 0 && from == count() - 1) {
            // wrapping from the last slide to the first keeps the forward (leftward) direction
            return LeftwardSlide::new;
        }
        return from > to ? RightwardSlide::new : LeftwardSlide::new;
    }

    /**
     * Wraps around, so with 4 slides 3 is followed by 0.
     */
    private void next() {
        setIndex((index + 1) % count());
    }

    /**
     * Bullets stay disabled for the whole animation so a click cannot start a second one over it.
     */
    private void stateChanged(boolean animationInProgress) {
        buttonsContainer.setButtonsEnabled(!animationInProgress);
        if (animationInProgress) {
            timer.stop();
        } else {
            checkTimer();
        }
    }
}
