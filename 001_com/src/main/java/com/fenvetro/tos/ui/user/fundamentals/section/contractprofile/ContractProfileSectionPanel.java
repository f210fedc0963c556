/*
 * Section panel that switches between a futures and an options contract profile view with a
 * two-position toggle in its title bar. A SwitchablePanel holds the content, starts in FUTURES and
 * builds each view through createView, which also stores the view in futuresView or optionsView.
 * Symbol changes go to whichever views exist, and export goes to the current one. The options-only
 * expand control is shown only while the toggle is on the options side.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.contractprofile;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.FlatToggle;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.toggle.TogglePosition;
import com.fenvetro.tos.ui.user.fundamentals.section.AbstractSwitchableSectionPanel;
import com.fenvetro.tos.ui.user.plaf.LazyMenuButton;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.Exportable;
import com.fenvetro.tos.ui.user.util.SwitchablePanel;
import com.fenvetro.tos.ui.user.util.TitlePanel;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ContractProfileSectionPanel extends AbstractSwitchableSectionPanel {

    // ==================== public methods ====================

    public ContractProfileSectionPanel(ContextDescriptor cd) {
        // CONTRACT_PROFILE is static, so it is already set when passed to the super constructor;
        // the instance fields below are initialized only after super returns, so they can be used
        // from here on.
        super(cd, CONTRACT_PROFILE);
        // Hidden at the start to match the initial FUTURES mode; the switcher's listener shows it
        // only for OPTIONS.
        expandButton.setVisible(false);
        setContent(switchableContent);
        setTitle(createTitlePanel());
    }

    // ==================== private methods ====================

    private JPanel createView(Mode mode) {
        // Each new view is stored in its field and given the current symbol at once, because
        // symbolChanged reaches only views that already exist.
        switch (mode) {
            case FUTURES:
                futuresView = new FuturesContractProfileView(cd);
                futuresView.setSymbol(symbol);
                return futuresView;
            case OPTIONS:
                optionsView = new OptionsContractProfileView(cd);
                optionsView.setSymbol(symbol);
                return optionsView;
            default:
                throw new IllegalStateException();
        }
    }

    // ==================== static fields ====================

    static final String CONTRACT_PROFILE = LocalizerHook.getString_u(
            "userbase.fundamentals.section.contractprofile.ContractProfileSectionPanel.ContractProfile", "Contract Profile");

    static final String FUTURES_BUTTON_TEXT = LocalizerHook.getString_u(
            "userbase.fundamentals.section.contractprofile.ContractProfileSectionPanel.FuturesButtonText", "Futures");

    static final String OPTIONS_BUTTON_TEXT = LocalizerHook.getString_u(
            "userbase.fundamentals.section.contractprofile.ContractProfileSectionPanel.OptionsButtonText", "Options");

    // ==================== private instance fields ====================

    private final SwitchablePanel<Mode> switchableContent = new SwitchablePanel<>(Mode.values(), this::createView,
            Mode.FUTURES);
    /**
     * The supplier reads optionsView when it runs, not now, so the options view must have been
     * created by then.
     */
    private final JComponent expandButton = TitlePanel.createExpandLabel(() -> this.optionsView.getDropDowns());

    private FuturesContractProfileView futuresView;
    private OptionsContractProfileView optionsView;

    // ==================== private methods ====================

    private JComponent createTitlePanel() {
        DefaultTitlePanel titlePanel = new DefaultTitlePanel();
        titlePanel.addToTheLeft(createSwitcher());
        titlePanel.addToTheRight(expandButton);
        titlePanel.addToTheRight(UIName.set(new LazyMenuButton(this), "ContractProfileSectionPanel.1"));
        return titlePanel;
    }

    private JComponent createSwitcher() {
        FlatToggle switcher = new FlatToggle(FUTURES_BUTTON_TEXT, OPTIONS_BUTTON_TEXT);
        // Left means FUTURES and right means OPTIONS, both here and in the listener below.
        switcher.setPosition(switchableContent.getCurrentId() == Mode.FUTURES ?
                TogglePosition.LEFT : TogglePosition.RIGHT);
        switcher.addChangeListener(e -> {
            ContractProfileSectionPanel.Mode mode = switcher.getPosition() == TogglePosition.LEFT ?
                    ContractProfileSectionPanel.Mode.FUTURES : ContractProfileSectionPanel.Mode.OPTIONS;
            switchableContent.switchTo(mode);
            expandButton.setVisible(mode == Mode.OPTIONS);
        });

        return switcher;
    }

    // ==================== overridden public methods ====================


    @Override
    public Exportable getExportable() {
        // Dereferences the field of the current mode's view, so that view must already have been
        // created.
        if (switchableContent.getCurrentId() == Mode.FUTURES) {
            return futuresView.getExportable();
        } else {
            return optionsView.getExportable();
        }
    }

    // ==================== overridden protected methods ====================

    @Override
    protected void symbolChanged() {
        // The null checks cover views not yet created; a view created later gets the symbol in
        // createView.
        if (futuresView != null) {
            futuresView.setSymbol(symbol);
        }
        if (optionsView != null) {
            optionsView.setSymbol(symbol);
        }
    }

    @Override
    protected boolean isSectionAvailable() {
        return true;
    }

    // ==================== overridden public methods ====================

    @Override
    public String getLayoutName() {
        // Fixed layout name that doesn't depend on the localized title.
        return "CONTRACT_PROFILE";
    }

    // ==================== inner classes ====================

    enum Mode {
        FUTURES, OPTIONS
    }
}
