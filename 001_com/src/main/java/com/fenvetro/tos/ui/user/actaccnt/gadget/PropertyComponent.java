/*
 * Base for one row of the active-account gadget: a border-layout panel with an optional key label
 * on the west and a value component on the east. The constructor builds the labels and the panel,
 * then registers with an ActiveAccountAgent so that each notification from it calls update. update
 * stores the current account from AccountAgent, sets the panel's visibility from isVisible, and
 * writes the subclass's getTextValue into the value label. Subclasses can override the create and
 * setup factory methods, or replace the key with another component through changeKeyComponent.
 */
package com.fenvetro.tos.ui.user.actaccnt.gadget;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatDropDownButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.KeyLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.ValueLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.InsetsSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LabelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.InsetsSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LabelSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public abstract class PropertyComponent implements ActiveAccountComponent {
    /**
     * The preferred height equals the table row height of the current look and feel. The width is
     * left null.
     */
    public static final ResourceGetter<LayoutSizeScheme> SIZE_SCHEME = new SingleResourceGetter<>(laf -> {
        FontSizeDimension pref = new FontSizeDimension(null, laf.getControlsSizeScheme().getTableSizeScheme().getRowHeight());
        return new LayoutSizeSchemeImpl(pref);
    });

    /**
     * Key labels use the same left and right gaps as a flat button.
     */
    private static final ResourceGetter<LabelSizeScheme> KEY_SIZE_SCHEME_GETTER = new SingleResourceGetter<>(laf -> new LabelSizeSchemeImpl() {
        @Override
        public Float getLabelLeftGap() {
            return laf.getControlsSizeScheme().getFlatButtonSizeScheme().getButtonLeftGap();
        }

        @Override
        public Float getLabelRightGap() {
            return laf.getControlsSizeScheme().getFlatButtonSizeScheme().getButtonRightGap();
        }
    });

    /**
     * Padding of 0.5 on the left and right and 0 on the top and bottom, in the scheme's units.
     */
    private static final ResourceGetter<InsetsSizeScheme> VALUE_INSETS_GETTER = new SingleResourceGetter<>(laf -> new InsetsSizeSchemeImpl(0f, 0.5f, 0f, 0.5f));

    protected final ContextDescriptor cd;
    private final String name;
    protected final GadgetDisplayMode mode;
    protected final CustomPanel wrapperComponent;
    protected final KeyLabel keyLabel;
    protected final JComponent valueLabel;
    /**
     * Set only by update, so it stays null until update first runs.
     */
    private Account account;

    protected PropertyComponent(ContextDescriptor cd, String name, String keyText, String shortKeyText, GadgetDisplayMode mode) {
        this.cd = cd;
        this.name = name;
        this.mode = mode;

        // In COMPACT mode the short text is used, and a null short text means the row has no key
        // label at all. Every other mode uses the full key text.
        if (mode == GadgetDisplayMode.COMPACT) {
            if (shortKeyText != null) {
                keyLabel = createKeyLabel(shortKeyText);
            } else {
                keyLabel = null;
            }
        } else {
            keyLabel = createKeyLabel(keyText);
        }
        // These factory methods run inside this constructor, before any subclass fields are
        // assigned, so overrides must not depend on subclass state. createValueLabel may return
        // null; the null checks here and in changeKeyComponent allow a row with no value.
        valueLabel = createValueLabel();
        wrapperComponent = createWrapperPanel();
        if (keyLabel != null) {
            wrapperComponent.add(keyLabel, BorderLayout.WEST);
        }
        if (valueLabel != null) {
            wrapperComponent.add(valueLabel, BorderLayout.EAST);
        }
        // The agent's listener calls update, so the row refreshes on every notification from it.
        ActiveAccountAgent agent = new ActiveAccountAgent(cd);
        agent.setListener(this::update);
    }

    protected CustomPanel createWrapperPanel() {
        CustomPanel panel = UIName.set(new CustomPanel(new BorderLayout()), "PropertyComponent.1");
        // Only FULL mode fixes the row height to the table row height. Other modes keep the
        // panel's natural size.
        if (mode == GadgetDisplayMode.FULL) {
            panel.setLayoutSizeSchemeGetter(SIZE_SCHEME);
        }
        return panel;
    }

    protected PropertyComponent(ContextDescriptor cd, NamedComponent component, String shortLabel, GadgetDisplayMode gadgetDisplayMode) {
        this(cd, component.getName(), component.getLabel(), shortLabel, gadgetDisplayMode);
    }

    protected void changeKeyComponent(JComponent keyComponent) {
        // Returns early when the panel already holds exactly keyComponent at index 0 and
        // valueLabel at index 1, or only the key when there is no value label. For example, with a
        // value label the count must be 2, so repeated calls with the same key do not rebuild the
        // layout.
        if (wrapperComponent.getComponentCount() == (valueLabel != null ? 2 : 1)
                && wrapperComponent.getComponent(0) == keyComponent
                && (valueLabel == null || wrapperComponent.getComponent(1) == valueLabel)
        ) {
            return;
        }
        // Otherwise the panel is cleared, which also drops the old key label, and the key and
        // value are added back in their positions.
        wrapperComponent.removeAll();
        wrapperComponent.add(keyComponent, BorderLayout.WEST);
        if (valueLabel != null) {
            wrapperComponent.add(valueLabel, BorderLayout.EAST);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void addComponents(LayoutProfile<?> layoutProfile) {
        layoutProfile.addComponent(wrapperComponent);
    }

    protected void setValue(String text) {
        // Text is set only when the value component is a ValueLabel. A null value, or a different
        // component type returned by an override, is silently skipped.
        if (valueLabel instanceof ValueLabel) {
            ((JLabel) valueLabel).setText(text);
        }
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    public Account getAccount() {
        return account;
    }

    @Override
    public void update() {
        account = AccountAgent.getCurrentAccount(cd);

        // Visibility is set before the text, and isVisible is queried again on each update.
        updateVisibility();
        setValue(getTextValue());
    }

    protected abstract String getTextValue();

    private void updateVisibility() {
        wrapperComponent.setVisible(isVisible());
    }

    protected JComponent createValueLabel() {
        ValueLabel lbl = UIName.set(new ValueLabel(), "PropertyComponent.4");
        setupValueLabel(lbl);
        lbl.setHorizontalAlignment(SwingConstants.RIGHT);
        return lbl;
    }

    protected void setupValueLabel(JComponent c) {
        c.setBorder(new SeahorseEmptyBorder(VALUE_INSETS_GETTER));
    }

    /**
     * LEADING text position puts any icon after the text.
     */
    protected KeyLabel createKeyLabel(String text) {
        KeyLabel lbl = UIName.set(new KeyLabel(text), "PropertyComponent.2");
        lbl.setSizeSchemeGetter(KEY_SIZE_SCHEME_GETTER);
        lbl.setHorizontalTextPosition(SwingConstants.LEADING);
        return lbl;
    }

    protected FlatDropDownButton createKeyButton(String text) {
        return UIName.set(new FlatDropDownButton(text), "PropertyComponent.3");
    }
}
