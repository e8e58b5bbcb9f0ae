/*
 * Keeps the list of video tags and a record of which video-tag pairs the user has already
 * submitted. On first use it parses the last cached tag reply, or a built-in default in the same
 * format. It then fetches a fresh list once from the server and caches the raw reply for the next
 * launch. Submitting a tag encrypts the pair and sends it on a worker thread; the pair is recorded
 * on the main thread when the server answers "success". That record is read from and saved to a
 * comma-separated file.
 */
package com.zenbedor.ui.video;

import android.text.TextUtils;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.ui.emojinet.GaoINet;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AnimTagMgr {
	/**
	 * Created on the first getInstance call, and the constructor loads the cached tags and the
	 * submission record right away.
	 */
	private static AnimTagMgr g_instance;
	public  static AnimTagMgr getInstance() {
		if (g_instance == null) {
			g_instance = new AnimTagMgr();
		}
		return g_instance;
	}

	public static class TagItem{
		public int id;
		public String title;
		public String name; //显示的名字
	}

	/**
	 * The same instance is returned directly by getTagarr, and parsedata clears and refills it in
	 * place.
	 */
	ArrayList<TagItem> tagarr = new ArrayList<>();

	boolean bmodify;
	public void loaddata(){
		String temp  = ConfMgr.getStringValue("appconfig","tagtext1",defaultstr);
		if(!TextUtils.isEmpty(temp)){
			parsedata(temp);
		}
		// brequest turns true only when a reply arrives, so it stops repeat fetches after the
		// first answer, not while a request is pending.
		if(!brequest){
			requesttaglist();
		}

	}

	private AnimTagMgr() {
		loaddata();
		loadTaglist();
	}
	public ArrayList<TagItem> getTagarr() {
		return tagarr;
	}
	boolean brequest;

	private void requesttaglist() {
		if(brequest){
			return;
		}

		GaoINet eng = new GaoINet();
		eng.setCacheReadAllowed(false);
		eng.setCacheWriteAllowed(false);
		String strurl = "http://api.videohub.example/phpapi//getlist.php?act=getanimtag&pagenum=1&"+ UrlManagerUtils.getUrlSuffix();
		eng.requestAsync(strurl, new GaoINet.Delegate() {
			@Override
			public void onGaoNetResponseComplete(String strres) {
				// Marks the request as done even for an empty reply, so a failed fetch is not
				// retried in this process.
				brequest = true;
				if(TextUtils.isEmpty(strres)){
					return;
				}
				KwDebug.mustMainThread();
				parsedata(strres);
				// The raw reply is cached after parsing and is reparsed by loaddata on the next
				// launch. It is stored even if parsedata rejected it.
				ConfMgr.setStringValue("appconfig","tagtext1",strres,false);
			}
		});
	}
	/**
	 * Expects {"success":"ok","result":{"list":[{id,title,name},...]}}, with each level decoded
	 * from a string by JsonUtils. Any failure before the list is read returns without touching
	 * tagarr. Entries that are not objects are skipped. A missing or non-numeric id becomes 0, and
	 * a missing title or name stays null.
	 */
	void  parsedata(String strres){
		Map<String, String> stMap = JsonUtils.jsonToMap(strres);
		if(stMap==null){
			return;
		}
		String strsa = stMap.get("success");
		String resultstr = stMap.get("result");
		if(strsa==null||!strsa.equals("ok")){
			return;
		}
		stMap = JsonUtils.jsonToMap(resultstr);
		if(stMap==null){
			return;
		}
		String strlist = stMap.get("list");
		if(strlist==null){
			return ;
		}
		ArrayList<String> listmusic = JsonUtils.jsonToList(strlist);

		if(listmusic==null) return ;
		// Cleared only after a valid list has been parsed, so a malformed reply keeps the previous
		// tags.
		tagarr.clear();
		for(int i = 0;i< listmusic.size();i++){
			String string = listmusic.get(i);
			Map<String, String> smap = JsonUtils.jsonToMap(string);
			if(smap==null){
				continue;
			}
			TagItem emi = new TagItem();
			String str = smap.get("id");
			if(str!=null){
				emi.id = StringUtils.String2Int(str,0);
			}
			str = smap.get("title");
			if(str!=null){
				emi.title = str;
			}
			str = smap.get("name");
			if(str!=null){
				emi.name = str;
			}
			tagarr.add(emi);
		}
	}
	String defaultstr =  "{\"success\":\"ok\",\"result\":" +
				"{\"pages\":1,\"currentpage\":1,\"list\":[" +
				"{\"id\":\"1\",\"title\":\"搞笑沙雕视频\",\"name\":\"沙雕\"},"+
											"{\"id\":\"2\",\"title\":\"动漫二次元\",\"name\":\"动漫\"}," +
													"{\"id\":\"3\",\"title\":\"腐CP（有爱的男男）\",\"name\":\"CP\"}," +
											"{\"id\":\"4\",\"title\":\"好看的小哥哥\",\"name\":\"小哥哥\"}," +
											"{\"id\":\"5\",\"title\":\"变美(美容.护肤.身材)\",\"name\":\"变美\"}," +
											"{\"id\":\"6\",\"title\":\"汉服,民国,古风\",\"name\":\"汉服\"}," +
											"{\"id\":\"7\",\"title\":\"影视剧片段\",\"name\":\"影视剧\"}," +
											"{\"id\":\"8\",\"title\":\"好听的音乐.BGM.铃声\",\"name\":\"音乐\"}," +
											"{\"id\":\"9\",\"title\":\"帅气的小姐姐\",\"name\":\"小姐姐\"}," +
											"{\"id\":\"10\",\"title\":\"游戏(王者,吃鸡等)\",\"name\":\"游戏\"}" +
				"]}}";
	/**
	 * Linear search that returns the first tag with that id, or null when none matches.
	 */
	public TagItem getTagItem(int tagid){
		for(int i=0;i<tagarr.size();i++){
			TagItem taginfo = tagarr.get(i);
			if(taginfo.id==tagid){
				return taginfo;
			}
		}
		return null;
	}
	boolean bposttag;
	/**
	 * Refuses a pair that is already recorded locally. bposttag keeps a second submission from
	 * starting until the current one's reply has been handled on the main thread.
	 */
	void postTag(final VideoItem videoItem, final TagItem item){
		if(hasTagAnim(videoItem,item)){
			BaseToast.show("已经投过稿了");
			return;
		}

		if (bposttag) return;
		bposttag = true;
		MessageManager.Runner run = new MessageManager.Runner() {
			@Override
			public void call() {
				String header = "http://api.videohub.example/phpapi/server.php?act="+"taganim";
				Map<String,String> maps = new HashMap<>();
				maps.put("animid",""+videoItem.id);
				maps.put("tagid",""+item.id);
				String jsons = JsonUtils.mapToJson(maps);
				String jiamijson ="";
				try {
					// The payload {"animid":..,"tagid":..} is encrypted with EasyAES and then
					// URL-encoded so it can sit in the data query parameter.
					jiamijson = URLEncoder.encode(EasyAES.encryptString(jsons),"utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String urladdaa = header+"&data="+jiamijson+"&"+ UrlManagerUtils.getUrlSuffix();
				final String ret = HttpSession.getString(urladdaa);
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					@Override
					public void call() {
						// Cleared on every reply, success or not, so the user can submit again.
						bposttag = false;
						if("success".equals(ret)){
							BaseToast.show("投稿成功");
							addAnimTag(videoItem, item);
						}
						else{
							BaseToast.show("服务器忙稍后再试");
						}
					}
				});
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY,run);
	}

	//记录已投稿的 动画id_tagid
	ArrayList<String> animtaglist = new ArrayList<>();
	/**
	 * Entries look like "<videoId>_<tagId>", so video 42 with tag 3 is stored as "42_3".
	 */
	String FileName = "animtag.bat";
	private void loadTaglist() {
		try {
			// Read errors are swallowed, which leaves the record empty.
			String filepath = KwDirs.getDir(9)+FileName;
			if(KwFileUtils.isExist(filepath)){
				String strsa = KwFileUtils.fileRead(filepath);
				String[] sa = StringUtils.split(strsa, ',');
				for(String str:sa){
					animtaglist.add(str);
				}
			}
		} catch (Exception e) {
		}
	}
	public void saveTaglist(){
		// Nothing is written unless addAnimTag changed the record, and an empty record is never
		// written.
		if(!bmodify){
			return;
		}
		try {
			String filepath = KwDirs.getDir(9)+FileName;
			int size = animtaglist.size();
			if(size>0){
				StringBuilder sb = new StringBuilder( animtaglist.get(0));
				for(int i=1;i<size;i++){
					sb.append(",");
					sb.append(animtaglist.get(i));
				}
				String strsa = sb.toString();
				byte[] bytes = strsa.getBytes();
				KwFileUtils.writeFile(filepath,bytes);
			}
		} catch (Exception e) {
		}
	}
	private void addAnimTag(final VideoItem videoItem, final TagItem item) {
		if(hasTagAnim(videoItem,item)){
			return;
		}
		animtaglist.add(videoItem.id+"_"+item.id);
		bmodify = true;
	}
	private boolean hasTagAnim(final VideoItem videoItem, final TagItem item) {
		int index = animtaglist.indexOf(videoItem.id+"_"+item.id);
		return index!=-1;
	}
}
