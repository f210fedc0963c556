package com.fenvetro.tos.mobile;

import java.io.Serializable;

/**
 * A release note of a mobile application, as the release notes service lists, creates and updates
 * it. The client reads none of its contents.
 */
public class ReleaseNote implements Serializable {
	private static final long serialVersionUID = 1L;
}
