/*
 * Home tab that builds its content only when first shown: the header on top, the central panel in
 * the middle, and a ticker tape at the bottom when permitted. Passport changes add or remove the
 * tape, and one scrolling timer is started and stopped with it. Configuration is passed to the
 * central panel and, if present, to the tape.
 */
package com.fenvetro.tos.ui.user.homescreentab;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.threads.CommonTimerListener;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.util.slide.divider.SlideStrategy;
import com.fenvetro.tos.ui.user.util.slide.orderentry.OrderEntrySliderModel;

import java.awt.BorderLayout;
import java.util.Optional;

import javax.swing.Icon;

public class HomeScreenTab extends ConfigurableTab implements PropertyListener {
    /**
     * Read from the superclass once its constructor has run.
     */
    private final ContextDescriptor cd = getContextDescriptor();
    private CentralPanel centralPanel;
    private TickerTape tickerTape;
    private Timer timer;
    private CommonTimerListener listener;

    /**
     * Task count for the shared timer listener.
     */
    public static final int NUM_TASKS = 1;

    /**
     * Timer period in milliseconds.
     */
    public static final int SCROLL_DELAY = 25;

    public HomeScreenTab(ContextDescriptor parentCD) {
        super(parentCD, LayoutType.HOMESCREEN, true);

        setLayout(new BorderLayout());
        // Until init runs, centralPanel, timer and listener are null, so loadConfiguration and
        // storeConfiguration rely on the tab having been shown.
        delayTillShown(this::init);
    }

    private void init() {
        listener = new CommonTimerListener(NUM_TASKS);
        timer = Threads.createTimer(SCROLL_DELAY, listener);
        // The first tick comes two seconds after start; later ticks follow every SCROLL_DELAY ms.
        timer.setInitialDelay(2000);
        add(UIName.set(new HeaderPanel(cd), "HomeScreenTab.1"), BorderLayout.NORTH);

        centralPanel = UIName.set(new CentralPanel(cd), "HomeScreenTab.2");
        add(centralPanel, BorderLayout.CENTER);

        cd.addListener(UserPassportProperty.KEY, this);
        // Sets the initial ticker-tape state right after the listener is registered.
        updateTickerTapePermissions();
    }

    private void updateTickerTapePermissions() {
        boolean allowed = TickerTape.isTickerTapePermitted(cd);
        // The null checks keep this idempotent: a passport event that does not change the
        // permission adds or removes nothing.
        if (allowed && tickerTape == null) {
            tickerTape = UIName.set(new TickerTape(cd, listener, 500), "HomeScreenTab.3");
            add(tickerTape, BorderLayout.SOUTH);
            timer.start();
        } else if (!allowed && tickerTape != null) {
            remove(tickerTape);
            tickerTape.dispose();
            tickerTape = null;
            timer.stop();
        }
    }

    @Override
    public Icon getTabIcon() {
        return null;
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == UserPassportProperty.KEY)
            updateTickerTapePermissions();
    }

    @Override
    protected OrderEntrySliderModel createOrderEntrySliderModel() {
        return new OrderEntrySliderModel(SlideStrategy.DEFAULT) {
            @Override
            public boolean isSliderVisible() {
                return false;
            }
        };
    }

    @Override
    public void loadConfiguration(Preferences node) {
        super.loadConfiguration(node);
        centralPanel.loadConfiguration(node);
        // The tape may be absent when it is not permitted, so it is configured only if it exists.
        Optional.ofNullable(tickerTape).ifPresent(tickerTape -> tickerTape.loadConfiguration(node));
    }

    @Override
    public void storeConfiguration(Preferences node) {
        super.storeConfiguration(node);
        centralPanel.storeConfiguration(node);
        Optional.ofNullable(tickerTape).ifPresent(tickerTape -> tickerTape.storeConfiguration(node));
    }
}
