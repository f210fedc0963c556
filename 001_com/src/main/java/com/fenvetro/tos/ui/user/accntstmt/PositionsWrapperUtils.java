/*
 * Matches historical positions against current positions by underlying symbol. The account key
 * must also match, unless the historical position has a null key. selectPositions keeps each
 * historical position that matches at least one current position, in the order of the historical
 * collection. findHistorical returns only the first historical match for one position, or an empty
 * list.
 */
package com.fenvetro.tos.ui.user.accntstmt;

import com.fenvetro.tos.data.Position;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PositionsWrapperUtils {

    private PositionsWrapperUtils() {
    }

    /**
     * Runs in historical-count times position-count steps. The break adds a historical position at
     * most once, even if several current positions share its symbol.
     */
    public static List<Position> selectPositions(List<Position> positions, Collection<Position> historicalPositions) {
        List<Position> result = new LinkedList<Position>();
        for (Position historicalPosition : historicalPositions) {
            for (Position position : positions) {
                if (isHistoricPosition(historicalPosition, position)) {
                    result.add(historicalPosition);
                    break;
                }
            }
        }
        return result;
    }

    public static List<Position> findHistorical(Position position, Collection<Position> historicalPositions) {
        for (Position historicalPosition : historicalPositions) {
            if (isHistoricPosition(historicalPosition, position)) {
                return Collections.singletonList(historicalPosition);
            }
        }
        return Collections.emptyList();
    }

    /**
     * A historical position with a null account key matches positions of any account; otherwise
     * the keys must be equal. For example, a null key with symbol "X" matches a current "X"
     * position in any account.
     */
    private static boolean isHistoricPosition(Position historicalPosition, Position position) {
        return (historicalPosition.getAccountKey() == null || historicalPosition.getAccountKey().equals(position.getAccountKey()))
                && position.getUnderlyingSymbol().equals(historicalPosition.getUnderlyingSymbol());
    }
}
