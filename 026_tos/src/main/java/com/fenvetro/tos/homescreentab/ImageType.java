package com.fenvetro.tos.homescreentab;

/**
 * Kind of an image uploaded to the home tab configuration service as a thumbnail. The client names
 * no kind itself; the kinds are the server's.
 */
public enum ImageType {
}
