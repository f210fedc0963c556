package com.fenvetro.nodetable;

/**
 * The <code>SingleEntityFilter</code> class
 * This class used to find only one exact row in nodeTable.
 * Defines a functional interface to accept or discard entities.
 * It is used in {@link NodeTableModel#findRow}.
 */
public class SingleEntityFilter<T> implements EntityFilter<T> {
	private T entity;
	
	public SingleEntityFilter(T entity) {
		this.entity = entity;
	}

	public boolean accept(T entity) {
		// equals is called on the tested entity, so passing null to accept throws
		// NullPointerException.
		return entity.equals(this.entity);
	}

}
