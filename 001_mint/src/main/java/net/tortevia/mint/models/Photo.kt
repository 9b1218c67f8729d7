/*
 * Holds an image path with a mutable flag for whether it is selected.
 */
package net.tortevia.mint.models

data class Photo(val path: String,
                 var selected: Boolean = false)
