/*
 * Shows a dialog in which the user chooses how released EPS relates to the Wall Street estimate.
 * The dialog keeps a live count of the quarters that match, and on Select it passes those quarters
 * to the filter listener. Data arrives through EarningsDialogAgent callbacks, which store the
 * estimates and the quarter list. Each callback, and each change of relation, recomputes the match
 * through getResult and rewrites the count label. The type and source are fixed, so only the
 * relation can be chosen.
 */
package com.fenvetro.tos.ui.user.earnings.dialog;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.earnings.EstimationSource;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.controls.panel.dialog.DialogContentPane;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.commonui.combobox.SeahorseComboBoxRenderer;
import com.fenvetro.tos.ui.seahorselaf.controls.SeahorseBox;
import com.fenvetro.tos.ui.seahorselaf.controls.button.GreenButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.ColoredCustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomComboBox;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.seahorselaf.util.FormConst;
import com.fenvetro.tos.ui.user.centrals.earnings.EarningsDialogAgent;
import com.fenvetro.tos.ui.user.centrals.earnings.Estimates;
import com.fenvetro.tos.ui.user.earnings.EarningsModel;
import com.fenvetro.tos.ui.user.earnings.EarningsUINames;
import com.fenvetro.tos.ui.user.util.PreconfiguredDialog;
import com.fenvetro.toschart.earnings.common.model.EarningsQuarter;
import com.fenvetro.toschart.earnings.fitallchart.model.EstimateData;
import com.fenvetro.toschart.earnings.fitallchart.model.EstimateType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;

public class SelectEstimateLinesDialog {
	private static final String TITLE = getString_u(
			"userbase.earnings.dialog.SelectEstimateLinesDialog.Title",
			"Filtering Conditions"
	);
	private static final String SELECT_BUTTON_TEXT = getString_u(
			"userbase.earnings.dialog.SelectEstimateLinesDialog.SelectButtonText",
			"Select"
	);
	private static final String TYPE_SELECTOR_LABEL = getString_u(
			"userbase.earnings.dialog.SelectEstimateLinesDialog.TypeSelectorLabel",
			"Value to compare:"
	);
	private static final String RELATION_SELECTOR_LABEL = getString_u(
			"userbase.earnings.dialog.SelectEstimateLinesDialog.RelationSelectorLabel",
			"Actual value performance:"
	);
	private static final String SOURCE_SELECTOR_LABEL = getString_u(
			"userbase.earnings.dialog.SelectEstimateLinesDialog.SourceSelectorLabel",
			"Compare to:"
	);
	private static final String SINGLE_PERIOD_FOUND_FORMAT = getString_u(
			"userbase.earnings.dialog.SelectEstimateLinesDialog.SinglePeriodFoundFormat",
			"%s period found"
	);
	private static final String PERIODS_FOUND_FORMAT = getString_u(
			"userbase.earnings.dialog.SelectEstimateLinesDialog.PeriodsFoundFormat",
			"%s periods found"
	);

	/**
	 * Width given to the SimpleLayoutSizeSchemeGetter in ContentPane; its second argument is left
	 * null.
	 */
	private static final float DIALOG_WIDTH_FS = 32;

	/**
	 * The dialog's own descriptor; dispose detaches it from its parent.
	 */
	private final ContextDescriptor cd;
	/**
	 * Receives the matching quarters once, when Select is pressed; Cancel never calls it.
	 */
	private final Consumer<Collection<EarningsQuarter>> filterListener;
	private final PreconfiguredDialog theDialog;

	/**
	 * Created in createContentPanel and read by getResult to find the chosen relation.
	 */
	private JComboBox<Relation> relationSelector;
	/**
	 * Created in fillLeftButtonsPanel; updateModel writes the match count into it.
	 */
	private JLabel periodsCountLabel;

