/*
 * Lets a widget report its type as a string.
 */
package kony.bridge;

public interface KonyWidget {
    String getKonyWidgetType();
}
