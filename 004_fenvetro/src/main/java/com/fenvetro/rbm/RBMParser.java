/*
 * Collects RBM group, class, underlying and minimum data from input files and turns it into
 * RBMParameters. Subclasses implement parseInternal to fill the protected maps from each reader.
 * parse then builds a group for each name that has both scenarios and an offset, prunes default
 * entries with removeDefaultValues, and links each surviving class to its group. The maps are
 * instance fields that are never cleared, so every file read by one parser, across calls, is
 * combined.
 */
package com.fenvetro.rbm;

import com.fenvetro.tos.util.SanitizeUtil;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Abstract Parser for input files with RBM data.
 */
public abstract class RBMParser {

    /**
     * Shared accumulators filled by parseInternal; parse reads them only after every file has been
     * read.
     */
    protected final Map<String, double[]> gnameScenarios = new HashMap<>();
    protected final Map<String, Double> gnameOffset = new HashMap<>();
    protected final Map<String, String> classGroupName = new HashMap<>();
    protected final Map<String, String> underlyingClass = new HashMap<>();
    protected final Map<String, Double> underlyingMinimum = new HashMap<>();

    protected final Map<String, String> orootUnderlying;

    // option root -> underlying symbol
    protected RBMParser(Map<String, String> orootUnderlying) {
        this.orootUnderlying = orootUnderlying;
    }

    public RBMParameters parse(File... files) throws IOException {
        for (File file : files) {
            try (FileReader fr = new FileReader(file)) {
                parseInternal(fr);
            }
        }

        Map<String, RBMGroup> nameGroup = new HashMap<>();
        for (Entry<String, double[]> stringEntry : gnameScenarios.entrySet()) {
            Double offset = gnameOffset.get(stringEntry.getKey());
            // A name with scenarios but no offset is dropped, and a name with only an offset never
            // enters this loop.
            if (offset != null) {
                nameGroup.put(stringEntry.getKey(), new RBMGroup(stringEntry.getKey(), offset, stringEntry.getValue()));
            }
        }

        // Pruning happens before classes are linked, so a class removed here gets no group.
        removeDefaultValues(underlyingClass, underlyingMinimum, classGroupName);

        Map<String, RBMGroup> classGroup = new HashMap<>();
        for (Entry<String, String> stringStringEntry : classGroupName.entrySet()) {
            RBMGroup rbm_group = nameGroup.get(stringStringEntry.getValue());
            // Classes whose group name has no built group are left out.
            if (rbm_group != null) {
                classGroup.put(stringStringEntry.getKey(), rbm_group);
            }
        }

        return new RBMParameters(nameGroup, underlyingClass, classGroup, underlyingMinimum);
    }

    public RBMParameters parse(String... files) throws IOException {
        File[] fileses = new File[files.length];
        for (int i = 0; i < files.length; i++) {
            // Each path goes through SanitizeUtil.ensureSafeFilePath before a File is made from
            // the string form of the result.
            fileses[i] = new File(String.valueOf(SanitizeUtil.ensureSafeFilePath(files[i])));
        }
        return parse(fileses);
    }

    /**
     * Adds data to internal structure
     * @param reader input reader
     * @throws IOException if smth went wrong
     */
    protected abstract void parseInternal(Reader reader) throws IOException;

    protected static void removeDefaultValues(Map<String, String> underlyingClass, Map<String, Double> underlyingMinimum,
        Map<String, String> classGroupName)
    {
        Iterator<Entry<String, String>> it = underlyingClass.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, String> entry = it.next();
            try{
                // When both sides parse as integers they are compared numerically, so "007" and
                // "7" count as equal and the entry is removed. A parse failure falls through to
                // the plain string comparison below.
                int key = Integer.valueOf(entry.getKey());
                int value = Integer.valueOf(entry.getValue());
                if (key == value){
                    it.remove();
                    continue;
                }
            } catch(Exception e){}

            if (entry.getKey().equals(entry.getValue())) {
                it.remove();
            }
        }

        Iterator<Double> it1 = underlyingMinimum.values().iterator();
        while (it1.hasNext()) {
            // The Double is unboxed here, so only an exact 37.5 is removed.
            if (it1.next() == 37.5) {
                it1.remove();
            }
        }

        // This values view reflects the removals above, so a class survives only if a remaining
        // underlying still maps to it. Classes in group "00999", the name the plain parser gives
        // its control record, are dropped as well.
        Collection<String> underlyingValues = underlyingClass.values();
        Iterator<Entry<String, String>> it2 = classGroupName.entrySet().iterator();
        while (it2.hasNext()) {
            Entry<String, String> entry = it2.next();
            if (entry.getValue().equals("00999") || !underlyingValues.contains(entry.getKey())) {
                it2.remove();
            }
        }
    }
}