	/**
	 * Null until the agent first reports estimates; while it is null, getResult returns an empty
	 * list.
	 */
	private Estimates theData;
	/**
	 * Copy of the agent's latest quarter list, in the order the agent reported it; getResult keeps
	 * this order.
	 */
	private List<EarningsQuarter> quarters;

	public SelectEstimateLinesDialog(ContextDescriptor cd, EarningsModel earningsModel,
									 Consumer<Collection<EarningsQuarter>> filterListener) {
		this.filterListener = filterListener;
		// Builds a separate descriptor from the caller's, so the detach in dispose acts on this
		// dialog's descriptor.
		this.cd = new ContextDescriptor(cd);

		this.theDialog = UIName.set(new PreconfiguredDialog(TITLE, true), "SelectEstimateLinesDialog.12");
		this.theDialog.setContentPane(new ContentPane());
		// Runs after the content pane exists, because updateModel writes to the count label; with
		// no data yet the label reads "0 periods found".
		updateModel();

		final EarningsDialogAgent agent = new EarningsDialogAgent(this.cd, new EarningsDialogAgent.Listener() {
			@Override
			public void estimatesUpdated(final Estimates data) {
				theData = data;
				updateModel();
			}

			@Override
			public void availableQuartersUpdated(final List<EarningsQuarter> quarters) {
				// Stores a copy, so later changes to the agent's list do not alter what getResult
				// iterates.
				SelectEstimateLinesDialog.this.quarters = new ArrayList<>(quarters);

				updateModel();
			}
		});
		// Gives the agent the model's symbol; the listener above then fills theData and quarters.
		agent.setSymbol(earningsModel.getSymbol());

		theDialog.pack();
		theDialog.setResizable(false);
		Dialogs.setLocationRelativeTo(theDialog, null);
		theDialog.setVisible(true);
	}

	private void select() {
		// Computes the result from the current selection at click time, then closes the dialog.
		filterListener.accept(getResult());
		dispose();
	}

	/**
	 * Shared by Select and Cancel; besides hiding and disposing the window, it detaches the
	 * descriptor.
	 */
	private void dispose() {
		theDialog.setVisible(false);
		theDialog.dispose();
		cd.detachFromParent();
	}

	private Collection<EarningsQuarter> getResult() {
		if (theData == null)
			return Collections.emptyList();

		final List<EarningsQuarter> result = new ArrayList<>();

		final EstimateType type = EstimateType.EPS;
		// If no item is selected, HIGHER is used, which matches the selector's initial choice.
		final Relation relation = Optional.<Relation>ofNullable(
				(Relation) relationSelector.getSelectedItem()).orElse(Relation.HIGHER);
		final EstimationSource estimationSource = EstimationSource.WALL_STREET;

		// keep the quarters whose released value relates to the estimate as selected
		for (final EarningsQuarter quarter : quarters) {
			final EstimateData estimate = theData.getEstimate(estimationSource, quarter, type);
			final EstimateData real = theData.getEstimate(EstimationSource.RELEASE, quarter, type);

			// A quarter with either value missing is dropped. For example, with HIGHER, a released
			// 0.85 against an estimate of 0.80 is kept, and an equal pair is not kept.
			if (estimate != null && real != null && relation.holds(real, estimate)) {
				result.add(quarter);
			}
		}

		return result;
	}

	private void updateModel() {
		// Runs the full filter only to count matches; the list is discarded.
		final int periods = getResult().size();
		// Exactly 1 uses the singular text ("1 period found"); 0, 2 and so on use the plural text.
		final String format = periods == 1 ? SINGLE_PERIOD_FOUND_FORMAT : PERIODS_FOUND_FORMAT;
		periodsCountLabel.setText(String.format(format, periods));
	}

	private class ContentPane extends DialogContentPane {

		public ContentPane() {
			createContent();
			// OK reports the matching quarters and closes the dialog; Cancel only closes it.
			getOkButton().addActionListener(e -> select());
			getCancelButton().addActionListener(e -> dispose());
			setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(DIALOG_WIDTH_FS, null));
		}

