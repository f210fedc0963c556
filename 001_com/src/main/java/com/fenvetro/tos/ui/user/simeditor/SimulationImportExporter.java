/*
 * Builds five menu items for deleting, resetting, importing and exporting simulated trades, and
 * routes their clicks through one listener to the analysis model or to the file import and export
 * methods. Trades are kept in plain text files with one order per line, in the form produced by
 * each node's toString, and a trailing " FIXED" marks an order whose price is fixed. Export writes
 * the trades the model returns, either all of them or the current ones. Import reads the lines
 * back, strips the suffix before parsing, and passes every order that parses to the model in one
 * call, marked as selected.
 */
package com.fenvetro.tos.ui.user.simeditor;

import com.fenvetro.jnlp.utils.IOUtils;
import com.fenvetro.logging.Logging;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalysisModel;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.filechooser.FileChooserManager;
import com.fenvetro.tos.ui.user.util.filechooser.FileChooserType;
import com.fenvetro.tos.util.DataParsers;
import com.fenvetro.tos.util.SymbolUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.JMenuItem;

import org.jetbrains.annotations.NonNls;

/**
 * Serves as the single ActionListener for its own menu items, so every item it creates must be
 * registered with this instance.
 */
@SuppressWarnings({"unchecked"})
public class SimulationImportExporter implements ActionListener {

    // The leading space separates the marker from the order text; export appends exactly this
    // string and import strips exactly this string.
    @NonNls private static final String FIXED = " FIXED";

    @NonNls private static final Logging log = Logging.getLogging(SimulationImportExporter.class);

    private static final String DELETE_SIMULATED_TRADES = LocalizerHook.getString_u("userbase.simeditor.SimulationImportExporter.DeleteSimulatedTrades",
            "Delete simulated trades");
    private static final String RESET_PARAMETERS_AND_DATE = LocalizerHook.getString_u("userbase.simeditor.SimulationImportExporter.ResetParametersAndDate",
            "Reset parameters and date");
    private static final String IMPORT_TRADES = LocalizerHook.getString_u("userbase.simeditor.SimulationImportExporter.ImportTrades",
            "Import trades");
    private static final String EXPORT_CURRENT_TRADES = LocalizerHook.getString_u("userbase.simeditor.SimulationImportExporter.ExportCurrentTrades",
            "Export current trades");
    private static final String EXPORT_ALL_TRADES = LocalizerHook.getString_u("userbase.simeditor.SimulationImportExporter.ExportAllTrades",
            "Export all trades");
    private static final String SIMULATED_TRADES = LocalizerHook.getString_u("userbase.simeditor.SimulationImportExporter.SimulatedTrades",
            "simulated_trades");
    @NonNls private static final String TXT_FILETYPE_SUFFIX = ".txt";

    @NonNls private static final String FAILED_TO_PARSE_ORDER_DATA = "Failed to parse OrderData from string %s";

    // All menu actions act on this model.
    private final AnalysisModel model;

    private final JMenuItem deleteSimTradesItem;
    private final JMenuItem resetItem;
    private final JMenuItem importItem;
    private final JMenuItem exportItem;
    private final JMenuItem exportAllItem;

    public SimulationImportExporter(AnalysisModel model) {
        this.model = model;

        // Each item gets a component name through UIName.set, and that call's return value is kept
        // as the item.
        deleteSimTradesItem = UIName.set(new JMenuItem(DELETE_SIMULATED_TRADES, TosIconFactory.getRemoveIcon()), "SimulationImportExporter.2");
        resetItem = UIName.set(new JMenuItem(RESET_PARAMETERS_AND_DATE), "SimulationImportExporter.5");
        importItem = UIName.set(new JMenuItem(IMPORT_TRADES), "SimulationImportExporter.3");
        exportItem = UIName.set(new JMenuItem(EXPORT_CURRENT_TRADES), "SimulationImportExporter.4");
        exportAllItem = UIName.set(new JMenuItem(EXPORT_ALL_TRADES), "SimulationImportExporter.1");

        deleteSimTradesItem.addActionListener(this);
        resetItem.addActionListener(this);
        importItem.addActionListener(this);
        exportItem.addActionListener(this);
        exportAllItem.addActionListener(this);
    }

