/*
 * Imports shared configuration items that arrive as links. start registers a listener on
 * SharedConfigurationManager and then drains the queued links, and the listener drains them again
 * each time a link is added. A sharing-center link, when the user has the versioning permission,
 * opens a view dialog. Any other link is loaded through SharedConfigLoader, which reports to a new
 * SharedConfigDataListener. That listener owns a detached property context and a child frame, and
 * picks its work by item type: it rebuilds a tab into the frame, opens an alert dialog, or runs an
 * import action that saves the item. Permission denials and failures become error dialogs and log
 * entries.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.jnlp.sharedconfig.SharedConfigurationManager;
import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.BooleanKey;
import com.fenvetro.pcontext.PropertyContext;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.config.SharedConfigData;
import com.fenvetro.tos.config.SharedConfigType;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.enums.AlertType;
import com.fenvetro.tos.enums.UserConfigurationType;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.serialization.VersionedSerializerFactory;
import com.fenvetro.tos.serialization.VersionedSerializerUtil;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.dialog.DialogBuilder;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseSVGIcon;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SVGGetter;
import com.fenvetro.tos.ui.sharedconfiguration.actions.OnImportColorSchemeAction;
import com.fenvetro.tos.ui.sharedconfiguration.actions.OnImportOrderAction;
import com.fenvetro.tos.ui.sharedconfiguration.actions.OnImportOrderTemplateAction;
import com.fenvetro.tos.ui.sharedconfiguration.actions.OnImportPhaseScoresAction;
import com.fenvetro.tos.ui.sharedconfiguration.actions.OnImportScriptIndicatorAction;
import com.fenvetro.tos.ui.sharedconfiguration.actions.OnImportScriptQuoteAction;
import com.fenvetro.tos.ui.sharedconfiguration.actions.OnImportSharedItemAction;
import com.fenvetro.tos.ui.sharedconfiguration.actions.OnImportWatchListAction;
import com.fenvetro.tos.ui.sharedconfiguration.actions.OnImportWorkspaceAction;
import com.fenvetro.tos.ui.sharedconfiguration.view.ViewSharedConfigItemDialog;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.alert.AlertPermissionException;
import com.fenvetro.tos.ui.user.alert.StudyAlertButton;
import com.fenvetro.tos.ui.user.alert.dialog.AlertEditorDialog;
import com.fenvetro.tos.ui.user.centrals.UserConfigurationsAgent;
import com.fenvetro.tos.ui.user.centrals.config.BaseSharedConfigCentral;
import com.fenvetro.tos.ui.user.centrals.config.SharedConfigListener;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.customquote.CustomQuoteKey;
import com.fenvetro.tos.ui.user.flex.FlexLayout;
import com.fenvetro.tos.ui.user.fullquote.FullQuoteLayout;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.pcontext.SymbolGroupProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.phasescores.PhaseScoresGadget;
import com.fenvetro.tos.ui.user.qsheet.LevelIIPanelContainer;
import com.fenvetro.tos.ui.user.scanner.PatternFilterPermissionChecker;
import com.fenvetro.tos.ui.user.scanner.StudyFilterPermissionChecker;
import com.fenvetro.tos.ui.user.scanner.WatchListScannerLayout;
import com.fenvetro.tos.ui.user.techchart.ChartLayout;
import com.fenvetro.tos.ui.user.tface.SwitchableTraderInterfacePanel;
import com.fenvetro.tos.ui.user.trefis.TrefisMainPanel;
import com.fenvetro.tos.ui.user.tvChart.SimplifiedChartPermissionChecker;
import com.fenvetro.tos.ui.user.tvChart.TvChartTab;
import com.fenvetro.tos.ui.user.util.ChildFrame;
import com.fenvetro.tos.ui.user.util.CompoundTab;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.GridContainer;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.Util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NonNls;

public class SharedConfigurationReciever {

    /**
     * Each listener binds this into its detached context and sets it to true, so code reading that
     * context can tell it hosts a received shared item.
     */
    public static final BooleanKey IS_SHARED_CONFIGURATION = new BooleanKey();
    /**
     * Each listener sets this to a fresh random UUID string, so two items imported one after the
     * other get different ids in their contexts.
     */
    public static final PropertyKey<String> SHARED_CONFIGURATION_INSTANCE_ID = new PropertyKey<>(String.class);

    private static final String ERROR_DIALOG_TITLE = LocalizerHook.getString_u("userbase.sharedconfiguration.SharedConfigurationReciever.ErrorDialogTitle", "Shared item can not be imported");
    private static final String ERROR_MESSAGE = LocalizerHook.getString_u("userbase.sharedconfiguration.SharedConfigurationReciever.ErrorMessage", "An error occured while importing shared item. Please consult with tech support.");
    private static final String ITEM_IMPORTED = LocalizerHook.getString_u("userbase.sharedconfiguration.SharedConfigurationReciever.ItemImported", "Item imported");
    /**
     * Format string with one %s; showImportSuccessDialog fills it with the item's share name, so a
     * share named My Grid yields "My Grid" in quotes followed by was successfully imported.
     */
    private static final String ITEM_IMPORTED_NAME = LocalizerHook.getString_u("userbase.sharedconfiguration.SharedConfigurationReciever.ItemImportedName", "\"%s\" was successfully imported");

    @NonNls
    private static final String ICON_OKAY = "icon_okay";
    @NonNls
    private static final Logging log = Logging.getLogging(SharedConfigurationReciever.class);
    /**
     * For these types setFrameLinkAsNeeded does not register the listener's frame with
     * BaseSharedConfigCentral; TREFIS instead registers the separate frame that showTrefisPanel
     * creates.
     */
    private static final Set<SharedConfigType> excludedFrameSet = new HashSet<>(Arrays.asList(SharedConfigType.WORKSPACE, SharedConfigType.WATCHLIST, SharedConfigType.SCRIPT_STUDY, SharedConfigType.SCRIPT_STRATEGY, SharedConfigType.TREFIS));

    private SharedConfigurationReciever() {}

    /**
     * The listener is registered before the first drain. A link queued after registration triggers
     * its own drain, and links already queued are handled by the direct call.
     */
    public static void start(ContextDescriptor cd) {
        SharedConfigurationManager.getInstance().addLinkAddedListener(() -> checkLinksAvailable(cd));
        checkLinksAvailable(cd);
    }

    /**
     * Pops links until the manager returns null, so each queued link is handled once per pop. The
     * versioning permission is read once per drain and applies to every link popped in it.
     */
    private static void checkLinksAvailable(ContextDescriptor cd) {
        boolean versioningSharedItemsEnabled = UserPassportProperty.lookup(cd).isAllowed(FeaturePermission.ENABLE_SHARED_ITEM_VERSIONING);
        SharedConfigurationManager.LinkAndSharedName linkAndName;
        while ((linkAndName = SharedConfigurationManager.getInstance().popLinkAndName()) != null) {
            // The view-dialog path uses only the link. The name, overwrite flag and script quote
            // index are used only on the processLink path.
            if (linkAndName.isFromSharingCenter() && versioningSharedItemsEnabled) {
                launchImportDialog(cd, linkAndName.getLink());
            } else {
                processLink(cd, linkAndName.getLink(), linkAndName.getName(), linkAndName.getOverwrite(), linkAndName.getScriptQuoteIndex());
            }
        }
    }

    /**
     * The load result, or its failure, is delivered to a new SharedConfigDataListener that keeps
     * the link's name, overwrite flag and script quote index for use when the data arrives.
     */
    private static void processLink(ContextDescriptor cd, String link, String name, boolean overwrite, int scriptQuoteIndex) {
        log.info("Received link: " + link);
        SharedConfigLoader.getSharedConfigData(cd, link, new SharedConfigDataListener(cd, link, name, overwrite, scriptQuoteIndex));
    }

    /**
     * The URL is a fixed prefix plus the link. The dialog is built on the calling thread, and
     * positioning and showing are deferred through Threads.invokeLater. Any exception thrown while
     * the URL or the dialog is built shows the generic error dialog and is logged.
     */
    private static void launchImportDialog(ContextDescriptor cd, String link) {
        try {
            URL url = new URL("http://tos.mx/" + link);
            ViewSharedConfigItemDialog dialog = UIName.set(new ViewSharedConfigItemDialog(null, cd, url), "ShowViewSharedDialogActionItem.1");
            Threads.invokeLater(() -> {
                dialog.setLocationRelativeTo(Dialogs.getSharedOwnerFrame());
                Dialogs.showDialog(dialog);
            });
        } catch (Exception ex) {
            Dialogs.showError(Dialogs.getSharedOwnerFrame(), ERROR_MESSAGE, ERROR_DIALOG_TITLE);
            log.error("Failed to load shared configuration item. Item link = " + link + ".", ex.getCause());
        }
    }

    @NonNls
    private static class SharedConfigDataListener implements SharedConfigListener<SharedConfigData> {

        /**
         * Created from the caller's context in the constructor; every tab, action and dialog built
         * for this item uses this context rather than cd.
         */
        private final ContextDescriptor detachedContext;
        private final String link;
        /**
         * Single frame reused by every showFrame variant; its title reads userName at the moment
         * the title is set.
         */
        private final DetachedFrame frame;
        private final boolean versioningSharedItemsEnabled;
        /**
         * Starts empty and is overwritten with the sharer's user name at the start of
         * showImportDialog, before any frame is shown.
         */
        private String userName = "";
        /**
         * Null means no name came with the link; callers then fall back to the item's share name,
         * or skip storing a user configuration.
         */
        private String name;
        private boolean overwrite;
        /**
         * Only used on the versioned SCRIPT_QUOTE path, where it becomes the CustomQuoteKey of the
         * imported quote.
         */
        private int scriptQuoteIndex;

        private SharedConfigDataListener(ContextDescriptor cd, String link, String name, boolean overwrite, int scriptQuoteIndex) {
            this.link = link;
            this.name = name;
            this.overwrite = overwrite;
            this.scriptQuoteIndex = scriptQuoteIndex;
            versioningSharedItemsEnabled = UserPassportProperty.lookup(cd).isAllowed(FeaturePermission.ENABLE_SHARED_ITEM_VERSIONING);
            detachedContext = DetachedFrame.createDetachedContext(cd);
            // The anonymous ChildFrame appends " from shared config - " and the current userName
            // to whatever prefix it gets, so a Charts prefix becomes Charts from shared config -
            // followed by the sharer's name.
            frame = UIName.set(new ChildFrame(detachedContext) {
                @Override
                public void setTitleParameters(String titlePrefix, boolean showAccountTitleSuffix) {
                    super.setTitleParameters(titlePrefix + " from shared config - " + SharedConfigDataListener.this.userName, showAccountTitleSuffix);
                }
            }, "SharedConfigurationReciever.1");
            // Marks the detached context as a shared configuration and gives it its own instance
            // id, in both cases binding the key into the context before setting its value there.
            detachedContext.bind(IS_SHARED_CONFIGURATION);
            IS_SHARED_CONFIGURATION.setValue(detachedContext, true);
            detachedContext.bind(SHARED_CONFIGURATION_INSTANCE_ID);
            SHARED_CONFIGURATION_INSTANCE_ID.setValue(detachedContext, UUID.randomUUID().toString());
        }

        @Override
        public void onResultReceived(SharedConfigData sharedConfigData) {
            try {
                showImportDialog(sharedConfigData);
            } catch (OnImportWatchListAction.StudyFilterOnPaperMoneyException ignore) {
                StudyFilterPermissionChecker.showDeniedMessage(Dialogs.getSharedOwnerFrame());
            } catch (PatternFilterPermissionChecker.MissingPatternPermissionException ignore) {
                PatternFilterPermissionChecker.showDeniedMessage(Dialogs.getSharedOwnerFrame());
            } catch (AlertPermissionException e) {
                Dialogs.showError(Dialogs.getSharedOwnerFrame(), e.getMessage());
            } catch (SimplifiedChartPermissionChecker.SimplifiedChartPermissionException ignore) {
                SimplifiedChartPermissionChecker.showDeniedMessage(Dialogs.getSharedOwnerFrame());
            } catch (Exception e) {
                onFailure(e);
            }
        }

        @Override
        public void onFailure(Throwable cause) {
            Dialogs.showError(Dialogs.getSharedOwnerFrame(), ERROR_MESSAGE, ERROR_DIALOG_TITLE);
            log.error("Failed to load shared configuration item. Item link = " + link + ".", cause);
        }

        private void setFrameLinkAsNeeded(SharedConfigData sharedConfigData) {
            if (!excludedFrameSet.contains(sharedConfigData.getType())) {
                setFrameLink(frame, sharedConfigData);
            }
        }

        /**
         * The central is looked up from the listener's own frame context, not from aFrame. It
         * records aFrame's index with the link and a name, using the item's share name when name
         * is null.
         */
        private void setFrameLink(DetachedFrame aFrame, SharedConfigData sharedConfigData) {
            BaseSharedConfigCentral sharedConfigCentral = BaseSharedConfigCentral.lookup(frame.getCd());
            sharedConfigCentral.setReceivedFrame(aFrame.getFrameIndex(), link, name == null
                    ? sharedConfigData.getShareName()
                    : name);
        }

        /**
         * userName is set first so that frame titles built later include the sharer. The frame is
         * then registered, and the handler is chosen by type; a type with no case does nothing.
         * Exceptions from any branch propagate to onResultReceived.
         */
        private void showImportDialog(SharedConfigData sharedConfigData) throws Exception {
            SharedConfigType type = sharedConfigData.getType();
            userName = sharedConfigData.getUserName();
            setFrameLinkAsNeeded(sharedConfigData);
            switch (type) {
                // These five grid types take their grid from the matching layout tab, detached
                // either from its CompoundTab or as a whole tab.
                case GRID_IN_FOREX_TRADER:
                case GRID_IN_FUTURES_TRADER:
                case GRID_IN_ACTIVE_TRADER:
                case GRID_IN_PAIRS_TRADER:
                case GRID_IN_CHARTS:
                    showFrameForSimpleGrid(type, sharedConfigData);
                    break;
                // These three grid types must resolve to a LevelIIPanelContainer tab, or
                // showFrameForGridInOrderLayout throws IllegalStateException.
                case GRID_IN_ALL_PRODUCTS:
                case GRID_IN_SIMULATED_TRADES:
                case GRID_IN_ALERTS:
                    showFrameForGridInOrderLayout(type, sharedConfigData);
                    break;
                case CHART:
                    showFrame(getTabForChart(sharedConfigData));
                    break;
                case SIMPLE_CHART:
                    showFrameForSimpleChart(getTabForSimpleChart(sharedConfigData));
                    break;
                case FRED:
                    showFrame(getTabForFredChart(sharedConfigData));
                    break;
                case ALERT_TEMPLATE:
                    showAlertEditorDialog(sharedConfigData);
                    break;
                case SCRIPT_ALERT:
                    showStudyAlertDialog(sharedConfigData);
                    break;
                case FLEXIBLE_GRID:
                    showFrame(getTabForFlexibleGrid(sharedConfigData));
                    break;
                case SCRIPT_QUOTE:
                    // With versioning, the quote is saved into the slot given by scriptQuoteIndex
                    // under the link name or the share name. Without versioning,
                    // showOnScriptQuoteImportDialog picks a free slot or asks the user for one.
                    if (versioningSharedItemsEnabled) {
                        OnImportScriptQuoteAction scriptImportAction = new OnImportScriptQuoteAction(detachedContext, sharedConfigData, new CustomQuoteKey(scriptQuoteIndex));
                        scriptImportAction.saveWithName(name == null ? sharedConfigData.getShareName() : name);
                        showImportSuccessDialog(detachedContext, sharedConfigData);
                    } else {
                        showOnScriptQuoteImportDialog(sharedConfigData);
                    }
                    break;
                // Watch lists and queries share OnImportWatchListAction. The tab's setter is
                // handed to the action, so the imported watch list id can reach the tab that is
                // then shown.
                case WATCHLIST: {
                    FullQuoteLayout tabForWatchList = getTabForWatchList();
                    OnImportWatchListAction action = new OnImportWatchListAction(detachedContext, sharedConfigData, tabForWatchList::setWatchListID, link);
                    completeWatchListAction(action, tabForWatchList);
                    break;
                }
                case QUERY: {
                    WatchListScannerLayout tabForQuery = getTabForQuery();
                    OnImportWatchListAction action = new OnImportWatchListAction(detachedContext, sharedConfigData, tabForQuery::setWatchListId, link);
                    completeWatchListAction(action, tabForQuery);
                    break;
                }
                case TREFIS:
                    showTrefisPanel(sharedConfigData);
                    break;
                case WORKSPACE: {
                    // Workspace, order template and script items follow one pattern: with
                    // versioning they are saved with saveWithName(name, overwrite) and a success
                    // dialog is shown; otherwise showOnItemImportDialog saves them and reports its
                    // own errors.
                    OnImportWorkspaceAction workspaceAction = new OnImportWorkspaceAction(detachedContext, sharedConfigData, link);
                    if (versioningSharedItemsEnabled) {
                        workspaceAction.saveWithName(name, overwrite);
                        showImportSuccessDialog(detachedContext, sharedConfigData);
                    } else {
                        showOnItemImportDialog(workspaceAction);
                    }
                    break;
                }
                case ORDER_TEMPLATE: {
                    OnImportOrderTemplateAction orderTemplateAction = new OnImportOrderTemplateAction(detachedContext, sharedConfigData);
                    if (versioningSharedItemsEnabled) {
                        orderTemplateAction.saveWithName(name, overwrite);
                        showImportSuccessDialog(detachedContext, sharedConfigData);
                    } else {
                        showOnItemImportDialog(orderTemplateAction);
                    }
                    break;
                }
                case SCRIPT_STUDY:
                case SCRIPT_STRATEGY:
                    OnImportScriptIndicatorAction scriptAction = new OnImportScriptIndicatorAction(detachedContext, sharedConfigData, link);
                    if (versioningSharedItemsEnabled) {
                        scriptAction.saveWithName(name, overwrite);
                        showImportSuccessDialog(detachedContext, sharedConfigData);
                    } else {
                        showOnItemImportDialog(new OnImportScriptIndicatorAction(detachedContext, sharedConfigData, link));
                    }
                    break;
                // Orders always take the showOnItemImportDialog path, whatever the versioning
                // permission.
                case ORDER:
                    showOnItemImportDialog(new OnImportOrderAction(detachedContext, sharedConfigData));
                    break;

                case COLOR_SCHEME: {
                    OnImportColorSchemeAction colorAction = new OnImportColorSchemeAction(detachedContext, sharedConfigData);
                    // With versioning the color scheme is saved under the link name, and no dialog
                    // is shown afterwards.
                    if (versioningSharedItemsEnabled) {
                        colorAction.saveWithName(name, overwrite);
                    } else {
                        showOnItemImportDialog(colorAction);
                    }
                    break;
                }
                case PHASE_SCORES: {
                    OnImportPhaseScoresAction phaseScoresAction = new OnImportPhaseScoresAction(detachedContext, link, sharedConfigData);
                    // With versioning the phase scores are saved and then opened in a gadget;
                    // otherwise only a SharedItemSavedDialog for the action is queued.
                    if (versioningSharedItemsEnabled) {
                        phaseScoresAction.saveWithName(name);
                        showImportedPhaseScores(phaseScoresAction);
                    } else {
                        showDialogLater(new SharedItemSavedDialog(phaseScoresAction));
                    }
                    break;
                }
            }
        }

        /**
         * In both paths the save runs before the tab is shown. Only the unversioned path also
         * queues a SharedItemSavedDialog.
         */
        private void completeWatchListAction(OnImportWatchListAction action, ConfigurableTab tab) throws Exception {
            if (versioningSharedItemsEnabled) {
                action.saveWithName(name, overwrite);
                showFrame(tab);
            } else {
                action.save();
                showFrame(tab);
                showDialogLater(UIName.set(new SharedItemSavedDialog(action), "SharedConfigurationReciever.3"));
            }
        }

        /**
         * A simplified chart goes into the frame as is, without a CompoundTab wrapper, and at 1100
         * by 1000 rather than the 600 by 400 used by showFrame.
         */
        private void showFrameForSimpleChart(TvChartTab simpleChartTab) {
            frame.setContent(simpleChartTab);
            frame.setContentLayoutName(simpleChartTab.getLayoutName());
            frame.setLocationRelativeTo(Dialogs.getSharedOwnerFrame());
            frame.setSize(new Dimension(1100, 1000));
            frame.setVisible(true);
        }

        /**
         * Builds a trader panel in the detached context and switches it to the phase scores gadget
         * on the imported symbol. GROUP_TO_SELECT is bound into the same context with the imported
         * group before the frame is shown.
         */
        private void showImportedPhaseScores(OnImportPhaseScoresAction action) {
            SwitchableTraderInterfacePanel gadget = new SwitchableTraderInterfacePanel(detachedContext);
            gadget.changeActiveGadget(GadgetType.PHASE_SCORES, true);
            gadget.changeActiveSymbol(action.getImportedSymbol());
            detachedContext.bind(PhaseScoresGadget.GROUP_TO_SELECT);
            PhaseScoresGadget.GROUP_TO_SELECT.setValue(detachedContext, action.getImportedGroup());
            showFrame(gadget, gadget.getLayoutName());
        }

        /**
         * A null tab shows nothing. Otherwise the tab is wrapped in a CompoundTab that uses the
         * tab's own context, layout name and title.
         */
        private void showFrame(ConfigurableTab tab) {
            if (tab == null)
                return;

            showFrame(UIName.set(new CompoundTab(tab.getContextDescriptor(), tab.getLayoutName(), tab.getTabTitle(), tab), "SharedConfigurationReciever.6"), tab.getLayoutName());
        }

        /**
         * The size is set before setLocationRelativeTo, so the frame is centred on the shared
         * owner frame at its final 600 by 400 size.
         */
        private void showFrame(Container container, String layoutName) {
            frame.setContent(container);
            frame.setContentLayoutName(layoutName);
            frame.setSize(new Dimension(600, 400));
            frame.setLocationRelativeTo(Dialogs.getSharedOwnerFrame());
            frame.setVisible(true);
        }

        private void showFrameForSimpleGrid(SharedConfigType type, SharedConfigData data) throws IOException {
            // Only the GRID_LAYOUT node of the decompressed configuration is applied to the grid.
            Preferences gridConfiguration = getConfiguration(data).node("GRID_LAYOUT");

            LayoutType layoutType = SharedConfigTypeHelper.getLayoutType(type);

            ConfigurableTab tab = layoutType.getKey().getValue(detachedContext);

            // If the layout's tab sits inside a CompoundTab, only that tab is detached from it;
            // otherwise the whole layout tab is detached by getDetachedTabFor.
            Container container = SwingUtilities.getAncestorOfClass(CompoundTab.class, tab);
            Container detachedTab;
            if (container != null) {
                detachedTab = ((CompoundTab) container).detachComponent(detachedContext, tab);
            } else {
                detachedTab = getDetachedTabFor(layoutType);
            }
            GridContainer gridContainer = Util.firstComponentOfType(detachedTab, GridContainer.class);
            // The configuration is loaded into the first GridContainer found in the detached tab.
            // When the link carried a name, the resulting grid set is also stored as a user
            // configuration under that name and link.
            gridContainer.getGrid().loadExternalConfiguration(1, 1, gridConfiguration);
            if (name != null) {
                String uc = gridContainer.getGrid().getGridMenuHelper().buildConfigurationString();
                storeAsUserConfiguration(uc, UserConfigurationType.GRID_SET);
            }
            showFrame(detachedTab, layoutType.getLayoutName());
        }

        private void showFrameForGridInOrderLayout(SharedConfigType type, SharedConfigData data) throws IOException {
            Preferences gridConfiguration = getConfiguration(data).node("GRID_LAYOUT");

            LayoutType layoutType = SharedConfigTypeHelper.getLayoutType(type);

            ConfigurableTab tab = layoutType.getKey().getValue(detachedContext);
            // Only LevelIIPanelContainer tabs are handled. Any other tab, or a detached container
            // without one, ends in IllegalStateException, which onResultReceived passes to
            // onFailure.
            if (tab instanceof LevelIIPanelContainer) {
                LevelIIPanelContainer layout = (LevelIIPanelContainer) tab;
                Container detachedContainer = layout.getLevelIIPanel().detachComponent(detachedContext);

                LevelIIPanelContainer detachedLayout = Util.firstComponentOfType(detachedContainer, LevelIIPanelContainer.class);
                if (detachedLayout != null) {
                    PropertyContext layerDescriptor = detachedLayout.getLevelIIPanel().getContextDescriptor();
                    // The assignment inside the condition moves up one level to the parent
                    // context, and both the panel's context and that parent are checked for null
                    // before use.
                    if (layerDescriptor != null && (layerDescriptor = layerDescriptor.getParent()) != null) {
                        // Clears the symbol group and symbol on that parent context, so the
                        // detached panel does not start with the ones that were set there.
                        SymbolGroupProperty.KEY.setValue(layerDescriptor, null);
                        SymbolProperty.KEY.setValue(layerDescriptor, null);
                    }
                    // The configuration is loaded into the detached panel, which is then expanded
                    // before the optional grid set is stored and the frame is shown.
                    detachedLayout.getLevelIIPanel().loadConfiguration(gridConfiguration);
                    detachedLayout.getLevelIIPanel().setExpanded(true);
                    if (name != null) {
                        String uc = detachedLayout.getLevelIIPanel().getGrid().getGridMenuHelper().buildConfigurationString();
                        storeAsUserConfiguration(uc, UserConfigurationType.GRID_SET);
                    }
                    showFrame(detachedContainer, layoutType.getLayoutName());
                } else {
                    throw new IllegalStateException("No LevelIIPanelContainer for " + layoutType.name());
                }
                return;
            }
            throw new IllegalStateException("Cannot handle " + layoutType.name());
        }

        /**
         * The whole configuration, not one node of it, configures a detached charts tab; its grid
         * set is stored only when the link carried a name.
         */
        private ConfigurableTab getTabForChart(SharedConfigData data) throws IOException {
            ChartLayout tab = getDetachedTabFor(LayoutType.CHARTS);
            tab.configure(getConfiguration(data));
            if (name != null) {
                String uc = tab.getGrid().getGridMenuHelper().buildConfigurationString();
                storeAsUserConfiguration(uc, UserConfigurationType.GRID_SET);
            }
            return tab;
        }

        /**
         * Permission is checked against the detached context before any tab is built. A denial
         * throws SimplifiedChartPermissionException, which onResultReceived turns into the denial
         * message.
         */
        private TvChartTab getTabForSimpleChart(SharedConfigData data) throws IOException, SimplifiedChartPermissionChecker.SimplifiedChartPermissionException {
            if (SimplifiedChartPermissionChecker.isAllowed(detachedContext)) {
                TvChartTab tab = new TvChartTab(detachedContext, false);
                tab.configure(getConfiguration(data));
                return tab;
            }
            throw new SimplifiedChartPermissionChecker.SimplifiedChartPermissionException();
        }

        /**
         * FRED charts are configured but never stored as a user configuration, even when a name is
         * present.
         */
        private ConfigurableTab getTabForFredChart(SharedConfigData data) throws IOException {
            ConfigurableTab tab = getDetachedTabFor(LayoutType.FRED);
            tab.configure(getConfiguration(data));
            return tab;
        }

        /**
         * Returns an unconfigured quote tab; its watch list is filled in by the import action
         * through the setter given to it.
         */
        private FullQuoteLayout getTabForWatchList() {
            return getDetachedTabFor(LayoutType.QUOTE);
        }

        private WatchListScannerLayout getTabForQuery() {
            return getDetachedTabFor(LayoutType.STOCK_HACKER);
        }

        /**
         * Only the FLEX node configures the tab, and the stored user configuration type is
         * FLEX_GRID_SET rather than GRID_SET.
         */
        private ConfigurableTab getTabForFlexibleGrid(SharedConfigData data) throws IOException {
            FlexLayout tab = getDetachedTabFor(LayoutType.FLEXIBLE_GRID);
            Preferences prefs = getConfiguration(data).node("FLEX");
            tab.configure(prefs);
            if (name != null) {
                String uc = tab.getGridMenuHelper().buildConfigurationString();
                storeAsUserConfiguration(uc, UserConfigurationType.FLEX_GRID_SET);
            }
            return tab;
        }

        /**
         * TrefisMainPanel creates its own DetachedFrame from the configuration, so that frame is
         * the one registered and shown; the listener's frame is not used for this type.
         */
        private void showTrefisPanel(SharedConfigData data) throws IOException {
            DetachedFrame trefisPanel = TrefisMainPanel.createTrefisFrame(detachedContext, getConfiguration(data));
            setFrameLink(trefisPanel, data);
            trefisPanel.setVisible(true);
        }

        @SuppressWarnings("unchecked")
        private <T extends ConfigurableTab> T getDetachedTabFor(LayoutType type) {
            return (T) ((DetachableComponent) type.getKey().getValue(detachedContext)).detachComponent(detachedContext);
        }

        private void showAlertEditorDialog(SharedConfigData data) throws IOException {
            OrderDataNode alert = deserializeAlert(data);
            AlertType type = alert.getAlertField().getAlertType();
            // Throws AlertPermissionException if the alert type is not allowed; onResultReceived
            // shows its message as an error.
            AlertPermissionException.throwIfNeeded(type, detachedContext);
            AlertEditorDialog alertEditorDialog = AlertEditorDialog.getOrCreate(detachedContext);
            // If getOrCreate returns null, the import ends silently with no dialog and no error.
            if (alertEditorDialog == null) {
                return;
            }
            // Closing the editor detaches the item's context from its parent, since this path
            // shows no frame that would own the context.
            alertEditorDialog.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent e) {
                    SharedConfigDataListener.this.detachedContext.detachFromParent();
                }
            });
            alertEditorDialog.showDialog(new ActionContext(detachedContext, ActionGroup.ALERT, alert, null));
        }

        private void showStudyAlertDialog(SharedConfigData data) throws IOException {
            OrderDataNode alert = deserializeAlert(data);
            // The alert is deserialized the same way as an alert template, but it is handed to
            // StudyAlertButton instead of the editor.
            StudyAlertButton.showAndSend(detachedContext, Dialogs.getSharedOwnerFrame(), alert);
        }

        /**
         * Exceptions are caught here, so callers never reach onFailure through this method. The
         * error text is ERROR_MESSAGE followed directly by the exception message. A saved dialog
         * is shown only for PERSISTENT imports.
         */
        private void showOnItemImportDialog(OnImportSharedItemAction action) {
            try {
                action.save();
                if (action.getImportType() == OnImportSharedItemAction.ImportType.PERSISTENT) {
                    showDialogLater(UIName.set(new SharedItemSavedDialog(action), "SharedConfigurationReciever.5"));
                }
            } catch (Exception e) {
                String message = ERROR_MESSAGE + e.getMessage();
                Dialogs.showError(Dialogs.getSharedOwnerFrame(), message, ERROR_DIALOG_TITLE);
                log.error(message, e);
            }
        }

        /**
         * Uses the next free custom quote slot when there is one. Otherwise
         * NoCustomScriptQuoteDialog is queued, and its callback imports into the key the user
         * selects.
         */
        private void showOnScriptQuoteImportDialog(SharedConfigData data) throws Exception {
            CustomQuoteKey nextAvailableKey = CustomQuoteKey.getNextAvailableKey(detachedContext);
            if (nextAvailableKey != null) {
                showOnItemImportDialog(new OnImportScriptQuoteAction(detachedContext, data, nextAvailableKey));
            } else {
                showDialogLater(UIName.set(new NoCustomScriptQuoteDialog(
                        detachedContext,
                        (selectedKey) -> {
                            showOnItemImportDialog(new OnImportScriptQuoteAction(detachedContext, data, selectedKey));
                        }
                ), "SharedConfigurationReciever.2"));
            }
        }

        /**
         * Positioning and showing are both deferred through Threads.invokeLater, so the caller
         * returns before the dialog appears.
         */
        private static void showDialogLater(JDialog dialog) {
            Threads.invokeLater(() -> {
                dialog.setLocationRelativeTo(Dialogs.getSharedOwnerFrame());
                Dialogs.showDialog(dialog);
            });
        }

        /**
         * Decompresses the shared configuration string and parses it into a preferences tree;
         * callers then take the node they need. Parse or decompression errors surface as
         * IOException.
         */
        private static Preferences getConfiguration(SharedConfigData data) throws IOException {
            String configString = SharedConfigData.decompressConfiguration(data.getCompressedConfiguration());
            return LayoutPreferences.buildNode(configString);
        }

        /**
         * The decompressed string is read with the ALERT versioned serializer and wrapped as an
         * OrderDataNode for the alert dialogs.
         */
        private static OrderDataNode deserializeAlert(SharedConfigData data) throws IOException {
            String serializedAlert = SharedConfigData.decompressConfiguration(data.getCompressedConfiguration());
            AlertData alertData = VersionedSerializerUtil.fromString(serializedAlert, VersionedSerializerFactory.ALERT);
            return com.fenvetro.tos.ui.user.util.OrderDataNode.valueOf(alertData);
        }

        /**
         * Saves or updates the user configuration of the given type under the link name and the
         * link. Every caller checks that name is not null before calling.
         */
        private void storeAsUserConfiguration(String uc, UserConfigurationType type) throws IOException {
            UserConfigurationsAgent userConfigurationAgent = new UserConfigurationsAgent(detachedContext, type);
            userConfigurationAgent.saveOrUpdateConfiguration(name, link, uc);
        }

        /**
         * Shows a non-modal plain dialog with an okay icon, placed under a window header, with a
         * bold title and a line naming the item. The line uses the item's share name even when the
         * link supplied another name.
         */
        private static void showImportSuccessDialog(ContextDescriptor cd, SharedConfigData item) {
            Component header = DialogBuilder.windowHeader(cd);

            JPanel message = UIName.set(new JPanel(new SeahorseVerticalLineLayout(0.7f)), "SharedConfigurationReciever7");
            CustomLabel title = UIName.set(new CustomLabel(ITEM_IMPORTED), "SharedConfigurationReciever.8");
            title.setFontSettings(FontSettings.BOLD_FONT_SETTINGS);
            message.add(title);

            JPanel namePanel = UIName.set(new JPanel(new VerticalLineLayout()), "SharedConfigurationReciever.9");
            CustomLabel nameLable = UIName.set(new CustomLabel(String.format(ITEM_IMPORTED_NAME, item.getShareName())), "SharedConfigurationReciever.10");
            namePanel.add(nameLable);
            message.add(namePanel);

            DialogBuilder.createDialog(DialogBuilder.DialogType.PLAIN, message)
                    .overrideModality(false)
                    .icon(new SeahorseSVGIcon((ResourceGetter) new SVGGetter(ICON_OKAY), 3.0f, 3.0f))
                    .placeUnder(header)
                    .show(null);
        }
        
    }

}
