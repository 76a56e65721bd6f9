/*
 * Maps numeric error codes to display messages read from a properties file in the SDK directory on
 * external storage. init records the download URL and loads the file if it is present. When the
 * network is up but the file is missing, init asks RequestFacade to fetch it. lookup reads the
 * loaded entries and reruns init while nothing has been loaded, and one shared instance holds
 * those entries.
 */
package com.ralvitra.sdk.util;

import android.text.TextUtils;

import com.ralvitra.sdk.manager.RequestFacade;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

public class ErrorCodeManager {
	private static final String TAG = ErrorCodeManager.class.getSimpleName();

	private Properties properties = new Properties();

	private String downloadUrl = null;

	private static ErrorCodeManager instance = null;

	private ErrorCodeManager() {
	}

	public static ErrorCodeManager getInstance() {
		if (instance == null) {
			instance = new ErrorCodeManager();
		}

		return instance;
	}

	/**
	 * The code becomes its decimal string, so 404 looks up the key "404"; null comes back when no
	 * entry matches.
	 */
	public String getErrorMessage(int errorCode) {
		return lookup(String.valueOf(errorCode));
	}

	/**
	 * 初始化数据 1.加载本地文件 2.本地文件不存在时从服务器下载
	 * 
	 */
	public void init(String downloadUrl) {
		// The URL is kept so that lookup can call init again later when the table is still empty.
		this.downloadUrl = downloadUrl;

		if (FileUtils2.fileExists("", SdkConstants.configFileName)) {
			loadProperties();
		}

		if (NetworkChecker.isNetworkAvailable(SdkManager.getInstance().getContext())) {
			if (!FileUtils2.fileExists("", SdkConstants.configFileName)) {

				Log.e(TAG, "错误码文件不存在，需要下载.");
				// 去服务器下载文件
				RequestFacade.postErrorCodeFile(downloadUrl);
			} else {
				Log.i(TAG, "错误码文件存在，需要检查是否有更新.");
			}
		}
	}

	/**
	 * 查找显示内容
	 * 
	 * @param key
	 * @return
	 */
	public String lookup(String key) {
		String result = null;
		if (TextUtils.isEmpty(key)) {
			return result;
		} else {
			if (properties != null) {
				Object obj = properties.get(key);

				if (obj != null) {
					try {
						// Properties.load(InputStream) reads the bytes as ISO-8859-1, so turning
						// the value back into those bytes and decoding them as UTF-8 recovers text
						// that the file stores as UTF-8.
						result = new String(((String) obj).getBytes("ISO-8859-1"), "utf-8");
						return result;
					} catch (UnsupportedEncodingException e) {
						return result;
					}
				} else {
					// A miss on an empty table with a known URL reruns init, so loading or
					// downloading is retried on each such lookup; this call itself still returns
					// null.
					if (properties.size() == 0 && downloadUrl != null) {
						init(downloadUrl);
					}
				}
			}

			return result;
		}
	}

	public void loadProperties() {
		InputStream is = null;
		try {
			is = FileUtils2.openFileStream("", SdkConstants.configFileName);
			Log.i(TAG, "errorsfilename:" + SdkConstants.configFileName);
			// The fallback name is tried only when the configured file cannot be opened from the
			// SDK directory.
			if (is == null) {
				is = FileUtils2.openFileStream("", "cloudwindow_zh_CN.properties");
			}

			if (is != null) {
				// load adds or replaces keys in the existing table rather than clearing it first.
				this.properties.load(is);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
