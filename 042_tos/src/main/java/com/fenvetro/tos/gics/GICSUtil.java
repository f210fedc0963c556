package com.fenvetro.tos.gics;

import com.fenvetro.util.IntHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

/**
 * Finds <tt>GICSList</tt> by id and by name
 * Ignores the fact, that there is no "current" date
 */
public class GICSUtil implements GICSConstants {
    /**
     * getIndustry also returns 0 when a path is not found, so both outcomes look the same.
     */
    public static final int NOT_FOUND = 0;
    private static final Pattern QUOTE = Pattern.compile("'");

    private final GICSList allIndustry;
    private final IntHashMap<GICSList> gicsListById = new IntHashMap<>();
    private final Map<String, GICSList> gicsListByName = new HashMap<>();

    public GICSUtil(GICSList allIndustry) {
        this.allIndustry = allIndustry;
        if (this.allIndustry != null) {
            populateMaps();
        }
    }

    /**
     * Registers levels from deepest up to the root with putIfAbsent, so on a repeated id or name
     * the deeper list wins. For example, a sub-industry named like its parent industry is what a
     * name lookup returns.
     */
    private void populateMaps() {
        Map<Integer, List<GICSList>> lists = new HashMap<>();
        addToMap(allIndustry, 0, lists);
        // Level 0 always exists and levels are contiguous, so the defaults never apply and
        // get(type) is never null.
        int minType = lists.keySet().stream().mapToInt(t -> t).min().orElse(-1);
        int maxType = lists.keySet().stream().mapToInt(t -> t).max().orElse(0);
        for (int type = maxType; type >= minType; type--) {
            lists.get(type).forEach(g -> {
                gicsListById.putIfAbsent(g.getWatchListId(), g);
                gicsListByName.putIfAbsent(g.getName(), g);
            });
        }
    }

    private static void addToMap(GICSList list, int level, Map<Integer, List<GICSList>> lists) {
        lists.computeIfAbsent(level, l -> new ArrayList<>()).add(list);
        list.getChildren().forEach(child -> addToMap(child, level + 1, lists));
    }

    public GICSList getAllIndustry() {
        return allIndustry;
    }

    /**
     * Searches GICSList by list id in collection of existing GICS lists
     *
     * @param watchListId id of the list to find
     * @return instance of <tt>GICSList</tt>, if exists with given id, null otherwise
     */
    public @Nullable GICSList getGICSList(int watchListId) {
        return gicsListById.get(watchListId);
    }

    /**
     * Same as {@link #getGICSList(int)}, but using list name
     */
    public @Nullable GICSList getGICSList(String watchListName) {
        return gicsListByName.get(watchListName);
    }

    /**
     * Checks whether a watchlist with given id exists
     */
    public boolean isGICSList(int watchListId) {
        return getGICSList(watchListId) != null;
    }

    /**
     * Finds <tt>GICSList</tt> for given <tt>industry</tt> on the given <tt>level</tt>
     * <tt>gicsUtil</tt> is assumed to be built for the date to which this industry info belongs.
     */
    public @Nullable GICSList findIndustry(int industry, int level) {
        // Codes outside 1..9999, levels outside 0..4, or no loaded tree give null. Level 0 returns
        // the root itself.
        if (industry < 1 || industry > 9999 || level < 0 || level > 4 || getAllIndustry() == null) {
            return null;
        }
        GICSList gics = getAllIndustry();

        // Descends level times, each time into the first child whose range holds the code. For
        // example, level 2 yields the root's grandchild.
        while (--level >= 0) {
            boolean found = false;
            for (GICSList child : gics.getChildren()) {
                if (industry >= child.getMinIndustry() && industry <= child.getMaxIndustry()) {
                    gics = child;
                    found = true;
                    break;
                }
            }
            if (!found) {
                return null;
            }
        }
        return gics;
    }

    /**
     * Finds <tt>GICSList</tt>s tree branch for given <tt>industry</tt>, starting from second level
     * to the security's classification level
     */
    public @Nullable List<GICSList> findIndustries(int industry) {
        // Unlike findIndustry, this throws NullPointerException when no tree is loaded. The root
        // is excluded, and the result is empty if no child covers the code.
        if (industry < getAllIndustry().getMinIndustry() || industry > getAllIndustry().getMaxIndustry()) {
            return null;
        }
        List<GICSList> result = new ArrayList<>();
        collectBranch(result, getAllIndustry(), industry);
        return result;
    }

    /**
     * Takes the first covering child per level and stops at a leaf or when none covers the code.
     */
    private static void collectBranch(List<GICSList> accumulator, GICSList node, int industryCode) {
        for (GICSList child : node.getChildren()) {
            if (industryCode >= child.getMinIndustry() && industryCode <= child.getMaxIndustry()) {
                accumulator.add(child);
                collectBranch(accumulator, child, industryCode);
                return;
            }
        }
    }

    /**
     * Finds GICS-Industry classification for given tree namings from GICS lists hierarchy
     * @param sector name of sector watch list
     * @param industry name of industry watch list
     * @param subIndustry name of sub-industry watch list
     * @return GICS-Classification integer code for given tree
     */
    public int getIndustry(String sector, String industry, String subIndustry) {
        // Null or empty names give NOT_FOUND. Otherwise a missing tree throws NullPointerException
        // below.
        if (sector == null || industry == null || subIndustry == null ||
            sector.length() <= 0 || industry.length() <= 0 || subIndustry.length() <= 0)
        {
            return NOT_FOUND;
        }
        String[] names = { sector, industry, subIndustry };
        GICSList gics = getAllIndustry();
        // Descends one level per name: sector under the root, industry under the sector,
        // sub-industry under the industry. It returns the sub-industry's minIndustry.
        for (int index = 0, prevIndex; ; ) {
            prevIndex = index;
            for (GICSList child : gics.getChildren()) {
                if (child.getName().equals(names[index]) ||
                    equalsExceptQuotes(child.getName(), names[index]))
                {
                    index++;
                    if (index >= names.length) {
                        return child.getMinIndustry();
                    }
                    gics = child;
                    break;
                }
            }
            // No child matched at this level, so the path does not exist.
            if (prevIndex == index) {
                break;
            }
        }
        return 0;
    }

    /**
     * Removes every single quote from both names. For example, "Investors' Services" equals
     * "Investors Services".
     */
    private static boolean equalsExceptQuotes(String string1, String string2) {
        string1 = QUOTE.matcher(string1).replaceAll("");
        string2 = QUOTE.matcher(string2).replaceAll("");
        return string1.equals(string2);
    }
}
