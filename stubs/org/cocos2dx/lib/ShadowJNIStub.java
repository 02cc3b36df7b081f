/*
 * Stand-in for the engine's native side of JNIStub (a Robolectric shadow, named in
 * src/test/resources/robolectric.properties): each native method is recorded by NativeCalls;
 * md5 computes the real MD5 hex digest, as the engine does.
 */
package org.cocos2dx.lib;

import com.calvoria.mslict.JNIStub;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JNIStub.class)
public class ShadowJNIStub {
	static String md5Hex(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	@Implementation
	protected static String md5(String text) {
		NativeCalls.record("md5", text);
		return md5Hex(text);
	}

	@Implementation
	protected static int SetAppPath(String path) {
		return NativeCalls.record("SetAppPath", path);
	}

	@Implementation
	protected static int SetDocPath(String path) {
		return NativeCalls.record("SetDocPath", path);
	}

	@Implementation
	protected static int SetCachePath(String path) {
		return NativeCalls.record("SetCachePath", path);
	}

	@Implementation
	protected static int SetNotiTokenReady(String token) {
		return NativeCalls.record("SetNotiTokenReady", token);
	}

	@Implementation
	protected static int SetZBarResult(String buffer) {
		return NativeCalls.record("SetZBarResult", buffer);
	}

	@Implementation
	protected static int SetNetworkChanged(String description) {
		return NativeCalls.record("SetNetworkChanged", description);
	}

	@Implementation
	protected static int CallLuaCBEntry(String key, Object[] args) {
		return NativeCalls.record("CallLuaCBEntry", key, args);
	}

	@Implementation
	protected static int RemoveLuaCBEntry(String key) {
		return NativeCalls.record("RemoveLuaCBEntry", key);
	}

	@Implementation
	protected static int AdsClicked(int adsid) {
		return NativeCalls.record("AdsClicked", adsid);
	}

	@Implementation
	protected static int UserAvatarSelectionCB(boolean cancel, byte[] data, String filepath) {
		return NativeCalls.record("UserAvatarSelectionCB", cancel, data, filepath);
	}

	@Implementation
	protected static int EspTouchConfigTaskResultAddedCB(String bssid, String address) {
		return NativeCalls.record("EspTouchConfigTaskResultAddedCB", bssid, address);
	}

	@Implementation
	protected static int LocationMgmtLocationChangedNtf(String desc) {
		return NativeCalls.record("LocationMgmtLocationChangedNtf", desc);
	}

	@Implementation
	protected static int LocationMgmtGeocodeReversedNtf(String tag, String desc) {
		return NativeCalls.record("LocationMgmtGeocodeReversedNtf", tag, desc);
	}

	@Implementation
	protected static int BleDeviceDiscoveredNtf(String cbType, int rssi, String rawadv, float distance) {
		return NativeCalls.record("BleDeviceDiscoveredNtf", cbType, rssi, rawadv, distance);
	}

	@Implementation
	protected static int BleDeviceStatusChangedNtf(String mac, int status, String tag) {
		return NativeCalls.record("BleDeviceStatusChangedNtf", mac, status, tag);
	}

	@Implementation
	protected static int BleDeviceMessageReceivedNtf(String mac, String uuid, byte[] data) {
		return NativeCalls.record("BleDeviceMessageReceivedNtf", mac, uuid, data);
	}
}
