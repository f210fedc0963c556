/*
 * Position table whose margining at each index is the position's own projected margining.
 */
package com.fenvetro.tos.data.margin;

import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.math.PositionMargining;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ProjectedPositionTable implements PositionTable {
	private final List<Position> positions;

	/**
	 * Copies the collection into its own list, so later changes to the caller's collection do not
	 * shift indexes.
	 */
	public ProjectedPositionTable(Collection<Position> positions) {
		this.positions = new ArrayList<>(positions);
	}

	@Override
	public int getCount() {
		return positions.size();
	}

	@Override
	public Position getPosition(int i) {
		return positions.get(i);
	}

	@Override
	public PositionMargining getMargining(int i) {
		return positions.get(i).getProjectedMargining();
	}
}
