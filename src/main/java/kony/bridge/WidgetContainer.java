/*
 * Exposes the layout that wraps a widget's view.
 */
package kony.bridge;

import android.view.View;

public interface WidgetContainer {
    View getContainerLayout();
}
