/*
 * Lazily created singleton that writes the LAN configs to the "spSDKDevice" preferences file, one
 * entry per device. If the SDK has no context yet, updateConfigs does nothing and returns without
 * error.
 */
package com.ralvitra.sdk.lan;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvitra.sdk.util.LanConfig;
import com.ralvitra.sdk.util.SdkManager;

import java.util.List;

/**
 * 保存局域网配置到spSDKDevice, 启动SDK时DeviceStore.loadDevices()从中读回
 */
public class LanManager {

	private static LanManager instance = null;

	private LanManager() {}

	public static synchronized LanManager getInstance() {
		if (instance == null) instance = new LanManager();
		return instance;
	}

	/**
	 * Replaces the stored configs with the given list: key deviceId, value LanConfig.toString().
	 */
	public void updateConfigs(List<LanConfig> configs) {
		Context context = SdkManager.getInstance().getContext();
		if (context == null) return;
		SharedPreferences.Editor editor = context.getSharedPreferences("spSDKDevice", Context.MODE_PRIVATE).edit();
		// SharedPreferences applies clear() before the puts, so the file ends up holding exactly
		// this list. An empty list empties it. If two configs share a deviceId, the later one
		// wins.
		editor.clear();
		// Locks the list while iterating, so other code that also synchronizes on it cannot change
		// it mid-loop. apply() then writes to disk asynchronously.
		synchronized (configs) {
			for (LanConfig config : configs) {
				editor.putString(config.getDeviceId(), config.toString());
			}
		}
		editor.apply();
	}
}
