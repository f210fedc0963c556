/*
 * Migrates chart drawings kept in an old format inside a configuration's Preferences tree into a
 * DrawingsService, then rewrites the encoded chart models and group manager in place. The
 * workspace, grid and flex-grid entry points prefix the config name and pass it to a shared
 * routine. That routine checks whether any encoded property still holds old drawings, marks the
 * context as in progress and picks one of two async paths: group drawings when the CHARTING node's
 * group manager has them, otherwise per-chart-model migration run one model at a time. Decoding
 * runs on a single-thread parsing executor that is created on demand and shut down when the count
 * of active runs drops to zero, while Preferences edits go through the UI-thread executor. The
 * context, the migrated-node set and the group flag are static, are replaced by each run, and are
 * read by isMigrationCompleted.
 */
package com.torbevel.tos.ui.user.techchart;

import com.fenvetro.drawings.sync.migration.DrawingMigrationUtil;
import com.fenvetro.drawings.sync.migration.DrawingSetMigrationPool;
import com.fenvetro.drawings.sync.migration.MigrationResult;
import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyContext;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.drawings.DrawingsSyncAgent;
import com.fenvetro.tos.ui.user.centrals.interaction.MessageCenter;
import com.fenvetro.tos.ui.user.centrals.interaction.MessageInfoLine;
import com.fenvetro.tos.ui.user.centrals.interaction.MessageInfoLineType;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.util.PreferencesConstants;
import com.fenvetro.tos.util.NamedThreadFactory;
import com.fenvetro.toschart.core.ChartModel;
import com.fenvetro.toschart.drawings.OldDrawingStorage;
import com.fenvetro.toschart.drawings.model.DrawingSet;
import com.fenvetro.toschart.drawings.service.DrawingsService;
import com.fenvetro.toschart.facade.Charting;
import com.fenvetro.toschart.facade.persistence.ChartGroupManagerPersistence;
import com.fenvetro.toschart.facade.persistence.ChartGroupPersistence;
import com.fenvetro.toschart.model.persistence.PersistenceFacade;
import com.fenvetro.util.IdentityHashSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/** Class responsible for the whole migration process of drawings from old format to new one */
public class TosDrawingsMigrator {

	@NonNls
	private static final Logging log = Logging.getLogging(TosDrawingsMigrator.class);

	/**
	 * Text of the message posted to the context's message center when a run's chain finishes.
	 */
	private static final String MIGRATION_COMPLETE_MESSAGE = LocalizerHook
		.getString_u("userbase.techchart.TosDrawingsMigrator.MigrationCompleteMessage", "Migration complete");

	/**
	 * Set to true for a context when a run starts and back to false when that run's chain ends;
	 * isMigrationInProgress treats an unset value as not in progress.
	 */
	public static final PropertyKey<Boolean> MIGRATION_IN_PROGRESS = new PropertyKey<>();
	/**
	 * Written after each chart node is rewritten. The group path stores the node itself, while the
	 * per-model path stores a fresh Object each time, so successive values there are never equal.
	 */
	public static final PropertyKey<Object> NODE_MIGRATION_COMPLETED = new PropertyKey<>();

	/**
	 * All migration is performed in 2 phases:
	 * 1) Asynchronous processing of all drawings and migration of them in DrawingsService.
	 * 2) Grouping of chart models and calling to updateChartModel method of DrawingMigrationUtil.
	 * On the second phase Preferences objects of the chart models are modified,
	 * which is done in the Swing UI thread through this executor.
	 */
	private static final Executor SWING_EXECUTOR = Threads::invokeLater;

	@NonNls
	private static final String PARSING_EXECUTOR_THREADS_NAME = "Migrator-ConfigParser";

	/**
	 * Executor for asynchronous parsing of config objects
	 */
	private static ExecutorService parsingExecutor;

	/**
	 * Property on the CHARTING node that holds the encoded chart group manager.
	 */
	@NonNls private static final String CHART_GROUP_MANAGER_PROPERTY = "CHART_GROUP_MANAGER";

