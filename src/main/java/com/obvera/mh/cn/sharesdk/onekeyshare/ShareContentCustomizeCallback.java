package com.obvera.mh.cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

/**
 * 分享内容定制的回调接口
 * 
 */
public interface ShareContentCustomizeCallback {

	/** 在某个平台的分享内容准备就绪后回调 */
	void onShare(Platform platform, Platform.ShareParams paramsToShare);

}
