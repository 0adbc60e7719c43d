/*
 * Declares an empty holder type with no fields or methods.
 */
package eu.jalvirix.cordless.widgets;

public class CameraHostItemViewHolder {
}