	@NonNls private static final String CHARTING_NODE_NAME = "CHARTING";

	/**
	 * Prefixes keep config names of different kinds apart, e.g. grid "Main" runs under "G-Main"
	 * and workspace "Main" under "W-Main".
	 */
	@NonNls private static final String WORKSPACE_PREFIX = "W-";
	@NonNls private static final String GRID_PREFIX = "G-";
	@NonNls private static final String FLEX_GRID_PREFIX = "F-";

	/**
	 * Empty typed array used only as the target type for toArray before allOf.
	 */
	private static final CompletableFuture<?>[] FUTURES_ARRAY = new CompletableFuture<?>[0];

	/**
	 * Chart nodes whose migration has been completed during the current migration run.
	 */
	private static Set<Preferences> migratedChartNodes = new IdentityHashSet<>();

	/**
	 * Context of the latest started run; NODE_MIGRATION_COMPLETED values are written to it from
	 * the migration callbacks.
	 */
	private static ContextDescriptor contextDescriptor;

	/** Number of started runs that still use parsingExecutor */
	private static int activeMigrations;

	/** Whether the current config migration requires group drawings migration */
	private static boolean groupDrawingsMigration;

	private TosDrawingsMigrator() {}

	/**
	 * True if any node in the tree, root included, holds a chart model with old drawings, or if
	 * the first CHARTING node found depth-first has a group manager with old drawings. A null
	 * configuration returns false.
	 */
	private static boolean needDrawingsMigration(Preferences configuration) {
		if (configuration == null) {
			return false;
		}
		for (Preferences config : findNodesByPropertyName(configuration, PreferencesConstants.CONFIGURATION_PROPERTY)) {
			if (DrawingMigrationUtil.hasDrawingsToMigrate(config.get(PreferencesConstants.CONFIGURATION_PROPERTY, ""))) {
				return true;
			}
		}
		// Reached only when no chart model needs migration, so group drawings alone are enough to
		// start a run.
		Preferences chartingNode = findNodeByName(configuration, CHARTING_NODE_NAME);
		if (chartingNode == null) {
			return false;
		}
		String encodedGroupManager = chartingNode.get(CHART_GROUP_MANAGER_PROPERTY, "");
		return DrawingMigrationUtil.hasDrawingsToMigrate(encodedGroupManager);
	}

	private static void startDrawingsMigrationIfNeeded(
		@NotNull Preferences preferences,
		ContextDescriptor cd,
		String configurationName,
		Consumer<Preferences> preferencesListener) {

		// Returning here leaves the flag, the executor count and the shared state untouched, and
		// the listener is never called.
		if (!needDrawingsMigration(preferences)) {
			return;
		}

		// Set before any async work starts, so isMigrationInProgress reports true as soon as this
		// method returns.
		MIGRATION_IN_PROGRESS.setValue(cd, true);

		// All state below is static and shared. Overlapping runs share the executor, and each run
		// that needs migration replaces the context and migrated-node set.
		synchronized (TosDrawingsMigrator.class) {
			// A single thread means decode tasks from all overlapping runs execute one at a time,
			// in submission order.
			if (parsingExecutor == null) {
				parsingExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory(PARSING_EXECUTOR_THREADS_NAME));
			}
			// Incremented under the same lock as executor creation, so the decrement below shuts
			// the executor down only when no run remains.
			activeMigrations++;
		}
		contextDescriptor = cd;
		// Replacing the set drops nodes recorded by an earlier run, so isMigrationCompleted
		// answers for the latest run only.
		migratedChartNodes = new IdentityHashSet<>();

		// Collects the processed and unique set and drawing counts for this run; it is logged and
		// then cleared when the run ends.
		DrawingSetMigrationPool setsMigrationPool = new DrawingSetMigrationPool();

