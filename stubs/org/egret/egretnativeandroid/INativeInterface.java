/*
 * Stand-in for the Egret Native engine's INativeInterface (see EgretNativeAndroid): a handler for
 * the messages sent to one name of the JSON bridge.
 */
package org.egret.egretnativeandroid;

public interface INativeInterface {
    void callback(String message);
}
