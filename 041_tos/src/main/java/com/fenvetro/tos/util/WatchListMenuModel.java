/*
 * Builds a tree of menu nodes for picking a watch list, where each node either wraps one
 * WatchList, whose name it shows, or is a named group holding child nodes. Callers use the public
 * createWatchListMenuModel. It splits public lists into Top10 and other lists, filters every input
 * by the requested WLSubMenuGroup set, then adds the root's children in a fixed order. Large
 * groups are cut into alphabetical chunks. The Category, By industry and clear-filter nodes are
 * built once, kept in static fields, and the same instances are shared by every tree built
 * afterwards.
 */
package com.fenvetro.tos.util;

import com.fenvetro.tos.gics.GICSList;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.scanner.WatchList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * WatchList menu model
 */
public final class WatchListMenuModel implements Serializable {
    private static final long serialVersionUID = 2161781565690826794L;
    /**
     * Each menu label is looked up once through LocalizerHook when the class loads, using the key
     * and the English text passed with it.
     */
    private static final String CATEGORY_MENU = LocalizerHook.getString_u("commondesktop.util.WatchListMenuModel.CategoryMenu", "Category");
    private static final String BY_INDUSTRY_MENU = LocalizerHook.getString_u("commondesktop.util.WatchListMenuModel.ByIndustryMenu", "By industry");
    private static final String PERSONAL_MENU = LocalizerHook.getString_u("commondesktop.util.WatchListMenuModel.PersonalMenu", "Personal");
    private static final String PUBLIC_MENU = LocalizerHook.getString_u("commondesktop.util.WatchListMenuModel.PublicMenu", "Public");
    private static final String LOVERS_AND_LOSERS_MENU = LocalizerHook.getString_u("commondesktop.util.WatchListMenuModel.LoversAndLosersMenu", "Lovers and losers");
    private static final String TOP_10_MENU = LocalizerHook.getString_u("commondesktop.util.WatchListMenuModel.Top10Menu", "Top 10");
    /**
     * Arguments are the group name, then the upper-cased first letters of the first and last list
     * in the chunk, giving for example "Public (A - F)".
     */
    private static final String GROUP_A_TO_Z_MENU = LocalizerHook.getString_u("commondesktop.util.WatchListMenuModel.GroupAToZMenu", "%1$s (%2$s - %3$s)");
    private static final String ACTIVE_ON_SOCIAL = LocalizerHook.getString_u("commondesktop.util.WatchListMenuModel.ActiveOnSocial", "Active on social");

    /**
     * Text used for the item built by getNoneMenuItemModel.
     */
    public static final String NONE = LocalizerHook.getString_u("commondesktop.util.WatchListMenuModel.None", "Clear filter");
    /**
     * Local lists are ordered by numeric id rather than by name.
     */
    private static final Comparator<WatchList> WATCH_LIST_COMPARATOR_BY_ID = Comparator.comparingInt(WatchList::getWatchListId);

    /**
     * Read only for group nodes; getName prefers the wrapped watch list's name whenever one is
     * set.
     */
    private final String name;
    private final WatchList watchList;
    /**
     * Filled only by the static factories below, while the nodes are being built; callers only
     * ever get a read-only view.
     */
    private final List<WatchListMenuModel> subMenuModels = new ArrayList<WatchListMenuModel>();

    private WatchListMenuModel(@Nullable String name, @Nullable WatchList watchList) {
        this.name = name;
        this.watchList = watchList;
    }

    private WatchListMenuModel(String name) {
        this(name, null);
    }

    private WatchListMenuModel(WatchList watchList) {
        this(null, watchList);
    }

    public WatchList getWatchList() {
        return watchList;
    }

    /**
     * A node wrapping a watch list shows that list's own name, so the name field is ignored for
     * it; group nodes have no watch list and use name.
     */
    public String getName() {
        return watchList != null ? watchList.getName() : name;
    }

    /**
     * Collections.unmodifiableList gives a read-only view over the live list, not a copy.
     */
    public List<WatchListMenuModel> getSubMenuModels() {
        return Collections.unmodifiableList(subMenuModels);
    }

