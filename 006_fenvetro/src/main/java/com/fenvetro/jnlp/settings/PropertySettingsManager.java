/*
 * Parses a text file line by line into named values while keeping every raw line, so storing
 * writes the file back with unparsed lines unchanged. Each line is tried against an ordered list
 * of pattern/template definitions. The first whose regex matches the whole line yields a value
 * that records its line index, and an edit rewrites only that line through the same definition's
 * template. The lines list and the properties map must stay in step: setting a new name appends a
 * line, and removing one shifts later indices down. Edited or removed names are recorded so
 * mergeAndStore can reload the file and reapply only those edits.
 */
package com.fenvetro.jnlp.settings;

import com.fenvetro.jnlp.platform.PlatformAppInfo;
import com.fenvetro.jnlp.utils.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Settings manager which works with text files containing name-value pairs in
 * some defined form.
 */
public class PropertySettingsManager extends SettingsManager {
    /*
     * Standard full-line property: <property-name>=<property-value>
     */
    private static final PropertyDefinition STANDARD_PROP_DEF = new PropertyDefinition("([^=]+)=(.*)", "%s=%s");

    /**
     * Description of how one property line should be parsed.
     */
    static class PropertyDefinition {
        private final Pattern pattern;
        private final String template;

        PropertyDefinition(String pattern, String template) {
            this.pattern = Pattern.compile(pattern);
            this.template = template;
        }

        /**
         * Group 1 becomes the name and group 2 the value. Only the value is trimmed, so under the
         * standard pattern "a = b" gives the name "a " and the value "b". Returns null when the
         * whole line does not match.
         */
        public PropertyValue parse(String line) {
            Matcher m = pattern.matcher(line).useAnchoringBounds(true);
            return m.matches() ? new PropertyValue(this, m.group(1), m.group(2)) : null;
        }

        public Pattern getPattern() {
            return pattern;
        }

        public String getTemplate() {
            return template;
        }

        @Override
        public String toString() {
            return "PropertyDefinition{" +
                    "pattern=" + pattern +
                    ", template='" + template + '\'' +
                    '}';
        }
    }

    /**
     * Name-value pair inside text file.
     */
    public static class PropertyValue {
        private final PropertyDefinition pdef;
        private String name;
        private String value;
        /**
         * Zero-based index into the manager's lines list. removeProperty keeps it current when
         * earlier lines disappear.
         */
        private int lineNum;

        PropertyValue(PropertyDefinition pdef, String name, String value) {
            this.pdef = pdef;
            this.name = name;
            setValue(value);
        }

        public PropertyDefinition getPdef() {
            return pdef;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        /**
         * A null value is stored as null; any other value is trimmed.
         */
        public void setValue(String value) {
            if (value != null)
                value = value.trim();
            this.value = value;
        }

        public int getLineNum() {
            return lineNum;
        }

        public void setLineNum(int lineNum) {
            this.lineNum = lineNum;
        }

        @Override
        public String toString() {
            return "PropertyValue@" + System.identityHashCode(this) + "(name=" + name +
                    ";value=" + value + ";lineNum=" + lineNum + ')';
        }
    }

    private final List<PropertyDefinition> propDefs = new ArrayList<PropertyDefinition>();
    /**
     * Keyed by name. In load, a later line with the same name replaces the earlier entry, while
     * the earlier line stays in lines and is still written by store.
     */
    private final Map<String, PropertyValue> properties;
    /**
     * Names set or removed since the last clear; mergeAndStore reapplies exactly these.
     */
    private final Set<String> changedProperties = new HashSet<String>();

    List<String> lines;

    /**
     * Creates new manager instance with no file attached.
     */
    public PropertySettingsManager() {
        // First property of proper type is selected.
        propDefs.add(STANDARD_PROP_DEF);
        lines = new ArrayList<String>();
        properties = new HashMap<String, PropertyValue>();
    }

