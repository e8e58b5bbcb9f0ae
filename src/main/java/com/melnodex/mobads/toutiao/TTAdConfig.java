/*
 * Holds settings for an ad SDK as a fluent builder: each setter stores one value and returns this,
 * so calls can be chained, and the get/is methods read the values back. The flag and number fields
 * are boxed, so any field that was never set stays null, which lets a reader tell unset apart from
 * false or zero.
 */
package com.melnodex.mobads.toutiao;

/**
 * 配置toutiao广告系统对象，通过setXX()构建对象
 */
public class TTAdConfig
{
	private String		mAppId;			// 应用ID
	private String		mName;			// App 名称
	private Boolean		mIsPaid;		// 是否是付费应用
	private Integer		mGender;		// 用户性别
	private Integer		mAge;			// 用户年龄
	private String		mKeyWords;		// 应用关键词
	private String		mData;			// 额外数据
	private Integer		mTitleBarTheme;	// 标题栏主题

	private Boolean mAllowShowNotifiFromSDK; // 是否允许展示通知栏的动态
    private Boolean mOpenDebugMode; // 是否开启debug模式

	private Boolean mAllowLandingPageShowWhenScreenLock; // 是否允许在锁屏页展示“立即下载”dialog
	private ITTGlobalAppDownloadListener mDloadListener; // 全局应用下载监听
	/**
	 * Holds whatever array setDirectDownloadNetworkType received, not a copy of it.
	 */
	private int [] mDirectDownloadNetworkType; 			// 允许列表页直接下载的网络类型

	public String getmAppId()
	{
		return mAppId;
	}

	public String getmName()
	{
		return mName;
	}
	public Boolean ismIsPaid()
	{
		return mIsPaid;
	}
	public Integer getmGender()
	{
		return mGender;
	}
	public Integer getmAge()
	{
		return mAge;
	}
	public String getmKeyWords()
	{
		return mKeyWords;
	}
	public String getmData()
	{
		return mData;
	}

	public Integer getmTitleBarTheme()
	{
		return mTitleBarTheme;
	}

	public Boolean ismAllowShowNotifiFromSDK()
	{
		return mAllowShowNotifiFromSDK;
	}

    public Boolean ismOpenDebugMode()
    {
        return mOpenDebugMode;
    }

	public Boolean ismAllowLandingPageShowWhenScreenLock() 		// 获取是否允许锁屏时弹出 立即下载(应用下载) 弹窗标识
{
	return mAllowLandingPageShowWhenScreenLock;
}

	public ITTGlobalAppDownloadListener getmDloadListener() { 	// 获取全局应用下载监听
		return mDloadListener;
	}

	/**
	 * Returns the stored array itself, so changes made through this reference change the config's
	 * value.
	 */
	public int[] getmDirectDownloadNetworkType()  			// 获取允许列表页直接下载的网络类型
	{
		return mDirectDownloadNetworkType;
	}

	public TTAdConfig setAppId(String appId)
	{
		this.mAppId = appId;
		return this;
	}

	public TTAdConfig setName(String name)
	{
		this.mName = name;
		return this;
	}
	public TTAdConfig setPaid(boolean isPaid)
	{
		this.mIsPaid = new Boolean(isPaid);
		return this;
	}
	public TTAdConfig setGender(int gender)
	{
		// The int is autoboxed into the Integer field; age and title bar theme are stored the same
		// way.
		this.mGender = gender;
		return this;
	}
	public TTAdConfig setAge(int age)
	{
		this.mAge = age;
		return this;
	}
	public TTAdConfig setKeywords(String keyWords)
	{
		mKeyWords = keyWords;
		return this;
	}
	public TTAdConfig setData(String data)
	{
		mData = data;
		return this;
	}

	public TTAdConfig setTitleBarTheme(int titleBarTheme)
	{
		mTitleBarTheme = titleBarTheme;
		return this;
	}
	// 设置是否允许展示通知栏的动态
	public TTAdConfig setAllowShowNotifiFromSDK(boolean allow)
	{
		this.mAllowShowNotifiFromSDK = new Boolean(allow);
		return this;
	}

	/**
	 * 开启debug模式
	 */
	public TTAdConfig openDebugMode()
	{
		// There is no setter taking false, so once called the flag stays TRUE for this object.
		this.mOpenDebugMode = Boolean.TRUE;
		return this;
	}

	/** App 是否允许在锁屏页展示“立即下载”dialog
	 * true 允许
	 * false 禁用
	 */
	public TTAdConfig setAllowLandingPageShowWhenScreenLock(boolean allow)
	{
		this.mAllowLandingPageShowWhenScreenLock = new Boolean(allow);
		return this;
	}

    /** 设置全局应用下载监听 */
    public TTAdConfig setGlobalAppDownloadListener(ITTGlobalAppDownloadListener listener)
	{
		this.mDloadListener = listener;
		return this;
	}

	/**
	 * 设置允许在列表页直接下载的网络类型
	 */
	public TTAdConfig setDirectDownloadNetworkType(int... networkType)
	{
    	// Varargs: calling with no arguments stores an empty array, while passing an existing
    	// int[] stores that very array, so later edits by the caller show through here.
    	this.mDirectDownloadNetworkType = networkType;
    	return this;
	}

}
