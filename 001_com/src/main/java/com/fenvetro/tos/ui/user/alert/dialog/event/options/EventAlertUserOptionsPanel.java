/*
 * Lets the user choose who receives an event alert. A combo lists the UserOption values, each
 * mapped to a UserOptionView, and the panel shows the view for the current choice beside the
 * combo. Item lists for the role, domain and dictionary views come from a UserDataProvider stored
 * in the context, and its listeners keep them current. The provider also gets a request provider
 * that builds a CreateAlertReceiversRequest from the selected view. When the model reports an
 * alert id, the stored receivers pick the option and configure its view.
 */
package com.fenvetro.tos.ui.user.alert.dialog.event.options;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.alerts.CreateAlertReceiversRequest;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AlertReceiver;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.SeahorseBox;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomComboBox;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.user.alert.dialog.event.EventAlertModel;
import com.fenvetro.tos.ui.user.alert.dialog.event.UserDataProvider;
import com.fenvetro.tos.ui.user.centrals.AlertCentral;
import com.fenvetro.tos.ui.user.util.Util;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.AbstractMap;
import java.util.EnumMap;
import java.util.List;

import javax.swing.Box;
import javax.swing.JLabel;

/**
 * Main panel which is responsible for users initialization.
 *
 */
public class EventAlertUserOptionsPanel extends CustomPanel {

    private static final String USERS = LocalizerHook.getString_u("userbase.alert.dialog.event.options.EventAlertUserOptionsPanel.Users", "Alert users:");
    private static final float LABEL_LEFT_GAP = 0.1f;

    /**
     * The context must hold a provider under this key before the panel is constructed, because
     * prepareSync calls the provider at once.
     */
    public static final PropertyKey<UserDataProvider> DATA_PROVIDER_KEY = new PropertyKey<>();

    private final CustomComboBox<UserOption> optionsCombo;

    /**
     * EnumMap keyed by option; fillMap puts in one view for each of the five options used here.
     */
    private final AbstractMap<UserOption, UserOptionView<?>> views;
    private final ContextDescriptor cd;

    public EventAlertUserOptionsPanel(EventAlertModel model, ContextDescriptor cd) {
        super(new GridBagLayout());
        this.cd = cd;
        views = new EnumMap<>(UserOption.class);
        // fillMap must run before prepareSync, which feeds items into the views it looks up in
        // this map.
        fillMap();
        prepareSync();
        optionsCombo = UIName.set(new CustomComboBox<>(UserOption.values()), EventAlertUserOptionsPanel.class.getSimpleName() + ".1");
        // Every selection change rebuilds the panel; the direct call below shows the view for the
        // initial selection.
        optionsCombo.addActionListener(e -> rebuild());
        rebuild();
        model.addIdListener(id -> {
            List<AlertReceiver> alertReceivers = AlertCentral.lookup(cd).getReceivers(id);
            UserOption option = UserOption.getByAlertReceivers(alertReceivers);
            UserOptionView<?> view = views.get(option);
            // The view is configured before the combo selects the option, so the view already
            // holds the receiver values when the panel is rebuilt for it.
            view.configure(alertReceivers);
            optionsCombo.setSelectedItem(option);
        });
        this.setBorder(new SeahorseEmptyBorder(1f, 1.5f, 1f, 1f));
    }

    private void fillMap() {
        views.put(UserOption.ALL, new AllUsersView());
        views.put(UserOption.DOMAIN, new DomainView());
        views.put(UserOption.ROLE, new RoleView());
        views.put(UserOption.DICTIONARY, new DictionaryView());
        views.put(UserOption.SPECIFIED, new SpecifiedView(cd));
    }

    private void prepareSync() {
        UserDataProvider provider = DATA_PROVIDER_KEY.getValue(cd);
        updateItems(UserOption.ROLE, provider.getRoles());
        updateItems(UserOption.DOMAIN, provider.getDomains());
        updateItems(UserOption.DICTIONARY, provider.getDictionaries());
        provider.addDictionariesListener(infos -> updateItems(UserOption.DICTIONARY, infos));
        provider.addRolesListener(infos -> updateItems(UserOption.ROLE, infos));
        provider.addDomainsListener(infos -> updateItems(UserOption.DOMAIN, infos));
        // The lambda reads optionsCombo only when it is called, so the combo created after
        // prepareSync is in place by then. Each call returns a fresh request filled only by the
        // currently selected view.
        provider.setRequestProvider(() -> {
            CreateAlertReceiversRequest request = new CreateAlertReceiversRequest();
            UserOption option = (UserOption) optionsCombo.getSelectedItem();
            UserOptionView<?> view = views.get(option);
            view.updateRequest(request);
            return request;
        });
    }

    private void updateItems(UserOption option, Object[] items) {
        UserOptionView<?> optionView = views.get(option);
        // Only combo views take item lists; the all-users and specified views ignore them.
        if (!(optionView instanceof AbstractComboView)) {
            return;
        }
        ((AbstractComboView) optionView).updateItems(items);
    }

    private void rebuild() {
        UserOption option = (UserOption) optionsCombo.getSelectedItem();
        UserOptionView<?> view = views.get(option);
        // Rebuilds from scratch: removes every child, then adds the label, combo, strut and view
        // again.
        removeAll();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = 1;
        // Trace: the label lands at column 0, row 1; the combo at column 0, row 2; the strut at
        // column 1 and the view at column 2 of row 2. The label therefore sits above the combo.
        gbc.gridy++;
        gbc.weightx = 0;

        JLabel usersLabel = UIName.set(new JLabel(USERS), EventAlertUserOptionsPanel.class.getSimpleName() + ".2");
        usersLabel.setBorder(new SeahorseEmptyBorder(0, LABEL_LEFT_GAP, 0, 0));
        add(usersLabel, gbc);
        gbc.gridy++;
        add(optionsCombo, gbc);
        gbc.gridx++;
        add(SeahorseBox.createHorizontalStrut(1f), gbc);
        gbc.gridx++;

        // A spanning view takes the remaining width. Otherwise glue in the next column takes that
        // width and keeps the view at its preferred size.
        if (view.span()) {
            gbc.weightx = 1;
            gbc.fill = GridBagConstraints.BOTH;
        }

        add(view.getContent(), gbc);

        if (!view.span()) {
            // add glue to push options panel to the side
            gbc.gridx++;
            gbc.weightx = 1;
            add(Box.createGlue(), gbc);
        }
        // onShow runs only after the view has been added; the panel is repainted last.
        view.onShow(cd);
        Util.trueRepaint(this);
    }
}
