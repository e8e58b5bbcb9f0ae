package com.zenbedor.base.uilib;

/**
*
 * 扩展给页面调用的SDK API接口
 */
public abstract interface WebActionListener {

    //给页面调用的SDK API接口
	public abstract boolean onStCallNative(String strCmd, String param);

}
