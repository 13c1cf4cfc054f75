package com.fenrelia.framework.common.base;

import java.io.Serializable;

/**
 * Marker for entities that are passed in Intents and Bundles.
 */
public interface IEntity extends Serializable {
}
