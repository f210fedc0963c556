package com.fenvetro.tos;

/**
 * Makes possible to get a service name if it is used in the cluster
 */
public interface WithClusterServiceName {

	/**
	 * @return the name of the service if it is used in the cluster
	 */
	String getClusterServiceName();
}
