/*
 * Static helpers that build the unsorted table models of the position statement and load header
 * entities from positions. Models made here have their sorting model cleared, so row order is the
 * entity list's order. PositionStatementPanel relies on this when it maps selection indices to
 * list entries. The title model helper also keeps the header entity's ITM day count in step with
 * user properties. The position helpers drop null entries and fetch updated quotes for each
 * underlying, in the same order.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.ColumnList;
import com.fenvetro.nodetable.EntityList;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.FullQuoteBetaAgent;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class PositionStatementPanelUtil {

    /**
     * A private constructor, so the class is used only through its static methods.
     */
    private PositionStatementPanelUtil() {}

    /**
     * Creates a {@code TosNodeTableModel} with single entity in model.
     * No sorting is applied.
     */
    public static <T> TosNodeTableModel<T> createTableModel(ContextDescriptor cd, T entity, ColumnList columnList) {
        return createTableModel(cd, new ArrayEntityList<>(Collections.singleton(entity)), columnList);
    }

    /**
     * Creates a {@code TosNodeTableModel} with passed {@code entityList} as base entities
     * list. No sorting is applied.
     */
    public static <T> TosNodeTableModel<T> createTableModel(ContextDescriptor cd,
                                                            EntityList<T> entityList,
                                                            ColumnList columnList)
    {
        TosNodeTableModel<T> model = new TosNodeTableModel<>(cd, entityList, columnList);
        // With no sorting model, view rows follow the entity list order.
        model.setSortingModel(null);
        return model;
    }

    public static TosNodeTableModel<PositionHeaderEntityImpl> createTitleModel(ContextDescriptor cd,
                                                                               PositionHeaderEntityImpl titleEntity,
                                                                               ColumnList columnList)
    {
        TosNodeTableModel<PositionHeaderEntityImpl> titleModel = createTableModel(cd,
                new ArrayEntityList<>(Collections.singleton(titleEntity)), columnList);

        // process MARK_ITM_POSITION property
        cd.addAndFireListener(UserProperties.KEY, key -> {
            if (key == UserProperties.KEY) {
                int markItmDays = UserProperties.get(cd, UserProperty.MARK_ITM_POSITION);
                titleEntity.setMarkITMDays(markItmDays);
                titleModel.fireTableDataChanged();
            }
        });
        return titleModel;
    }

    /**
     * Keeps the input order. Empty input or all-null input gives an empty list.
     */
    public static List<Position> getNonNullPositions(Collection<Position> positions) {
        return positions.stream().filter(Objects::nonNull).collect(Collectors.toList());
    }

    public static FullQuote[] getFullQuotes(ContextDescriptor cd, List<Position> positions) {
        // Symbols line up with positions, so quote i belongs to position i's underlying, the same
        // order setPositions receives.
        String[] symbols = new String[positions.size()];
        for (int i = 0; i < positions.size(); i++) {
            symbols[i] = positions.get(i).getUnderlyingSymbol();
        }

        return FullQuoteBetaAgent.getUpdatedQuotesArray(cd, symbols);
    }

    /**
     * Loads the header entity the same way PositionStatementPanelModel.setPosition does, but fires
     * no model refresh, so the caller must do that.
     */
    public static void updatePositions(@NotNull ContextDescriptor cd,
                                       @NotNull PositionHeaderEntityImpl phe,
                                       @NotNull Collection<Position> positions,
                                       Account account)
    {
        List<Position> nonNullPositions = getNonNullPositions(positions);

        phe.setAccount(account);
        phe.setPositions(nonNullPositions, getFullQuotes(cd, nonNullPositions));
    }

}
