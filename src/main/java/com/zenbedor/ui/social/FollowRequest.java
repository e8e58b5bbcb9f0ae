/*
 * Fetches a page of the logged-in user's follow feed on a network thread, through a time-limited
 * cache keyed by the full request URL, and hands the raw JSON text to a GaoINet delegate. feedtype
 * chooses the request: 2 uses getfollowlife, 1 uses getfollowcontentv, and any other value does
 * nothing. refreshFeed pages from fidbegin and loadmorefeed pages from fidend, so setBegin or
 * setEnd should be called first. Parsing, caching and the delegate call run inside
 * MessageManager.syncRun after the fetch.
 */
package com.zenbedor.ui.social;

import com.zenbedor.base.cache.CacheMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.emojinet.GaoINet;

import java.util.Map;

public class FollowRequest {
    public static final String FOLLOW_CACHE = "FOLLOW_CACHE";
    public static final String FOLLOW_CONTENT_CACHE = "FOLLOW_CONTENT_CACHE";

    GaoINet.Delegate delegate;
    /**
     * Feed ids that bound the list already held. Zero means no bound, and the matching URL
     * parameter is then left out. They are read when the worker runs, not when the request is
     * started.
     */
    int fidbegin;
    int fidend;

    int feedtype;

    public FollowRequest(GaoINet.Delegate delegate, int feedtype) {

        this.delegate = delegate;
        this.feedtype = feedtype;
    }

    public void setBegin(int n) {
        fidbegin = n;
    }

    public void setEnd(int n) {
        fidend = n;
    }

    public void refreshFeed() {

        if (feedtype == 2) {
            requesFollowFeed(true);
        } else if (feedtype == 1) {
            requesFollowContent(true);
        }

    }

    public void loadmorefeed() {
        if (feedtype == 2) {
            requesFollowFeed(false);
        } else if (feedtype == 1) {
            requesFollowContent(false);
        }
    }

    protected void requesFollowFeed(final boolean brefresh) {

        // Without a login the method returns silently and the delegate is never called.
        if (!ModMgr.getUserMgr().isLogin()) {
            return;
        }
        final int userid = ModMgr.getUserMgr().getUserID();

        MessageManager.Runner r = new MessageManager.Runner() {

            @Override
            public void call() {

                final StringBuilder sb = new StringBuilder();
                sb.append("http://social.example/community/social.php?");
                sb.append("act=");
                sb.append("getfollowlife");
                sb.append("&userid=");
                sb.append(userid);

                // A refresh sends fb=fidbegin and a load-more sends fe=fidend. For example, a
                // refresh with fidbegin 500 appends "&fb=500", while fidbegin 0 appends nothing.
                if (brefresh) {
                    if (fidbegin != 0) {
                        sb.append("&fb=");
                        sb.append(fidbegin);
                    }
                } else {
                    if (fidend != 0) {
                        sb.append("&fe=");
                        sb.append(fidend);
                    }
                }

                sb.append("&");
                sb.append(UrlManagerUtils.getUrlSuffix());

                // The whole URL, suffix included, is the cache key, so each distinct paging
                // position has its own entry.
                final String key = sb.toString();

                String ret;
                boolean bneedcache = false;
                // When the cache reports the entry out of time, the server is asked and the reply
                // is marked for caching. Otherwise the cached text is reused without a network
                // call.
                if (CacheMgr.getInstance().isOutOfTime(FOLLOW_CACHE, key)) {
                    ret = HttpSession.getString(sb.toString());
                    bneedcache = true;
                } else {
                    ret = CacheMgr.getInstance().read(FOLLOW_CACHE, key);
                }

                final String finalret = ret;
                final boolean finalneedcache = bneedcache;

                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {

                        // Text that does not parse to a map ends the call here, so the delegate
                        // hears nothing in that case.
                        Map<String, String> map = JsonUtils.jsonToMap(finalret);
                        if (map == null) {
                            return;
                        }

                        String result = map.get("result");
                        String success = map.get("success");

                        // Only a network reply with success "ok" and a result field is cached, so
                        // failed replies are fetched again next time. The delegate still receives
                        // the raw text either way.
                        if (success != null && success.equals("ok") && result != null) {
                            if (finalneedcache) {
                                // 加入缓存
                                CacheMgr.getInstance().cache(FOLLOW_CACHE, 60, 10, key, finalret);
                            }
                        }

                        if (delegate != null) {
                            delegate.onGaoNetResponseComplete(finalret);
                        }

                    }
                });


            }
        };

        KwThreadPool.runThread(KwThreadPool.JobType.NET, r);
    }

    /**
     * Same flow as requesFollowFeed, but with the getfollowcontentv action and the
     * FOLLOW_CONTENT_CACHE store, so the two feeds never share cache entries.
     */
    protected void requesFollowContent(final boolean brefresh) {

        if (!ModMgr.getUserMgr().isLogin()) {
            return;
        }
        final int userid = ModMgr.getUserMgr().getUserID();

        MessageManager.Runner r = new MessageManager.Runner() {

            @Override
            public void call() {

                final StringBuilder sb = new StringBuilder();
                sb.append("http://social.example/community/social.php?");
                sb.append("act=");
                sb.append("getfollowcontentv");
                sb.append("&userid=");
                sb.append(userid);

                if (brefresh) {
                    if (fidbegin != 0) {
                        sb.append("&fb=");
                        sb.append(fidbegin);
                    }
                } else {
                    if (fidend != 0) {
                        sb.append("&fe=");
                        sb.append(fidend);
                    }
                }

                sb.append("&");
                sb.append(UrlManagerUtils.getUrlSuffix());

                final String key = sb.toString();

                String ret;
                boolean bneedcache = false;
                if (CacheMgr.getInstance().isOutOfTime(FOLLOW_CONTENT_CACHE, key)) {
                    ret = HttpSession.getString(sb.toString());
                    bneedcache = true;
                } else {
                    ret = CacheMgr.getInstance().read(FOLLOW_CONTENT_CACHE, key);
                }

                final String finalret = ret;
                final boolean finalneedcache = bneedcache;

                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {

                        Map<String, String> map = JsonUtils.jsonToMap(finalret);
                        if (map == null) {
                            return;
                        }
                        String result = map.get("result");

                        String success = map.get("success");

                        if (success != null && success.equals("ok") && result != null) {
                            if (finalneedcache) {
                                // 加入缓存
                                CacheMgr.getInstance().cache(FOLLOW_CONTENT_CACHE, 60, 10, key, finalret);
                            }
                        }

                        if (delegate != null) {
                            delegate.onGaoNetResponseComplete(finalret);
                        }

                    }
                });


            }
        };

        KwThreadPool.runThread(KwThreadPool.JobType.NET, r);

    }
}
