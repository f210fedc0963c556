/*
 * Switches one panel between an HTML text pane and a report view. The text pane shows help,
 * disabled or privacy text; the report view draws a loaded report. Only one of the two is visible
 * at a time, and hideMode(3) in the layout lets the hidden one take no space. clear shows the text
 * pane, while renderReportContent shows the report view and passes the data through to it.
 */
package com.fenvetro.tos.ui.user.forex.reports.view;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.forex.htmlreports.ReportDef;
import com.fenvetro.tos.forex.htmlreports.data.ForexReportData;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabelPane;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.util.Timing;

import java.awt.LayoutManager;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JPanel;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NonNls;

public class ForexReportDataView extends JPanel {

    private static final SimpleDateFormat DATE_PICKER_FORMAT = new SimpleDateFormat("MM/DD/YYYY");
    private static final DateFormat EOD_TIME_FORMAT = new SimpleDateFormat("K a z");
    private static final Date EOD_TIME;

    static {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(Calendar.HOUR_OF_DAY, 16);
        cal.setTimeZone(Timing.CST.getTimeZone());
        EOD_TIME = cal.getTime();
    }

    @NonNls
    private static final String IGNORE_CHARSET_DIRECTIVE = "IgnoreCharsetDirective";

    @NonNls
    private static String convertToHtml(String input) {
        return "<html><head><style type=\"text/css\">table { border-collapse:collapse; }</style></head>" + "<body>"
               + input + "</body></html>";
    }

    static {
        EOD_TIME_FORMAT.setTimeZone(TimeDef.SERVER.getTimeZone());
    }

    private final ForexReportTosDataView tosReportDataView;
    @NonNls private final MultilineLabelPane commonTextView;

    public ForexReportDataView() {
        LayoutManager layout = new MigLayout(new LC().fill().hideMode(3), new AC().fill(), new AC());
        super.setLayout(layout);
        commonTextView = UIName.set(new MultilineLabelPane(), "ForexReportDataView.2");
        commonTextView.setAutoFitWidth(true);
        tosReportDataView = UIName.set(new ForexReportTosDataView(), "ForexReportDataView.1");
        this.add(commonTextView);
        this.add(tosReportDataView);
    }

    public void
    clear(boolean eligible, boolean privacyOn)
    {
        tosReportDataView.setVisible(false);
        commonTextView.setVisible(true);

        commonTextView.setContentType("text/html");
        // With this Swing document property set to TRUE, a charset meta tag in the HTML does not
        // make the editor kit reload the document.
        commonTextView.getDocument().putProperty(IGNORE_CHARSET_DIRECTIVE, Boolean.TRUE);
        commonTextView.setCaretPosition(0);

        String text = convertToHtml(String.format(HelpMessages.HELP_TEXT,
            DATE_PICKER_FORMAT.toPattern(), EOD_TIME_FORMAT.format(EOD_TIME)));

        // Later checks overwrite the text set earlier. Privacy mode wins over an ineligible
        // account, and an ineligible account wins over the help text.
        if (!eligible) {
            text = convertToHtml(HelpMessages.DISABLED_TEXT);
        }
        if (privacyOn) {
            text = convertToHtml(HelpMessages.PRIVACY_TEXT);
        }
        commonTextView.setText(text);
    }

    public void
    copyViewFromParent(ForexReportDataView dataView)
    {
        // Copies only the text pane's visibility and content; the other panel's report view is not
        // copied.
        commonTextView.setVisible(dataView.commonTextView.isVisible());
        commonTextView.setText(dataView.commonTextView.getText());
    }


    public void renderReportContent(ContextDescriptor cd, ReportDef report, ForexReportData reportData) {
        tosReportDataView.setVisible(true);
        commonTextView.setVisible(false);
        tosReportDataView.renderReportContent(cd, report, reportData);
    }
}
