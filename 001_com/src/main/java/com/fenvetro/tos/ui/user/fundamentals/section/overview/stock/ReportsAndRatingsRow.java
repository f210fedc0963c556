/*
 * Shows one report source as a row: a header cell with the report date, a RatingsPanel, and a
 * trailing download link plus an alert icon. The RatingComponentsProducer supplies all three
 * pieces and the list of providers this row accepts. updateRow takes the first report in a
 * Research from an accepted provider and passes it to handleReport. disableCells undoes that
 * display when the symbol changes. exportTo writes the provider name and highlighted rating as one
 * table row.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.overview.stock;

import com.fenvetro.tos.alerts.RatingChange;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.export.RowStyle;
import com.fenvetro.tos.qdext.ReportProvider;
import com.fenvetro.tos.reports.Research;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseCharacterIcon;
import com.fenvetro.tos.ui.seahorselaf.lafaware.layout.SeahorseBorderLayout;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.alert.dialog.AlertEditorDialog;
import com.fenvetro.tos.ui.user.alert.dialog.rating.RatingChangeAlertActionContext;
import com.fenvetro.tos.ui.user.centrals.AlertCentral;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.lang3.StringUtils;

public class ReportsAndRatingsRow extends CustomPanel {

    private final RatingHeaderCell header;
    private final RatingsPanel ratingsPanel;
    private final DownloadLink downloadLink;

    /**
     * Lists the providers whose reports this row shows; the rating-change alert provider is also
     * derived from it.
     */
    private final List<ReportProvider.Provider> providers;

    public ReportsAndRatingsRow(ContextDescriptor cd, RatingComponentsProducer componentsProducer, Supplier<String> symbol) {
        super(new SeahorseBorderLayout(0, 0));

        header = componentsProducer.createRatingHeader();
        ratingsPanel = componentsProducer.createRatingsPanel();
        downloadLink = componentsProducer.createDownloadLink(cd);
        providers = componentsProducer.getProviders();

        add(header, "Before");
        add(ratingsPanel, "Center");
        JPanel download = new JPanel(new SeahorseBorderLayout(0.5f, 0));
        download.add(downloadLink, "Before");

        JLabel ratingChangeAlertLabel = new JLabel(new SeahorseCharacterIcon(IconFontCharacter.CREATE_ALERT));
        // A null result means no alert provider matches. In that case no click handler is attached
        // and a blank label is used instead.
        RatingChange.Provider provider = RatingChange.Provider.fromReportProviders(providers);
        JLabel label;
        if (provider != null) {
            label = ratingChangeAlertLabel;
            label.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    showEditorDialog(cd, (Component) e.getSource(), new RatingChangeAlertActionContext(symbol.get(), provider));
                }
            });
        } else {
            // empty placeholder that keeps the width of the alert icon
            label = new JLabel() {
                @Override
                public Dimension getPreferredSize() {
                    return ratingChangeAlertLabel.getPreferredSize();
                }
            };
        }

        download.add(label, "Center");
        add(download, "After");

        // Whenever the passport property changes and an AlertCentral is found for the context, the
        // label is shown only if rating-change alerts are allowed. With no AlertCentral, the
        // visibility stays as it was.
        cd.addListener(UserPassportProperty.KEY, key -> {
            if (key == UserPassportProperty.KEY) {
                if (AlertCentral.lookup(cd) != null) {
                    label.setVisible(AlertCentral.lookup(cd).isRatingChangeAlertAllowed());
                }
            }
        });
    }

    void updateRow(Research research) {
        for (ReportProvider report : research.getReports()) {
            // Null entries are skipped. Only the first report from an accepted provider is used;
            // later matches in the same Research are ignored.
            if (report != null && providers.contains(report.getProvider())) {
                handleReport(report);
                return;
            }
        }
    }

    public void handleReport(ReportProvider report) {
        header.setDate(report.getDate());
        // The rating is upper-cased before matching, so a rating of buy is looked up as BUY.
        ratingsPanel.handleRating(report.getRating().toUpperCase());

        // A null or empty URL leaves the link untouched. After disableCells it therefore stays
        // disabled for a report without a URL.
        if (StringUtils.isNotEmpty(report.getUrl())) {
            downloadLink.setUrl(report.getUrl());
            downloadLink.setEnabled(true);
        }
    }

    void disableCells() {
        header.resetDate();
        ratingsPanel.disableCells();
        downloadLink.setEnabled(false);
    }

    public void exportTo(Exporter exporter) {
        exporter.beginRow(RowStyle.NORMAL);
        exporter.addTextCell(CellStyle.NORMAL, header.getProviderName());
        exporter.addTextCell(CellStyle.NORMAL, ratingsPanel.getCurrentHighlightedRating());
        exporter.endRow();
    }

    private static void showEditorDialog(ContextDescriptor cd, Component source,
                                         RatingChangeAlertActionContext actionContext) {
        AlertEditorDialog editor = AlertEditorDialog.getOrCreate(cd);
        // getOrCreate may return null, and then the click does nothing.
        if (editor == null) {
            return;
        }

        // Builds a synthetic MOUSE_RELEASED event from the clicked icon, with click count 1 and
        // coordinates 0,0, and hands it to the dialog inside the ActionContext.
        MouseEvent me = new MouseEvent(source, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 0, 0, 1, false);
        editor.showDialog(new ActionContext(cd, ActionGroup.ALERT, actionContext, me));
    }
}
