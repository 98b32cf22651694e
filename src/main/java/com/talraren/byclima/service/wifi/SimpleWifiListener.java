/*
 * Implements each ListenerItf callback it overrides with a verbose log line under the WiFi tag and
 * no other effect, so subclasses can override only the events they handle and leave the rest
 * logged. Only the device status and device-found callbacks include their arguments in the
 * message.
 */
package com.talraren.byclima.service.wifi;

import android.util.Log;

import com.talraren.openvimar.Constants;
import com.talraren.openvimar.ListenerItf;
import com.talraren.openvimar.OpenTalrarenObject;

import java.util.HashMap;

public class SimpleWifiListener implements ListenerItf {

    /**
     * The response text and the object map are ignored here; a subclass that needs them must
     * override this method.
     */
    @Override
    public void onCommandResponse(String deviceId, String messageId, String response, HashMap<Integer, OpenTalrarenObject> objects) {
        Log.v("WiFi", "SimpleWiFiListener: onCommandResponse");
    }

    @Override
    public void onError(String deviceId, String messageId, String errors) {
        Log.v("WiFi", "SimpleWiFiListener: onError");
    }

    @Override
    public void onChangeStatus(String deviceId, HashMap<Integer, OpenTalrarenObject> objects) {
        Log.v("WiFi", "SimpleWiFiListener: onChangeStatus");
    }

    @Override
    public void onChangeConnection(String deviceId, String status, int code) {
        Log.v("WiFi", "SimpleWiFiListener: onChangeConnection");
    }

    @Override
    public void onExpire(String deviceId, String messageId) {
        Log.v("WiFi", "SimpleWiFiListener: onExpire");
    }

    @Override
    public void onDeviceStatusChange(String deviceId, Constants.openTalrarenStates newStatus) {
        Log.v("WiFi", "SimpleWiFiListener: onDeviceStatusChange: " + newStatus);
    }

    @Override
    public void onDeviceFound(String deviceId, String deviceName) {
        Log.v("WiFi", "SimpleWiFiListener: onDeviceFound: " + deviceId + " -> " + deviceName);
    }

}
