/*
 * Builds a Print menu with print, export and take-picture commands for a component and carries out
 * the command the user picks. Commands are identified by the localized text of the clicked button.
 * Items from createMenu, getMenuActions and getAllMenuItemGroups all reach actionPerformed, and
 * doAction dispatches on that text. Print and export commands exist only when an exportable is
 * given. The export list grows to clipboard and help items when COM data export is available for a
 * DDE-capable exportable. A popup built once in the constructor is shown under any other button
 * that fires this listener.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.ddelink.DDEManager;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.PopupHelperUtil;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.popup.DetailsPopupMenu;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorsePopupUtil;
import com.fenvetro.tos.ui.user.util.dde.ComDataProvider;
import com.fenvetro.tos.ui.user.util.filechooser.FileChooserType;
import com.fenvetro.tos.ui.user.util.pictures.TakePictureManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

/**
 * PrintExport allows to build standard menu with print and export
 * commands.
 */
public class PrintExport implements ActionListener {
    public static final Icon PRINT_ICON = SeahorseIconsCache.getIcon(IconFontCharacter.PRINT);
    private static final String HELP_POPUP_TITLE = LocalizerHook.getString_u("userbase.util.PrintExport.HelpPopupTitle", "Help on Data Export");

    private static final String PRINT = LocalizerHook.getString_u("userbase.util.PrintExport.Print", "Print");
    private static final String PRINT_NOW = LocalizerHook.getString_u("userbase.util.PrintExport.PrintNow", "Print now!");
    private static final String PRINT_PREVIEW = LocalizerHook.getString_u("userbase.util.PrintExport.PrintPreview", "Print preview...");
    protected static final String PAGE_SETUP = LocalizerHook.getString_u("userbase.util.PrintExport.PageSetup", "Page setup...");
    private static final String EXPORT_TO_FILE = Utils.getSentenceCase(ExportManager.TITLE) + "...";
    private static final String EXPORT_SUBMENU = LocalizerHook.getString_u("userbase.util.PrintExport.Export", "Export");
    private static final String TO_FILE = LocalizerHook.getString_u("userbase.util.PrintExport.ToFile", "To file...");
    protected static final String RTD_EXCEL_EXPORT = LocalizerHook.getString_u("userbase.util.PrintExport.RtdExcelExport", "To Microsoft Excel");
    protected static final String DDE_OPENOFFICE_EXPORT = LocalizerHook.getString_u("userbase.util.PrintExport.DdeOpenofficeExport", "To Calc");
    protected static final String DATA_EXPORT_HELP = Utils.getSentenceCase(HELP_POPUP_TITLE);

    protected static final String TAKE_PICTURE = Utils.getSentenceCase(TakePictureManager.TITLE) + "...";

    /**
     * Null for the name-suffix constructor. In that case no print or export command is offered and
     * only take picture remains.
     */
    private final Exportable exportable;
    protected final ContextDescriptor cd;
    protected final Component owner;
    /**
     * The component the data-export help popup is anchored to. It equals owner when the
     * three-argument constructor is used.
     */
    private final Component popupOwner;
    /**
     * Set only by the first constructor. It is used as the screenshot file-name suffix when there
     * is no exportable.
     */
    private final String nameSuffix;

    private final boolean allowDataExport;
    private final FileChooserType fileChooserType;

    /**
     * The popup shown by doAction's fallback branch, built once from createMenu.
     */
    private final JPopupMenu menu;

    public PrintExport(ContextDescriptor cd, Component owner, Component popupOwner, String nameSuffix) {
        this(cd, owner, popupOwner, null, nameSuffix, true);
    }

    public PrintExport(ContextDescriptor cd, Component owner, Exportable exportable) {
        this(cd, owner, owner, exportable, null, true);
    }

    public PrintExport(ContextDescriptor cd, Component owner, Component popupOwner, Exportable exportable) {
        this(cd, owner, popupOwner, exportable, null, true);
    }

    public PrintExport(ContextDescriptor cd, Component owner, Component popupOwner, Exportable exportable,
                       boolean allowDataExport)
    {
        this(cd, owner, popupOwner, exportable, null, allowDataExport);
    }

    private PrintExport(ContextDescriptor cd, Component owner, Component popupOwner, Exportable exportable,
                        String nameSuffix, boolean allowDataExport)
    {
        this(cd, owner, popupOwner, exportable, nameSuffix, allowDataExport, FileChooserType.EXPORT);
    }

