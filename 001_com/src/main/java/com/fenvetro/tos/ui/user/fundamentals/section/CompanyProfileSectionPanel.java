/*
 * Shows a company profile for the current symbol: name, address, phone, website, description,
 * incorporation date and filing dates. The data comes from a FundamentalsAgent that this panel
 * subscribes to the symbol. On each symbol change the section marks itself unavailable,
 * resubscribes and rebuilds its labels. Each data callback fills or clears every label, then
 * rechecks availability, which drives visibility. The section becomes available only after a
 * callback brings data with at least one non-blank field.
 */
package com.fenvetro.tos.ui.user.fundamentals.section;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.link.URLLinkLabel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.centrals.fundamentals.FundamentalInfoData;
import com.fenvetro.tos.ui.user.centrals.fundamentals.FundamentalsAgent;
import com.fenvetro.tos.ui.user.centrals.fundamentals.FundamentalsCurrentInfoListener;
import com.fenvetro.tos.ui.user.centrals.fundamentals.FundamentalsDateFormatter;
import com.fenvetro.tos.ui.user.plaf.util.UIMetrics;

import java.awt.Font;
import java.util.Collections;
import java.util.stream.Stream;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class CompanyProfileSectionPanel extends AbstractSwitchableSectionPanel implements FundamentalsCurrentInfoListener {
    private static final String TITLE = LocalizerHook.getString_u("userbase.fundamentals.section.CompanyProfileSectionPanel.TitleCompanyProfile", "Company Profile");

    /**
     * Spacing values are converted from font-size units to pixels once, when the class loads.
     */
    private static final int TOP_INSET = UIMetrics.convertFSToPixels(1.5f);
    private static final int INSET = UIMetrics.convertFSToPixels(2f);
    private static final int ROW_INSET = UIMetrics.convertFSToPixels(0.3f);
    private static final int ROW_BIG_INSET = UIMetrics.convertFSToPixels(0.5f);
    /**
     * The big font size is truncated to whole points and cast back to float when the header font
     * is derived.
     */
    private static final int BIG_FONT_SIZE = (int) LAFUtil.getFontSize(FontSize.BIG);

    /**
     * Each template takes one %s filled with the value or formatted date.
     */
    private static final String PHONE_LABEL = LocalizerHook.getString_u("userbase.fundamentals.section.CompanyProfileSectionPanel.PhoneLabel", "Phone: %s");
    private static final String INCORPORATED_LABEL = LocalizerHook.getString_u("userbase.fundamentals.section.CompanyProfileSectionPanel.IncorporatedLabel", "Incorporated %s");
    private static final String LAST_ANNUAL_FILING_LABEL = LocalizerHook.getString_u("userbase.fundamentals.section.CompanyProfileSectionPanel.LastAnnualFilingLabel", "Last Annual Filing Date: %s");
    private static final String LAST_INTERIM_FILING_LABEL = LocalizerHook.getString_u("userbase.fundamentals.section.CompanyProfileSectionPanel.LastInterimFilingLabel", "Last Interim Filing Date: %s");

    /**
     * Appended after every address part, with the trailing one cut off at the end.
     */
    private static final String ADDRESS_DELIMITER = ", ";

    private final FundamentalsAgent agent;
    /**
     * Cleared on symbol change and set by each data callback; isSectionAvailable returns it as is.
     */
    private boolean sectionAvailable;

    private CustomLabel header;
    private CustomLabel address;
    private CustomLabel phone;
    private URLLinkLabel website;
    private MultilineLabel description;
    private CustomLabel incorporationDate;
    private CustomLabel lastFilingDates;

    public CompanyProfileSectionPanel(ContextDescriptor cd) {
        super(cd, TITLE);

        // The agent gets this panel as its listener. It has no subscription until symbolChanged
        // sets one.
        agent = new FundamentalsAgent(cd, this, null);

        // createContent assigns all label fields, so each call replaces them with new, empty
        // labels.
        setContent(createContent());
    }

    protected JPanel createContent() {
        JPanel content = UIName.set(new JPanel(), "CompanyProfileSectionPanel.8");

        // Components stack vertically with no vertical gap, inside insets given in top, left,
        // bottom, right order.
        content.setLayout(new MigLayout("flowy, gapy 0, ins " + TOP_INSET + " " + INSET + " " + TOP_INSET + " " + INSET));

        header = UIName.set(new CustomLabel(), "CompanyProfileSectionPanel.1");
        header.setColorSchemeGetter(new SimpleForegroundLabelResourceGetter(ColorKey.D_102, ColorKey.B_202));
        header.setFont(header.getFont().deriveFont(Font.BOLD));
        header.setFont(header.getFont().deriveFont((float)BIG_FONT_SIZE));
        content.add(header);

        address = UIName.set(new CustomLabel(), "CompanyProfileSectionPanel.2");
        address.setColorSchemeGetter(new SimpleForegroundLabelResourceGetter(ColorKey.D_126, ColorKey.B_233));
        // Width is fixed at the full width minus both side insets, so a long address cannot widen
        // the panel.
        content.add(address, "width 100%-" + (2 * INSET) + "!, gaptop " + ROW_INSET);

        phone = UIName.set(new CustomLabel(), "CompanyProfileSectionPanel.3");
        phone.setColorSchemeGetter(new SimpleForegroundLabelResourceGetter(ColorKey.D_126, ColorKey.B_233));
        content.add(phone, "gaptop " + ROW_INSET);

        website = UIName.set(new URLLinkLabel(""), "CompanyProfileSectionPanel.7");
        content.add(website, "gaptop " + ROW_INSET);

        description = UIName.set(new MultilineLabel(true), "CompanyProfileSectionPanel.6");
        description.setComponentColorSchemeGetter(new SimpleForegroundLabelResourceGetter(ColorKey.D_140, ColorKey.B_203));
        // The description takes the same fixed width and pushes horizontally.
        content.add(description, "pushx, width 100%-" + (2 * INSET) + "!, gaptop " + TOP_INSET);

        incorporationDate = UIName.set(new CustomLabel(), "CompanyProfileSectionPanel.4");
        incorporationDate.setColorSchemeGetter(new SimpleForegroundLabelResourceGetter(ColorKey.D_140, ColorKey.B_203));
        content.add(incorporationDate, "gaptop " + ROW_BIG_INSET);

        lastFilingDates = UIName.set(new CustomLabel(), "CompanyProfileSectionPanel.5");
        lastFilingDates.setColorSchemeGetter(new SimpleForegroundLabelResourceGetter(ColorKey.D_126, ColorKey.B_205));
        content.add(lastFilingDates, "gaptop " + TOP_INSET + ", align right");

        return content;
    }

    @Override
    protected void symbolChanged() {
        // Availability is reset before the new subscription, so data from the previous symbol no
        // longer makes the section available.
        sectionAvailable = false;
        agent.setSubscription(Collections.singleton(symbol));
        // rebuild content for the new symbol
        setContent(createContent());
    }

    @Override
    protected boolean isSectionAvailable() {
        return sectionAvailable;
    }

    @Override
    public void processFundamentalsCurrentInfoData(String symbol, FundamentalInfoData data) {
        // Data counts as valid when any one of its profile fields is non-blank.
        sectionAvailable = isValid(data);
        if (sectionAvailable) {
            // The website goes through URLLinkLabel.verifyProtocol once, and the result is used as
            // both link text and link target.
            String webURLStr = URLLinkLabel.verifyProtocol(data.getCompanyWebsite());
            header.setText(data.getCompanyName());
            address.setText(getCompanyFullAddress(data));
            // A null phone clears the label, while a blank but non-null phone is still formatted;
            // with the default template, "" gives "Phone: ".
            phone.setText(data.getCompanyPhone() != null ?
                    String.format(PHONE_LABEL, data.getCompanyPhone()) :
                    null);
            website.setText(webURLStr);
            website.setUrl(webURLStr);
            description.setText(data.getCompanyBusinessDescriptionExt());
            incorporationDate.setText(FundamentalsDateFormatter.formatDate(INCORPORATED_LABEL, data.getDateOfIncorporation()));
            lastFilingDates.setText(getLastFilingDatesText(data));
        } else {
            // Every label is cleared, so no text from earlier data remains when the data is empty.
            header.setText(null);
            address.setText(null);
            phone.setText(null);
            website.setText(null);
            website.setUrl(null);
            description.setText(null);
            incorporationDate.setText(null);
            lastFilingDates.setText(null);
        }
        // The recheck comes after the flag is set, so visibility follows the new data.
        checkAvailability();
        // keep the content from shrinking below its preferred size
        getContent().setMinimumSize(getContent().getPreferredSize());
    }

    //[ConfigurableLayout] >>>---------------------------------------------------------------------------------

    @NonNls
    @Override
    public String getLayoutName() {
        return "COMPANY_PROFILE";
    }

    //<<<-------------------------------------------------------------------------------------------------------

    private static String getLastFilingDatesText(FundamentalInfoData data) {
        // Both dates are formatted first, and the result depends on which come back blank.
        String annual = FundamentalsDateFormatter.formatDate(LAST_ANNUAL_FILING_LABEL, data.getLastAnnualFilingDate());
        String interim = FundamentalsDateFormatter.formatDate(LAST_INTERIM_FILING_LABEL, data.getLastInterimFilingDate());
        // If annual is blank the interim text is returned, even when it is blank too. Otherwise
        // both are joined, as "Last Annual Filing Date: X, Last Interim Filing Date: Y".
        if (StringUtils.isBlank(annual)) {
            return interim;
        } else if (StringUtils.isBlank(interim)) {
            return annual;
        } else {
            return annual + ", " + interim;
        }
    }

    private static String getCompanyFullAddress(FundamentalInfoData data) {
        // Each non-blank part is appended followed by ", ", and the last delimiter is removed
        // afterwards.
        StringBuilder address = new StringBuilder();
        appendAddressComponent(address, data.getCompanyAddressStreet());
        appendAddressComponent(address, data.getCompanyAddressCity());
        appendAddressComponent(address, data.getCompanyAddressState());
        appendAddressComponent(address, data.getCompanyAddressZip());
        appendAddressComponent(address, data.getCompanyAddressNation());
        // When every part is blank, null is returned, which clears the address label.
        if (address.length() == 0) {
            return null;
        }
        // For street "1 Main St" and city "Springfield" with the other parts blank, "1 Main St,
        // Springfield, " loses its last two characters and becomes "1 Main St, Springfield".
        address.delete(address.length() - ADDRESS_DELIMITER.length(), address.length());
        return address.toString();
    }

    private static void appendAddressComponent(StringBuilder address, String addressComponent) {
        // Blank parts are skipped, so no empty segments or doubled delimiters appear.
        if (StringUtils.isNotBlank(addressComponent)) {
            address.append(addressComponent).append(ADDRESS_DELIMITER);
        }
    }

    private static boolean isValid(@NotNull FundamentalInfoData data) {
        // All twelve fields shown in the panel are checked, and one non-blank value is enough.
        return Stream.of(data.getCompanyName(), data.getCompanyAddressStreet(),
                        data.getCompanyAddressCity(), data.getCompanyAddressState(), data.getCompanyAddressZip(), data.getCompanyAddressNation(),
                        data.getCompanyPhone(), data.getCompanyWebsite(),
                        data.getCompanyBusinessDescriptionExt(), data.getDateOfIncorporation(),
                        data.getLastAnnualFilingDate(), data.getLastInterimFilingDate())
                .anyMatch(StringUtils::isNotBlank);
    }
}
