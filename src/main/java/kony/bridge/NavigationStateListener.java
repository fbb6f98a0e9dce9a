/*
 * Told when a named boolean navigation state, such as a StateKeys entry, changes.
 */
package kony.bridge;

public interface NavigationStateListener {
    void onStateChanged(String key, boolean value);
}
