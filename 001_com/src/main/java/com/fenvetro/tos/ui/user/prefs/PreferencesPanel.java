/*
 * Builds the tabbed preferences panel and coordinates loading, validating and saving across its
 * five tabs. The tabs are held in one array that fixes both the tab order and the order of every
 * per-tab loop. Saving has two stages: first the general tab saves its external properties. Only
 * when that reports success are all tab properties collected, each tab saved and the merged map
 * written to user properties, with progress and success passed on to the given listener. The panel
 * also listens for user passport changes and then refreshes the general tab's stock commission
 * panel.
 */
package com.fenvetro.tos.ui.user.prefs;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.props.ParsePropertyException;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ValidatorGroup;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class PreferencesPanel
    extends JPanel
    implements PropertyListener
{
    public static final String NOTIFICATIONS_TEXT = LocalizerHook.getString_u("userbase.prefs.PreferencesPanel.NotificationsText", "Notifications");
    /**
     * Padded with spaces the same way toFormattedString pads tab titles.
     */
    public static final String NOTIFICATIONS_NAME = ' ' + NOTIFICATIONS_TEXT + ' ';

    public static final String GENERAL_NAME = LocalizerHook.getString_u("userbase.prefs.PreferencesPanel.GeneralName", " General ");
    static final String ORDER_DEFAULTS = LocalizerHook.getString_u("userbase.prefs.PreferencesPanel.OrderDefaults", " Order defaults ");
    static final String KEY_MAP = LocalizerHook.getString_u("userbase.prefs.PreferencesPanel.KeyMap", " Hot keys ");
    public static final String MY_PROFILE_NAME = LocalizerHook.getString_u("userbase.prefs.PreferencesPanel.MyProfileName", "My profile");
    static final String PUBLIC_PROFILE_NAME = LocalizerHook.getString_u("userbase.prefs.PreferencesPanel.PublicProfileName", "Public profile");

    protected final ContextDescriptor cd;
    private final BasePreferencesTab[] cmpTabs;
    private final JTabbedPane tabs;
    private final GeneralPreferencesTab generalTab;
    private final ProgressStatusListener savingStatusListener;

    public PreferencesPanel(ContextDescriptor parentCd, UserPassport preferencesOwner, TabListener tabListener,
                            ProgressStatusListener listener)
    {
        this(parentCd, true, preferencesOwner, tabListener, listener);
    }

    public PreferencesPanel(ContextDescriptor parentCd, boolean applicationSettings,
                            UserPassport preferencesOwner, TabListener tabListener,
                            ProgressStatusListener savingStatusListener)
    {
        this.savingStatusListener = savingStatusListener;
        // create layout for panel
        setLayout(new BorderLayout());

        // One child context, shared by every tab and by the passport listener.
        cd = new ContextDescriptor(parentCd);
        generalTab = UIName.set(new GeneralPreferencesTab(cd, preferencesOwner), "PreferencesPanel.3");
        cmpTabs = new BasePreferencesTab[] {
                generalTab,
                UIName.set(new NotificationsPreferencesTab(cd, preferencesOwner), "PreferencesPanel.1"),
                UIName.set(new OrderDefaultsTab(cd), "PreferencesPanel.4"),
                UIName.set(new KeymapTab(cd), "PreferencesPanel.5"),
                UIName.set(new ProfileTab(cd, applicationSettings, preferencesOwner), "PreferencesPanel.2")
        };

        tabs = UIName.set(new JTabbedPane(), "PreferencesPanel.6");
        for (BasePreferencesTab cmpTab : cmpTabs) {
            // Each title gets a space on each side; setCurrentTab pads its argument the same way
            // so lookups match.
            tabs.addTab(toFormattedString(cmpTab.getTabName()), cmpTab);
        }

        add(tabs, BorderLayout.CENTER);

        tabs.addChangeListener(e -> {
            // The cast holds because every added tab is a BasePreferencesTab; the tab listener is
            // optional and may be null.
            BasePreferencesTab tab = (BasePreferencesTab) tabs.getSelectedComponent();
            if (tabListener != null) {
                tabListener.onTabChanged(tab);
            }
        });

        // Registered last so that generalTab already exists when propertyFired calls into it.
        cd.addAndFireListener(UserPassportProperty.KEY, this);
    }

    public void save() {
        // The other tabs are saved only after the general tab's external save succeeds; if that
        // save never reports success, nothing else is written.
        generalTab.saveExternalProperties(new ProgressStatusListener() {
            @Override
            public void onRequestCreated() {
                savingStatusListener.onRequestCreated();
            }

            @Override
            public void onProgressStatusChanged(boolean inProgress) {
                savingStatusListener.onProgressStatusChanged(inProgress);
            }

            @Override
            public void onSuccessChange() {
                // Keeps the saving state on while properties are gathered and written, so a
                // listener such as PreferencesDialog keeps OK disabled.
                savingStatusListener.onProgressStatusChanged(true);

                Map<String, String> properties;
                // Properties are read before any tab saves, so a parse error aborts with nothing
                // saved: the error is shown, saving is switched off, and no success is reported.
                try {
                    properties = getProperties();
                } catch (ParsePropertyException e) {
                    Dialogs.showError(PreferencesPanel.this, e.getMessage());
                    savingStatusListener.onProgressStatusChanged(false);
                    return;
                }
                for (BasePreferencesTab cmpTab : cmpTabs) {
                    cmpTab.save();
                }

                // Tabs save first, then the merged map goes to user properties, and only then is
                // success reported upward.
                saveUserProperties(properties);
                savingStatusListener.onSuccessChange();
            }
        });
    }

    protected void saveUserProperties(Map<String, String> properties) {
        UserProperties.KEY.addAll(cd, properties);
    }

    public void subscribeValidators(ValidatorGroup validatorGroup) {
        for (BasePreferencesTab tab : cmpTabs) {
            tab.subscribeValidators(validatorGroup);
        }
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == UserPassportProperty.KEY)
            generalTab.changeStockCommissionPanel();
    }

    public void setCurrentTab(String name) {
        // Example: "General" is looked up as " General "; an unknown name gives -1, and the
        // selection stays as it was.
        int index = tabs.indexOfTab(toFormattedString(name));
        if (index >= 0) {
            tabs.setSelectedIndex(index);
        }
    }

    public void setCurrentGeneralTab(String name) {
        generalTab.setCurrentTab(name);
    }

    public void setProperties(Map<String, String> properties, Collection<AccountSummary> accounts) {
        for (BasePreferencesTab cmpTab : cmpTabs)
            cmpTab.setProperties(properties, accounts);
    }

    public boolean isChanged(Map<String, String> properties) {
         for (BasePreferencesTab cmpTab : cmpTabs) {
             // Stops at the first tab that reports a change.
             if (cmpTab.isChanged(properties)) 
                 return true;
         }
        return false;
    }

    public Map<String, String> getProperties()
            throws ParsePropertyException {
        Map<String, String> props = new HashMap<>();
        // Tabs are merged in array order, so when two tabs return the same key, the later tab's
        // value wins.
        for (BasePreferencesTab cmpTab : cmpTabs)
            props.putAll(cmpTab.getProperties());
        return props;
    }

    private static String toFormattedString(String string) {
        return " " + string + " ";
    }

    public interface TabListener {
        void onTabChanged(BasePreferencesTab tab);
    }
}
