// Stand-in for the chart engine (com.fenvetro.toschart): a configuration with no host program behind it.
package com.fenvetro.toschart.model;

import com.fenvetro.tos.thinkscript.gui.ScriptEditorConfigurationProvider;
import com.fenvetro.tos.thinkscript.gui.ScriptRevisionsProvider;
import com.fenvetro.toschart.ChartingClickStreamReporter;
import com.fenvetro.toschart.base.UserInfo;
import com.fenvetro.toschart.base.UserInfoEvent;
import com.fenvetro.toschart.base.UserInfoProvider;
import com.fenvetro.toschart.base.UserNoteService;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.ListenersHandler;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.describer.client.api.DescriberClientService;
import com.fenvetro.toschart.drawings.service.DrawingsService;
import com.fenvetro.toschart.facade.ConfigurationProvider;
import com.fenvetro.toschart.facade.DefaultExternalUIService;
import com.fenvetro.toschart.facade.DefaultMarketConfigurationService;
import com.fenvetro.toschart.facade.DefaultOrderAlertService;
import com.fenvetro.toschart.facade.ExternalUiService;
import com.fenvetro.toschart.facade.MarketConfigurationService;
import com.fenvetro.toschart.facade.OrderAlertService;
import com.fenvetro.toschart.facade.ScriptConfigurationProvider;
import com.fenvetro.toschart.facade.SetConfigurationProvider;
import com.fenvetro.toschart.facade.alertdrawing.AlertDrawingService;
import com.fenvetro.toschart.facade.alertdrawing.DrawingAlertChartData;
import com.fenvetro.toschart.facade.alertdrawing.DrawingAlertCreationData;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.script.UserScriptsStorage;
import com.fenvetro.toschart.thinkscript.api.ChartSharingService;
import com.dxfeed.event.candle.CandleSymbol;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;

/**
 * Provides services that do nothing and hold nothing: no scripts, orders, alerts, sharing or user.
 */
public class StubConfigurationProvider extends ConfigurationProvider {
    @Override
    protected ChartSharingService createChartSharingService() {
        return new ChartSharingService() {
            @Override
            public boolean isSharingEnabled() {
                return false;
            }

            @Override
            public void shareChart() {
            }

            @Override
            public void shareScript(ScriptEssence essence) {
            }
        };
    }

    @Override
    protected ExternalUiService createExternalUiService() {
        return new DefaultExternalUIService();
    }

    @Override
    protected MarketConfigurationService createMarketConfigurationService() {
        return new DefaultMarketConfigurationService();
    }

    @Override
    protected OrderAlertService createOrderAlertService() {
        return new DefaultOrderAlertService();
    }

    @Override
    protected AlertDrawingService createAlertDrawingService() {
        return new AlertDrawingService() {
            @Override
            public boolean isDrawingAlertEnabled() {
                return false;
            }

            @Override
            public void createAlert(DrawingAlertCreationData drawingAlertData) {
            }

            @Override
            public Collection<DrawingAlertChartData> getDrawingAlerts(CandleSymbol symbol) {
                return Collections.emptyList();
            }

            @Override
            public boolean deleteDrawingAlert(long drawingAlertId) {
                return false;
            }
        };
    }

    @Override
    protected ScriptEditorConfigurationProvider createScriptEditorConfigurationProvider() {
        return null;
    }

    @Override
    protected ScriptConfigurationProvider createScriptStorage() {
        return new ScriptConfigurationProvider() {
            @Override
            public Collection<ScriptCode> getScriptRepository() {
                return Collections.emptyList();
            }

            @Override
            public Collection<String> getCandlestickRepository() {
                return Collections.emptyList();
            }

            @Override
            public void setScript(ScriptCode scriptCode) {
            }

            @Override
            public void removeScript(String id) {
            }

            @Override
            public void saveUserCandlestickPattern(ScriptCode scriptCode) {
            }

            @Override
            public Optional<ScriptRevisionsProvider> getRevisionsProvider(String scriptUuid) {
                return Optional.empty();
            }
        };
    }

    @Override
    protected SetConfigurationProvider createSetConfigurationProvider() {
        return null;
    }

    @Override
    protected UserInfoProvider createUserInfoProvider() {
        ListenersHandler<UserInfoEvent> listeners = new ListenersHandler<>();
        return new UserInfoProvider() {
            @Override
            public UserInfo getUserInfo() {
                return UserInfo.VOID;
            }

            @Override
            public Closeable addListener(ModelListener<UserInfoEvent> listener) {
                return listeners.addListener(listener);
            }
        };
    }

    @Override
    protected UserNoteService createUserNoteService() {
        return null;
    }

    @Override
    protected DrawingsService createDrawingsService() {
        return null;
    }

    @Override
    protected DescriberClientService createDescriberClientService() {
        return null;
    }

    @Override
    protected ChartingClickStreamReporter createClickStreamReporter() {
        return (reporterName, pageName, data) -> {
        };
    }

    @Override
    protected UserScriptsStorage createUserScriptsStorage() {
        return new UserScriptsStorage(getScriptStorage());
    }
}
