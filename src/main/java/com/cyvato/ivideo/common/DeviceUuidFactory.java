/*
 * Reads the stored id, or makes a random UUID and stores it when the stored value is empty, so
 * every factory in the app returns the same value afterwards.
 */
package com.cyvato.ivideo.common;

import android.content.Context;

import java.util.UUID;

/**
 * The id this installation sends to the server as its device guid: made once, then kept in the
 * "device" preferences.
 */
public class DeviceUuidFactory {
	private final UUID uuid;

	public DeviceUuidFactory(Context context) {
		// The class lock stops two threads from both seeing no id and saving different ones.
		synchronized (DeviceUuidFactory.class) {
			String id = ShareInfo.getSharedPreferencesValue(context, "device", "uuid", "");
			if (id.length() == 0) {
				id = UUID.randomUUID().toString();
				ShareInfo.saveSharedPreferencesValue(context, "device", "uuid", id);
			}
			uuid = UUID.fromString(id);
		}
	}

	public UUID getDeviceUuid() {
		return uuid;
	}
}
