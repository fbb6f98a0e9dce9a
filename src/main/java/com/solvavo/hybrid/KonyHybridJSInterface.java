package com.solvavo.hybrid;

/** The page's androidhybrid object, for the app of the given id. */
public class KonyHybridJSInterface {
    /**
     * Fixed at construction; the tests show a widget built with id 0 gets no androidhybrid object.
     */
    private final int appId;

    public KonyHybridJSInterface(int appId) {
        this.appId = appId;
    }
}
