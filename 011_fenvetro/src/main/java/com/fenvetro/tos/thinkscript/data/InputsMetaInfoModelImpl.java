/*
 * Holds input metadata in one insertion-ordered map from input name to default value, and derives
 * types, ordered names and per-type filters from it. Registration order becomes the order of
 * getOrderedInputNames. Registering an existing name again replaces its default but keeps its
 * original position.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.IdentifierUtils;
import com.fenvetro.tos.thinkscript.parameter.ScriptParameterValue;
import com.fenvetro.tos.thinkscript.runtime.InputType;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InputsMetaInfoModelImpl implements InputsMetaInfoModel {

    /**
     * The values are default parameter values; each input's type is read from its default.
     */
    protected final Map<String, ScriptParameterValue<?>> inputTypes = new LinkedHashMap<>();

    @Override
    @NotNull
    public String[] getOrderedInputNames() {
        String[] result = new String[inputTypes.size()];
        return inputTypes.keySet().toArray(result);
    }

    @Override
    @Nullable
    public InputType getType(String beanName) {
        ScriptParameterValue<?> value = inputTypes.get(beanName);
        // An unregistered name yields null rather than an exception.
        return value != null ? value.getType() : null;
    }

    @Override
    public ScriptParameterValue<?> getDefaultValue(String name) {
        return inputTypes.get(name);
    }

    @Override
    public Map<String, ScriptParameterValue<?>> getDefaultValues() {
        // A read-only view backed by the live map, so later registrations show through it.
        return Collections.unmodifiableMap(inputTypes);
    }

    @Override
    @Nullable
    public String findSameBeanName(String likeName) {
        // A leading double quote selects quoted-name matching; otherwise names are compared
        // ignoring case, so LENGTH finds length.
        return findSameBeanName(likeName, likeName.startsWith("\""));
    }

    @Override
    @Nullable
    public String findSameBeanName(String likeName, boolean quotedLikeName) {
        // Returns the first match in registration order, or null when nothing matches.
        for (String beanName : inputTypes.keySet()) {
            if (quotedLikeName) {
                if (IdentifierUtils.isSameName(likeName, beanName))
                    return beanName;
            } else if (beanName.equalsIgnoreCase(likeName)) {
                return beanName;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "InputsMetaInfoModel{" +
                 "inputTypes=" + inputTypes +
                '}';
    }

    @Override
    public Map<String, InputType> getInputTypes() {
        // Built afresh on each call, so the result is a snapshot in registration order rather than
        // a live view.
        Map<String, InputType> map = new LinkedHashMap<>(inputTypes.size());
        for (Map.Entry<String, ScriptParameterValue<?>> entry : inputTypes.entrySet()) {
            map.put(entry.getKey(), entry.getValue().getType());
        }
        return Collections.unmodifiableMap(map);
    }

    public Set<String> getInputs(InputType type) {
        Set<String> inputs = new HashSet<>();
        for (Map.Entry<String, InputType> entry : getInputTypes().entrySet()) {
            if (entry.getValue().equals(type)) {
                inputs.add(entry.getKey());
            }
        }
        return inputs;
    }

    public void registerInputs(InputsMetaInfoModel metaInfo) {
        // Copies the defaults from another model; existing names are overwritten in place and new
        // names are appended.
        inputTypes.putAll(metaInfo.getDefaultValues());
    }
}
