/*
 * Declares an empty interface that has no methods or constants.
 */
package org.peldelia.momona.view.fragment;

public interface Listener {
}
