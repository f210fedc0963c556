package com.fenvetro.tos.ui.seahorselaf.controls.scroll;

import com.fenvetro.tos.ui.seahorselaf.commonui.scroll.SmartScrollPaneLayout;

import java.awt.Component;
import java.awt.LayoutManager;
import java.util.Optional;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.ScrollPaneLayout;

/**
 * <p>
 * A ScrollPane with a {@link SmartScrollBar} instead of the old scrollbar. The {@link SmartScrollBar}
 * allows the user to scroll between the sections of the list as well as scroll normally.
 * <p>
 * Note that you need to provide this class a {@link SectionModel}, otherwise it will not support navigation through sections
 * <p>
 * @see SmartScrollBarUI
 * @see SectionModel
 *
 */
public class SmartScrollPane extends JScrollPane {

    /**
     * This stays false while JScrollPane's constructor runs, so its default ScrollPaneLayout
     * passes through setLayout unchecked.
     */
    private final boolean allowOverriddenSetLayout;
    /**
     * This is null while JScrollPane's constructor creates the scrollbars, so those are plain
     * bars.
     */
    private final SmartScrollBarOrientation smartScrollBarOrientation;

    public enum SmartScrollBarOrientation {
        VERTICAL, HORIZONTAL
    }

    /**
     * A constructor which create a SmartScrollPane and set the relevant vertical or horizontal scrollBar as SmartScrollBar
     * according to {@link SmartScrollBarOrientation}
     *
     * @param view
     *            the components to display in the scrollpane's viewport
     * @param vsbPolicy
     *            an integer that specifies the vertical scrollbar policy
     * @param hsbPolicy
     *            an integer that specifies the horizontal scrollbar policy
     * @param sectionModel
     *            Containing info about sections
     * @param smartScrollBarOrientation
     *            Which scrollbar (vertical or horizontal) becomes a SmartScrollBar registered to the provided sectionModel
     */
    public SmartScrollPane(Component view, int vsbPolicy, int hsbPolicy, SectionModel sectionModel, SmartScrollBarOrientation smartScrollBarOrientation) {
        super(view, vsbPolicy, hsbPolicy);
        this.smartScrollBarOrientation = smartScrollBarOrientation;
        allowOverriddenSetLayout = true;

        setLayout(new SmartScrollPaneLayout.UIResource());
        // The scrollbars are recreated because the ones made during super construction ignored the
        // orientation, which was still null then.
        setVerticalScrollBar(createVerticalScrollBar());
        setHorizontalScrollBar(createHorizontalScrollBar());

        // Attaching the model only after the bars exist ensures it reaches the SmartScrollBar. A
        // null orientation leaves the model unused.
        getSmartScrollBar().ifPresent(smartScrollBar -> smartScrollBar.setSectionModel(sectionModel));
    }

    private Optional<SmartScrollBar> getSmartScrollBar(){
        // The empty branch is reached only for a null orientation, and then neither bar is a
        // SmartScrollBar.
        if (smartScrollBarOrientation == SmartScrollBarOrientation.VERTICAL) {
            return Optional.of((SmartScrollBar) getVerticalScrollBar());
        } else if (smartScrollBarOrientation == SmartScrollBarOrientation.HORIZONTAL) {
            return Optional.of((SmartScrollBar) getHorizontalScrollBar());
        } else {
            return Optional.empty();
        }
    }

    /**
     * A constructor that calls the 5 parameter constructor with default values
     * @param view
     * @param sectionModel
     */
    public SmartScrollPane(Component view, SectionModel sectionModel) {
        this(view, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED,
                sectionModel, SmartScrollBarOrientation.VERTICAL);
    }
    public SmartScrollPane(Component view, SectionModel sectionModel,
                           SmartScrollBarOrientation smartScrollBarOrientation) {
        this(view, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED,
                sectionModel, smartScrollBarOrientation);
    }


    @Override
    public JScrollBar createVerticalScrollBar() {
        // During JScrollPane's constructor the orientation is null, so this yields a plain
        // scrollbar.
        return ((smartScrollBarOrientation == SmartScrollBarOrientation.VERTICAL) ? new SmartScrollBar(JScrollBar.VERTICAL) :
                super.createVerticalScrollBar());
    }

    @Override
    public JScrollBar createHorizontalScrollBar() {
        return (smartScrollBarOrientation == SmartScrollBarOrientation.HORIZONTAL ? new SmartScrollBar(JScrollBar.HORIZONTAL) :
                super.createHorizontalScrollBar());
    }

    /**
     * Like the corresponding method in {@link JScrollPane},
     * the only change is that
     * it requires the layout to be {@code SmartScrollPaneLayout}
     * instead of {@code ScrollPaneLayout}.
     * Any other non-null {@code LayoutManager} causes a {@link ClassCastException}.
     *
     * @param layout
     *           if it is a {@code SmartScrollPaneLayout}, it is set to the scrollPane
     *           and asked to sync up with it; {@code null} is passed to super as is.
     *           If {@code allowOverriddenSetLayout} is false, the call is delegated to super.
     */
    @Override
    public void setLayout(LayoutManager layout) {
        // After construction, only SmartScrollPaneLayout or null is accepted.
        if (!allowOverriddenSetLayout) {
            super.setLayout(layout);
        } else if (layout instanceof SmartScrollPaneLayout) { // see checked layout in super setLayout.
            super.setLayout(layout);
            ((ScrollPaneLayout) layout).syncWithScrollPane(this);
        } else if (layout == null) {
            // If the layout is null then set the base's layout to null.
            super.setLayout(null);
        } else {
            throw new ClassCastException("The layout of SmartScrollPane must be a SmartScrollPaneLayout");
        }
    }

    /**
     * This is an inner class, so it needs an enclosing SmartScrollPane. UIManager resolves its UI
     * delegate by UI_CLASS_ID, so the look and feel must register that key.
     */
    public class SmartScrollBar extends ScrollBar {
        private static final String UI_CLASS_ID = "SmartScrollBarUI";
        public static final String SECTION_MODEL_PROPERTY_NAME = "SmartScrollBar.sectionModel";
        protected SectionModel sectionModel;

        protected SmartScrollBar(int orientation) {
            // The bar starts without a model. SmartScrollPane assigns one after construction.
            this(orientation, null);
        }

        protected SmartScrollBar(int orientation, SectionModel sectionModel) {
            super(orientation);
            setSectionModel(sectionModel);
        }

        @Override
        public String getUIClassID() {
            return UI_CLASS_ID;
        }

        /**
         * The property change lets the UI delegate react to a new model. No event fires when the
         * old and new values are equal, for example null to null.
         */
        protected void setSectionModel(SectionModel sectionModel) {
            SectionModel oldOne = this.sectionModel;
            this.sectionModel = sectionModel;
            firePropertyChange(SECTION_MODEL_PROPERTY_NAME, oldOne, sectionModel);
        }

        public SectionModel getSectionModel() {
            return sectionModel;
        }

    }
}