    public PropertySettingsManager(File file) {
        super(file);
        // First property of proper type is selected.
        propDefs.add(STANDARD_PROP_DEF);
        lines = new ArrayList<String>();
        properties = new HashMap<String, PropertyValue>();
    }

    public PropertySettingsManager(String file) {
        super(file);
        // First property of proper type is selected.
        propDefs.add(STANDARD_PROP_DEF);
        lines = new ArrayList<String>();
        properties = new HashMap<String, PropertyValue>();
    }

    /**
     * The supplied map replaces the default HashMap, so it decides the iteration order of
     * getProperties.
     */
    public PropertySettingsManager(String file, Supplier<Map<String, PropertyValue>> propertiesFactory) {
        super(file);
        propDefs.add(STANDARD_PROP_DEF);
        lines = new ArrayList<String>();
        properties = propertiesFactory.get();
    }

    /**
     * Creates new manager instance that works with file with
     * {@code fileName} located right by application.
     */
    public static PropertySettingsManager getManagerUsingAppRoot(String fileName) {
        return new PropertySettingsManager(new File(PlatformAppInfo.getApplicationRoot(), fileName));
    }

    /**
     * Add custom property parsing recipe.
     */
    protected PropertyDefinition addPropertyDef(String pattern, String template) {
        PropertyDefinition pd = new PropertyDefinition(pattern, template);
        // Inserted at the front, so the most recently added definition is tried first and the
        // standard one is tried last.
        propDefs.add(0, pd);
        return pd;
    }

    /**
     * Returns modifiable list of text lines in the file.
     */
    public List<String> getLines() {
        // Changing this list directly does not update stored line indices, so later edits can
        // overwrite the wrong line.
        return lines;
    }

    /**
     * Returns unmodifiable map of file properties.
     */
    public Map<String, PropertyValue> getProperties() {
        return Collections.unmodifiableMap(properties);
    }

    /**
     * Returns unmodifiable set with list of properties, which were modified/removed from this instance, so next merge
     * will not preserve their old values.
     */
    public Set<String> getChangedProperties() {
        return Collections.unmodifiableSet(changedProperties);
    }

    /**
     * Returns the first match in list order; a line that fits no definition gives null and is kept
     * only as raw text.
     */
    protected PropertyValue parse(String line) {
        for (PropertyDefinition pdef : propDefs) {
            PropertyValue pv = pdef.parse(line);
            if (pv != null)
                return pv;
        }
        return null;
    }

    @Override
    public void clear() {
        super.clear();
        lines.clear();
        properties.clear();
        changedProperties.clear();
    }

    @Override
    public void load(InputStream r) throws IOException {
        // Clears first, so a reload replaces the previous content instead of appending to it.
        clear();
        int lineNum;
        BufferedReader br = new BufferedReader(new InputStreamReader(r));
        String l;
        lineNum = 0;
        // lineNum counts every line, parsed or not, so it matches the line's index in lines.
        while ((l = br.readLine()) != null) {
            lines.add(l);
            PropertyValue pv = parse(l);
            if (pv != null) {
                pv.setLineNum(lineNum);
                properties.put(pv.getName(), pv);
            }
            lineNum++;
        }
    }

    @Override
    public void store(OutputStream w) throws IOException {
        // Only lines reach the output. The stream is flushed but not closed, which leaves closing
        // to the caller.
        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(w));
        for (String line : lines) {
            bw.write(line);
            bw.newLine();
        }
        bw.flush();
    }

    @Override
    public String getProperty(String name) {
        PropertyValue pv = properties.get(name);
        return pv != null ? pv.getValue() : null;
    }

    protected String createPropertyLine(PropertyDefinition pd, PropertyValue pv) {
        // Fills the template with name then value; for example "%s=%s" with "a" and "b" gives
        // "a=b".
        return String.format(pd.getTemplate(), pv.getName(), pv.getValue());
    }

