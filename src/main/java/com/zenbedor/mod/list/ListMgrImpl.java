/*
 * Keeps the app's lists in memory: four comic lists in listArray, plus static anim, music, pic, tv
 * and anim-array lists. init() loads every list from the database under the DatabaseCenter lock,
 * sends loadComplete to IListObserver observers, then starts a timer whose callback saves all
 * lists; release() saves once more. addComic and deleteComic find a comic list by ListType, change
 * it in memory and post an updateComic notification asynchronously; database writes are left to
 * each list's own save(). Comics in the download list also get their LocalPartList of downloaded
 * parts.
 */
package com.zenbedor.mod.list;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.database.DatabaseCenter;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.KwTimer;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.observers.IListObserver;

import java.util.ArrayList;
import java.util.Collection;

/**
 * <p/>
 * Title: 数据列表管理
 * <p/>
 * Description: 负责将数据加载到内存，以及内存变动时的操作
 */
public class ListMgrImpl implements IListMgr {
    private static final String Tag = "ListMgrImpl";
    //数据库存储ID,用于区别不同的分组
    private static final int LikeMusicListID = 1;
    private static final int RecentTvID = 1;
    private static final int LikePicListID = 1;
    private static final int LikeAnimListID = 1;
    /**
     * Both animList and animarrList are AnimList instances, so only this ID separates their stored
     * rows: animList loads with 1 and animarrList with 2.
     */
    private static final int AnimArrListID = 2;

    //控制列表保存的timer
    private KwTimer saveTimer;

    //所有的comic列表(不包括Novel和类似的)
    protected ArrayList<ComicList> listArray = new ArrayList<ComicList>();
    //唯一的novel列表
    public static NovelList novelList = new NovelList();
    //唯一的anim列表
    public static AnimList animList = new AnimList();
    //唯一的musc列表
    public static MusicList musicList = new MusicList();
    //唯一的pic列表
    public static PicList picList = new PicList();
    //唯一的tv列表
    public static TvList tvList = new TvList();
    //有数组的动画列表
    public static AnimList animarrList = new AnimList();

    @Override
    public void init() {
        // Loading runs before the timer is created, so the timer's save() never runs on lists that
        // are not yet filled.
        this.loadData();

        //定时保存
        this.saveTimer = new KwTimer(new KwTimer.Listener() {
            @Override
            public void onTimer(KwTimer timer) {
                ListMgrImpl.this.save();
            }
        });
        // The timer starts with 5 * 1000 = 5000, and its callback is save(), which passes the
        // write-back on to each list.
        this.saveTimer.start(5 * 1000);
    }

    @Override
    public void release() {
        this.save();
    }

    /**
     * Called only from init(). On a null or closed database it asserts and returns before adding
     * any list, so listArray stays empty and no loadComplete is sent.
     */
    protected void loadData() {
        // 从数据库读取
        SQLiteDatabase database = DatabaseCenter.getInstance()
                .getReadableDatabase();
        if (null == database || !database.isOpen()) {
            LogMgr.e(Tag, "load:db open error");
            KwDebug.classicAssert(false);
            return;
        }
        DatabaseCenter.getInstance().lock("Listcomic.load");
        // Storage IDs are ordinal plus an offset: restore 0+1=1, recent 1+1=2, download 2+2=4,
        // score 3+3=6. Reordering ListType or changing these offsets changes which v3_comic rows
        // each list reads.
        try {
            //恢复列表
            ComicList comiclist = new ComicList(
                    ListType.LIST_RESTORE.ordinal() + 1,
                    ListType.LIST_RESTORE);
            this.listArray.add(comiclist);
            loadComic(database, comiclist);

            //历史记录
            comiclist = new ComicList(ListType.LIST_RECENT.ordinal() + 1,
                    ListType.LIST_RECENT);
            this.listArray.add(comiclist);
            loadComic(database, comiclist);

            // 下载列表
            comiclist = new ComicList(ListType.LIST_DOWNLOAD.ordinal() + 2,
                    ListType.LIST_DOWNLOAD);
            this.listArray.add(comiclist);
            loadComic(database, comiclist);

            // 打分列表
            comiclist = new ComicList(ListType.LIST_SCORE.ordinal() + 3,
                    ListType.LIST_SCORE);
            this.listArray.add(comiclist);
            loadComic(database, comiclist);

            // 动画、音乐、电视、图片列表
            this.animList.load(database, LikeAnimListID);
            this.musicList.load(database, LikeMusicListID);
            this.tvList.load(database, RecentTvID);
            this.picList.load(database, LikePicListID);
            //有章节的动漫列表
            this.animarrList.load(database, AnimArrListID);
        } catch (Exception e) {
            // An exception skips the remaining loads and keeps the lists added so far; finally
            // still unlocks, and the loadComplete notice below is still sent.
            e.printStackTrace();
            KwDebug.classicAssert(false, e);
        } finally {
            DatabaseCenter.getInstance().unLock();
        }
        // Posted after the unlock and delivered asynchronously to observers registered under
        // OBSERVER_LIST.
        MessageManager.getInstance().asyncNotify(
                MessageID.OBSERVER_LIST,
                new MessageManager.Caller<IListObserver>() {

                    @Override
                    public void call() {
                        this.ob.IListObserver_loadComplete();

                    }

                });
    }


