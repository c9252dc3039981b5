package com.mivorio.dev315366.app303239;

/**
 * An item that can be activated.
 */
public interface Activatable {
	/**
	 * @return true if active, false otherwise
	 */
	boolean isActive();
}
