/*
 * Column-list dialog for one subgroup and one acceptor, which adds a "share configuration over
 * accounts" check box to the base configurator. On OK it rejects an empty column list and records
 * the check box state in SHARE_COLUMN_CONFIG. It then joins the chosen columns' serialization
 * strings with commas. Depending on the check box, it either stores a per-subgroup override
 * through the manager chosen by the pool, or removes the acceptor's per-subgroup overrides and
 * applies the configuration to the acceptor itself. For composite subgroups the check box is
 * forced off and disabled.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.columns;

import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.fullquote.CustomColumnListConfigurator;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.pstate.grouping.SubgroupPositionAcceptor;
import com.fenvetro.tos.util.gui.LayoutUtil;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class SubgroupColumnListConfigurator extends CustomColumnListConfigurator {

    private static final long serialVersionUID = 4963534718794546208L;

    private static final String SHARE_CONFIGURATION_OVER_ACCOUNTS =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.subgroups.columns.SubgroupColumnListConfigurator" +
            ".ShareConfigurationOverAccounts", "Share configuration over accounts");

    private static final String AT_LEAST_ONE_COLUMN_SHOULD_BE_SELECTED =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.subgroups.columns.SubgroupColumnListConfigurator" +
                ".AtLeastOneColumnShouldBeSelected", "At least one column should be selected");

    private final PositionsSubgroup subgroup;
    private final SubgroupPositionAcceptor acceptor;

    /**
     * The constructor calls setSelected on this box right after super(...), so it must already
     * exist by then through createSettingsPanel. The field must stay without an initializer,
     * because an initializer runs after super(...) and would overwrite the box created there.
     */
    private JCheckBox shareOverAccountsCheckBox;

    /**
     * Creates the columns configuration dialog for the given subgroup and acceptor.
     */
    public SubgroupColumnListConfigurator(ContextDescriptor cd, Frame parent, String title,
        Component relativeToComponent, PositionsSubgroup subgroup, SubgroupPositionAcceptor acceptor)
    {
        super(cd, parent, title, relativeToComponent);
        this.subgroup = subgroup;
        this.acceptor = acceptor;

        // The box is checked only when the shared property is on and the subgroup is not
        // composite. For example, a true property on a composite subgroup gives an unchecked,
        // disabled box.
        boolean mergedAlike = subgroup.isComposite();
        boolean shareColumnConfigOn = UserProperties.get(cd, UserProperty.SHARE_COLUMN_CONFIG);
        shareOverAccountsCheckBox.setSelected(shareColumnConfigOn && !mergedAlike);
        shareOverAccountsCheckBox.setEnabled(!mergedAlike);
    }

    @Override
    protected JPanel createSettingsPanel() {
        shareOverAccountsCheckBox = UIName.set(new JCheckBox(SHARE_CONFIGURATION_OVER_ACCOUNTS),
            "SubgroupColumnListConfigurator.1");

        JPanel panel = UIName.set(new JPanel(new EnhancedGridBagLayout()),
            "SubgroupColumnListConfigurator.2");

        Component[] components = {
            shareOverAccountsCheckBox
        };
        GridBagConstraints gbc = new GridBagConstraints();
        LayoutUtil.addRowWithGlue(panel, components, gbc, 1d, 0, 0);

        return panel;
    }

    @Override
    protected void onOkButton(String newConfig) {
        super.onOkButton(newConfig);

        // The check runs after super.onOkButton. With no target columns, an error is shown and
        // nothing is stored.
        if (targetList.size() == 0) {
            Dialogs.showError(getParent(), AT_LEAST_ONE_COLUMN_SHOULD_BE_SELECTED);
            return;
        }

        setColumnsConfiguration();
    }

    private void setColumnsConfiguration() {
        boolean shareOverAccounts = shouldShareConfigurationOverAccounts();
        // The global flag is written before any subgroup check, so it changes even when no
        // override manager is used.
        UserProperties.set(cd, UserProperty.SHARE_COLUMN_CONFIG, shareOverAccounts);
        // Columns are joined in list order; for example, columns with serialization strings A and
        // B give "A,B".
        final String configuration = StreamSupport.stream(targetList.spliterator(), false)
            .map(EntityColumn::getSerializationString)
            .collect(Collectors.joining(","));

        // For an undefined subgroup, or when no manager is found, control falls through and the
        // configuration goes straight to the acceptor.
        if (PositionsSubgroup.isDefined(subgroup)) {
            SubgroupColumnOverrideManager manager = SubgroupColumnOverrideManagerPool.getInstance()
                .getOverrideManager(cd, subgroup);

            if (manager != null) {
                // An unshared configuration becomes an override for this subgroup, and the method
                // returns without touching the acceptor's own setting.
                if (!shareOverAccounts) {
                    manager.overrideAcceptorForSubgroup(subgroup, acceptor.getDelegate(), configuration);
                    return;
                }
                // A shared configuration first removes this acceptor's per-subgroup overrides,
                // then falls through to apply the columns to the acceptor itself.
                manager.shareConfigurationOverAccounts(acceptor.getDelegate());
            }
        }
        acceptor.setColumnsConfiguration(configuration);
    }

    private boolean shouldShareConfigurationOverAccounts() {
        return shareOverAccountsCheckBox.isSelected();
    }
}
