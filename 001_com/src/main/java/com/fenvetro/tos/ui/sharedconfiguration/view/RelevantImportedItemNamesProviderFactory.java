package com.fenvetro.tos.ui.sharedconfiguration.view;

import com.fenvetro.tos.config.SharedConfigItem;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigLineageLibrary;

/**
 * Factory for obtaining names for imported shared configurations.
 */
public class RelevantImportedItemNamesProviderFactory {

	/**
	 * Has only static members and is never instantiated.
	 */
	private RelevantImportedItemNamesProviderFactory() {}
	
	/**
	 * Gets a {@link RelevantImportedItemNamesProvider} for a config.
	 * @param cd {@link ContextDescriptor}
	 * @param lineages {@link SharedConfigLineageLibrary}
	 * @param item {@link SharedConfigItem}
	 * @return the proper {@link RelevantImportedItemNamesProvider}
	 */
	public static RelevantImportedItemNamesProvider getRelevantNamesProvider(ContextDescriptor cd,
			SharedConfigLineageLibrary lineages, SharedConfigItem item) {
		switch(item.getType()) {
		case WATCHLIST:
			return new ImportWatchlistNamesProvider(cd, lineages, item);
			
		// Queries use the same naming provider as watchlists.
		case QUERY:
			return new ImportWatchlistNamesProvider(cd, lineages, item);

		case COLOR_SCHEME:
			return new ImportColorSchemeNamesProvider(cd, lineages, item);
			
		case SCRIPT_STRATEGY:
		// Strategies and studies share one provider.
		case SCRIPT_STUDY:
			return new ImportScriptsNamesProvider(cd, lineages, item);
		
		case WORKSPACE:
			return new ImportWorkspaceNamesProvider(cd, lineages, item);
			
		case PHASE_SCORES:
			return new ImportPhaseScoreNamesProvider(cd, lineages, item);
			
		case ORDER_TEMPLATE: 
			return new ImportOrderTemplateNamesProvider(cd, lineages, item);
			
		case SCRIPT_QUOTE:
			return new ImportScriptQuotesProvider(cd, lineages, item);
			
		// Any type without its own case, including ones added to the enum later, falls back to the
		// generic user-config provider.
		default:
			return new ImportUserConfigNamesProvider(cd, lineages, item);
		}
	}
}
