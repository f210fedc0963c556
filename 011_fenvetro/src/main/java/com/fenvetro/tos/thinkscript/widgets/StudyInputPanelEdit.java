package com.fenvetro.tos.thinkscript.widgets;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.InspectorParameter;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.data.InputsHelper;
import com.fenvetro.tos.thinkscript.gui.FormatPanelListener;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLafOwner;
import com.fenvetro.tos.thinkscript.parameter.ScriptParameterValue;
import com.fenvetro.tos.thinkscript.runtime.InputType;

/**
 * Makes the panels that edit a study's inputs, and turns what the user types or picks into input
 * values.
 */
public class StudyInputPanelEdit {
    private static final String[] YES_NO = {"Yes", "No"};

    private StudyInputPanelEdit() {
    }

    /**
     * A panel with one editor per input of the script, titled with the given text unless it is
     * empty. Every accepted change is set on the script and told to the listener.
     */
    public static <T extends ScriptPublicApi> StudyInputPanelDrop<T> getPropertiesPanel(FormatPanelListener listener, T script,
                                                                                     String title, ThinkScriptLafOwner lafOwner) {
        return new StudyInputPanelDrop<>(script, listener, title, lafOwner);
    }

    /**
     * The values a user may pick for the input, or null when the input takes typed text.
     */
    public static String[] getChoices(ScriptPublicApi script, String inputName) {
        InputType type = script.takeMetaInfo().getType(inputName);
        switch (type) {
            case BOOLEAN:
                return YES_NO;
            case PRICE:
                FundamentalType[] types = FundamentalType.values();
                String[] names = new String[types.length];
                for (int i = 0; i < types.length; i++) {
                    names[i] = types[i].name();
                }
                return names;
            case ENUM:
            case PREDEFINED_CONST:
                return script.getValuesByPropertyName(inputName);
            default:
                return null;
        }
    }

    /**
     * The value of the input written as text, checked against the input's type the way the
     * parameters of a study call are.
     *
     * @throws InspectorParameter.InvalidFormulaException when the text is no value of that type
     */
    public static ScriptParameterValue<?> parseValue(ScriptPublicApi script, String inputName, String text)
            throws InspectorParameter.InvalidFormulaException {
        InputType type = script.takeMetaInfo().getType(inputName);
        String trimmed = text.trim();
        InspectorParameter parameter;
        switch (type) {
            case PRICE:
                parameter = InspectorParameter.createForVariable(trimmed);
                break;
            case TEXT:
            case ENUM:
            case PREDEFINED_CONST:
            case SYMBOL:
                parameter = InspectorParameter.createForVariable(InputsHelper.quote(trimmed));
                break;
            default:
                parameter = InspectorParameter.createForNumber(trimmed);
        }
        try {
            return parameter.getValue(type, inputName, script.takeGenerationResult());
        } catch (NumberFormatException e) {
            throw new InspectorParameter.InvalidFormulaException("Unexpected value for input " + inputName + " : " + trimmed);
        }
    }
}
