/*
 * Holds a user's profile, membership and counters, and works out from regtime how many days the
 * user has been registered.
 */
package com.zenbedor.base.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UserItem implements Serializable
{
	private static final long serialVersionUID = 0L;
	public int id;							//用户ID
	public String name;						//昵称
	public String upic;						//头像地址
	public String phone;
	public int loginType;					//登录方式
	public String chatclientid;				//聊天室中的client_id
	public String vipdeadline;				//会员到期时间
	public boolean bvip;
	public int admintype;					//0 普通用户，1、2、3 管理员类型
	public int stat;						//1 被禁言
	public String forbdeadline;				//禁言到期时间
	public String regtime;					//注册时间，"yyyy-MM-dd HH:mm:ss"
	public int fannum;						//粉丝数
	public int follownum;					//关注数
	public int score;						//金币
	public int followstauts;				//当前用户是否关注了他，1 已关注
	public int mPicLike;					//收到的花
	public int mComLikeAdd;					//新增的评论赞

	/**
	 * Days since registration, counting the day of registration as day 1; 0 while regtime is
	 * unknown or cannot be read.
	 */
	public int getFuDay()
	{
		if (TextUtils.isEmpty(regtime))
		{
			return 0;
		}
		try
		{
			// Only the date part is read; the time after it is ignored.
			Date regday = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(regtime);
			// Integer division drops part days. For example, 36 hours after midnight of the
			// registration day gives 1 + 1 = 2, and any time on that day itself gives 1. The
			// parsed date is midnight in the device's default time zone.
			return (int) ((System.currentTimeMillis() - regday.getTime()) / (24 * 3600 * 1000L)) + 1;
		} catch (ParseException e)
		{
			return 0;
		}
	}

	//腐龄
	public String getFuTime()
	{
		// Appends the day unit to getFuDay's count, so an unknown regtime gives 0 followed by the
		// unit.
		return getFuDay() + "天";
	}
}
