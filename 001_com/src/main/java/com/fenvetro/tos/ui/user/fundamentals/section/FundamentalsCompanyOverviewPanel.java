/*
 * Wraps a CompanyOverviewPanel in a BorderLayout panel with horizontal padding and puts a
 * multiline disclosure label under it. The constructor builds both children once: the overview
 * fills the center and the disclosure sits at the bottom. The disclosure is framed by nested
 * borders that add space above and below it, a thin colored line on its left and a gap between
 * that line and the text. All sizes are given in font-size units, as the constant comment notes.
 * This class never fills the inner panel; callers reach it through getCompanyOverviewPanel.
 */
package com.fenvetro.tos.ui.user.fundamentals.section;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseCompoundBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseMatteBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.user.trefis.TrefisPanel;
import com.fenvetro.tos.ui.user.trefis.overview.CompanyOverviewPanel;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.border.Border;

public class FundamentalsCompanyOverviewPanel extends JPanel {

	/**
	 * Left and right padding for the whole panel, so the overview and the disclosure line up on
	 * the same edges.
	 */
	private static final float HORIZONTAL_INSET_FS = 1.4f;

// Disclosure note borders
	// FS - font size
	private static final float FS_TOP_BORDER = 2.5f;
	private static final float FS_BOTTOM_BORDER = 3;
	private static final float FS_STICK_WIDTH = 0.2f;
	private static final float FS_LEFT_MARGIN = 0.72f;
	/**
	 * Color of the vertical line drawn left of the disclosure text.
	 */
	private static final ResourceGetter<Color> STICK_COLOR_GETTER = new SimpleColorGetter(ColorKey.D_129, ColorKey.B_222);

	private final CompanyOverviewPanel companyOverviewPanel;

	public FundamentalsCompanyOverviewPanel() {
		super(new BorderLayout());
		// Only the sides are padded, so top and bottom stay flush with the container.
		setBorder(new SeahorseEmptyBorder(0f, HORIZONTAL_INSET_FS, 0f, HORIZONTAL_INSET_FS));

		// UIName.set returns the component it is given, which lets tagging and the assignment
		// happen in one step.
		companyOverviewPanel = UIName.set(
			new CompanyOverviewPanel(), "FundamentalsCompanyOverviewPanel.1");
		add(companyOverviewPanel, BorderLayout.CENTER);

		MultilineLabel disclosureLabel = UIName.set(
			new MultilineLabel(TrefisPanel.INFOLABEL_TEXT), "FundamentalsCompanyOverviewPanel.2");
		// Nesting puts the vertical margin outermost, then the line, then the inset that keeps the
		// text off the line.
		Border marginBorder = new SeahorseEmptyBorder(FS_TOP_BORDER, 0, FS_BOTTOM_BORDER, 0);
		Border disclosureInsetBorder = new SeahorseEmptyBorder(0, FS_LEFT_MARGIN, 0, 0);
		Border disclosureStickBorder =
			new SeahorseMatteBorder(0, FS_STICK_WIDTH, 0, 0, STICK_COLOR_GETTER);
		// Uses the same disclosure colors as TrefisPanel, which also supplies the text.
		disclosureLabel.setComponentColorSchemeGetter(TrefisPanel.DISCLOSURE_COLOR_SCHEME_GETTER);
		disclosureLabel.setBorder(new SeahorseCompoundBorder(marginBorder,
			new SeahorseCompoundBorder(disclosureStickBorder, disclosureInsetBorder)));

		// SOUTH keeps the disclosure at its preferred height under the overview, and CENTER gives
		// the overview the rest of the space.
		add(disclosureLabel, BorderLayout.SOUTH);
	}

	public CompanyOverviewPanel getCompanyOverviewPanel() {
		return companyOverviewPanel;
	}
}