		// migrateDrawings turns any failure into a normal null completion, so this callback runs
		// after both success and error.
		migrateDrawings(preferences, new DrawingsSyncAgent(cd), configurationName, setsMigrationPool)
			.thenAccept(aVoid -> {
				log.info("Drawings migration has finished:\n"
					+ " Total sets/drawings processed: " + setsMigrationPool.getProcessedSetsNum() + " / " + setsMigrationPool.getTotalDrawingsNum() + "\n"
					+ "Total unique sets/drawings saved: " + setsMigrationPool.getUniqueDrawingSetsNum() + " / " + setsMigrationPool.getUniqueDrawingsNum());
				// The listener receives the same Preferences object that the migration edited in
				// place.
				preferencesListener.accept(preferences);
				MIGRATION_IN_PROGRESS.setValue(cd, false);
				MessageCenter.addMessage(cd, createMigrationCompleteMessage());
				// Decoding needs a live parsingExecutor. Once the last running migration ends,
				// decodeChartModel must not be called until another run creates a new executor.
				synchronized (TosDrawingsMigrator.class) {
					if (--activeMigrations == 0) {
						parsingExecutor.shutdown();
						parsingExecutor = null;
					}
				}
				setsMigrationPool.clear();
			});
	}

	/**
	 * For example, workspace "Alpha" is migrated under config name "W-Alpha".
	 */
	public static void startWorkspaceDrawingsMigration(
		@NotNull Preferences preferences,
		ContextDescriptor cd,
		String workspaceName,
		Consumer<Preferences> preferencesListener) {
		String configName = WORKSPACE_PREFIX + workspaceName;
		startDrawingsMigrationIfNeeded(preferences, cd, configName, preferencesListener);
	}

	public static void startGridDrawingsMigration(
		@NotNull Preferences preferences,
		ContextDescriptor cd,
		String gridName,
		Consumer<Preferences> preferencesListener) {
		String configName = GRID_PREFIX + gridName;
		startDrawingsMigrationIfNeeded(preferences, cd, configName, preferencesListener);
	}

	public static void startFlexGridDrawingsMigration(
		@NotNull Preferences preferences,
		ContextDescriptor cd,
		String gridName,
		Consumer<Preferences> preferencesListener) {
		String configName = FLEX_GRID_PREFIX + gridName;
		startDrawingsMigrationIfNeeded(preferences, cd, configName, preferencesListener);
	}

	/**
	 * Without group migration in the current run, a node with no old drawings counts as done.
	 * Otherwise only nodes recorded in migratedChartNodes count, so during a group run even
	 * unaffected nodes report incomplete until a result is applied to them.
	 */
	public static boolean isMigrationCompleted(@NotNull Preferences preferences) {
		if (!groupDrawingsMigration && !needDrawingsMigration(preferences)) {
			return true;
		}
		return migratedChartNodes.contains(preferences);
	}

	public static boolean isMigrationInProgress(PropertyContext context) {
		return Boolean.TRUE.equals(MIGRATION_IN_PROGRESS.getValue(context));
	}

	private static CompletableFuture<Void> migrateDrawings(
		@NotNull Preferences configuration,
		DrawingsService service,
		String configName,
		DrawingSetMigrationPool setsMigrationPool) {

		Preferences chartingNode = findNodeByName(configuration, CHARTING_NODE_NAME);
		// Reset first so that a flag left by a previous run cannot carry over into this one.
		groupDrawingsMigration = false;
		if (chartingNode != null) {
			String encodedGroupManager = chartingNode.get(CHART_GROUP_MANAGER_PROPERTY, "");
			groupDrawingsMigration = DrawingMigrationUtil.hasDrawingsToMigrate(encodedGroupManager);
		}
		// Depth-first order with the root first; the same list feeds both paths.
		List<Preferences> chartNodes = findNodesByPropertyName(configuration, PreferencesConstants.CONFIGURATION_PROPERTY);

		CompletableFuture<Void> migrationFuture = groupDrawingsMigration
			? migrateChartGroupDrawings(chartingNode, chartNodes, service, configName, setsMigrationPool)
			: migrateChartModelsDrawings(chartNodes, service, configName, setsMigrationPool);

		return migrationFuture.exceptionally(throwable -> {
			log.warn("Error occured during drawings migration", throwable);
			return null;
		});
	}

	/**
	 * Migration with group drawings is done in a few stages:
	 * <p>
	 * 1) Group drawings are extracted from ChartGroupManagerPersistence. Parsing is done
	 * asynchronously by tasks submitted to parsingExecutor.
	 * 2) Drawings from old format are saved to DrawingsService.
	 * 3) All chart models from config models are updated by new data in the Swing UI thread.
	 */
	private static CompletableFuture<Void> migrateChartGroupDrawings(
		Preferences chartingNode,
		List<Preferences> chartNodes,
		DrawingsService service,
		String configName,
		DrawingSetMigrationPool setsMigrationPool) {

		log.debug("Starting group drawings migration, " + chartNodes.size() + " chart models will be updated");
		// The group manager is decoded, stripped and rewritten on the CHARTING node before any
		// group storage is migrated; chart models are updated only after every group has finished.
		CompletableFuture<Map<String, MigrationResult>> migrateGroupsFuture =
			extractGroupDrawings(chartingNode)
				.thenComposeAsync(
					groupDrawings -> migrateChartGroups(groupDrawings, service, configName, setsMigrationPool),
					SWING_EXECUTOR);

		return migrateGroupsFuture.thenComposeAsync(
			migrationResults -> applyGroupDrawingsToChartModels(chartNodes, migrationResults),
			SWING_EXECUTOR);
	}

	private static CompletableFuture<Map<String, MigrationResult>> migrateChartGroups(
		Map<String, OldDrawingStorage> groupDrawings,
		DrawingsService service,
		String configName,
		DrawingSetMigrationPool setsMigrationPool) {
		// Null or empty storages are skipped. All remaining groups start migrating at once, one
		// future per group id; the keys come from a map, so toMap never meets a duplicate.
		Map<String, CompletableFuture<MigrationResult>> migrationFutures =
			groupDrawings.entrySet().stream()
				.filter(entry -> entry.getValue() != null && !entry.getValue().getInstruments().isEmpty())
				.collect(
					Collectors.toMap(
						Map.Entry::getKey,
						group ->
							migrateChartGroupDrawings(
								group.getKey(),
								group.getValue(),
								service,
								configName,
								setsMigrationPool)));

		// Every per-group future already maps failure to an error result, so allOf completes
		// normally. By the time safeGetResult runs, each future is done, so get does not wait.
		return CompletableFuture.allOf(migrationFutures.values().toArray(FUTURES_ARRAY))
			.thenApplyAsync(aVoid -> {
				log.debug("Migration of group drawing storages completed");
				return migrationFutures.entrySet().stream()
					.collect(
						Collectors.toMap(
							Map.Entry::getKey,
							entry -> safeGetResult(entry.getValue(), MigrationResult.error())));
			}, SWING_EXECUTOR);
	}

	private static CompletableFuture<MigrationResult> migrateChartGroupDrawings(
		String groupId,
		OldDrawingStorage groupDrawings,
		DrawingsService service,
		String configName,
		DrawingSetMigrationPool setsMigrationPool) {
		// A failure in one group becomes MigrationResult.error(), so it cannot fail the whole
		// allOf above.
		return DrawingMigrationUtil.migrateOldDrawingStorage(groupDrawings, configName, service, setsMigrationPool)
			.toCompletableFuture()
			.exceptionally(throwable -> {
				log.warn("Failed to perform migration of group drawings, groupId = " + groupId, throwable);
				return MigrationResult.error();
			});
	}

	/**
	 * Submits a decode for every chart node at once, then on the UI thread looks up each decoded
	 * model's group id. Models whose group has no result are left unchanged and are not recorded
	 * as migrated. A failure for one node is logged and swallowed, so the returned allOf completes
	 * normally.
	 */
	private static CompletableFuture<Void> applyGroupDrawingsToChartModels(
		List<Preferences> chartNodes,
		Map<String, MigrationResult> migrationResults) {
		log.debug("Applying group drawings to chart models. Models to update : " + chartNodes.size());
		List<CompletableFuture<Void>> futureList = new ArrayList<>();
		for (Preferences config : chartNodes) {
			String encodedModel = config.get(PreferencesConstants.CONFIGURATION_PROPERTY, "");
			CompletableFuture<Void> future =
				decodeChartModel(encodedModel)
					.thenAcceptAsync(
						chartModel -> {
							MigrationResult result = migrationResults.get(chartModel.getGroupId());
							if (result != null) {
								DrawingMigrationUtil.updateChartModel(chartModel, result.getDrawingSets());
								updateChartNode(config, chartModel);
								migratedChartNodes.add(config);
								NODE_MIGRATION_COMPLETED.setValue(contextDescriptor, config);
							}
						},
						SWING_EXECUTOR)
					.exceptionally(
						throwable -> {
							log.warn("Failed to apply group drawings to chartModel", throwable);
							return null;
						});
			futureList.add(future);
		}
		return CompletableFuture.allOf(futureList.toArray(FUTURES_ARRAY));
	}

	private static CompletableFuture<Void> migrateChartModelsDrawings(
		List<Preferences> chartNodes,
		DrawingsService service,
		String configName,
		DrawingSetMigrationPool setsMigrationPool) {
		// Nodes without old drawings are recorded as migrated right away and never decoded.
		List<Preferences> nodesToMigrate = new ArrayList<>();
		for (Preferences chartNode : chartNodes) {
			if (needDrawingsMigration(chartNode)) {
				nodesToMigrate.add(chartNode);
			} else {
				migratedChartNodes.add(chartNode);
			}
		}
		log.debug("Starting drawings migration for " + nodesToMigrate.size() + " chart models");
		// Builds a serial chain: with nodes A, B and C, B's decode is submitted only after A's
		// update has run on the UI thread. Because migrateChartModel swallows its own errors, a
		// failure in A does not stop B or C.
		CompletionStage<Void> futureChain = CompletableFuture.completedFuture(null);
		for (Preferences chartNode : nodesToMigrate) {
			futureChain =
				futureChain.thenComposeAsync(aVoid -> migrateChartModel(chartNode, service, configName, setsMigrationPool), SWING_EXECUTOR);
		}
		return futureChain.toCompletableFuture();
	}

	private static CompletionStage<Void> migrateChartModel(
		Preferences chartNode, DrawingsService service, String configName, DrawingSetMigrationPool setsMigrationPool) {
		// The property is read again when this chain step runs rather than when the list was
		// built, and the check is repeated before decoding.
		String serializedModel = chartNode.get(PreferencesConstants.CONFIGURATION_PROPERTY, "");
		if (!DrawingMigrationUtil.hasDrawingsToMigrate(serializedModel)) {
			return CompletableFuture.completedFuture(null);
		}
		// Decoding happens on the parsing thread; storing the migrated sets, re-encoding and
		// recording the node all happen on the UI thread.
		return decodeChartModel(serializedModel)
			.thenComposeAsync(
				chartModel ->
					DrawingMigrationUtil.migrateOldDrawingStorage(chartModel.getDrawingStorage(), configName, service, setsMigrationPool)
						.thenAcceptAsync(
							migrationResult -> {
								Set<DrawingSet> setsToSelect = migrationResult.getDrawingSets();
								DrawingMigrationUtil.updateChartModel(chartModel, setsToSelect);
								updateChartNode(chartNode, chartModel);
								migratedChartNodes.add(chartNode);
								NODE_MIGRATION_COMPLETED.setValue(contextDescriptor, new Object());
							},
							SWING_EXECUTOR),
				SWING_EXECUTOR
			)
			.exceptionally(
				throwable -> {
					log.warn("Failed to perform migration of ChartModel drawings", throwable);
					return null;
				});
	}

	private static void updateChartNode(Preferences node, ChartModel chartModel) {
		// Overwrites the node's encoded model with the updated one, which removes the old-format
		// drawings from the stored string.
		node.put(PreferencesConstants.CONFIGURATION_PROPERTY, PersistenceFacade.encodeToString(chartModel));
	}

	/**
	 * Pre-order recursion: the node itself is added before its descendants, and every match is
	 * collected.
	 */
	private static List<Preferences> findNodesByPropertyName(Preferences configuration, Node<String> property) {
		List<Preferences> result = new ArrayList<>();
		if (configuration.keys().contains(property.getName())) {
			result.add(configuration);
		}
		for (String childNode : configuration.childrenNames()) {
			result.addAll(findNodesByPropertyName(configuration.node(childNode), property));
		}
		return result;
	}

	/**
	 * Pre-order search that compares node names, including the root's own name, and returns the
	 * first match or null.
	 */
	private static Preferences findNodeByName(Preferences configuration, @NotNull String nodeName) {
		if (nodeName.equals(configuration.name())) {
			return configuration;
		}
		for (String child : configuration.childrenNames()) {
			Preferences node = findNodeByName(configuration.node(child), nodeName);
			if (node != null) {
				return node;
			}
		}
		return null;
	}

	/**
	 * Any exception from get, whether from failure, cancellation or interruption, yields the given
	 * default instead.
	 */
	private static <T> T safeGetResult(CompletableFuture<T> future, T defaultValue) {
		try {
			return future.get();
		} catch (Exception ignored) {
		}
		return defaultValue;
	}

	private static CompletableFuture<ChartModel> decodeChartModel(String encodedModel) {
		// A decoded node of another type causes a ClassCastException, which completes this future
		// exceptionally instead of throwing to the caller.
		return CompletableFuture.supplyAsync(() -> (ChartModel) Charting.decodeNode(encodedModel), parsingExecutor);
	}

	private static CompletableFuture<ChartGroupManagerPersistence> decodeChartGroupManager(String encodedGroupManager) {
		return CompletableFuture.supplyAsync(() -> (ChartGroupManagerPersistence) Charting.decodeNode(encodedGroupManager), parsingExecutor);
	}

	/**
	 * Decodes on the parsing thread, then on the UI thread copies each non-empty group storage
	 * keyed by group id and clears the original. It then writes the re-encoded manager back so the
	 * old group drawings no longer exist in the config. A repeated group id keeps the later
	 * group's copy.
	 */
	private static CompletableFuture<Map<String, OldDrawingStorage>> extractGroupDrawings(Preferences chartingNode) {
		return decodeChartGroupManager(chartingNode.get(CHART_GROUP_MANAGER_PROPERTY, ""))
			.thenApplyAsync(persistence -> {
				Map<String, OldDrawingStorage> groupDrawingStorages = new HashMap<>();
				for (ChartGroupPersistence groupPersistence : persistence.getGroups()) {
					OldDrawingStorage groupDrawings = groupPersistence.getGroupDrawings();
					if (groupDrawings.getInstruments().isEmpty()) {
						continue;
					}
					groupDrawingStorages.put(groupPersistence.getGroupId(), copyDrawingsStorage(groupDrawings));
					groupDrawings.getInstruments().clear();
				}
				chartingNode.put(CHART_GROUP_MANAGER_PROPERTY, PersistenceFacade.encodeToString(persistence));
				return groupDrawingStorages;
			}, SWING_EXECUTOR);
	}

	/** We need to create a copy of old drawing storage because the original object is going to be modified */
	private static OldDrawingStorage copyDrawingsStorage(OldDrawingStorage storage) {
		// Only the instruments map is copied and its values are shared, which is enough because
		// the original is only cleared afterwards, never edited entry by entry.
		OldDrawingStorage copy = new OldDrawingStorage();
		copy.setInstruments(new HashMap<>(storage.getInstruments()));
		return copy;
	}

	private static MessageInfoLine createMigrationCompleteMessage() {
		return new MessageInfoLine(MessageInfoLineType.CONFIG_MIGRATION_COMPLETED, null, MIGRATION_COMPLETE_MESSAGE);
	}

}