    /**
     * Fills list with the v3_comic rows whose listid equals its storage ID, skipping rows that
     * getInfoFromDatabase rejects. Returns false only for a null list or a storage ID of 0; after
     * a caught SQLException it still returns true, keeping the rows read so far.
     */
    boolean loadComic(SQLiteDatabase database, ComicList list) {
        if (null == list || 0 == list.getStorageID()) {
            KwDebug.classicAssert(false);
            LogMgr.e(Tag, "loadMusic: check error");
            return false;
        }

        Cursor cursor = null;
        try {
            // 根据列表ID，读取当前列表中的所有Comic
            cursor = database.query("v3_comic", null,
                    "listid = ?", new String[]{Long.toString(list.getStorageID())}, null, null,
                    null);
            while (cursor != null && cursor.moveToNext()) {
                ComicInfoBase comic = new ComicInfoBase();
                if (comic.getInfoFromDatabase(cursor)) {
                    // Only download-list comics get parts, which are looked up in v3_part by
                    // comic.rid. LocalPartList.load always returns true, so a part list is
                    // attached even when it has no rows.
                    if (list.getType() == ListType.LIST_DOWNLOAD) {
                        LocalPartList model = new LocalPartList();
                        model.comicid = comic.rid;
                        if (model.load(database))
                            comic.localPartList = model;
                    }
                    list.addFromDatabase(comic);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            LogMgr.e(Tag, "loadComic:" + e.getMessage());
            KwDebug.classicAssert(false);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return true;
    }

    /**
     * Linear search that returns the first list of that type, or null if loadData did not add one.
     */
    private ComicList getComicList(ListType listType) {
        for (ComicList cl : this.listArray) {
            if (cl.getType() == listType)
                return cl;
        }
        return null;
    }

    @Override
    public ComicInfoBase addComic(ListType listType, ComicInfoBase comic) {
        ComicList list = this.getComicList(listType);
        if (list == null) {
            LogMgr.e(Tag, "add comic error," + "not exist type:"
                    + listType.getTypeName());
            return null;
        }

        // 检验是否存在
        int index = list.indexOfEx(comic);
        if (index != -1) {
            LogMgr.e(Tag, "add comic error," + "exist same comic:" + comic.name);
            return null;
        }

        ComicInfoBase newComic = comic.clone();
        list.add(newComic);

        MessageManager.getInstance().asyncNotify(
                MessageID.OBSERVER_LIST,
                new MessageManager.Caller<IListObserver>() {

                    @Override
                    public void call() {
                        // Observers receive the whole list, not the added comic.
                        this.ob.IListObserver_updateComic(list);

                    }

                });
        return newComic;
    }

    @Override
    public boolean addComic(ListType listType, Collection<ComicInfoBase> comics) {
        ComicList list = this.getComicList(listType);
        if (list == null) {
            LogMgr.e(Tag, "add comics error," + "not exist type:"
                    + listType.getTypeName());
            return false;
        }

        // 检验是否存在
        for (ComicInfoBase comic : comics) {
            int index = list.indexOfEx(comic);
            if (index != -1) {
                LogMgr.e(Tag, "add comic error,exist same comic:" + comic.name);
                return false;
            }
        }
        list.add(comics);
        MessageManager.getInstance().asyncNotify(
                MessageID.OBSERVER_LIST,
                new MessageManager.Caller<IListObserver>() {

                    @Override
                    public void call() {
                        this.ob.IListObserver_updateComic(list);

                    }

                });
        return true;

    }

    @Override
    public boolean deleteComic(ListType listType, int index) {
        ComicList list = this.getComicList(listType);
        if (list == null) {
            LogMgr.e(Tag, "delete comic error," + "not exist type:"
                    + listType.getTypeName());
            return false;
        }
        list.remove(index);
        MessageManager.getInstance().asyncNotify(
                MessageID.OBSERVER_LIST,
                new MessageManager.Caller<IListObserver>() {

                    @Override
                    public void call() {
                        this.ob.IListObserver_updateComic(list);

                    }

                });
        return true;
    }

    @Override
    public boolean deleteComic(ListType listType, Collection<Integer> indexList) {
        return false;
    }

    @Override
    public boolean deleteNovel(int i) {
        NovelList list = this.getNovelList();
        if (list == null) {
            LogMgr.e(Tag, "delete novel error," + "not exist novelist");
            return false;
        }
        list.remove(i);
        return true;
    }

    /**
     * Calls save() on each comic list in listArray order, then on the anim, music, pic, anim-array
     * and tv lists.
     */
    public void save() {
        for (ComicList list : this.listArray) {
            list.save();
        }
        this.animList.save();
        this.musicList.save();
        this.picList.save();
        this.animarrList.save();
        this.tvList.save();
    }

    @Override
    public ComicList getList(ListType listType) {
        if (listType == null) {
            KwDebug.classicAssert(false);
            return null;
        }
        for (ComicList cl : this.listArray) {
            if (cl.getType() == listType)
                return cl;
        }

        return null;

    }

    @Override
    public NovelList getNovelList() {
        return this.novelList;
    }

    @Override
    public AnimList getAnimList() {

        return this.animList;
    }

    @Override
    public AnimList getAnimArrList() {
        return this.animarrList;
    }

    @Override
    public MusicList getMusicList() {
        return this.musicList;
    }

    @Override
    public PicList getPicList() {
        return this.picList;
    }

    @Override
    public TvList getTvList() {
        return this.tvList;
    }

}
