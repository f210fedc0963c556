/*
 * Indexed view pairing each position with the margining used for it.
 */
package com.fenvetro.tos.data.margin;

import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.math.PositionMargining;

public interface PositionTable {
	int getCount();
	Position getPosition(int index);
	PositionMargining getMargining(int index);
}
