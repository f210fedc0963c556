/*
 * Builds a compact selector row: a drop-down button showing text from the subclass, a vertical
 * separator, then a small panel with up and down arrow buttons. The panel listens to all three
 * buttons and routes each click by its source to doPrev, doNext or a popup menu that the subclass
 * fills each time it opens. Subclasses decide what the entity is, how stepping works and what the
 * menu offers, and they report picks through fireSelectionChanged to the listeners registered with
 * addListener.
 */
package com.fenvetro.tos.widgets;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.PopupHelperUtil;
import com.fenvetro.tos.ui.controls.layout.HorizontalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.commonui.button.SeahorseButtonDefaults;
import com.fenvetro.tos.ui.seahorselaf.commonui.spinner.UpDownLayoutManager;
import com.fenvetro.tos.ui.seahorselaf.controls.SegmentSeparator;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatDropDownButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FlatButtonSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorsePopupUtil;
import com.fenvetro.tos.ui.user.util.PopupMenuAdapter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.event.PopupMenuEvent;

/**
 * &lt;SelectorComponent &nbsp;value="WatchList1"&gt; [WatchList1|^v]
 *
 */
@SuppressWarnings({"unchecked", "rawtypes", "JavadocReference"})
public abstract class AbstractSpinnerSelector<V> extends JPanel implements ActionListener {
    // Width handed to the size scheme of the drop-down button until setWidth swaps that scheme.
    private static final float CONFIGURE_BUTTON_WIDTH = 10;
    // Width used by the size scheme shared by both arrow buttons.
    private static final float ARROW_BUTTON_WIDTH = 2;

    // Same object as configure, kept with its concrete type so setWidth can replace its size
    // scheme.
    private FlatDropDownButton dropDownButton;

    // One scheme instance is shared by the drop-down button of every selector. setWidth on one
    // selector installs a new scheme for that button only and leaves this shared one alone.
    private static final ResourceGetter<ButtonSizeScheme> CONFIGURE_BUTTON_SIZE_SCHEME_GETTER =
        new FixedResourceGetter(new FlatButtonSizeSchemeImpl() {
            @Override
            public Float getButtonWidth() {
                return CONFIGURE_BUTTON_WIDTH;
            }
        });

    private static final ResourceGetter<ButtonSizeScheme> ARROW_BUTTON_SIZE_SCHEME_GETTER =
        new FixedResourceGetter(new FlatButtonSizeSchemeImpl() {
            @Override
            public Float getButtonWidth() {
                return ARROW_BUTTON_WIDTH;
            }
        });

    private final AbstractButton prev;
    private final AbstractButton next;
    protected final AbstractButton configure;
    private final List<Listener<V>> listeners = new ArrayList<Listener<V>>();

    // The order matters. The drop-down button is made first, and that calls the abstract
    // getDefaultText before any subclass constructor body has run, so an override must not depend
    // on the subclass's own instance fields. prev and next are assigned before createButtonsPanel,
    // which adds them.
    protected AbstractSpinnerSelector() {
        super(new HorizontalLineLayout());
        configure = createConfigureButton();
        add(configure);
        add(UIName.set(new SegmentSeparator(SwingConstants.VERTICAL), "AbstractSelector.1"));

        prev = createArrowButton(IconFontCharacter.ARROW_NORTH);
        next = createArrowButton(IconFontCharacter.ARROW_SOUTH);
        add(createButtonsPanel());
    }

    // Overridable. The default puts prev in the UP slot, a horizontal separator in SEPARATOR and
    // next in DOWN of an UpDownLayoutManager. It is called from the constructor, so an override
    // also runs before the subclass is initialised.
    protected Component createButtonsPanel() {
        JPanel upDownPanel = UIName.set(new JPanel(new UpDownLayoutManager(SwingConstants.HORIZONTAL)),
            "AbstractSelector.3");
        upDownPanel.add(prev, UpDownLayoutManager.Mode.UP.name());
        upDownPanel.add(UIName.set(new SegmentSeparator(SwingConstants.HORIZONTAL), "AbstractSelector.2"),
            UpDownLayoutManager.Mode.SEPARATOR.name());
        upDownPanel.add(next, UpDownLayoutManager.Mode.DOWN.name());
        return upDownPanel;
    }

