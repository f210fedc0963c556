/*
 * Provides one shared pattern service and global patterns model for the application context.
 * initContext must be called exactly once before getPatternsSingleton, which builds the instance
 * on first use from that context. The service reads pattern data over the connection's RMI client,
 * and the global model is loaded from and saved back to stored defaults through a
 * ChartEntitiesAgent.
 */
package com.fenvetro.tos.ui.user.techchart;

import com.fenvetro.rmi.RMIClient;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.Connection;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.chart.ChartEntitiesAgent;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.toschart.patterns.mixins.PatternEncoder;
import com.fenvetro.toschart.patterns.model.GlobalPatternsModel;
import com.fenvetro.toschart.patterns.service.DefaultPatternAgent;
import com.fenvetro.toschart.patterns.service.PatternDataProvider;
import com.fenvetro.toschart.patterns.service.PatternService;
import com.fenvetro.toschart.patterns.service.RmiPatternDataProvider;

public class PatternsSingleton {

    private final PatternService service;
    private final GlobalPatternsModel globalPatternsModel;
    private final ChartEntitiesAgent entitiesAgent;

    private static PatternsSingleton singleton;

    public static void initContext(ContextDescriptor cd) {
        // A second call throws rather than replacing the context the singleton may already be
        // built from.
        if (systemContext != null) {
            throw new IllegalStateException("Context for PatternsSingleton has been initialized already!");
        }
        systemContext = cd;
    }

    public static PatternsSingleton getPatternsSingleton() {
        if (systemContext == null) {
            throw new IllegalStateException("Context for PatternsSingleton was not initialized!");
        }
        if (singleton == null) {
            singleton = new PatternsSingleton(systemContext);
        }
        return singleton;
    }

    private PatternsSingleton(ContextDescriptor cd) {
        Connection connection = Connection.lookup(cd);
        RMIClient rmiClient = connection.getRMIClient();
        PatternDataProvider patternProvider = new RmiPatternDataProvider(rmiClient);
        entitiesAgent = new ChartEntitiesAgent(cd);
        service = new PatternService(patternProvider) {
            @Override
            protected void scheduleAgentProcessing(DefaultPatternAgent agent) {
                // Permission is checked at every scheduling, so agents submitted while PATTERNS is
                // not allowed are simply not processed.
                if (UserPassportProperty.lookup(cd).isAllowed(FeaturePermission.PATTERNS)) {
                    super.scheduleAgentProcessing(agent);
                }
            }
        };

        globalPatternsModel = createGlobalPatternsModel(entitiesAgent);
        globalPatternsModel.addListener(event -> {
            // Every model change re-encodes the whole global model and stores it as the new
            // defaults.
            entitiesAgent.savePatternsDefaults(PatternEncoder.INSTANCE.encodeGlobal(globalPatternsModel));
        });
    }

    public PatternService getService() {
        return service;
    }

    public GlobalPatternsModel getGlobalPatternsModel() {
        return globalPatternsModel;
    }

    private static GlobalPatternsModel createGlobalPatternsModel(ChartEntitiesAgent entitiesAgent) {
        // If no defaults are stored, or decoding yields null, Optional falls through to a fresh
        // empty model.
        return entitiesAgent.getEncodedPatternsDefaults()
            .map(PatternEncoder.INSTANCE::decodeGlobal)
            .orElseGet(GlobalPatternsModel::new);
    }

    /**
     * Set once by initContext and never cleared.
     */
    private static ContextDescriptor systemContext;
}
