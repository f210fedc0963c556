// Stand-in for the chart engine (com.fenvetro.toschart): what the host program provides to the chart engine.
package com.fenvetro.toschart.facade;

import com.fenvetro.tos.thinkscript.gui.ScriptEditorConfigurationProvider;
import com.fenvetro.toschart.ChartingClickStreamReporter;
import com.fenvetro.toschart.base.UserInfoProvider;
import com.fenvetro.toschart.base.UserNoteService;
import com.fenvetro.toschart.describer.client.api.DescriberClientService;
import com.fenvetro.toschart.drawings.service.DrawingsService;
import com.fenvetro.toschart.facade.alertdrawing.AlertDrawingService;
import com.fenvetro.toschart.facade.integration.pubsub.DataProvider;
import com.fenvetro.toschart.facade.integration.pubsub.ValueType;
import com.fenvetro.toschart.script.UserScriptsStorage;
import com.fenvetro.toschart.thinkscript.api.ChartSharingService;

/**
 * Makes each service the first time it is asked for and keeps it.
 */
public abstract class ConfigurationProvider {
    private ChartSharingService chartSharingService;
    private ExternalUiService externalUiService;
    private MarketConfigurationService marketConfigurationService;
    private OrderAlertService orderAlertService;
    private AlertDrawingService alertDrawingService;
    private ScriptEditorConfigurationProvider scriptEditorConfigurationProvider;
    private ScriptConfigurationProvider scriptStorage;
    private SetConfigurationProvider setConfigurationProvider;
    private UserInfoProvider userInfoProvider;
    private UserNoteService userNoteService;
    private DrawingsService drawingsService;
    private DescriberClientService describerClientService;
    private ChartingClickStreamReporter clickStreamReporter;
    private UserScriptsStorage userScriptsStorage;

    protected abstract ChartSharingService createChartSharingService();

    protected abstract ExternalUiService createExternalUiService();

    protected abstract MarketConfigurationService createMarketConfigurationService();

    protected abstract OrderAlertService createOrderAlertService();

    protected abstract AlertDrawingService createAlertDrawingService();

    protected abstract ScriptEditorConfigurationProvider createScriptEditorConfigurationProvider();

    protected abstract ScriptConfigurationProvider createScriptStorage();

    protected abstract SetConfigurationProvider createSetConfigurationProvider();

    protected abstract UserInfoProvider createUserInfoProvider();

    protected abstract UserNoteService createUserNoteService();

    protected abstract DrawingsService createDrawingsService();

    protected abstract DescriberClientService createDescriberClientService();

    protected abstract ChartingClickStreamReporter createClickStreamReporter();

    protected abstract UserScriptsStorage createUserScriptsStorage();

    public synchronized ChartSharingService getSharingService() {
        if (chartSharingService == null) {
            chartSharingService = createChartSharingService();
        }
        return chartSharingService;
    }

    public synchronized ExternalUiService getExternalUiService() {
        if (externalUiService == null) {
            externalUiService = createExternalUiService();
        }
        return externalUiService;
    }

    public synchronized MarketConfigurationService getMarketConfigurationService() {
        if (marketConfigurationService == null) {
            marketConfigurationService = createMarketConfigurationService();
        }
        return marketConfigurationService;
    }

    public synchronized OrderAlertService getOrderAlertService() {
        if (orderAlertService == null) {
            orderAlertService = createOrderAlertService();
        }
        return orderAlertService;
    }

    public synchronized AlertDrawingService getAlertDrawingService() {
        if (alertDrawingService == null) {
            alertDrawingService = createAlertDrawingService();
        }
        return alertDrawingService;
    }

    public synchronized ScriptEditorConfigurationProvider takeScriptEditorConfigurationProvider() {
        if (scriptEditorConfigurationProvider == null) {
            scriptEditorConfigurationProvider = createScriptEditorConfigurationProvider();
        }
        return scriptEditorConfigurationProvider;
    }

    public synchronized ScriptConfigurationProvider getScriptStorage() {
        if (scriptStorage == null) {
            scriptStorage = createScriptStorage();
        }
        return scriptStorage;
    }

    public synchronized SetConfigurationProvider getSetConfigurationProvider() {
        if (setConfigurationProvider == null) {
            setConfigurationProvider = createSetConfigurationProvider();
        }
        return setConfigurationProvider;
    }

    public synchronized UserInfoProvider getUserInfoProvider() {
        if (userInfoProvider == null) {
            userInfoProvider = createUserInfoProvider();
        }
        return userInfoProvider;
    }

    public synchronized UserNoteService getUserNoteService() {
        if (userNoteService == null) {
            userNoteService = createUserNoteService();
        }
        return userNoteService;
    }

    public synchronized DrawingsService getDrawingsService() {
        if (drawingsService == null) {
            drawingsService = createDrawingsService();
        }
        return drawingsService;
    }

    public synchronized DescriberClientService getDescriberClientService() {
        if (describerClientService == null) {
            describerClientService = createDescriberClientService();
        }
        return describerClientService;
    }

    public synchronized ChartingClickStreamReporter getClickStreamReporter() {
        if (clickStreamReporter == null) {
            clickStreamReporter = createClickStreamReporter();
        }
        return clickStreamReporter;
    }

    public synchronized UserScriptsStorage getUserScriptsStorage() {
        if (userScriptsStorage == null) {
            userScriptsStorage = createUserScriptsStorage();
        }
        return userScriptsStorage;
    }

    /**
     * Makes the provider the one for the kind of data that charts subscribe to.
     */
    public void registerDataProvider(ValueType valueType, DataProvider<ValueType, ?, ?> provider) {
        getMarketConfigurationService().getSubscriptionCentral().registerDataProvider(valueType, provider);
    }
}