    private PrintExport(ContextDescriptor cd, Component owner, Component popupOwner, Exportable exportable,
                       String nameSuffix, boolean allowDataExport, FileChooserType fileChooserType)
    {
        this.cd = cd;
        this.popupOwner = popupOwner;
        this.owner = owner;
        this.exportable = exportable;
        this.nameSuffix = nameSuffix;
        this.allowDataExport = allowDataExport;
        this.fileChooserType = fileChooserType;
        // Must run after all fields are set, because the command lists read exportable and
        // allowDataExport. buildMenu calls the public createMenu, so a subclass override runs here
        // before the subclass's own fields are initialised.
        this.menu = buildMenu();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // doAction casts the source to AbstractButton and reads its text, so events from any other
        // source are dropped here.
        if (!(e.getSource() instanceof AbstractButton))
            return;
        doAction(e);
    }

    protected void doAction(ActionEvent e) {
        AbstractButton button = (AbstractButton)e.getSource();
        String command = button.getText();

        // Branches compare localized labels in order. If two labels ever translate to the same
        // text, the first matching branch wins.
        if (PRINT_NOW.equals(command)) {
            PrintManager.showPrintDialog(owner, exportable);
        } else if (PRINT_PREVIEW.equals(command)) {
            PrintManager.showPrintPreview(owner, exportable);
        } else if (PAGE_SETUP.equals(command)) {
            PrintManager.showPageSetupDialog(owner);
        } else if (EXPORT_TO_FILE.equals(command) || TO_FILE.equals(command)) {
            ExportManagerHelper.showExportDialog(owner, exportable, fileChooserType, cd);
        } else if (RTD_EXCEL_EXPORT.equals(command)) {
            ComDataProvider.exportToClipboard(owner, exportable, 0);
        } else if (DDE_OPENOFFICE_EXPORT.equals(command)) {
            ComDataProvider.exportToClipboard(owner, exportable, 1);
        } else if (DATA_EXPORT_HELP.equals(command)) {
            final JPanel helpPanel = createDataExportHelpPanel();
            final DetailsPopupMenu popupMenu =
                    UIName.set(new DetailsPopupMenu(HELP_POPUP_TITLE, helpPanel), "PrintExport.7");

            // The help popup is anchored to popupOwner rather than to the clicked button or owner.
            SeahorsePopupUtil.popup(popupMenu, popupOwner);
        } else if (TAKE_PICTURE.equals(command)) {
            // Captures the exportable itself when it is a component currently on screen, and falls
            // back to owner otherwise.
            Component source =
                    (exportable instanceof Component) && ((Component) exportable).isShowing() ?
                            (Component) exportable : owner;

            // With the name-suffix constructor the exportable is null, so the suffix given there
            // is used.
            String fileNameSuffix = exportable != null ? exportable.getFileNameSuffix() : nameSuffix;
            TakePictureManager.showFrame(cd, source, fileNameSuffix);
        } else {
            // Any button whose text matches no command opens the prebuilt menu just below itself,
            // 2 pixels under its bottom edge.
            PopupHelperUtil.showBottomPopupMenu(button, 0, button.getHeight() + 2, menu);
        }
    }

    /**
     * Returns a flat list in menu order: print commands, export commands, then take picture. Each
     * call builds new actions, with no separators and no Export submenu.
     */
    public List<Action> getMenuActions() {
        List<Action> menuActions = new ArrayList<Action>();
        menuActions.addAll(buildActions(getAvailablePrintCommands()));
        menuActions.addAll(buildActions(getAvailableExportCommands()));
        menuActions.addAll(buildActions(Collections.<String>singletonList(TAKE_PICTURE)));

        return menuActions;
    }

    /**
     * Each action is named by its command and forwards to the outer actionPerformed. A menu item
     * built from it therefore shows the command as its text and dispatches like any other item.
     * Only Print now gets the print icon.
     */
    private List<Action> buildActions(List<String> commands) {
        List<Action> printActions = new ArrayList<Action>();
        for (String command : commands) {
            Icon icon = command.equals(PRINT_NOW) ? PRINT_ICON : null;
            AbstractAction action = new AbstractAction(command, icon) {
                public void actionPerformed(ActionEvent e) {
                    PrintExport.this.actionPerformed(e);
                }
            };
            printActions.add(action);
        }
        return printActions;
    }

    private static List<JMenuItem> getMenuItems(List<Action> actions) {
        List<JMenuItem> result = new ArrayList<JMenuItem>();
        for (Action action : actions) {
            result.add(UIName.set(new JMenuItem(action), "PrintExport.4"));
        }
        return result;
    }

