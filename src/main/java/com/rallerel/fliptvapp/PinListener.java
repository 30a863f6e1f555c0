/*
 * Callbacks that PinDialog fires for an entered PIN or a cancel.
 */
package com.rallerel.fliptvapp;

public interface PinListener {
    void onApplyPin(String pin);
    void onCancelPin();
}
