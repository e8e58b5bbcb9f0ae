/*
 * Sends edit requests for a user's TV listing to the tv server script: removing one video,
 * changing the description and reordering the videos. Each method runs its network call as a NET
 * job on KwThreadPool and then hands the reply to MessageManager.syncRun. That step parses the
 * reply as JSON and reports one boolean to the optional ResultDelegate. A reply counts as success
 * only when its success field equals "ok", and a reply that is not ok also shows its msg field as
 * a toast when msg is present. The class holds no state apart from the lazily created shared
 * instance.
 */
package com.zenbedor.ui.tv.up;

import com.zenbedor.base.bean.TvData;
import com.zenbedor.base.bean.TvItem;
import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.KwThreadPool.JobType;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.messagemgr.MessageManager.Runner;
import com.zenbedor.ui.common.ResultDelegate;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class TvDataMgr {

	private static TvDataMgr g_instance;
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static TvDataMgr getInstance()
	{
	   if(g_instance == null)
		   g_instance = new TvDataMgr();
	    return g_instance;
	}
	/**
	 * Posts tid and rid as form fields to the deletetvvideo action, with HttpSession encryption
	 * turned off.
	 */
	public void deletetvdata( final int tvid,final int rid,final ResultDelegate delegate)
	{
		  Runner run = new Runner()
		  {
			  public void call()
			  {
				  String suffix = UrlManagerUtils.getUrlSuffix();
				  String burl = "http://api.tvhost.example/apiphp/tv/tvserver.php?act=deletetvvideo&"+suffix;
				  HashMap<String, String> params = new HashMap<String, String>();
				  params.put("tid", ""+tvid);
				  params.put("rid", ""+rid);
				  HttpSession session = new HttpSession();
				  session.setUseEncrypt(false);
				  final HttpResult rt = session.post(burl, params);
				  MessageManager.getInstance().syncRun( new Runner() {
					@Override
					public void call() {
						 Map<String, String> map= JsonUtils.jsonToMap(rt.dataToString());
						 // A reply that can't be parsed, or that has no success field, reports
						 // false and shows no toast.
						 if(map==null || map.get("success")==null)
						 {
							 if(delegate!=null)
								delegate.onResult(false);
							 return;
						 }	
						 if("ok".equals(map.get("success")) )
						 {
							 if(delegate!=null)
								delegate.onResult(true);
						 }
						 else
						 {
							 if(map.get("msg") != null)
								 BaseToast.show(map.get("msg"));
							 if(delegate!=null)
							   delegate.onResult(false);
						 }							 
					}
					  
				  });
			  }
		  };
		  KwThreadPool.runThread(JobType.NET, run);
	}
	/**
	 * Posts tid and the new description to the updatetvinfo action; des goes into the form as
	 * given, with no check.
	 */
	public void modifytvdata( final int tvid,final String des, final ResultDelegate delegate)
	{
		  Runner run = new Runner()
		  {
			  public void call()
			  {
				  String suffix = UrlManagerUtils.getUrlSuffix();
				  String burl = "http://api.tvhost.example/apiphp/tv/tvserver.php?act=updatetvinfo&"+suffix;
				  HashMap<String, String> params = new HashMap<String, String>();
				  params.put("tid", ""+tvid);
				  params.put("des", des);
				  HttpSession session = new HttpSession();
				  session.setUseEncrypt(false);
				  final HttpResult rt = session.post(burl, params);
				  MessageManager.getInstance().syncRun( new Runner() {
					@Override
					public void call() {
						 Map<String, String> map= JsonUtils.jsonToMap(rt.dataToString());
						 if(map==null || map.get("success")==null)
						 {
							 if(delegate!=null)
								delegate.onResult(false);
							 return;
						 }	
						 if("ok".equals(map.get("success")) )
						 {
							 if(delegate!=null)
								delegate.onResult(true);
						 }
						 else
						 {
							 if(map.get("msg") != null)
								 BaseToast.show(map.get("msg"));
							 if(delegate!=null)
							   delegate.onResult(false);
						 }							 
					}
					  
				  });
			  }
		  };
		  KwThreadPool.runThread(JobType.NET, run);
	}
	/**
	 * Joins the ids of tvlist, in list order, into a comma-separated list and sends it as rids for
	 * the given tvitem. For example, ids 5, 9 and 12 give rids=5,9,12. An empty list leaves
	 * builder null, so an empty rids is sent.
	 */
	void sorttvdata(final TvItem tvitem, final LinkedList<TvData> tvlist,  final ResultDelegate delegate)
	{
	   StringBuilder builder = null;
	  for(TvData tvdata: tvlist)
	  {
		 if(builder==null)
		 {
			 builder = new StringBuilder();
			 builder.append(tvdata.id);
		 }
		 else
		 {
			 builder.append(",").append(tvdata.id);
		 }
	  }
	  final String fids = builder == null ? "" : builder.toString();
	  Runner run = new Runner()
	  {
		  public void call()
		  {
			  String suffix = UrlManagerUtils.getUrlSuffix();
			  // The tid and rids values are placed straight into the query string of a GET request
			  // instead of a form body.
			  String burl = "http://api.tvhost.example/apiphp/tv/tvserver.php?act=adjusvideoseq&"+"tid="+tvitem.id+"&"+"rids="+fids+"&"+suffix;
			 
			  // This method uses HttpSession.getString and parses the returned string directly,
			  // while the other two methods post a form and read the reply through HttpResult.
			  final String ret = HttpSession.getString( burl);
			  MessageManager.getInstance().syncRun( new Runner() {
				@Override
				public void call() {
					 Map<String, String> map= JsonUtils.jsonToMap(ret);
					 if(map==null || map.get("success")==null)
					 {
						 if(delegate!=null)
							delegate.onResult(false);
						 return;
					 }	
					 if("ok".equals(map.get("success")) )
					 {
						 if(delegate!=null)
							delegate.onResult(true);
					 }
					 else
					 {
						 if(map.get("msg") != null)
							 BaseToast.show(map.get("msg"));
						 if(delegate!=null)
						   delegate.onResult(false);
					 }							 
				}
				  
			  });
		  }
	  };
	  KwThreadPool.runThread(JobType.NET, run);
	}
	
	
}