    // Each arrow button gets the icon glyph, the narrow shared size scheme, flat colours and the
    // default font. This panel is its action listener, so actionPerformed tells the buttons apart
    // by identity.
    private AbstractButton createArrowButton(IconFontCharacter iconCharacter) {
        CustomButton button = UIName.set(
            new CustomButton(SeahorseIconsCache.getIcon(iconCharacter, false)), "AbstractSelector.4");
        button.setSizeSchemeGetter(ARROW_BUTTON_SIZE_SCHEME_GETTER);
        button.setColorSchemeGetter(SeahorseButtonDefaults.FLAT_BUTTON_COLOR_SCHEME_GETTER);
        button.setFontSettings(FontSettings.DEFAULT_FONT_SETTINGS);
        button.addActionListener(this);
        return button;
    }

    // Also stores the button in dropDownButton, which setWidth later relies on.
    private AbstractButton createConfigureButton() {
        dropDownButton = UIName.set(new FlatDropDownButton(getDefaultText()),
            "AbstractSelector.5");
        dropDownButton.setHorizontalAlignment(SwingConstants.LEFT);
        dropDownButton.setSizeSchemeGetter(CONFIGURE_BUTTON_SIZE_SCHEME_GETTER);
        dropDownButton.addActionListener(this);
        return dropDownButton;
    }

    public void addListener(Listener<V> l) {
        listeners.add(l);
    }

    // Replaces the drop-down button's size scheme with one fixed at width - 2; for example,
    // setWidth(120) makes the button report a width of 118.
    protected void setWidth(float width) {
        dropDownButton.setSizeSchemeGetter(new FixedResourceGetter(new FlatButtonSizeSchemeImpl() {
            @Override
            public Float getButtonWidth() {
                return width - 2;
            }
        }));
    }

    // Sources are compared by reference, so only the three buttons built here trigger anything;
    // any other source falls through with no effect.
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == prev) {
            doPrev();
            return;
        }
        if (e.getSource() == next) {
            doNext();
            return;
        }
        if (e.getSource() == configure) {
            configure();
        }
    }

    // A fresh popup is built on every click, so fillPopupMenu sees the current state each time.
    // The close listener clears the button's selected look whether the menu hides normally or is
    // cancelled, and it is attached after the popup has been shown.
    private void configure() {
        JPopupMenu popupMenu = new JPopupMenu();
        fillPopupMenu(popupMenu);
        SeahorsePopupUtil.popup(popupMenu, configure);
        popupMenu.addPopupMenuListener(new PopupMenuAdapter() {
            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                configure.setSelected(false);
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
                configure.setSelected(false);
            }
        });
        PopupHelperUtil.selectFirstEnabledMenuItem(popupMenu);
    }

    protected abstract void doPrev();

    protected abstract void doNext();

    protected abstract void fillPopupMenu(JPopupMenu menu);

    protected abstract String getDefaultText();

    protected JComponent getMainPanel() {
        return this;
    }

    // Reporting the preferred size as the minimum keeps layouts from squeezing the row below what
    // its buttons ask for.
    @Override
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    // Sets the shown entity; implementations decide whether this also calls fireSelectionChanged.
    public abstract void setSelectedEntity(V watchList);

    public abstract int getSelectedEntityId();

    // Calls every listener in the order added; a listener added twice is called twice, since the
    // list keeps duplicates.
    protected void fireSelectionChanged(V watchList) {
        for (Listener<V> l : listeners) {
            l.fireSelectionChanged(watchList);
        }
    }

    // Callback for selection changes; implementations receive the event here rather than fire it.
    public static interface Listener<V> {
        void fireSelectionChanged(V selectedObject);
    }
}
