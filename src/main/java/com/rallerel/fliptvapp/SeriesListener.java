/*
 * Callback pair for SeriesDialog: an entry picked, or the dialog cancelled with Back.
 */
package com.rallerel.fliptvapp;

public interface SeriesListener {
     void onOpenSerie(String serie);
     void onCancelSerie();
}
