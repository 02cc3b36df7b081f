/*
 * Declares native entry points through which Java hands paths, tokens, scan results, network,
 * location and BLE events to native code. It also drives a string-keyed Lua callback registry.
 * Calling any of these before the native library is loaded throws UnsatisfiedLinkError.
 */
package com.calvoria.mslict;

public class JNIStub {
    public static native String md5(String text);
    public static native int SetAppPath(String path);
    public static native int SetDocPath(String path);
    public static native int SetCachePath(String path);
    public static native int SetNotiTokenReady(String token);
    public static native int SetZBarResult(String buffer);
    public static native int SetNetworkChanged(String description);

    /**
     * Invokes the Lua callback registered under key with args; the returned int is only logged by
     * callers.
     */
    public static native int CallLuaCBEntry(String key, Object[] args);
    public static native int RemoveLuaCBEntry(String key);
    public static native int AdsClicked(int adsid);

    public static native int UserAvatarSelectionCB(boolean cancel, byte[] data, String filepath);

    public static native int EspTouchConfigTaskResultAddedCB(String bssid, String address);

    public static native int LocationMgmtLocationChangedNtf(String desc);
    public static native int LocationMgmtGeocodeReversedNtf(String tag, String desc);

    public static native int BleDeviceDiscoveredNtf(String cbType, int rssi, String rawadv, float distance);
    public static native int BleDeviceStatusChangedNtf(String mac, int status, String tag);
	public static native int BleDeviceMessageReceivedNtf(String mac, String uuid, byte[] data);
}
