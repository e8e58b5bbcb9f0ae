/*
 * Creates each of four modules on first request and keeps them for shutdown. Each getter asserts
 * the main thread, builds its module while the field is null and hands it to addModule, which runs
 * init and appends it to a shared list. releaseAll releases the listed modules in creation order
 * and then nulls the list, so no getter whose module is still uncreated may run after it.
 */
package com.zenbedor.core.modulemgr;

import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.mod.list.IListMgr;
import com.zenbedor.mod.list.ListMgrImpl;
import com.zenbedor.mod.local.ILocalComicManager;
import com.zenbedor.mod.local.LocalComicManagerImpl;
import com.zenbedor.mod.uploadpic.IUploadPic;
import com.zenbedor.mod.uploadpic.UploadPicMgr;
import com.zenbedor.mod.user.IUserMgr;
import com.zenbedor.mod.user.UserMgr;

import java.util.LinkedList;

public final class ModMgr {
    /**
     * Modules in the order they were first created; releaseAll walks this order.
     */
    private static LinkedList<IModuleBase> allModules = new LinkedList<IModuleBase>();
    private static IListMgr listMgr = null;
    private static ILocalComicManager localMgr = null; // 下载管理器
    private static IUserMgr userMgr = null;
    private static IUploadPic uploadPicMgr = null;

    private ModMgr() {
    }

    /**
     * A release that throws is reported by assertion and the loop continues; size is taken first
     * so each step can assert that no release created another module.
     */
    public static void releaseAll() {
        int size = allModules.size();
        for (IModuleBase module : allModules) {
            try {
                module.release();
            } catch (Throwable e) {
                KwDebug.classicAssert(false, e);
            }
            // 防止release函数再申请新模块，否则在遍历过程中allModules会被修改
            KwDebug.classicAssert(allModules.size() == size,
                    "模块release函数里只能释放自己占用的资源，不允许访问其它模块" + module.toString());
        }
        allModules.clear();
        allModules = null;
    }

    /**
     * init runs before add, so a module whose init throws is never listed for release.
     */
    private static void addModule(IModuleBase module) {
        module.init();
        allModules.add(module);
    }

    /**
     * The null check and creation take no lock and rely on the main-thread assertion alone.
     */
    public static IListMgr getListMgr() {
        KwDebug.mustMainThread();
        if (listMgr == null) {
            addModule(listMgr = new ListMgrImpl());
        }
        return listMgr;
    }

    public static ILocalComicManager getLocalComicMgr() {
        KwDebug.mustMainThread();
        if (localMgr == null) {
            addModule(localMgr = new LocalComicManagerImpl());
        }
        return localMgr;
    }

    public static IUserMgr getUserMgr() {
        KwDebug.mustMainThread();
        if (userMgr == null) {
            addModule(userMgr = new UserMgr());
        }
        return userMgr;
    }

    public static IUploadPic getuploadPicMgr() {
        KwDebug.mustMainThread();
        if (uploadPicMgr == null) {
            addModule(uploadPicMgr = new UploadPicMgr());
        }
        return uploadPicMgr;
    }

}
