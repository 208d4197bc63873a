/*
 * Declares an empty profiler class that holds no state and defines no behavior.
 */
package main.java.encephalon.profiler;

public class RateMeter {
}
