/*
 * Lets the user choose which alert fields to include, with a pair of radio buttons ("all fields"
 * or "selected below") above three labeled columns of check boxes for price, volatility and misc
 * fields. Every check box and both radio buttons send their events to actionPerformed, which keeps
 * the radio choice in step with the boxes and then passes the selected fields to the
 * FieldsListener. setAlertFields checks boxes from a given list, syncs the radios and notifies the
 * listener the same way. The checkBoxes map is the shared state that getAlertFields reads.
 */
package com.fenvetro.tos.ui.user.prefs;

import com.fenvetro.enumerable.EnumerableSet;
import com.fenvetro.enumerable.FinalEnumerableSet64;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.controls.SeahorseBox;
import com.fenvetro.tos.ui.seahorselaf.lafaware.layout.SeahorseBorderLayout;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.ui.user.util.text.Market;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Panel for selecting fields to display in alert messages.
 */
public class AlertFieldsSelectorPanel extends JPanel implements ActionListener {

    /**
     * Maps each field to its label; its keys decide which check boxes the constructor may create.
     */
    private static final Map<AlertField, String> DISPLAYED_FIELDS;

    private static final String LAST = LocalizerHook.getString_u("userbase.prefs.AlertFieldsSelectorPanel.Last", "Last");
    private static final String MARKET = LocalizerHook.getString_u("userbase.prefs.AlertFieldsSelectorPanel.Market", "Market");
    private static final String INDEX = LocalizerHook.getString_u("userbase.prefs.AlertFieldsSelectorPanel.Index", "Index");
    private static final String FRONT_MONTH = LocalizerHook.getString_u("userbase.prefs.AlertFieldsSelectorPanel.FrontMonth", "Front month");
    private static final String BACK_MONTH = LocalizerHook.getString_u("userbase.prefs.AlertFieldsSelectorPanel.BackMonth", "Back month");
    private static final String DIFFERENCE = LocalizerHook.getString_u("userbase.prefs.AlertFieldsSelectorPanel.Difference", "Difference");
    private static final String IMPLIED = LocalizerHook.getString_u("userbase.prefs.AlertFieldsSelectorPanel.Implied", "Implied");
    private static final String GREEKS_DELTA = LocalizerHook.getString_u("userbase.prefs.AlertFieldsSelectorPanel.GreeksDelta", "Greeks delta");
    private static final String STUDY_VALUE = LocalizerHook.getString_u("userbase.prefs.AlertFieldsSelectorPanel.StudyValue", "Study value");
    private static final String SIZZLE_INDEX = LocalizerHook.getString_u("userbase.prefs.AlertFieldsSelectorPanel.SizzleIndex", "Sizzle index");
    private static final String NEWS = LocalizerHook.getString_u("userbase.prefs.AlertFieldsSelectorPanel.News", "News");

    private static final String ALL_FIELDS = LocalizerHook
        .getString_u("userbase.prefs.AlertFieldsSelectorPanel.AllFields", "All fields");
    private static final String SELECTED_BELOW = LocalizerHook
        .getString_u("userbase.prefs.AlertFieldsSelectorPanel.SelectedBelow", "Selected below:");

    private static final String PRICE = LocalizerHook
        .getString_u("userbase.prefs.AlertFieldsSelectorPanel.Price", "Price:");
    private static final String VOLATILITY = LocalizerHook
        .getString_u("userbase.prefs.AlertFieldsSelectorPanel.Volatility", "Volatility:");
    private static final String MISC = LocalizerHook
        .getString_u("userbase.prefs.AlertFieldsSelectorPanel.Misc", "Misc:");

    static {
        // A HashMap, so iteration in the constructor follows hash order rather than the order of
        // the puts below.
        Map<AlertField, String> fields = new HashMap<AlertField, String>();
        fields.put(AlertField.LAST, LAST);
        fields.put(AlertField.BID, Market.BID);
        fields.put(AlertField.ASK, Market.ASK);
        fields.put(AlertField.MARK, MARKET);
        fields.put(AlertField.VOL_INDEX, INDEX);
        fields.put(AlertField.FRONT_VOL, FRONT_MONTH);
        fields.put(AlertField.BACK_VOL, BACK_MONTH);
        fields.put(AlertField.VOL_DIFF, DIFFERENCE);
        fields.put(AlertField.IMPL_VOL, IMPLIED);
        fields.put(AlertField.DELTA, GREEKS_DELTA);
        fields.put(AlertField.THINKSCRIPT, STUDY_VALUE);
        fields.put(AlertField.SIZZLE_IDX, SIZZLE_INDEX);
        fields.put(AlertField.CLOSE, Market.CLOSE);
        fields.put(AlertField.NEWS, NEWS);
        DISPLAYED_FIELDS = Collections.unmodifiableMap(fields);
    }