    public void importSimulations(Component parent) {
        File file = FileChooserManager.INSTANCE.showSingleFileOpenDialog(FileChooserType.IMPORT_SIM);
        // Only a file that passes the chooser manager's check is read; otherwise nothing happens.
        if (FileChooserManager.isFileChoosed(file)) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(file));
                List<OrderDataNode> orders = new ArrayList<OrderDataNode>();
                String line = reader.readLine();
                // A line that fails to parse comes back as null and is dropped, so the valid lines
                // of a partly damaged file still load; an empty file hands an empty list to the
                // model.
                while (line != null) {
                    OrderDataNode node = parseOrder(line);
                    if (node != null) {
                        orders.add(node);
                    }
                    line = reader.readLine();
                }
                // Trades are handed over only after the whole file is read, so an IOException
                // partway through adds none of them.
                model.addSimulatedTrades(orders);
            } catch (IOException ex) {
                // a file that can't be read is silently skipped
            } finally {
                // Runs on success and on failure, so the reader is closed either way.
                IOUtils.close(reader);
            }
        }
    }

    // Takes one exported line. It removes the fixed-price suffix if present, parses what remains,
    // and wraps the order in a selected node. For example, "ORDER FIXED" is parsed as "ORDER" with
    // the price-fixed flag set. Returns null when parsing throws.
    private static OrderDataNode parseOrder(String s) {
        OrderData order = null;
        boolean fixed = false;
        if (s.endsWith(FIXED)) {
            s = s.substring(0, s.length() - FIXED.length());
            fixed = true;
        }
        try {
            order = DataParsers.DEFAULT.parseOrder(s);
        } catch (ParseException e) {
            // Bad lines are logged and skipped rather than ending the import.
            log.warn(String.format(FAILED_TO_PARSE_ORDER_DATA, s), e);
        }
        if (order != null) {
            OrderDataNode node = new OrderDataNode(order);
            node.setPriceFixed(fixed);
            node.setSelected(true);
            return node;
        } else {
            return null;
        }
    }

    // Builds a suggested file name, asks for a save location, then writes the model's trades, all
    // of them or only the current ones.
    public void exportSimulation(Component parent, boolean all) {
        String symbol = model.getWeightedSymbol();
        if (symbol != null) {
            String namespace = SymbolUtil.getNamespace(symbol);
            if (!namespace.isEmpty()) {
                symbol = symbol.substring(0, namespace.length()) + "_" + namespace.substring(1);
            }
        }
        // Example with the default text: all false and symbol "XYZ" with an empty namespace gives
        // "simulated_trades_XYZ.txt", while all true or no symbol gives "simulated_trades.txt".
        String fileName = SIMULATED_TRADES + ((all || symbol == null) ? "" : "_" + symbol) + TXT_FILETYPE_SUFFIX;

        File file = FileChooserManager.INSTANCE.showSaveDialog(FileChooserType.EXPORT_SIM, fileName);
        if (FileChooserManager.isFileChoosed(file)) {
            Collection<OrderDataNode> trades = model.getSimulatedTrades(all);
            PrintWriter fos = null;
            try {
                fos = new PrintWriter(new FileWriter(file));
                for (OrderDataNode trade : trades) {
                    // Writes the same format that parseOrder reads back, so exported files can be
                    // imported again.
                    fos.println(trade.toString() + (trade.isPriceFixed() ? FIXED : ""));
                }
                fos.flush();
            } catch(IOException ex) {
                // A write failure is only printed to standard output and the user gets no message.
                System.out.println(ex);
            } finally {
                IOUtils.close(fos);
            }
        }
    }

    public List<JMenuItem> getMenuItems() {
        // The menu order differs from the order of creation. Arrays.asList returns a fixed-size
        // list, so callers cannot add or remove items.
        return Arrays.asList(deleteSimTradesItem, resetItem, exportItem, exportAllItem, importItem);
    }

    // Finds the clicked item by identity against the stored items, and ignores events from any
    // other source.
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == deleteSimTradesItem) {
            model.deleteSimulatedTrades();
        } else
        if (e.getSource() == resetItem) {
            model.clearSimulationParameters();
        } else
        if (e.getSource() == importItem) {
            importSimulations(importItem);
        } else
        if (e.getSource() == exportItem) {
            exportSimulation(exportItem, false);
        } else
        if (e.getSource() == exportAllItem) {
            exportSimulation(exportAllItem, true);
        }
    }
}