    /**
     * Sets property using specific property definition format. Has no effect if property value
     * already equals to {@code value}.
     */
    protected void setProperty(PropertyDefinition pdef, String name, String value) {
        value = Utils.defaultString(value).trim();
        PropertyValue pv = properties.get(name);
        boolean newp = false;
        // A new name gets an empty placeholder line at the end. newp then forces the branch below
        // to fill that line.
        if (pv == null) {
            pv = new PropertyValue(pdef, name, "");
            pv.setLineNum(lines.size());
            properties.put(name, pv);
            lines.add("");
            newp = true;
        }
        // Rejects a definition that differs from the one the existing line was parsed with,
        // because the line would otherwise be rewritten in a different format.
        if (pdef != pv.getPdef())
            throw new IllegalArgumentException("PropertyDefinition=" + pdef);
        String oldValue = pv.getValue();
        // An equal value changes nothing, not even the changed flag.
        if (newp || !oldValue.equals(value)) {
            pv.setValue(value);
            String newvalue = createPropertyLine(pdef, pv);
            lines.set(pv.getLineNum(), newvalue);
            changedProperties.add(name);
            setChanged(true);
        }
    }

    /**
     * Removes the specified property from manager.
     */
    public boolean removeProperty(String name) {
        PropertyValue pv = properties.get(name);
        if (pv != null) {
            int lineNum = pv.getLineNum();
            // Removing the line shifts every later line up by one, and the loop below lowers their
            // stored indices to match. For example, removing index 2 turns index 5 into 4.
            lines.remove(lineNum);
            properties.remove(name);
            // Recorded even though the entry is gone, so mergeAndStore sees a null value and
            // removes the name again after reloading.
            changedProperties.add(name);
            for (PropertyValue prop : properties.values()) {
                if (prop.getLineNum() > lineNum)
                    prop.setLineNum(prop.getLineNum() - 1);
            }
            setChanged(true);
            return true;
        }
        return false;
    }

    @Override
    public void setProperty(String name, String value) {
        setProperty(STANDARD_PROP_DEF, name, value);
    }

    /**
     * Later iterables override earlier ones and the existing properties with the same name. Lines
     * that do not parse are skipped.
     */
    public Collection<String> merge(Iterable<String>... properties) {
        // Works on a copy, so merging never alters this manager. Output follows HashMap order, not
        // file order, and lines that fail to parse are dropped. For example, existing a=1 merged
        // with ["a=2", "junk"] yields "a=2".
        Map<String, PropertyValue> buffer = new HashMap<>(this.properties);
        for (Iterable<String> propertiesIterable : properties) {
            for (String property : propertiesIterable) {
                PropertyValue value = parse(property);
                if (value != null) {
                    buffer.put(value.getName(), value);
                }
            }
        }
        List<String> result = new ArrayList<>();
        for (PropertyValue value : buffer.values()) {
            result.add(String.format(value.getPdef().getTemplate(), value.getName(), value.getValue()));
        }
        return result;
    }

    /**
     * When force is false and checkChanges() returns false, it returns true without writing
     * anything.
     */
    public boolean mergeAndStore(final boolean force) throws IOException {
        if (!force && !checkChanges()) {
            return true;
        }
        // Snapshot of each changed name with its current value; removed names map to null because
        // properties no longer holds them.
        Map<String, PropertyValue> props = new HashMap<String, PropertyValue>();
        for (String pname : changedProperties)
            props.put(pname, properties.get(pname));
        // The snapshot was taken beforehand so the edits can be reapplied to whatever load(true)
        // reads.
        load(true);
        for (Map.Entry<String, PropertyValue> entry : props.entrySet()) {
            PropertyValue value = entry.getValue();
            if (value == null) {
                removeProperty(entry.getKey());
            } else {
                // Reuses the edit's own definition; if the reloaded line was parsed with a
                // different one, setProperty throws.
                setProperty(entry.getValue().getPdef(), entry.getKey(), value.getValue());
            }
        }
        return store(true);
    }
}