    @Override
    public @NonNls String toString() {
        // Prints the name field, which is null for nodes built around a watch list even though
        // getName returns a value for them.
        return "WatchListMenuModel{" +
                "name='" + name + '\'' +
                ", subMenuModels.size()=" + subMenuModels.size() +
                '}';
    }

//--- static part --->>>
    private static final int MAX_MENU_ITEM_COUNT = 30;
    /**
     * A group of more than MAX_MENU_ITEM_COUNT (30) lists is cut into chunks of about
     * MENU_ITEM_COUNT (20); a group of 30 or fewer stays whole.
     */
    private static final int MENU_ITEM_COUNT = 20;

    /**
     * Built lazily and shared by every tree built afterwards.
     */
    private static WatchListMenuModel categoryMenuModel;
    private static WatchListMenuModel industryMenuModel;
    /**
     * Kept so getIndustryMenuModel can tell, by reference, whether industryMenuModel was built
     * from the same GICSList.
     */
    private static GICSList currentAllIndustryList;
    private static WatchListMenuModel noneMenuItemModel;

    /**
     * Makes one group node whose children are leaf nodes for the given lists, in the given order,
     * with no sorting or filtering; empty input gives an empty group.
     */
    public static WatchListMenuModel createSingleLevelMenuModel(String name, List<? extends WatchList> watchLists) {
        WatchListMenuModel menuModel = new WatchListMenuModel(name);
        for (WatchList watchList : watchLists)
            menuModel.subMenuModels.add(new WatchListMenuModel(watchList));
        return menuModel;
    }

    /**
     * Sorts the caller's list in place by name, then returns either one group or several
     * alphabetical chunk groups.
     */
    private static List<WatchListMenuModel> createSplitMenuModels(String name, List<? extends WatchList> watchLists) {
        watchLists.sort(WatchList.NAME_COMPARATOR);
        int watchListCount = watchLists.size();
        List<WatchListMenuModel> watchListMenuModels;
        // With 30 or fewer lists, including none, a single group named exactly name is returned,
        // so an empty group still appears.
        if (watchListCount > MAX_MENU_ITEM_COUNT) {
            // Integer ceiling divisions: 45 lists give menuCount (45+19)/20 = 3 and menuItemCount
            // (45+2)/3 = 15, so the ranges are 0-15, 15-30 and 30-45.
            int menuCount = (watchListCount + MENU_ITEM_COUNT - 1) / MENU_ITEM_COUNT;
            int menuItemCount = (watchListCount + menuCount - 1) / menuCount;
            watchListMenuModels = new ArrayList<WatchListMenuModel>(menuCount);
            for (int i = 0; i < menuCount; i++) {
                int fromIndex = i * menuItemCount;
                int toIndex = fromIndex + menuItemCount;
                // Clamps the last chunk: 41 lists give 3 menus of 14, so the last range 28-42 is
                // cut to 28-41 and holds 13 lists.
                if (toIndex > watchListCount)
                    toIndex = watchListCount;
                // charAt(0) throws on an empty name, so every list in a split group needs a
                // non-empty name; because the lists are sorted by name, the letter ranges rise
                // from chunk to chunk.
                String watchListMenuModelName = String.format(GROUP_A_TO_Z_MENU, name,
                        Character.toUpperCase(watchLists.get(fromIndex).getName().charAt(0)), Character.toUpperCase(watchLists.get(toIndex - 1).getName().charAt(0)));
                // subList is a view of watchLists; the leaf nodes are created from it at once and
                // the view is not kept.
                List<? extends WatchList> menuWatchLists = watchLists.subList(fromIndex, toIndex);
                watchListMenuModels.add(createSingleLevelMenuModel(watchListMenuModelName, menuWatchLists));
            }
        } else
            watchListMenuModels = Collections.singletonList(createSingleLevelMenuModel(name, watchLists));
        // Returned read-only; callers copy the elements with addAll.
        return Collections.unmodifiableList(watchListMenuModels);
    }

    /**
     * Built from TosSpecialList.ALL_TOS_SPECIALS on the first call, then reused.
     */
    private static WatchListMenuModel getCategoryMenuModel() {
        if (categoryMenuModel == null)
            categoryMenuModel = createSingleLevelMenuModel(CATEGORY_MENU, TosSpecialList.ALL_TOS_SPECIALS);
        return categoryMenuModel;
    }

