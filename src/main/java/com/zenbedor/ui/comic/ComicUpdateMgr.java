/*
 * Keeps one instance that checks whether comics in the restore list have new parts.
 * updateRecentPart sends their ids in a COMIC_UPDATE request with this class as the delegate.
 * onGaoNetResponseComplete compares each returned "recent" value with the stored recentPart. A
 * changed entry is updated and marked, and both hasNewComic and the persisted new_comic_tag flag
 * are set. New-tag observers are then notified, and setNewComicOpen clears both forms of the flag.
 */
package com.zenbedor.ui.comic;

import android.text.TextUtils;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.INewTagObserver;
import com.zenbedor.mod.list.ComicList;
import com.zenbedor.mod.list.ListType;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestorFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ComicUpdateMgr implements GaoINet.Delegate
{
    /**
     * Created eagerly when the class loads, so hasNewComic is read from config at that moment.
     */
    private static ComicUpdateMgr instance = new ComicUpdateMgr();

    private ComicUpdateMgr()
    {
    }

    /**
     * Null until updateRecentPart runs; responses that arrive before that are ignored.
     */
    RequestDispatcher   m_dispatcher;
    private Map<String,String> comicmap = new HashMap<>();

    public static ComicUpdateMgr getInst() {
        return instance;
    }

    /**
     * Starts from the persisted flag, so a new-comic mark survives a restart until setNewComicOpen
     * clears it.
     */
    boolean hasNewComic = ConfMgr.getBoolValue("appconfig", "new_comic_tag", false);

    public void updateRecentPart()
    {
        ComicList list = (ComicList) ModMgr.getListMgr().getList(ListType.LIST_RESTORE);
        if(list.size() == 0 )
            return ;

        StringBuilder stringBuilder  = new StringBuilder();
        // The first entry is always included, even if it has ended; later entries are included
        // only when bEnd is false. For [A ended, B, C ended] the ids sent are "A,B".
        for(int i=0; i< list.size(); i++) {

            if(i==0)
                stringBuilder.append(list.get(i).rid);
            else if(list.get(i).bEnd == false)
            {
                stringBuilder.append(",");
                stringBuilder.append(list.get(i).rid);
            }
        }

        m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.COMIC_UPDATE, stringBuilder.toString(), this);
        m_dispatcher.refresh(false);
    }

    /**
     * Clears the in-memory flag and the persisted one together so that they stay in step.
     */
    public void setNewComicOpen(){
        hasNewComic = false;
        ConfMgr.setBoolValue("appconfig", "new_comic_tag", false, false);
    }
    @Override
    public void onGaoNetResponseComplete(String response)
    {

        // A response is ignored when no request has been made or when the body is empty.
        if(m_dispatcher == null || TextUtils.isEmpty(response))
            return;
        Map<String,String> jsonmap;

        jsonmap = JsonUtils.jsonToMap(response);
        if(jsonmap == null)
            return ;

        String  success = jsonmap.get("success");
        String result = jsonmap.get("result");
        if(success != null && success.equals("ok") && result != null ) {
            Map<String, String> newmap = JsonUtils.jsonToMap(result);
            if(newmap == null)
                return;

            StringUtils.String2Int(newmap.get("total"), 1);
            String strList = newmap.get("list");
            if(strList != null){
                ComicList   comiclist = (ComicList)ModMgr.getListMgr().getList(ListType.LIST_RESTORE);

                int pos = 0;
                // One object, with only rid set, is reused as the lookup probe for indexOfEx on
                // every entry.
                ComicInfoBase  cInfoBase = new ComicInfoBase();
                ArrayList<String> arrData = JsonUtils.jsonToList(strList);
                for (int i = 0; i < arrData.size(); i++) {
                    Map<String, String> map = JsonUtils.jsonToMap(arrData.get(i));
                    if (map == null) {
                        continue;
                    }
                    String sID = map.get("id");
                    String sRecentPart = map.get("recent");
                    cInfoBase.rid = sID;
                    pos = comiclist.indexOfEx(cInfoBase);
                    if( pos != -1)
                    {
                        ComicInfoBase foundInfo = (ComicInfoBase)comiclist.get(pos);
                        // Any difference from the stored value counts as an update; the entry is
                        // changed in place and then passed to comicInfoBeModify.
                        if(!foundInfo.recentPart.equals(sRecentPart))
                        {
                            foundInfo.recentPart = sRecentPart;
                            foundInfo.bUpdate = true;
                            hasNewComic = true;
                            ConfMgr.setBoolValue("appconfig", "new_comic_tag", true, false);
                            comiclist.comicInfoBeModify(foundInfo);
                        }
                    }
                }

                // Observers are notified after every list that parses, even when nothing changed;
                // hasNewComic is only ever set to true here, so an earlier true is passed on.
                MessageManager.getInstance().syncNotify(MessageID.OBSERVER_NEWTAG, new MessageManager.Caller<INewTagObserver>() {
                        @Override
                        public void call() {
                            ob.INewTagObserver_UpdateComicOver(hasNewComic);
                        }
                });
            }
        }
    }
}
