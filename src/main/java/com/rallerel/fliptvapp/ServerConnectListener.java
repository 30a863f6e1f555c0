/*
 * Callback with one method that receives the Server being connected to.
 */
package com.rallerel.fliptvapp;

public interface ServerConnectListener {
    void onConnecting( Server server);
}