    /**
     * Passed to the Seahorse layouts and struts: 0.5f separates rows and the radio block from the
     * columns, 3.5f separates the columns.
     */
    private static final float VERTICAL_GAP = 0.5f;
    private static final float HORIZONTAL_GAP = 3.5f;

    /**
     * One box per displayed field; THINKSCRIPT has no entry when the panel is not for alerts, so
     * every loop over this map skips it then.
     */
    private final Map<AlertField, JCheckBox> checkBoxes = new HashMap<AlertField, JCheckBox>();
    private final JRadioButton rbAllFields;
    private final JRadioButton rbSelectedBelow;
    /**
     * Called after every action event and after setAlertFields.
     */
    private final FieldsListener listener;

    /**
     * Callback interface used to obtain information about selected fields.
     */
    public interface FieldsListener {

        /**
         * Notifies about change in selected fields.
         */
        void fieldsChanged(List<AlertField> fields);
    }

    /**
     * Creates a new panel for selecting alert fields.
     *
     * @param alert A flag specifying whether the panel is used for alerts.
     * @param listener A callback used to notify about change in selected fields.
     * @param registry A registry to construct check boxes and radio buttons.
     */
    public AlertFieldsSelectorPanel(boolean alert, FieldsListener listener, ComponentRegistry registry) {
        // No horizontal gap, VERTICAL_GAP between regions.
        super(new SeahorseBorderLayout(0, VERTICAL_GAP));

        this.listener = listener;

        for (AlertField field : DISPLAYED_FIELDS.keySet()) {
            // With this skip, THINKSCRIPT is the only field that can be missing from checkBoxes,
            // so the get calls below return a box for every other field.
            if (field == AlertField.THINKSCRIPT && !alert)
                continue; // study value field is only shown for alerts

            JCheckBox checkBox = registry.createCheckBox(DISPLAYED_FIELDS.get(field));
            checkBox.addActionListener(this);
            checkBoxes.put(field, checkBox);
        }

        JPanel panel = UIName.set(new JPanel(new BorderLayout()), "AlertFieldsSelectorPanel.5");

        rbAllFields = registry.createRadioButton(ALL_FIELDS, true);
        rbSelectedBelow = registry.createRadioButton(SELECTED_BELOW, false);
        // The group lets at most one of the two radio buttons be selected at a time.
        ButtonGroup includeGroup = new ButtonGroup();
        includeGroup.add(rbAllFields);
        includeGroup.add(rbSelectedBelow);
        rbAllFields.addActionListener(this);
        rbSelectedBelow.addActionListener(this);

        JPanel radioPanel = UIName.set(new JPanel(new SeahorseVerticalLineLayout(VERTICAL_GAP)), "AlertFieldsSelectorPanel.1");
        radioPanel.add(rbAllFields);
        radioPanel.add(rbSelectedBelow);

        panel.add(radioPanel, BorderLayout.NORTH);

        JPanel checkBoxesPanel = UIName.set(new JPanel(new OneLineFlowLayout(OneLineFlowLayout.Align.CENTER)), "AlertFieldsSelectorPanel.6");

        JPanel pricePanel = UIName.set(new JPanel(new SeahorseVerticalLineLayout(VERTICAL_GAP)), "AlertFieldsSelectorPanel.2");
        JLabel priceLabel = UIName.set(new JLabel(PRICE), "AlertFieldsSelectorPanel.8");
        pricePanel.add(priceLabel);
        pricePanel.add(checkBoxes.get(AlertField.MARK));
        pricePanel.add(checkBoxes.get(AlertField.BID));
        pricePanel.add(checkBoxes.get(AlertField.ASK));
        pricePanel.add(checkBoxes.get(AlertField.LAST));
        pricePanel.add(checkBoxes.get(AlertField.CLOSE));

        JPanel volatilityPanel = UIName.set(new JPanel(new SeahorseVerticalLineLayout(VERTICAL_GAP)), "AlertFieldsSelectorPanel.3");
        JLabel volatilityLabel = UIName.set(new JLabel(VOLATILITY), "AlertFieldsSelectorPanel.7");
        volatilityPanel.add(volatilityLabel);
        volatilityPanel.add(checkBoxes.get(AlertField.IMPL_VOL));
        volatilityPanel.add(checkBoxes.get(AlertField.BACK_VOL));
        volatilityPanel.add(checkBoxes.get(AlertField.FRONT_VOL));
        volatilityPanel.add(checkBoxes.get(AlertField.VOL_DIFF));
        volatilityPanel.add(checkBoxes.get(AlertField.VOL_INDEX));

        JPanel miscPanel = UIName.set(new JPanel(new SeahorseVerticalLineLayout(VERTICAL_GAP)), "AlertFieldsSelectorPanel.4");
        JLabel miscLabel = UIName.set(new JLabel(MISC), "AlertFieldsSelectorPanel.9");
        miscPanel.add(miscLabel);
        miscPanel.add(checkBoxes.get(AlertField.SIZZLE_IDX));
        miscPanel.add(checkBoxes.get(AlertField.DELTA));
        miscPanel.add(checkBoxes.get(AlertField.NEWS));
        // The study value box exists only when alert is true, so it is added only then.
        if (alert)
            miscPanel.add(checkBoxes.get(AlertField.THINKSCRIPT));

        checkBoxesPanel.add(pricePanel);
        checkBoxesPanel.add(SeahorseBox.createHorizontalStrut(HORIZONTAL_GAP));
        checkBoxesPanel.add(volatilityPanel);
        checkBoxesPanel.add(SeahorseBox.createHorizontalStrut(HORIZONTAL_GAP));
        checkBoxesPanel.add(miscPanel);

        // The strut in the center puts space between the radio buttons and the check box columns.
        panel.add(SeahorseBox.createVerticalStrut(VERTICAL_GAP), BorderLayout.CENTER);
        panel.add(checkBoxesPanel, BorderLayout.SOUTH);

        // Placed WEST so the panel keeps its preferred width instead of stretching.
        add(panel, BorderLayout.WEST);
    }

