/*
 * Builds a preferences tab that switches between a nickname-only form and a full public profile
 * form, and reads and writes user properties for whichever form is active. A State value picks the
 * mode, and setTabState notifies listeners that flip the CardLayout card and switch which
 * validators feed the error model. Property work is split in two: commonManager always runs and
 * records the mode flags, while getActiveManager picks nicknameOnlyManager or profileModel for the
 * mode-specific values. Only users with admin permission get a manager that loads the mode from
 * SETUP_NICKNAME_ONLY, plus the admin prefix option; for other users the tab stays in
 * nickname-only mode.
 */
package com.fenvetro.tos.ui.user.prefs;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.mytrade.api.MyTradeUserProfile;
import com.fenvetro.tos.props.NicknameUserProperty;
import com.fenvetro.tos.props.ParsePropertyException;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.controls.placeholder.tos.TosPlaceholderStatusKeyUtil;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTextField;
import com.fenvetro.tos.ui.seahorselaf.util.FormConst;
import com.fenvetro.tos.ui.seahorselaf.util.validator.SwitchableValidatorGroup;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ValidationSource;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ValidatorGroup;
import com.fenvetro.tos.ui.sharedconfiguration.MyTradeProfileTask;
import com.fenvetro.tos.ui.user.centrals.chat.util.ChatNicknameProvider;
import com.fenvetro.tos.ui.user.prefs.impl.BooleanPropertyManager;
import com.fenvetro.tos.ui.user.prefs.impl.DefaultPropertyManager;
import com.fenvetro.tos.ui.user.prefs.impl.NicknameTextValidator;
import com.fenvetro.tos.ui.user.prefs.impl.selectors.TextPropertySelector;
import com.fenvetro.tos.ui.user.util.text.Constants;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ProfileTab extends BasePreferencesTab {

    public static final String CANNOT_LOAD_PROFILE_PHOTO =
            LocalizerHook.getString_u("userbase.prefs.ProfileTab.CannotLoadProfilePhoto",
                    "Unable to load user photo.");

    private static final String PROFILE_LABEL =
            LocalizerHook.getString_u("userbase.prefs.ProfileTab.ProfileLabel", "Show public profile");

    private static final String NICKNAME_LABEL =
            LocalizerHook.getString_u("userbase.prefs.ProfileTab.NicknameLabel", "Show nickname only");

    /**
     * Label column width passed to the ProfilePreferencePanel of both cards, so their labels line
     * up.
     */
    static final float LABELS_WIDTH_FS = 10.0f;

    /**
     * Fixed at construction; it decides whether the mode-switch manager and the admin prefix
     * option exist at all.
     */
    private final boolean hasAdminPermission;

    private final CardLayout layout;
    /**
     * Card container whose two cards are keyed by NICKNAME_LABEL and PROFILE_LABEL, so the
     * localized label strings also serve as card names.
     */
    private final JComponent preferencePanel;

    /**
     * Validator group built by createErrorModel; the outer ValidatorGroup listens to it through
     * subscribeValidators.
     */
    private final ValidationSource errorModel;

    private final PropertyManager commonManager;

    /**
     * Holds the nickname field manager and, for admins, the admin prefix manager;
     * createNicknameOnlyPanel fills it during construction.
     */
    private final CompositePropertyManager nicknameOnlyManager;

    private final CustomTextField nicknameOnlyTextField;
    private final NicknameTextValidator nicknameOnlyValidator;

    private final ProfileModel profileModel;

    /**
     * Null until the final setTabState call in the constructor; methods that read it rely on
     * construction having finished.
     */
    private State state;
    /**
     * Run in registration order on each real state change: first the card switch, then the
     * validator switch added by createErrorModel.
     */
    private final List<Consumer<State>> stateChangeListeners = new ArrayList<>();

    public ProfileTab(ContextDescriptor cd, boolean applicationSettings, UserPassport userPassport) {
        super(applicationSettings ? PreferencesPanel.MY_PROFILE_NAME : PreferencesPanel.PUBLIC_PROFILE_NAME);

        final int userId = userPassport.getUserKey().getUserId();
        hasAdminPermission = ChatNicknameProvider.hasAdminPermission(userPassport);

        commonManager = createCommonManager();
        nicknameOnlyManager = new CompositePropertyManager();

        // The profile model gets its own NicknameTextValidator built with an extra true argument;
        // when the loaded profile has no provided nickname, the override lets the nickname field
        // be left empty.
        profileModel = new ProfileModel(userId, new NicknameTextValidator(cd, true)) {
            @Override
            protected void fillSelectorsFromProfile(MyTradeUserProfile profile) {
                super.fillSelectorsFromProfile(profile);

                allowEmptyNickname(!MyTradeProfileTask.nicknameProvided(profile));
            }
        };
        nicknameOnlyTextField = UIName.set(new CustomTextField(), "ProfileTab.2");
        nicknameOnlyValidator = new NicknameTextValidator(cd);
        // Ties the nickname-only field to its own validator, which createErrorModel later
        // registers under NICKNAME_ONLY.
        ProfileModel.bind(nicknameOnlyTextField, nicknameOnlyValidator);

        setLayout(new SeahorseVerticalLineLayout(1));
        setBorder(FormConst.createContainerGapBorder());

        preferencePanel = UIName.set(new JPanel(new BorderLayout()), "ProfileTab.6");
        layout = new CardLayout();
        preferencePanel.setLayout(layout);

        TosPlaceholderStatusKeyUtil.bind(cd, true);
        TosPlaceholderStatusKeyUtil.setText(cd, Constants.LOADING);
        preferencePanel.add(createNicknameOnlyPanel(), NICKNAME_LABEL);
        // The profile card shows the controls of profileModel, which saves under PROFILE.
        preferencePanel.add(UIName.set(new ProfilePreferencePanel<>(profileModel.getPreferenceItems(false),
                LABELS_WIDTH_FS), "ProfileTab.5"), PROFILE_LABEL);
        // Matches the NICKNAME_ONLY state that the constructor sets at its end.
        layout.show(preferencePanel, NICKNAME_LABEL);

        add(preferencePanel);

        stateChangeListeners.add(state -> layout.show(preferencePanel, state == State.NICKNAME_ONLY ? NICKNAME_LABEL : PROFILE_LABEL));

        // Must run after the card listener is registered and before the setTabState call below, so
        // that the first state change reaches both listeners.
        errorModel = createErrorModel();

        // state is still null here, so this call passes the equality check and fires both
        // listeners: the nickname card is shown and its validator becomes active.
        setTabState(State.NICKNAME_ONLY);
    }

    @Override
    public void subscribeValidators(ValidatorGroup validatorGroup) {
        validatorGroup.listenTo(errorModel);
    }

    @Override
    public void setProperties(Map<String, String> properties, Collection<AccountSummary> accounts) {
        // Nickname-only managers are filled first; commonManager may then switch state from
        // SETUP_NICKNAME_ONLY (admins only), which changes what getActiveManager returns from then
        // on.
        nicknameOnlyManager.setValue(properties, accounts);
        commonManager.setValue(properties, accounts);
    }

    @Override
    public boolean isChanged(Map<String, String> properties) {
        // Short-circuits, so the active manager is not asked when a mode flag already differs.
        // Only the manager for the current mode is compared, so edits on the hidden card do not
        // count.
        return commonManager.isChanged(properties) || getActiveManager().isChanged(properties);
    }

    @Override
    public Map<String, String> getProperties() throws ParsePropertyException {
        // A fresh map holding the mode flags plus only the active card's values; in PROFILE mode,
        // for example, the nickname-only field is not written.
        Map<String, String> properties = new HashMap<>();
        commonManager.saveValue(properties);
        getActiveManager().saveValue(properties);
        return properties;
    }

    private PropertyManager createCommonManager() {
        CompositePropertyManager commonManager = new CompositePropertyManager();
        // Only admins can switch the mode, so only they get a manager that ties the state to
        // SETUP_NICKNAME_ONLY.
        if (hasAdminPermission) {
            commonManager.add(new PropertyManager() {
                @Override
                public void setValue(Map<String, String> properties, Collection<? extends AccountSummary> accounts) {
                    // Converts the stored boolean through State.valueOf(boolean); setTabState
                    // ignores it when the mode is unchanged.
                    setTabState(State.valueOf(UserProperty.SETUP_NICKNAME_ONLY.getValue(properties)));
                }

                @Override
                public boolean isChanged(Map<String, String> properties) {
                    return state.isNicknameOnly() != UserProperty.SETUP_NICKNAME_ONLY.getValue(properties);
                }

                @Override
                public void saveValue(Map<String, String> properties) {
                    UserProperty.SETUP_NICKNAME_ONLY.setValue(properties, state.isNicknameOnly());
                }
            });
        }
        // Added for every user. NICKNAME_CHOSEN is derived from the mode rather than loaded, so
        // setValue does nothing. For example, in PROFILE mode nicknameChosen() is true, so a
        // stored false counts as a change and saveValue writes true.
        commonManager.add(new PropertyManager() {
            @Override
            public void setValue(Map<String, String> properties, Collection<? extends AccountSummary> accounts) {}

            @Override
            public boolean isChanged(Map<String, String> properties) {
                return UserProperty.NICKNAME_CHOSEN.getValue(properties) != nicknameChosen();
            }

            @Override
            public void saveValue(Map<String, String> properties) {
                UserProperty.NICKNAME_CHOSEN.setValue(properties, nicknameChosen());
            }

            private boolean nicknameChosen() {
                return !state.isNicknameOnly();
            }
        });
        return commonManager;
    }

    private ValidationSource createErrorModel() {
        // Keyed by State, so each mode can have its own set of validators.
        SwitchableValidatorGroup<State> validator = new SwitchableValidatorGroup<>(State.class);
        stateChangeListeners.add(validator::switchToState);

        // nicknameOnlyValidator is registered only under NICKNAME_ONLY, and the profile card's
        // validators only under PROFILE, so switchToState decides when their errors reach the group.
        validator.listenTo(State.NICKNAME_ONLY, nicknameOnlyValidator);
        validator.listenTo(State.PROFILE, profileModel.getValidatorGroup());

        return validator;
    }

    /**
     * A call with the current state returns early, so listeners fire only on an actual change.
     */
    private void setTabState(State state) {
        if (this.state == state)
            return;
        this.state = state;

        stateChangeListeners.forEach(c -> c.accept(state));
    }

    private PropertyManager getActiveManager() {
        // profileModel is itself a PropertyManager and supplies the values for the PROFILE card.
        return state == State.NICKNAME_ONLY ? nicknameOnlyManager : profileModel;
    }

    private DefaultPropertyManager createNickNamePropertyManger() {
        // Binds the NICKNAME property to nicknameOnlyTextField through a selector that filters the
        // value on the way in and on the way out.
        return new DefaultPropertyManager<>(NicknameUserProperty.NICKNAME, new TextPropertySelector<CustomTextField>(NicknameUserProperty.NICKNAME.getGuiName(),
                nicknameOnlyTextField) {
            @Override
            public void setSelectedItem(String item) {
                // When the stored value does not count as a provided nickname, the validator
                // accepts an empty field and the field is set to null instead of showing that
                // value.
                nicknameOnlyValidator.allowEmptyNickname(!MyTradeProfileTask.nicknameProvided(item));
                super.setSelectedItem(MyTradeProfileTask.nicknameProvided(item) ? item : null);
            }

            @Override
            public String getSelectedItem() {
                // Reads pass through ProfileModel.getNicknameOrDefault, so the saved value can
                // differ from the raw text in the field.
                return ProfileModel.getNicknameOrDefault(super.getSelectedItem());
            }
        });

    }

    /**
     * Creates the nickname-only panel and registers its property managers.
     *
     * @return created panel
     */
    private JPanel createNicknameOnlyPanel() {
        DefaultPropertyManager nickNamePropertyManger = createNickNamePropertyManger();
        Collection<DefaultPropertyManager> managers;
        if (hasAdminPermission) {
            // Admins get an extra APPEND_ADMIN_PREFIX checkbox-style manager, created with true as
            // its second argument.
            BooleanPropertyManager propertyManager = new BooleanPropertyManager(UserProperty.APPEND_ADMIN_PREFIX, true);
            managers = Arrays.asList(nickNamePropertyManger, propertyManager);
        } else {
            managers = Collections.singleton(nickNamePropertyManger);
        }
        // The same managers are registered in nicknameOnlyManager and shown on the panel, so
        // loading, change checks and saving cover exactly the visible controls.
        nicknameOnlyManager.addAll(managers);
        return UIName.set(new ProfilePreferencePanel<>(managers, LABELS_WIDTH_FS), "ProfileTab.4");
    }

    /**
     * Tab mode. Each constant carries its nickname-only flag, and valueOf(boolean) maps a stored
     * property value back to a constant, alongside the built-in valueOf(String).
     */
    enum State {
        PROFILE(false), NICKNAME_ONLY(true);

        private final boolean nicknameOnly;

        State(boolean nicknameOnly) {
            this.nicknameOnly = nicknameOnly;
        }

        public static State valueOf(boolean nicknameOnly) {
            return nicknameOnly ? NICKNAME_ONLY : PROFILE;
        }

        public boolean isNicknameOnly() {
            return nicknameOnly;
        }
    }
}