    /**
     * Follows chains of single children: A with one child B, which has no children, counts as a
     * leaf. Any node in the chain with two or more children makes it a non-leaf.
     */
    private static boolean isLeafGicsList(GICSList gicsList) {
        while (true) {
            List<? extends GICSList> children = gicsList.getChildren();
            int childCount = children.size();
            if (childCount == 0)
                return true;
            if (childCount > 1)
                return false;
            gicsList = children.get(0);
        }
    }

    /**
     * Recursive: each child becomes a node wrapping that GICSList. Only non-leaf children get
     * submenus, so nodes below a single-child chain are not shown.
     */
    private static List<WatchListMenuModel> createGICSListMenuModels(GICSList parentGICSList) {
        List<? extends GICSList> gicsLists = parentGICSList.getChildren();
        List<WatchListMenuModel> gicsListMenuModels = new ArrayList<WatchListMenuModel>();
        for (GICSList gicsList : gicsLists) {
            WatchListMenuModel sicListMenuModel = new WatchListMenuModel(gicsList);
            if (!isLeafGicsList(gicsList))
                sicListMenuModel.subMenuModels.addAll(createGICSListMenuModels(gicsList));
            gicsListMenuModels.add(sicListMenuModel);
        }
        return gicsListMenuModels;
    }

    public static WatchListMenuModel getIndustryMenuModel(GICSList allIndustryList) {
        // Rebuilds only when a different GICSList instance is passed; the same instance with
        // changed contents keeps the old tree.
        if (industryMenuModel == null || currentAllIndustryList != allIndustryList) {
            currentAllIndustryList = allIndustryList;
            industryMenuModel = new WatchListMenuModel(BY_INDUSTRY_MENU);
            industryMenuModel.subMenuModels.addAll(createGICSListMenuModels(allIndustryList));
        }
        return industryMenuModel;
    }

    /**
     * Built once from a WatchList made with zero numeric fields, the NONE text and an empty
     * string, then shared.
     */
    private static WatchListMenuModel getNoneMenuItemModel() {
        if (noneMenuItemModel == null)
            noneMenuItemModel = new WatchListMenuModel(new WatchList(0, 0, 0L, 0, NONE, ""));
        return noneMenuItemModel;
    }

    /**
     * Creates the nested watch list menu model, with sub menus selected by {@code subMenus}.
     *
     * @param name            The name
     * @param allPublicLists  List of public watch lists, including Top10 lists
     * @param personalLists   List of personal lists
     * @param localLists      List of local lists
     * @param mtWatchLists    List of midnight trader lists
     * @param allIndustryList instance of GICSList
     * @param socialMediaLists List of social media lists
     * @param subMenus        sub menu groups to include
     * @return nested menu items model object
     */
    public static WatchListMenuModel createWatchListMenuModel(String name, List<WatchList> allPublicLists, List<WatchList> personalLists, List<WatchList> localLists, List<WatchList> mtWatchLists,
                                                              GICSList allIndustryList, List<WatchList> socialMediaLists, Set<WLSubMenuGroup> subMenus) {
        // New lists are filled here, so the caller's allPublicLists is only read.
        List<WatchList> publicLists = new ArrayList<>(allPublicLists.size());
        List<WatchList> topTenLists = new ArrayList<>(allPublicLists.size());
        separatePublicLists(allPublicLists, publicLists, topTenLists);

        // getFilteredLists returns fresh lists, so the sorting done by the private overload never
        // reorders the caller's lists.
        return createWatchListMenuModel(name, getFilteredLists(publicLists, subMenus), getFilteredLists(topTenLists, subMenus),
                                        getFilteredLists(personalLists, subMenus), getFilteredLists(localLists, subMenus),
                                        getFilteredLists(mtWatchLists, subMenus),
                                        allIndustryList, getFilteredLists(socialMediaLists, subMenus), subMenus);
    }

    /**
     * Names starting with "Top10" (case-sensitive) go to topTenTarget; null or other names go to
     * publicTarget. The targets are appended to, not cleared.
     */
    public static void separatePublicLists(@NotNull List<WatchList> allPublicSource, @NotNull List<WatchList> publicTarget,
                                           @NotNull List<WatchList> topTenTarget)
    {
        for (WatchList wl : allPublicSource) {
            String watchListName = wl.getName();
            if (watchListName != null && watchListName.startsWith("Top10"))
                topTenTarget.add(wl);
            else
                publicTarget.add(wl);
        }
    }

