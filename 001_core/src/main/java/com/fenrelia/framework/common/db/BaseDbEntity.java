/*
 * Base for rows that carry creation and modification times; subclasses add their own columns and
 * stay Serializable.
 */
package com.fenrelia.framework.common.db;

import java.io.Serializable;

/**
 * A table row with its creation and modification times.
 */
public class BaseDbEntity implements Serializable {

	private static final long serialVersionUID = -2157093185042911541L;

	private long createAt;

	private long modifiedAt;

	public void setCreateAt(long createAt) {
		this.createAt = createAt;
	}

	public void setModifiedAt(long modifiedAt) {
		this.modifiedAt = modifiedAt;
	}
}
