/*
 * Holds one process-wide list of known LAN device configurations, filled from the spSDKDevice
 * shared preferences or by addDevice; every method locks on the list itself.
 */
package com.ralvitra.sdk.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvitra.sdk.util.LanConfig;
import com.ralvitra.sdk.util.SdkManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class DeviceStore {
	
	private static volatile DeviceStore instance = null;

	private List<LanConfig> devices = new ArrayList<LanConfig>();

	private DeviceStore() {}
	
	public static DeviceStore getInstance() {
		if (instance == null) {
			synchronized (DeviceStore.class) {
				if (instance == null) instance = new DeviceStore();
			}
		}
		return instance;
	}
	
	/**
	 * Returns the first entry whose device id equals the argument, or null when none matches.
	 */
	public LanConfig findDevice(String deviceId) {
		synchronized (devices) {
			for (LanConfig config : devices) {
				if (config.getDeviceId().equals(deviceId)) {
					return config;
				}
			}
			return null;
		}
	}
	
	public void addDevice(LanConfig config) {
		synchronized (devices) {
			devices.add(config);
		}
	}
	
	/**
	 * Replaces the whole list with one LanConfig per stored key, built from that key and its
	 * string value. With no context, the list is left as it was.
	 */
	public void loadDevices() {
		synchronized (devices) {
			if (SdkManager.getInstance().getContext() != null) {
				SharedPreferences sharedPreferences = 
						SdkManager.getInstance().getContext().
						getSharedPreferences("spSDKDevice", Context.MODE_PRIVATE);
				Map<String, String> map = (Map<String, String>) sharedPreferences.getAll();
				devices.clear();
				for (Entry<String, String> item : map.entrySet()) {
					devices.add(LanConfig.fromJson(item.getKey(), item.getValue()));
				}
			}
		}
	}
	
	/**
	 * Returns the internal list itself, not a copy. A caller iterating it while other threads add
	 * or load should hold the same lock on it.
	 */
	public List<LanConfig> getDevices() {
		synchronized (devices) {
			return devices;
		}
	}
	
}
