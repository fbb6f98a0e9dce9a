/*
 * A view that takes margin and padding arrays in left, top, right, bottom order.
 */
package kony.bridge;

public interface LayoutHost {
    void applyMargins(int margins[]);

    void applyPadding(int padding[]);
}