    /**
     * Obtains a list of currently selected alert fields.
     */
    public List<AlertField> getAlertFields() {
        // Sized to the number of boxes; the list follows HashMap iteration order, not the column
        // order shown on screen.
        List<AlertField> fields = new ArrayList<>(checkBoxes.size());
        for (Map.Entry<AlertField, JCheckBox> entry : checkBoxes.entrySet()) {
            AlertField field = entry.getKey();
            if (entry.getValue().isSelected())
                fields.add(field);
        }
        return fields;
    }

    /**
     * Selects the specified alert fields.
     */
    public void setAlertFields(List<AlertField> fields) {
        // A set built for the contains checks below. Boxes for fields not in the list are cleared,
        // and fields with no box are ignored. Example: [BID, ASK] leaves only those two boxes
        // checked, and updateRadioButtons then picks "Selected below".
        EnumerableSet<AlertField> fieldSet = new FinalEnumerableSet64<AlertField>(fields);
        for (Map.Entry<AlertField, JCheckBox> entry : checkBoxes.entrySet())
            entry.getValue().setSelected(fieldSet.contains(entry.getKey()));
        // Swing's setSelected fires no action event, so the radios are synced and the listener
        // notified here by hand.
        updateRadioButtons();
        listener.fieldsChanged(getAlertFields());
    }

    /**
     * Since setSelected fires no action event, checking boxes here does not call back into
     * actionPerformed.
     */
    private void selectAll() {
        for (JCheckBox checkBox : checkBoxes.values())
            checkBox.setSelected(true);
    }

    /**
     * Picks "All fields" only when every box is checked, for example all 14 in alert mode. One
     * unchecked box gives "Selected below". An empty map also leaves allSelected true.
     */
    private void updateRadioButtons() {
        boolean allSelected = true;
        for (JCheckBox checkBox : checkBoxes.values())
            if (!checkBox.isSelected()) {
                allSelected = false;
                break;
            }
        if (allSelected)
            rbAllFields.setSelected(true);
        else
            rbSelectedBelow.setSelected(true);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // "All fields" checks every box. "Selected below" leaves the boxes as they are. Any other
        // source is a check box, and the radios are resynced: unchecking one box while "All
        // fields" is selected switches to "Selected below".
        if (e.getSource() == rbAllFields)
            selectAll();
        else if (e.getSource() == rbSelectedBelow) {
            // nothing much to do
        } else
            updateRadioButtons();
        // Runs for every event, even when the selection did not change, so the listener always
        // gets the current list.
        listener.fieldsChanged(getAlertFields());
    }
}
