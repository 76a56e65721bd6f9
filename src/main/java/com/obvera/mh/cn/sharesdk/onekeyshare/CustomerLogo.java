package com.obvera.mh.cn.sharesdk.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 定制化Logo
 */
public class CustomerLogo {

    /** 显示在九宫格的logo */
    public Bitmap logo;
	/** logo的名称 */
    public String label;
	/** logo的点击事件 */
    public View.OnClickListener listener;

}
