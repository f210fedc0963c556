package com.fenvetro.tos.ui.user.util.cataloguer;

import com.fenvetro.tos.localizer.LocalizerHook;

import java.util.Collections;
import java.util.List;

/**
 * Generates simple list of items separating the list in submenus of specified size.
 * Items will be sorted alphabetically.
 */
public class SimpleCataloguer extends CataloguerBase {
    /**
     * Creates new cataloguer that will not produce submenus if base catalogue size is
     * less or equals then specified maxMenuItemCount and will create minimal number of
     * submenus each containing at most menuItemCount catalogue items.
     * @param maxMenuItemCount maximum item count that would be displayed in catalogue without separating in submenus.
     * @param menuItemCount maximum number of items in each submenu.
     */
    public SimpleCataloguer(int maxMenuItemCount, int menuItemCount) {
        this.maxMenuItemCount = maxMenuItemCount;
        this.menuItemCount = menuItemCount;
    }

    public void init(List<String> items) {
        // Sorts the caller's list in place, so the list must be mutable. Upper and lower case
        // compare equal.
        Collections.sort(items, String.CASE_INSENSITIVE_ORDER);

        int size = items.size();

        // The root name is never displayed, because CataloguerBase processes only the root's
        // children.
        CatalogueBranch catalogue = new CatalogueBranch(CATALOGUE);

        // menuItemCount must be above zero or the division below fails. Items are split only when
        // there are more than maxMenuItemCount of them.
        if (size > maxMenuItemCount) {
            // create submenues
            int menuCount = (size + menuItemCount - 1) / menuItemCount;
            // The local shadows the field and spreads items evenly over the minimal menu count.
            // For example, 25 items with a limit of 10 give 3 menus of 9, 9 and 7 rather than 10,
            // 10 and 5.
            int menuItemCount = (size + menuCount - 1) / menuCount;
            for (int i = 0; i < menuCount; i++) {
                int fromIndex = i * menuItemCount;
                int toIndex = fromIndex + menuItemCount;
                // The last submenu may be shorter than the others.
                if (toIndex > size)
                    toIndex = size;

               // The label spans the upper-cased first letters of the first and last items, e.g.
               // "(A - F)". Every item must be non-empty, or charAt(0) throws.
               String sectionName = "(" + Character.toUpperCase(items.get(fromIndex).charAt(0)) +
                       " - " + Character.toUpperCase(items.get(toIndex - 1).charAt(0)) + ")";

                CatalogueBranch branch = new CatalogueBranch(sectionName);

                for (String item : items.subList(fromIndex, toIndex)) {
                    branch.add(new CatalogueEntry(item));
                }
                catalogue.add(branch);
            }
        } else {
            // generate single-level simple catalogue
            for (String item : items) {
                catalogue.add(new CatalogueEntry(item));
            }
        }

        setCatalogue(catalogue);
    }

    private static final String CATALOGUE = LocalizerHook.getString_u(
            "userbase.util.cataloguer.SimpleCataloguer.Catalogue", "catalogue");

    private final int maxMenuItemCount;
    private final int menuItemCount;
}
