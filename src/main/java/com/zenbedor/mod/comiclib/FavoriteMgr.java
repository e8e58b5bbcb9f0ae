/*
 * Keeps the local favorites list (LIST_RESTORE) in step with a server favorites list and tracks
 * which section ids are VIP-only. Network calls run on KwThreadPool worker threads, and their
 * results are applied back to the list through MessageManager.syncRun. Adding changes the local
 * list at once, while deleting when logged in waits for the server's "ok". updateFavoriteComic
 * sends an MD5 of the local id string, and on a mismatch updateComic pushes the merged ids back
 * and fetches the missing comics in batches of 50. updateVipSection fills the VIP ids and date
 * that CheckVipSec, isVipSec and isVipComic read.
 */
package com.zenbedor.mod.comiclib;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.Md5Helper;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.mod.list.ComicList;
import com.zenbedor.mod.list.ListType;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.base.ComicLibResponse;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.setting.VipInfoFragment;
import com.zenbedor.yourking.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FavoriteMgr  
{
	public  static FavoriteMgr getInstance() {
		return _inst;
	}
	/**
	 * Created when the class loads; getInstance hands out this one object.
	 */
	private static FavoriteMgr _inst = new FavoriteMgr();
	 
	public FavoriteMgr()
	{  
	}
	
	public boolean addFavoriteComic(final ComicInfoBase info)
	{
		ComicList list = ModMgr.getListMgr().getList(ListType.LIST_RESTORE);
		if(list!=null)
		{
			// The check is strictly greater, so a list holding exactly 1000 still accepts one more
			// and can reach 1001 entries.
			if(list.size()>1000)
			{
				BaseToast.show("最多只能收藏1000本漫画");
				return false;
			}
		}
		if(ModMgr.getUserMgr().isLogin())
		{
			MessageManager.Runner r = new MessageManager.Runner(){

				@Override
				public void call() {
					// Runs on a worker thread and ignores the server response, so a failed upload
					// leaves the comic only in the local list.
					addServerFavoComic(info.rid);
					
				}
				
			};
			KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, r);
			BaseToast.show("漫画已收藏，请在“我的”中查看");
		}
		else
		{
			BaseToast.show("登录之后可保存你的漫画收藏哦");
		}
		// The local add happens whether or not the user is logged in, and without waiting for the
		// server call.
		info.bRestore = true;
		ModMgr.getListMgr().addComic(ListType.LIST_RESTORE, info);
		return true; 
	}
	
	/**
	 * Always returns true, even though a logged-in delete happens later and only if the server
	 * answers "ok".
	 */
	public boolean deleteFavoriteComic(final ComicInfoBase info)
	{
		if(ModMgr.getUserMgr().isLogin())
		{
			MessageManager.Runner r = new MessageManager.Runner(){

				@Override
				public void call() {
					String result = deleteServerFavoComic(info.rid); 
					if("ok".equals(result))
					{
						// The list change goes through syncRun rather than running on the worker
						// thread.
						MessageManager.getInstance().syncRun(new MessageManager.Runner(){

							@Override
							public void call() {
								// The position is looked up again here because the list may have
								// changed since the request started; -1 means the comic is already
								// gone.
								int pos = ModMgr.getListMgr().getList(ListType.LIST_RESTORE).indexOfEx(info);
								if(pos!=-1)
								{
									ModMgr.getListMgr().deleteComic(ListType.LIST_RESTORE, pos);
								}
								
							}
							
						});
						
						
					}
					else
					{
						// Any response other than "ok", including null or empty, keeps the local
						// entry so it stays in step with the server.
						BaseToast.show("取消收藏失败，请联网取消，保证服务器同步数据");
					}
					
				}
				
			};
			KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, r);
		}
		else
		{
			int pos = ModMgr.getListMgr().getList(ListType.LIST_RESTORE).indexOfEx(info);
			if(pos!=-1)
			{
				ModMgr.getListMgr().deleteComic(ListType.LIST_RESTORE, pos);
			}
		}
		return true; 
	}
	
	 
	/**
	 * Section ids the server marks as VIP; starts empty and is replaced wholesale by
	 * updateVipSection.
	 */
	ArrayList<String> vipsectionarr = new ArrayList<String>();
	/**
	 * Null until the first successful fetch; isVipComic compares comic update times against it.
	 */
	String vipdate;
	public ArrayList<String> getVipSection()
	{
		return this.vipsectionarr;
	}
	public void updateVipSection()
	{
		// When the flag is off nothing is fetched, and CheckVipSec returns false for every
		// section.
		if(!LocalADMgr.getInstance().bVipSection) return;
		MessageManager.Runner r = new MessageManager.Runner()
		{

			@Override
			public void call() {
				 String url = "http://server.example/api/getlist.php?act=getvipsection&";
				 url += UrlManagerUtils.getUrlSuffix();
				final String ret = HttpSession.getString(url);
				MessageManager.getInstance().syncRun(new MessageManager.Runner()
				{
							@Override
							public void call() {
								// An empty response, unparsable JSON or a missing "date" key all
								// keep the previous date and ids.
								if(TextUtils.isEmpty(ret)) return;
								HashMap<String, String> map = (HashMap<String, String>) JsonUtils.jsonToMap(ret);
								if(map==null) return;
								String date = map.get("date");
								if(map!=null && date!=null)
								{
									String list = map.get("list");
									vipdate = date;
									ArrayList<String> templist = JsonUtils.jsonToList(list);
									// If "list" does not parse, the new date is still stored but
									// the old id list stays.
									if(templist!=null) vipsectionarr = templist;
								}
									
									
							}
					});
							
					}
				};
			KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, r);
	}
	
	

	/**
	 * Returns true when the section is VIP-only and vipStatus is not 1, after showing the upgrade
	 * dialog. It returns false when the feature is off or the section is not listed.
	 */
	public boolean CheckVipSec(String secid)
	{
		if(LocalADMgr.getInstance().bVipSection)
		{
			if(isVipSec(secid))
			{
				if(ModMgr.getUserMgr().vipStatus()!=1)
				{
					 new AlertDialog.Builder(MainActivity.getInstance())
					     .setMessage("该章节暂时只对VIP用户开放,是否现在开通VIP?")
					     .setPositiveButton("是",mLsn1)
					     .setNegativeButton("不了",null)
					     .show();
					 return true;
					
				}
			}
		}
		return false;
		
	}
	/**
	 * Opens the VIP page when a device key exists or the user is logged in; otherwise it starts
	 * the login flow.
	 */
	DialogInterface.OnClickListener mLsn1 = new DialogInterface.OnClickListener(){ 

			public void onClick(DialogInterface dialog, int which) {
				
				String key =  ModMgr.getUserMgr().getDevice();
				if(!android.text.TextUtils.isEmpty(key) || ModMgr.getUserMgr().isLogin())
				{
					FragmentControl.getInstance().showMainFrag(new VipInfoFragment(), "VipInfoFragment");
				}
				else
				{
					ModMgr.getUserMgr().Login(MainActivity.getInstance());
				}
			}
       };
       /**
        * Linear scan with exact string matching; sectionid must not be null while the list has
        * entries.
        */
       public boolean isVipSec(String sectionid)
       {
			for(String info :vipsectionarr)
			{
				if(sectionid.equals(info))
						return true;
			}
			return false;
       }
       /**
        * A comic counts as VIP only when its updateTime equals vipdate exactly; null info or an
        * empty updateTime gives false.
        */
       public boolean isVipComic(ComicInfoBase info)
       {
       		if(info!=null && !TextUtils.isEmpty(info.updateTime)) 
       		{
       			return (info.updateTime.equals(vipdate));
       		} 
       		return false;
       }
       
       
       /**
        * Builds the "|"-joined rid string on the calling thread, then hashes and sends it on a
        * worker thread; the return value is always true.
        */
       public boolean updateFavoriteComic()
       {
       		final ComicList list = ModMgr.getListMgr().getList(ListType.LIST_RESTORE);
       		final StringBuilder sb = new StringBuilder();
       		Iterator<ComicInfoBase> it = list.iterator();
		 	while(it.hasNext())
		 	{
		 		ComicInfoBase info = it.next();
		 		// The first id goes in bare and later ids get a "|" first, so rids a, b, c give
		 		// "a|b|c".
		 		if(sb.toString().equals(""))
		 		{
		 			sb.append(info.rid);
		 		}
		 		else
		 		{
		 			sb.append("|");
		 			sb.append(info.rid);
		 		}
		 	}
       		
			MessageManager.Runner r = new MessageManager.Runner()
			{
	
				@Override
				public void call() { 
					// The server gets only this hash of the joined string, not the ids themselves.
					final String rids = Md5Helper.toMD5(sb.toString());
					 String url = "http://server.example/api/getlist.php?act=getcomicfavoritelist&md="+rids+"&";
					 url += UrlManagerUtils.getUrlSuffix();
					final String ret = HttpSession.getString(url);
					MessageManager.getInstance().syncRun(new MessageManager.Runner()
					{
								@Override
								public void call() {
									if(TextUtils.isEmpty(ret)) return;
									HashMap<String, String> map = (HashMap<String, String>) JsonUtils.jsonToMap(ret);
									if(map==null) return;
									String success = map.get("success");
									String result = map.get("result");
									if(map!=null && success!=null)
									{
										if("ok".equals(success))
										{
											// A result equal to the local hash means both lists
											// match. Anything else, including an empty result, is
											// passed on as the server's id list.
											if(TextUtils.isEmpty(result) || !result.equals(rids))
											{
												updateComic(result);
											}
											
										}
									}
								}  
						});
								
						}
					};
				KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, r);
       			return true;
       }
	/**
	 * Finds the server ids missing from the local list, pushes the merged id string back to the
	 * server, then downloads info for the missing ids.
	 */
	private void updateComic(String result)
	{
		 	ArrayList<String> recivelist = new ArrayList<String>();
		 	if(!TextUtils.isEmpty(result))
			{
				// jsonToList may return null, which the null check below treats as having no
				// server ids.
				recivelist = JsonUtils.jsonToList(result);
			}  
		 	final ArrayList<String> loadnewids = new ArrayList<String>();
		 	ComicList list = ModMgr.getListMgr().getList(ListType.LIST_RESTORE);
		 	ArrayList<String> localidlist = new ArrayList<String>();
		 	Iterator<ComicInfoBase> it = list.iterator();
		 	while(it.hasNext())
		 	{
		 		ComicInfoBase info = it.next();
		 		localidlist.add(info.rid);
		 	} 
		 	if(recivelist!=null)
		 	{
			 	for(String id :recivelist)
			 	{
			 		// Linear lookup per server id, so the cost grows with local size times server
			 		// size.
			 		if(localidlist.indexOf(id)==-1)
			 		{
			 			loadnewids.add(id);
			 		}
			 		
			 	}
		 	}
		 	
		 	// Built here, before the worker thread starts, from the list as it stands now.
		 	final String alltemp = getIdsStr(localidlist);
	 	
			MessageManager.Runner r2 = new MessageManager.Runner()
			{
	
				@Override
				public void call() {  
					final int PERCOUNT_MAX = 50;
							
					// The merged list is uploaded only when the local list is non-empty. Example:
					// local "a|b" plus new ["c"] uploads "a|b|c".
					if(!TextUtils.isEmpty(alltemp))
					{
						String all = alltemp;
						if(loadnewids.size()>0)
						{
							all += "|"+getIdsStr(loadnewids);
						}
						addServerFavoComic(all);
					}
					 final int ALL_MAX = loadnewids.size();
					 if(ALL_MAX==0) return;
					 // Ceiling division: 120 new ids give 2 + 1 = 3 batches, covering 0–50, 50–100
					 // and 100–120.
					 int perct = ALL_MAX/PERCOUNT_MAX + ((ALL_MAX%PERCOUNT_MAX)==0?0:1);
					 final ArrayList<ComicInfoBase> newcomics = new ArrayList<ComicInfoBase>();
					 
					 for(int i=0;i<perct;i++)
					 {
						 List<String> sub = loadnewids.subList(Math.min(ALL_MAX, (PERCOUNT_MAX*(i))), 
								 Math.min(ALL_MAX,PERCOUNT_MAX*(i+1)));
						String infos = getServerComicInfo(getIdsStr(sub)); 
						// An empty response stops every remaining batch and drops the comics
						// gathered from earlier batches.
						if(TextUtils.isEmpty(infos)) return;
						ComicLibResponse response = RequestUtils.parseComicJson(infos);
						if(response.funnyPicList.size()!=0)
						{
							newcomics.addAll(response.funnyPicList);
						}
					 }
					 // All fetched comics are added in one syncRun call.
					 if(newcomics.size()>0)
						 MessageManager.getInstance().syncRun(new MessageManager.Runner()
						 {

							@Override
							public void call() {
								ModMgr.getListMgr().addComic(ListType.LIST_RESTORE, newcomics);
							}
							 
						 });
							
					}


					 
					};
				KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, r2);
		
		
	}
	
	/**
	 * Joins with "|"; an empty list gives "".
	 */
	String getIdsStr(List<String> list)
	{
			StringBuilder sb = new StringBuilder();
		 	Iterator<String> it = list.iterator();
		 	while(it.hasNext())
		 	{
		 		String info = it.next();
		 		if(sb.toString().equals(""))
		 		{
		 			sb.append(info);
		 		}
		 		else
		 		{
		 			sb.append("|");
		 			sb.append(info);
		 		}
		 	}
		 	return sb.toString();
	}

	public void userLogout()
	{
	}
	 
	/**
	 * rids may be one id or a "|"-joined group and is put into the query unencoded; the raw
	 * response is returned.
	 */
	private String addServerFavoComic(String rids)
	{
		 String url = "http://server.example/api/getlist.php?act=addcomicfavorite&rids="+rids+"&";
		 url += UrlManagerUtils.getUrlSuffix();
		 return HttpSession.getString(url); 
		
	}
	/**
	 * Returns the raw response, which deleteFavoriteComic compares with "ok".
	 */
	private String deleteServerFavoComic(String rid)
	{
		String url = "http://server.example/api/getlist.php?act=delcomicfavorite&rids="+rid+"&";
		url += UrlManagerUtils.getUrlSuffix();
		String ret = HttpSession.getString(url);
		
		return ret;
		
	}
	/**
	 * Receives a "|"-joined batch of at most 50 ids from updateComic.
	 */
	private String getServerComicInfo(String rid)
	{
		String url = "http://server.example/api/getlist.php?act=getcomicinfofromids&rids="+rid+"&";
		url += UrlManagerUtils.getUrlSuffix();
		return  HttpSession.getString(url);
		
	}
	 
}
