/*
 * Owns one script's data wiring: a data repository, a recalculation controller, the primary data
 * access adapter and the registry of external data, plus two delegates that are handed to callers.
 * The constructor installs placeholders, an adapter with no subscription or repository and a dummy
 * registry, and reinitData replaces them with ones keyed on the core's current symbol and period
 * and the bar count from the past-offset logic. coreApiDelegate is repointed at each new adapter,
 * so the object returned by getScriptDataAccessApi stays the same across reinitData while the
 * adapter behind it changes.
 */
package com.fenvetro.tos.thinkscript.runtime.data;

import com.fenvetro.tos.thinkscript.PastOffsetLogic;
import com.fenvetro.tos.thinkscript.data.CoreApiDelegate;
import com.fenvetro.tos.thinkscript.data.ExtRegistry;
import com.fenvetro.tos.thinkscript.data.OneInstanceFundamentalDataProvider;
import com.fenvetro.tos.thinkscript.data.ResetListener;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApiDelegate;
import com.fenvetro.tos.thinkscript.data.ScriptDataAccessApi;
import com.fenvetro.tos.thinkscript.data.ScriptDataAccessApiAdapter;
import com.fenvetro.tos.thinkscript.data.ScriptProperties;
import com.fenvetro.tos.thinkscript.runtime.ExternalRegistry;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineSubscription;
import com.fenvetro.tos.thinkscript.runtime.recalculation.ScriptRecalculationController;
import com.fenvetro.tos.thinkscript.runtime.recalculation.ScriptRecalculationWatchdog;
import com.fenvetro.tos.thinkscript.strategies.StrategiesCoreDataAccess;

public class ScriptData {

    private final ScriptCoreApi coreApi;
    private final String name;

    private final PastOffsetLogic pastOffsetLogic;
    private final ScriptProperties properties;

    private final ScriptDataRepository dataRepository;
    private final ScriptRecalculationController scriptRecalculationController;
    private final OneInstanceFundamentalDataProvider dataProvider;
    private final ResetListener resetListener;

    private final CoreApiDelegate coreApiDelegate;
    private final ScriptCoreApiDelegate scriptCoreDelegate;

    private ScriptDataAccessApiAdapter primaryDataAccess;
    private ExtRegistry extRegistry;

    public ScriptData(ScriptCoreApi coreApi,
                      String name,
                      ResetListener resetListener,
                      PastOffsetLogic pastOffsetLogic,
                      ScriptRecalculationWatchdog watchdog,
                      ScriptProperties properties,
                      StrategiesCoreDataAccess strategiesDataAccess) {
        this.coreApi = coreApi;
        this.name = name;
        this.pastOffsetLogic = pastOffsetLogic;
        this.properties = properties;

        this.dataProvider = new OneInstanceFundamentalDataProvider(null);
        this.dataRepository = new ScriptDataRepository(name, coreApi);
        this.resetListener = resetListener;
        this.scriptRecalculationController = new ScriptRecalculationController(this.resetListener, dataRepository, name, watchdog);
        // Placeholder adapter with a null subscription and null repository; isReadyForCalculation
        // asks this adapter until reinitData replaces it.
        this.primaryDataAccess = new ScriptDataAccessApiAdapter(name, null, dataProvider, coreApi, coreApi, null);

        this.coreApiDelegate = new CoreApiDelegate(this.primaryDataAccess);
        this.scriptCoreDelegate = new ScriptCoreApiDelegate(coreApi, strategiesDataAccess);

        // Dummy registry so that reinitData and dispose can close a registry before the first real
        // one exists.
        this.extRegistry = ExternalRegistry.createDummyRegistry();
    }

    /**
     * Order matters: the repository is told before anything is replaced, the old adapter is
     * disposed before its replacement takes over, and the old registry is closed before
     * afterReinitData. For example, if getDesirableBarCount returns 100, the new subscription uses
     * the core's current symbol and period with historicalOffset 100.
     */
    public void reinitData() {
        dataRepository.onReinitData();

        int scriptPastOffset = pastOffsetLogic.getDesirableBarCount();
        TimeMachineSubscription newPrimarySubscription = TimeMachineSubscription.createPrimaryKey(coreApi, scriptPastOffset);

        // Re-init primary data access
        primaryDataAccess.dispose();
        // Unlike the constructor's placeholder, this adapter has a real subscription and the data
        // repository.
        primaryDataAccess = new ScriptDataAccessApiAdapter(name, newPrimarySubscription, dataProvider, coreApi, coreApi, dataRepository);
        scriptRecalculationController.reinitData();
        extRegistry.close();

        dataRepository.afterReinitData();

        coreApiDelegate.updateDataAccess(primaryDataAccess);
        // Built after updateDataAccess, so the registry reaches the new adapter through
        // coreApiDelegate from the start.
        extRegistry = new ExternalRegistry(scriptCoreDelegate, coreApiDelegate, resetListener, dataRepository, pastOffsetLogic, properties);
    }

    /**
     * Releases whatever the constructor or the latest reinitData installed: adapter, registry,
     * controller, then repository.
     */
    public void dispose() {
        primaryDataAccess.dispose();
        extRegistry.close();
        scriptRecalculationController.dispose();
        dataRepository.dispose();
    }

    public boolean isReadyForCalculation() {
        return primaryDataAccess.hasPrimaryTimeMachine();
    }

    public ScriptDataAccessApiAdapter getPrimaryDataAccess() {
        return primaryDataAccess;
    }

    /**
     * Returns the delegate that wraps coreApi together with the strategies data access, not the
     * raw coreApi.
     */
    public ScriptCoreApi getCoreApi() {
        return scriptCoreDelegate;
    }

    public ScriptDataAccessApi getScriptDataAccessApi() {
        return coreApiDelegate;
    }

    public ExtRegistry getExternalRegistry() {
        return extRegistry;
    }

}
