/*
 * Declares no fields or methods, so it holds no state or behaviour.
 */
package pl.ralmevel.applauncher;

class EmptyMarker {
}
