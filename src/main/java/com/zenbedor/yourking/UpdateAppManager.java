/*
 * Offers an app update at most once per process. init reads the newest server version from ConfMgr
 * and, if it is newer than the installed one and not ignored, shows a dialog on MainActivity. The
 * update button downloads and installs the package through SysTaskUtils once storage permission is
 * granted. The ignore button stores a per-version flag that makes init skip that version from then
 * on.
 */
package com.zenbedor.yourking;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.service.SysTaskUtils;

public class UpdateAppManager  {
/**
 * Created eagerly; every caller shares this one instance and its bshow flag.
 */
static   private    UpdateAppManager _inst=new  UpdateAppManager();
static   public    UpdateAppManager getInstance()
{
	return _inst;
}

/**
 * Set on the first init call, so later calls return at once even when no dialog was shown.
 */
boolean bshow=false;
public void init()
{
	if(bshow)
		return ;
	bshow=true;
	
	String verstring= ConfMgr.getStringValue("appconfig", "server_recent_version", "");
	// The key includes the version, for example "updateapk" + "2.3". It stays true until that
	// version is ignored.
	boolean  bupdate=ConfMgr.getBoolValue("appconfig", "updateapk"+verstring, true);
	
	if(!TextUtils.isEmpty(verstring)&& isNewer(verstring, AppInfo.VERSION_CODE) && bupdate)
	{
		 AlertDialog alert;
		String forcestr=  ConfMgr.getStringValue("appconfig", "server_update_force", "");
		// When the update is forced ("1"), the negative button only closes the dialog and stores
		// nothing, so the offer comes back on the next init.
		if("1".equals(forcestr))
		{
			 alert = new AlertDialog.Builder(MainActivity.getInstance())
	        		.setMessage("最新版柚次元已经为您准备好了,是否现在下载?").setTitle("更新提示")
	        		.setPositiveButton("立即更新",  mLsn2)
	        		.setNegativeButton("下次再说", null)
	                .show();

		}
		else
		{
			 alert = new AlertDialog.Builder(MainActivity.getInstance())
				.setMessage("最新版柚次元已经为您准备好了,是否现在下载?")
				.setTitle("更新提示")
				.setPositiveButton("立即更新",  mLsn2)
				.setNegativeButton("忽略此版本", mLsn3).
				show();

		}
    	
		// The dialog can be closed with back but not by touching outside it.
		alert.setCancelable(true);
		alert.setCanceledOnTouchOutside(false);
	 
	
	}
}

DialogInterface.OnClickListener mLsn2= new DialogInterface.OnClickListener() {
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Without storage permission it only asks for it, and the download does not start on this
		// tap.
		if(!AppInfo.hasStoragePermissions(MainActivity.getInstance()))
		{
			AppInfo.requestStoragePermissions(MainActivity.getInstance());
			return;
		}
		BaseToast.show("开始下载柚次元");
		String verstring= ConfMgr.getStringValue("appconfig", "server_recent_version", "");
		String downloadurl= "http://img.example/"
				+"youciyuan_"+verstring;
		downloadurl=downloadurl+".apk";
		
		// A configured update address overrides the default package path
		String serveraddrip=ConfMgr.getStringValue("appconfig", "server_updateaddr", "");
		// A configured server_updateaddr replaces the whole file part of the URL, not just the
		// version.
		if(!TextUtils.isEmpty(serveraddrip))
		{
			downloadurl="http://img.example/"+serveraddrip;
		}
		
		SysTaskUtils.downloadAndInstallApk(MainActivity.getInstance(), "柚次元", downloadurl,
				"youciyuan_"+verstring,0L);
	}
};

DialogInterface.OnClickListener mLsn3 = new DialogInterface.OnClickListener() {
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
	
		String verstring= ConfMgr.getStringValue("appconfig", "server_recent_version", "");
		ConfMgr.setBoolValue("appconfig", "updateapk"+verstring, false, false);
		
	}
};
// Compares part by part between the dots; of two parts, the one with more digits is newer.
public static boolean isNewer(String ver, String localver)
{
	// Example: "1.10" vs "1.9" has second parts "10" and "9" of different lengths, so the result
	// is true. "1.2" vs "1.2.0" pads the missing part with "0", every part is equal, and the
	// result is false. Parts of equal length compare as strings, so "12" beats "11".
	String[] parts=ver.split("\\."), localparts=localver.split("\\.");
	for(int i=0;i<Math.max(parts.length, localparts.length);i++)
	{
		String part=i<parts.length?parts[i]:"0", localpart=i<localparts.length?localparts[i]:"0";
		if(part.length()!=localpart.length())
			return part.length()>localpart.length();
		if(!part.equals(localpart))
			return part.compareTo(localpart)>0;
	}
	return false;
}
/**
 * Builds a local path in the directory KwDirs returns, ending in "fuciyuan_" + version + ".apk".
 */
String getApkPath( String version) {
	StringBuilder nameBuilder = new StringBuilder( KwDirs.getDir(21));
	nameBuilder.append("fuciyuan_").append(version).append(".apk");
	return nameBuilder.toString();
}
}