    /**
     * Deleted lists are always dropped. Simple lists are kept only with SIMPLE_AND_INDUSTRIES,
     * complex lists only with PUBLIC_AND_DYNAMIC, and a list that is neither always passes.
     */
    private static List<WatchList> getFilteredLists(List<WatchList> watchLists, Set<WLSubMenuGroup> subMenus) {
        boolean isSimpleVisible = subMenus.contains(WLSubMenuGroup.SIMPLE_AND_INDUSTRIES);
        boolean isComplexVisible = subMenus.contains(WLSubMenuGroup.PUBLIC_AND_DYNAMIC);
        List<WatchList> result = new ArrayList<>(watchLists.size());

        for (WatchList watchList : watchLists) {
            if (watchList.isDeleted())
                continue;
            if (!isSimpleVisible && watchList.isSimple())
                continue;
            if (!isComplexVisible && watchList.isComplex())
                continue;
            result.add(watchList);
        }
        return result;
    }

    /**
     * Root children are added in this order: Category, Personal chunks, Public chunks, Lovers and
     * losers, Top 10, By industry, the clear-filter item, local lists, then social media, each
     * only when its flags allow.
     */
    private static WatchListMenuModel createWatchListMenuModel(String name, List<WatchList> publicLists, List<WatchList> topTenLists,
                                                               List<WatchList> personalLists, List<WatchList> localLists, List<WatchList> midnightTraderLists,
                                                               GICSList allIndustryList, List<WatchList> socialMediaLists, Set<WLSubMenuGroup> subMenus) {
        // These lists are the filtered copies, so sorting here changes only this builder's data.
        publicLists.sort(WatchList.NAME_COMPARATOR);
        topTenLists.sort(WatchList.NAME_COMPARATOR);
        personalLists.sort(WatchList.NAME_COMPARATOR);
        localLists.sort(WATCH_LIST_COMPARATOR_BY_ID);
        midnightTraderLists.sort(WatchList.NAME_COMPARATOR);
        WatchListMenuModel menuModel = new WatchListMenuModel(name);

        if (subMenus.contains(WLSubMenuGroup.CATEGORIES))
            menuModel.subMenuModels.add(getCategoryMenuModel());
        // Personal is added whatever the flags, even when empty, as one group or several chunks.
        menuModel.subMenuModels.addAll(createSplitMenuModels(PERSONAL_MENU, personalLists));
        // Public, Lovers and losers, Top 10 and By industry all need PUBLIC_AND_DYNAMIC; By
        // industry also needs SIMPLE_AND_INDUSTRIES.
        if (subMenus.contains(WLSubMenuGroup.PUBLIC_AND_DYNAMIC)) {
            menuModel.subMenuModels.addAll(createSplitMenuModels(PUBLIC_MENU, publicLists));
            if (subMenus.contains(WLSubMenuGroup.MIDNIGHT_TRADER))
                menuModel.subMenuModels.add(createSingleLevelMenuModel(LOVERS_AND_LOSERS_MENU, midnightTraderLists));
            // Top 10 and Lovers and losers are added even when empty, unlike the social media
            // group.
            menuModel.subMenuModels.add(createSingleLevelMenuModel(TOP_10_MENU, topTenLists));
            if (subMenus.contains(WLSubMenuGroup.SIMPLE_AND_INDUSTRIES))
                menuModel.subMenuModels.add(getIndustryMenuModel(allIndustryList));
        }

        if (subMenus.contains(WLSubMenuGroup.NONE_ITEM))
            menuModel.subMenuModels.add(getNoneMenuItemModel());

        // Local lists become direct leaf items of the root, not a group.
        if (subMenus.contains(WLSubMenuGroup.LOCAL))
            for (WatchList list : localLists)
                menuModel.subMenuModels.add(new WatchListMenuModel(list));

        // The social group is left out when it has no lists.
        if (subMenus.contains(WLSubMenuGroup.SOCIAL_MEDIA) && !socialMediaLists.isEmpty())
            menuModel.subMenuModels.add(createSingleLevelMenuModel(ACTIVE_ON_SOCIAL, socialMediaLists));

        return menuModel;
    }
//<<<--- static part ---
}
