package com.fenvetro.tos.ui.user.bookmap.memory;

import com.fenvetro.jnlp.settings.VmOptionsManager;
import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.selfmonitoring.DialogAction;
import com.fenvetro.tos.ui.selfmonitoring.LowMemoryAction;
import com.fenvetro.tos.ui.user.StartOptionsModel;
import com.fenvetro.tos.ui.user.bookmap.analytics.BookMapAnalyticsAction;
import com.fenvetro.tos.ui.user.bookmap.analytics.BookMapAnalyticsReporter;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An action that offers to increase the xmx setting to the memory recommended for {@code BookMap}
 * and to restart the application.
 * <p>The action listens to the global parameters for the recommended amount of memory and changes
 * its own {@code enabled} property according to the recommended memory and the current xmx.</p>
 * <p>The visibility of all added dependent components follows the {@code enabled} property.</p>
 */
@NonNls
public class BookMapMemoryAction extends AbstractAction implements DialogAction {

    private static final long serialVersionUID = 7712200783121580811L;
    
    private static final Logging log = Logging.getLogging(BookMapMemoryAction.class);

    /**
     * Name of the property change that AbstractAction fires from setEnabled. The listener below
     * uses it to mirror the state onto dependent components.
     */
    private static final String ENABLED_PROPERTY = "enabled";

    private final ContextDescriptor cd;
    private final Component parent;
    private final VmOptionsManager vmOptionsManager;
    private final BookMapMemoryActionModel model;
    /**
     * Components whose visibility follows isEnabled. Held in a set, so adding the same component
     * twice has no effect.
     */
    private final Set<Component> dependentComponents = new HashSet<>();

    @Nullable
    private LowMemoryAction lowMemoryAction;

    /**
     * Creates an Action, reading xmx settings and initializing the necessary listeners.
     */
    public BookMapMemoryAction(@NotNull String name, @NotNull ContextDescriptor cd, @NotNull Component parent) {
        super(name);

        this.cd = cd;
        this.parent = parent;

        // This manager is kept so that the same instance applies the new xmx in
        // showDialogAndPerform.
        vmOptionsManager = LowMemoryAction.createAndLoadVmOptionsManager();
        Integer xmx = vmOptionsManager.getXmx();

        int upperLimit = StartOptionsModel.getMaxPredefinedMemoryUsage();
        model = new BookMapMemoryActionModel(upperLimit, xmx);

        // Registered after the model is created because the handler writes to it.
        cd.addAndFireListener(GlobalParametersProperty.KEY, this::globalParamPropertyFired);

        // Visibility of every dependent component is updated on each enabled change, not only when
        // components are added.
        addPropertyChangeListener(e -> {
            if (ENABLED_PROPERTY.equals(e.getPropertyName())) {
                boolean enabled = isEnabled();
                dependentComponents.forEach(c -> c.setVisible(enabled));
            }
        });
    }

    /**
     * Sets the action that is reset after the dialog is closed.
     */
    public void setLowMemoryAction(@Nullable LowMemoryAction lowMemoryAction) {
        this.lowMemoryAction = lowMemoryAction;
    }

    /**
     * Returns the new memory size calculated by the model.
     */
    public int getNewMemory() {
        return model.calculateNewMemory();
    }

    /**
     * The key is ignored; the global parameters are reread from the context every time.
     */
    private void globalParamPropertyFired(PropertyKey<?> key) {
        GlobalParameters parameters = GlobalParametersProperty.getGlobalParameters(cd);
        model.setRecommendedGb(parameters.getBookmapRecommendedMemoryGb());
        updateEnabled();
    }

    private void updateEnabled() {
        boolean enabled = model.isActionEnabled();
        setEnabled(enabled);

        // Converted so that the log line reports both values in MB.
        int recommendedMemory = BookMapMemoryActionModel.convertGbToMb(model.getRecommendedGb());
        log.info(
            "updateEnabled: xmx: " + model.getCurrentMemory() + " MB," +
            " recommended: " + recommendedMemory + " MB," +
            " enabled: " + enabled);
    }

    /**
     * Adds dependent component which visibility depends on the enabled state of the action.
     * <p>If the specified component is not already added to the collection of dependent ones,
     * it adds it and sets its visibility in accordance with the action's current value of the enabled property.</p>
     * @param component components that must be hidden / shown depending on the state of the action.
     * The state of the action is taken into account when the component is added.
     */
    public void addDependentComponent(@NotNull Component component) {
        // A duplicate is not re-added, and its visibility is left untouched.
        if (dependentComponents.add(component)) {
            component.setVisible(isEnabled());
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Does nothing while disabled, even when invoked directly rather than through a control.
        if (!isEnabled()) {
            return;
        }

        Object source = e.getSource();
        // Only an analytics source reports settings, both in MB. The dialog below is shown
        // whatever the source.
        if (source instanceof BookMapAnalyticsAction) {
            // memory settings passed to the analytics action
            BookMapMemorySettings settings = new BookMapMemorySettings(
                BookMapMemoryActionModel.convertGbToMb(model.getRecommendedGb()),
                model.calculateNewMemory());

            BookMapAnalyticsReporter.lookup(cd)
                .ifPresent(r -> ((BookMapAnalyticsAction) source).perform(r, settings));
        }

        showDialogAndPerform();
    }

    /**
     * Shows a dialog and waits for the user to close it.
     * After receiving the [OK], it sets the new xmx and initiates a restart.
     * Otherwise, it reports that the memory settings were closed.
     */
    @Override
    public void showDialogAndPerform() {
        double recommendedGb = model.getRecommendedGb();

        int upperLimitMemory = model.getUpperLimitMemory();
        double upperLimitGb = BookMapMemoryActionModel.convertMbToGb(upperLimitMemory);

        int newMemory = model.calculateNewMemory();

        BookMapMemoryActionDialogView view = new BookMapMemoryActionDialogView(recommendedGb, upperLimitGb);
        boolean accepted = view.showDialog(parent);

        log.info(String.format("actionPerformed: recommended: %s MB, limit: %s MB, new memory: %s MB, accepted: %b",
            BookMapMemoryActionModel.convertGbToMb(recommendedGb), upperLimitMemory, newMemory, accepted));

        if (accepted) {
            // The frame owning the parent is passed on for any dialogs shown during restart.
            Window windowForDialog = Dialogs.frameForComponent(parent);
            LowMemoryAction.setXmxAndRestart(newMemory, vmOptionsManager, cd, windowForDialog);
        } else {
            // the dialog was declined; report the 'Memory settings closed' event
            BookMapAnalyticsReporter.lookup(cd).ifPresent(BookMapAnalyticsReporter::memorySettingsClosed);
        }

        // Reset whether the dialog was accepted or declined.
        if (lowMemoryAction != null) {
            lowMemoryAction.resetDialogAction(this);
        }
    }
}