		@Override
		protected Component createContentPanel() {
			JComponent content = UIName.set(new JPanel(new SeahorseVerticalLineLayout(0)),
					"SelectEstimateLinesDialog.2");
			content.add(UIName.set(new JLabel(TYPE_SELECTOR_LABEL), "SelectEstimateLinesDialog.3"));
			content.add(SeahorseBox.createVerticalStrut(0.5f));
			final JPanel typeSelectorWrapper = UIName.set(new JPanel(new BorderLayout()),
					"SelectEstimateLinesDialog.8");
			typeSelectorWrapper.add(createTypeLabel(), BorderLayout.WEST);
			content.add(typeSelectorWrapper);
			content.add(SeahorseBox.createVerticalStrut(1.5f));
			content.add(UIName.set(new JLabel(RELATION_SELECTOR_LABEL), "SelectEstimateLinesDialog.13"));
			content.add(SeahorseBox.createVerticalStrut(0.5f));
			// Kept in the field so getResult can read the current choice later.
			relationSelector = createRelationSelector();
			final JPanel relationSelectorWrapper = UIName.set(new JPanel(
					new FlowLayout(FlowLayout.LEFT, 0, 0)), "SelectEstimateLinesDialog.10");
			relationSelectorWrapper.add(relationSelector);
			content.add(relationSelectorWrapper);
			content.add(SeahorseBox.createVerticalStrut(1.5f));
			content.add(UIName.set(new JLabel(SOURCE_SELECTOR_LABEL), "SelectEstimateLinesDialog.9"));
			content.add(SeahorseBox.createVerticalStrut(0.5f));
			content.add(createSourceLabel());
			content.add(SeahorseBox.createVerticalStrut(0.5f));
			content.setBorder(FormConst.createContainerGapBorder());
			return content;
		}

		@Override
		protected JButton createOkButton() {
			return UIName.set(new GreenButton(SELECT_BUTTON_TEXT), "SelectEstimateLinesDialog.4");
		}

		@Override
		protected void fillLeftButtonsPanel(JPanel panel) {
			super.fillLeftButtonsPanel(panel);
			// Assigned here so updateModel can reach the label after the content is built.
			periodsCountLabel = UIName.set(new JLabel(), "SelectEstimateLinesDialog.7");
			panel.add(periodsCountLabel, BorderLayout.WEST);
		}
	}

	private static JLabel createTypeLabel() {
		// EPS is shown as a fixed coloured label rather than a selector, in line with the fixed
		// type in getResult.
		return UIName.set(new ColoredCustomLabel(EarningsUINames.getUiName(EstimateType.EPS),
				ColoredCustomLabel.GREEN, FontSettings.BOLD_FONT_SETTINGS), "SelectEstimateLinesDialog.1");
	}

	private JComboBox<Relation> createRelationSelector() {
		final JComboBox<Relation> relationSelector = UIName.set(new CustomComboBox<>(Relation.values()),
				"SelectEstimateLinesDialog.11");
		relationSelector.setRenderer(UIName.set(new SeahorseComboBoxRenderer<Relation>() {
			@Override
			public void setValue(Relation value) {
				// A null value renders as empty text instead of failing.
				setText(value == null ? "" : value.getUiName());
			}
		}, "SelectEstimateLinesDialog.6"));
		// The initial choice is set before the item listener is added, so this setSelectedItem
		// call does not trigger a recount during construction.
		relationSelector.setSelectedItem(Relation.HIGHER);
		// Every selection change recounts immediately, so the footer always reflects the current
		// relation.
		relationSelector.addItemListener(e -> updateModel());
		return relationSelector;
	}


	private static JLabel createSourceLabel() {
		// Shows only the name of the fixed Wall Street source that getResult compares against.
		return UIName.set(new JLabel(EarningsUINames.getUiName(EstimationSource.WALL_STREET)),
				"SelectEstimateLinesDialog.5");
	}
}
