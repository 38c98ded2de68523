/*
 * Holds a single mutable int count, which starts at zero and has no behavior around it.
 */
package unnamed;

final class Counter {

    int count;

    Counter() {
    }
}
