package com.solvavo.api.ui;

/** The page's kony and voltmx object. */
public class KonyJsInterfaceToWebview {
}
