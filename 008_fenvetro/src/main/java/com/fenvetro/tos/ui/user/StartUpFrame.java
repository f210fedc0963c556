package com.fenvetro.tos.ui.user;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ErrorListener;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@NonNls
public interface StartUpFrame extends StartUpFrameIndicator{

    /**
     * StartUpFrameBase passes this as the name of its default ConfigurableLayoutAdapter.
     */
    String WORKSPACE = "WORKSPACE";
    String SHARED_LINK = "SHARED_LINK";

    /**
     * StartUpFrameBase sets this to System.currentTimeMillis(), in milliseconds, each time its
     * user passport listener fires.
     */
    PropertyKey<Long> CONFIGURATION_TIME_KEY = new PropertyKey<>();

    /**
     * Creates {@link ConfigurableLayout} specific for application.
     */
    @NotNull
    ConfigurableLayout createConfigurableLayout();

    /**
     * Initializes historical context specific for application.
     */
    void initHistoricalContext(@NotNull ContextDescriptor cd);

    /**
     * Performs application-specific initialization of the main frame.
     */
    void initMainFrame(@NotNull ContextDescriptor anchorCD);

    /**
     * Creates {@link PropertyListener} which listens for change of user passport
     * and performs application-specific actions.
     */
    @NotNull
    PropertyListener createUserPassportListener(@NotNull ContextDescriptor cd);

    /**
     * Creates {@link ErrorListener} which listens for errors and performs application-specific actions.
     */
    @NotNull
    ErrorListener createConnectionErrorListener(@NotNull ContextDescriptor cd);

}
