/*
 * Registry of named constant inputs grouped into families, with case-insensitive family and
 * constant names. A family must be registered before its constants. Each constant maps all its
 * alternative names to one value, and the value maps back to its first name. Lookups then go from
 * name to value, from family to display names, and from family to its predefined group.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.constants.ConstantRecord;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.Nullable;

public class ConstInputsData {
    private static final String WRONG_INPUT = LocalizerHook.getString_u("toschart.thinkscript.data.ConstInputsData.WrongInput", "Wrong value for input:  %s.");
    public static final boolean LOG_STRINGS = false;
    private static final Logging log = Logging.getLogging(ConstInputsData.class);

    // name family , value
    private final Map<String, Map<String, Object>> name2value = new TreeMap<String, Map<String, Object>>(String.CASE_INSENSITIVE_ORDER);
    // name family, value
    private final Map<String, Map<Object, String>> value2name = new TreeMap<String, Map<Object, String>>(String.CASE_INSENSITIVE_ORDER);
    // name family
    private final Map<String, String> name2family = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    /**
     * Registering a family name again replaces both of its maps and drops every constant added to
     * it before.
     */
    public void registerInputFamily(String name, String predefinedGroup) {
        name2family.put(name, predefinedGroup);
        name2value.put(name, new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER));
        // Insertion-ordered, so getValuesByPropertyName lists names in the order their values were
        // first registered.
        value2name.put(name, new LinkedHashMap<Object, String>(0));
    }

    public void registerConstantInput(String inputFamilyName, List<String> alternativeNames, Object value) {
        Map<String, Object> number2nameMap = name2value.get(inputFamilyName);
        // Requires registerInputFamily to have run for this family. The assert is checked only
        // when assertions are enabled; otherwise a missing family fails on the loop below.
        assert (number2nameMap != null);

        for (String altName : alternativeNames) {
            // Each alternative name has its family prefix stripped by ConstantRecord before it is
            // stored, so a lookup uses the bare name.
            number2nameMap.put(ConstantRecord.getNameWithoutFamily(altName), value);
        }

        Map<Object, String> values2namesMap = value2name.get(inputFamilyName);
        assert (value != null);
        // Only the first alternative name becomes the value's display name, so the list must not
        // be empty. If a value is registered again, its name is replaced but it keeps its first
        // position.
        values2namesMap.put(value, ConstantRecord.getNameWithoutFamily(alternativeNames.get(0)));
    }

    /**
     * Returns the display names, one per distinct value, in registration order, or null for an
     * unknown family.
     */
    public String[] getValuesByPropertyName(String inputFamilyName) {
        Map<Object, String> values2namesMap = value2name.get(inputFamilyName);
        if (values2namesMap == null) return null;

        Collection<String> values = values2namesMap.values();
        return values.toArray(new String[values.size()]);
    }

    /**
     * @param inputFamilyName input family name
     * @param constName       constant name to look up in the family
     * @return value of the constant input, or null if the family is not registered
     * @throws ThinkScriptArgumentException if the family is registered but has no such constant
     */
    @Nullable
    public Object getValueByPredefinedInputName(String inputFamilyName, String constName) throws ThinkScriptArgumentException {
        Map<String, Object> number2NameMap = name2value.get(inputFamilyName);
        // An unknown family gives null, while a known family with an unknown constant throws. A
        // null constName is rejected only after the family is found.
        if (number2NameMap == null) return null;
        if (constName == null) throw new NullPointerException("constantName");
        Object result = number2NameMap.get(constName);
        if (result == null) {
            throw new ThinkScriptArgumentException(String.format(WRONG_INPUT, constName));
        } else {
            return result;
        }
    }

    public static Object getValueByPredefinedInputName(String inputFamilyName, String constName, ConstInputsData constInputsData) throws ThinkScriptArgumentException {
        return constInputsData.getValueByPredefinedInputName(constName, inputFamilyName);
    }

    public String getFamilyNameByPropertyName(String constName) {
        // Keyed by the family name given to registerInputFamily; returns that family's predefined
        // group, or null if the family is not registered.
        return name2family.get(constName);
    }
}
