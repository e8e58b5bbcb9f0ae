/*
 * A plain holder with public fields and no logic, filled field by field when a list or a play
 * answer is parsed.
 */
package com.zenbedor.base.bean;

/**
 * One video of a TV channel; status, msg and offset come only from the play request.
 */
public class TvData
{
	public int id;
	public String des;
	public String url;
	public int dur;							//时长，秒
	public int stat;						//状态，3时列表里显示标记
	public int status;						//播放请求的状态，非0时提示msg
	public String msg;
	public int offset;						//播放开始位置，秒
}
