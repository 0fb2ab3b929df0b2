/*
 * Declares an empty package-private class with no fields or methods.
 */
package org.peldelia.momona.view.service;

class WallpaperPlaceholder {

}
