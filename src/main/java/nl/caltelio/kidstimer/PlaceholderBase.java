/*
 * Declares an empty abstract base class that has no members.
 */
package nl.caltelio.kidstimer;

public abstract class PlaceholderBase {
}