    private JPopupMenu buildMenu() {
        return createMenu().getPopupMenu();
    }

    /**
     * Each call builds a new JMenu. Its items are created from the command strings, each with this
     * object as listener.
     */
    public JMenu createMenu() {
        JMenu menu = UIName.set(new JMenu(PRINT), "PrintExport.2");
        menu.setIcon(PRINT_ICON);
        final List<String> printActions = getAvailablePrintCommands();
        final List<String> exportActions = getAvailableExportCommands();

        for (String action : printActions) {
            menu.add(action).addActionListener(this);
        }

        // Adds a separator between the print and export groups only when both are non-empty, and
        // one before take picture when either is. With a null exportable both lists are empty, so
        // the menu holds only Take picture and no separator.
        if (!printActions.isEmpty() && !exportActions.isEmpty()) {
            menu.addSeparator();
        }
        for (String action : exportActions) {
            menu.add(action).addActionListener(this);
        }

        if (!printActions.isEmpty() || !exportActions.isEmpty()) {
            menu.addSeparator();
        }
        menu.add(TAKE_PICTURE).addActionListener(this);
        return menu;
    }

    private List<Action> getAvailablePrintActions() {
        return buildActions(getAvailablePrintCommands());
    }

    /**
     * With an exportable all three print commands are offered; without one, none are.
     */
    private List<String> getAvailablePrintCommands() {
        if (exportable == null)
            return Collections.emptyList();
        else
            return Arrays.asList(PRINT_NOW, PRINT_PREVIEW, PAGE_SETUP);
    }

    private List<Action> getAvailableExportActions() {
        return buildActions(getAvailableExportCommands());
    }

    private List<String> getAvailableExportCommands() {
        if (exportable == null)
            return Collections.emptyList();

        // in non-DDE mode displays only the export-to-file item
        if (!ComDataProvider.isAvailable() || !(exportable instanceof Exportable.DDEExportable) || !allowDataExport) {
            return Collections.singletonList(EXPORT_TO_FILE);
        }

        // In DDE mode the list holds To file, To Microsoft Excel, To Calc (only when DDE is
        // available) and the help item, so 3 or 4 entries.
        final List<String> result = new ArrayList<String>();
        result.add(TO_FILE);
        result.add(RTD_EXCEL_EXPORT);
        if (DDEManager.isDDEAvailable()) {
            result.add(DDE_OPENOFFICE_EXPORT);
        }
        result.add(DATA_EXPORT_HELP);

        return result;
    }

    private List<Action> getTakeScreenshotAction() {
        return buildActions(Collections.<String>singletonList(TAKE_PICTURE));
    }

    /**
     * Always returns three groups: print items, export items and take picture. Empty groups are
     * kept, so with a null exportable the result is an empty group, another empty group, then Take
     * picture.
     */
    public List<List<JMenuItem>> getAllMenuItemGroups() {
        List<List<JMenuItem>> result = new ArrayList<List<JMenuItem>>();

        result.add(getMenuItems(getAvailablePrintActions()));

        List<JMenuItem> exportItems = getMenuItems(getAvailableExportActions());
        // More than one export item is wrapped in an Export submenu, while a single EXPORT_TO_FILE
        // item stays flat. For example, four DDE items become one submenu entry.
        if (exportItems.size() > 1) {
            JMenuItem exportSubMenu = UIName.set(new JMenu(EXPORT_SUBMENU), "PrintExport.5");
            for (JMenuItem item : exportItems) {
                exportSubMenu.add(item);
            }
            result.add(Collections.<JMenuItem>singletonList(exportSubMenu));
        } else {
            result.add(exportItems);
        }

        result.add(getMenuItems(getTakeScreenshotAction()));

        return result;
    }

    /**
     * Places ComDataProvider's help text in a multiline label inside a scroll pane, so longer text
     * scrolls within the fixed panel size set below.
     */
    private static JPanel createDataExportHelpPanel() {
        final CustomPanel panel = UIName.set(new CustomPanel(new BorderLayout()), "PrintExport.1");

        final MultilineLabel textArea =
                UIName.set(new MultilineLabel(ComDataProvider.getHelpText(), true), "PrintExport.6");

        final JScrollPane scrollPane = UIName.set(new JScrollPane(textArea), "PrintExport.3");
        panel.add(scrollPane, BorderLayout.CENTER);

        // fixed size of the help panel
        panel.setLayoutSizeSchemeGetter(new FixedResourceGetter<>(
                new LayoutSizeSchemeImpl(new FontSizeDimension(18f, 27f))));

        return panel;
    }
}
