// Stand-in for the chart engine (com.fenvetro.toschart): the describer button put on a chart,
// which explains in words what the chart of its symbol shows.
package com.fenvetro.toschart.describer.client;

import com.fenvetro.toschart.ChartingClickStreamReporter;
import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.decorator.WholeComponentMixin;
import com.fenvetro.toschart.describer.DefaultDescriberStudyController;
import com.fenvetro.toschart.describer.api.DescriptionTriple;
import com.fenvetro.toschart.describer.client.api.DescriberClientService;
import com.fenvetro.toschart.describer.client.ui.DescriptionView;
import com.fenvetro.toschart.facade.mixins.CloseableBufferedComponent;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.ticksize.TickSizeProvider;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.function.Supplier;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * While the user may use the describer and its settings show it, a Describe button stands above
 * the chart. Pressing it asks the describer about the chart's symbol, on the describer thread, and
 * shows each description that comes, at most the parts limit of each. A failure lights the chart's
 * warning sign.
 *
 * @param <L> the look and feel
 */
public class DescriberMixin<L> extends WholeComponentMixin<L> {
    private static final String REPORTER_NAME = "Describer";
    private static final String PAGE_NAME = "Chart";

    private final DescriberClientService clientService;
    private final ChartContext context;
    private final DescriberMixinSettingsController settingsController;
    private final DescriberChartStateOwner chartStateOwner;
    private final TickSizeProvider tickSizeProvider;
    private final DefaultDescriberStudyController studyController;
    private final ExecutorService rmiExecutor;
    private final String referenceUrl;
    private final ChartExclamation exclamation;
    private final Supplier<ChartLookAndFeel> lookAndFeelSupplier;
    private final ChartingClickStreamReporter clickStreamReporter;
    private final Supplier<TimeZone> timeZoneSupplier;

    public DescriberMixin(DescriberClientService clientService, ChartContext context,
            DescriberMixinSettingsController settingsController, DescriberChartStateOwner chartStateOwner,
            TickSizeProvider tickSizeProvider, DefaultDescriberStudyController studyController,
                    ExecutorService rmiExecutor,
            String referenceUrl, ChartExclamation exclamation, Supplier<ChartLookAndFeel> lookAndFeelSupplier,
            ChartingClickStreamReporter clickStreamReporter, Supplier<TimeZone> timeZoneSupplier) {
        this.clientService = clientService;
        this.context = context;
        this.settingsController = settingsController;
        this.chartStateOwner = chartStateOwner;
        this.tickSizeProvider = tickSizeProvider;
        this.studyController = studyController;
        this.rmiExecutor = rmiExecutor;
        this.referenceUrl = referenceUrl;
        this.exclamation = exclamation;
        this.lookAndFeelSupplier = lookAndFeelSupplier;
        this.clickStreamReporter = clickStreamReporter;
        this.timeZoneSupplier = timeZoneSupplier;
    }

    @Override
    public CloseableBufferedComponent wrapChart(JComponent chart, L laf) {
        if (!clientService.isDescriberEnabled() || !settingsController.isDescriberShown()) {
            return new CloseableBufferedComponent(chart, CloseableValue.DO_NOTHING, BufferTrigger.NOTHING);
        }
        JPanel wrapper = new JPanel(new BorderLayout());
        JButton describe = new JButton("Describe");
        describe.addActionListener(e -> describe(wrapper));
        JPanel top = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        top.add(describe);
        wrapper.add(top, BorderLayout.NORTH);
        wrapper.add(chart, BorderLayout.CENTER);
        return new CloseableBufferedComponent(wrapper, CloseableValue.DO_NOTHING, BufferTrigger.NOTHING);
    }

    private void describe(JComponent owner) {
        String symbol = chartStateOwner.getSymbol();
        clickStreamReporter.report(REPORTER_NAME, PAGE_NAME, "Describe", symbol);
        rmiExecutor.execute(() -> clientService.getDescriberService().describe(symbol).whenDoneAsync(promise -> {
            if (!promise.hasResult()) {
                exclamation.show("The chart could not be described");
                return;
            }
            exclamation.clear();
            show(owner, symbol, promise.getResult());
        }, SwingUtilities::invokeLater));
    }

    private void show(JComponent owner, String symbol, List<DescriptionTriple> triples) {
        JPanel content = new JPanel();
        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
        DescriberClickStreamReporter reporter = new DescriberClickStreamReporter(clickStreamReporter);
        for (DescriptionTriple triple : triples) {
            content.add(new JLabel(
                triple.getRange().getShortName() + " : " + triple.getAggregationPeriod().getShortName()));
            DescriptionView view = new DescriptionView(lookAndFeelSupplier.get(), referenceUrl,
                DescriptionView.ErrorStyle.VERBOSE, reporter, tickSizeProvider);
            view.setDescriptionPartsLimit(clientService.getDescriptionPartsLimit());
            view.setDescription(triple.getDescription(), symbol);
            content.add(view.getView());
        }
        JOptionPane.showMessageDialog(owner, new JScrollPane(content), symbol, JOptionPane.PLAIN_MESSAGE);
    }
}
