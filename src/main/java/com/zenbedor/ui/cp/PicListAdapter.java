/*
 * Backs a list that shows one picture or its child pictures, with feed ads mixed in, then a single
 * share-and-tags row, then hot comments. addItem sets the current picture and splits its tags, and
 * requestData then either loads child pictures on a worker thread (read from cache or fetched over
 * HTTP) or goes straight to fetchHotComment. The child path also ends in fetchHotComment once the
 * children replace the list. fetchHotComment inserts ads and may request hot comments. Callbacks
 * drop results for a picture that is no longer current. Click handlers and callbacks share curpic,
 * m_listInfo, m_commentlist and arrtags, and redraw through notifyDataSetChanged.
 */
package com.zenbedor.ui.cp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.CommonItem;
import com.zenbedor.base.bean.FeedPic;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.cache.CacheMgr;
import com.zenbedor.base.config.FeedAD;
import com.zenbedor.base.config.JuHeFeedAD;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.comic.CommentLikeMgr;
import com.zenbedor.ui.comic.ShortComicPagerAdapter;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.CommentResponse;
import com.zenbedor.ui.emojinet.base.PicLibResponse;
import com.zenbedor.ui.search.SearchActivity;
import com.zenbedor.ui.social.FeedImageBrowserDialog;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.umengkit.UmengShare;
import com.zenbedor.yourking.App;
import com.zenbedor.yourking.R;

import java.util.ArrayList;
import java.util.List;

public class PicListAdapter extends BaseAdapter {
    /**
     * Cache category for child-picture responses; fetchChildPic reads under this constant but
     * writes with the same literal string, so both must stay equal.
     */
    public static final String CPPIC_CACHE_CATEGORY = "CPPIC_CACHE";
    /**
     * Applied as raw pixels to each tag's left and right margin, and counted twice per tag when
     * initSearchKeywordsView measures a row.
     */
    private static final int MARGIN_LEFT_RIGHT = 10;
    private static final int MARGIN_TOP_BOTTOM = 0;
    private static final int PADING_LEFT_RIGHT = 0;
    private static final int PADING_TOP_BOTTOM = 0;
    /**
     * View id given to the drawee created in code, so getView and getCommentView can find it again
     * in a recycled row.
     */
    final int TAG_DRAWEE_V = 10000;
    private final PerfListener mPerfListener = new PerfListener();

    /**
     * Picture rows followed by any ad items initAdData inserts; an entry with a non-null feedad is
     * drawn as an ad.
     */
    ArrayList<PicItem> m_listInfo = new ArrayList<>();
    ArrayList<CommentInfo> m_commentlist = new ArrayList<>();

    private RequestDispatcher m_commentdispatcher;
    Activity mContext;
    /**
     * Set by requestData so a picture is loaded only once; addItem clears it for the next picture.
     */
    boolean brequesdata;
    ImageWorker m_imgWorker;

    /**
     * The picture most recently passed to addItem; async callbacks compare against it to discard
     * stale results.
     */
    PicItem curpic;
    final int TYPE_NORMAL = 0;
    final int TYPE_AD = 1;
    final int TYPE_COMMENT = 2;
    final int TYPE_SHARE = 3;
    ShortComicPagerAdapter.selectPageDelegate delegate;

    public void setDelegate(ShortComicPagerAdapter.selectPageDelegate deleg) {
        delegate = deleg;
    }

    @Override
    public int getCount() {
        // Pictures, plus one share row, plus comments; e.g. 3 pictures and 2 comments give 6 rows,
        // so the share row always exists even with no comments.
        return m_listInfo.size() + m_commentlist.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if (position < 0)
            return null;
        if(position < m_listInfo.size())
            return m_listInfo.get(position);
        // The share row has no backing item.
        if(position == m_listInfo.size())
            return null;

        // Maps past the share row; with 3 pictures, position 4 becomes comment index 0.
        position = position-m_listInfo.size()-1;
        if(position < m_commentlist.size())
            return m_commentlist.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public PicListAdapter(Activity context) {
        mContext = context;
    }

    public void setImageWorker(ImageWorker worker) {
        m_imgWorker = worker;
    }

    /**
     * Pictures without ads, used as the save list so ad entries are never saved.
     */
    public ArrayList<PicItem> getArrItems(){
        ArrayList<PicItem> arr = new ArrayList<>();
        for(PicItem pic : m_listInfo)
        {
            if(pic.feedad==null)
            arr.add(pic);
        }
        return arr;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Falls back to an empty picture layout for out-of-range positions rather than returning
        // null.
        if (position >= getCount())
        {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.infos_list_funny_pic, null);
            }
            return convertView;
        }

        Object obj = getItem(position);
        int type = this.getItemViewType(position);
        // The share row rebuilds its tag views on every bind because the tags change with each
        // addItem.
        if(type==TYPE_SHARE){
            if(convertView ==null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.picitemtext_item, null);
                // Listeners are attached only when the row is inflated; recycled rows keep them.
                convertView.findViewById(R.id.sharebtn).setOnClickListener(clickListener);
                convertView.findViewById(R.id.savebtn).setOnClickListener(clickListener);
            }
            View panel = convertView.findViewById(R.id.tagpanel);
            LinearLayout m_taglayout = (LinearLayout) convertView.findViewById(R.id.tagview);

            if( arrtags.size()>0) {
                panel.setVisibility(View.VISIBLE);
                initSearchKeywordsView(arrtags, m_taglayout);
            }
            else {
                panel.setVisibility(View.GONE);
            }
        }
        else if (type == TYPE_NORMAL && (obj instanceof PicItem)) {
            // The drawee is added in code to the inflated layout and gets TAG_DRAWEE_V so a
            // recycled row can look it up.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.infos_list_funny_pic, null);
                RelativeLayout r = (RelativeLayout)convertView.findViewById(R.id.image_content);
                InstrumentedDraweeView v = createView();
                v.setId(TAG_DRAWEE_V);
                r.addView(v);
            }

            final PicItem picItem = (PicItem) obj;
            // Tags the container with the row position.
            convertView.findViewById(R.id.image_content).setTag(position);

            InstrumentedDraweeView sv = (InstrumentedDraweeView) convertView.findViewById(TAG_DRAWEE_V);
            String imgId = picItem.url;
            sv.initInstrumentation(imgId, mPerfListener);
            // Sizes the image to the parent's width, keeping the picture's aspect ratio.
            updateImageLayout(sv, parent.getWidth(), parent.getHeight(), picItem.width, picItem.height);

            sv.setController(ConfigConstants.getDraweeController(ConfigConstants.getImageRequest(sv, imgId), sv));
        } else if(type==TYPE_AD && (obj instanceof PicItem)) {
            // Ad rows may come back as a different view than convertView, e.g. the one
            // renderJuheAd returns.
            convertView =  getADView(convertView,(CommonItem)obj,parent);
        } else if (type == TYPE_COMMENT && (obj instanceof CommentInfo)) {
            CommentInfo info = (CommentInfo) obj;
            convertView = getCommentView(info, position, convertView, parent);
        }
        return convertView;
    }

    /**
     * Builds the ViewHolder and listeners once per inflated row, then rebinds text, photo, like
     * state, separator and avatar from info on every call.
     */
    public View getCommentView(CommentInfo info, int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.pichotcomment_list_item, null);
            ViewHolder holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.userpic);
            holder.imageView.setOnClickListener(clickListener);
            holder.contentView = (TextView) convertView.findViewById(R.id.contentview);
            holder.userView = (TextView) convertView.findViewById(R.id.username);
            holder.likeView = (TextView) convertView.findViewById(R.id.likeview);
            holder.likeView.setOnClickListener(clickListener);
            RelativeLayout r = (RelativeLayout)convertView.findViewById(R.id.photopanel);
            InstrumentedDraweeView v = createView();
            v.setId(TAG_DRAWEE_V);
            r.addView(v);
            convertView.findViewById(R.id.morecomment).setOnClickListener(clickListener);
            convertView.setTag(holder);
        }
        View lintitle = convertView.findViewById(R.id.commenttitle);
        // A recycled view without a comment title is handed back unbound.
        if(lintitle==null ) return convertView;

        lintitle.setVisibility(View.GONE);
        // Only the first comment shows the section title, matched by equals against index 0.
        if(m_commentlist.size()>0 && m_commentlist.get(0).equals(info))
            lintitle.setVisibility(View.VISIBLE);
        ViewHolder values = (ViewHolder) convertView.getTag();
        values.userView.setText(info.username);
        // A positive admin type also shows the commenter's uid, e.g. "name_123".
        if(ModMgr.getUserMgr().getAdminType()>0){
            values.userView.setText(info.username+"_"+info.uid);
        }
        values.contentView.setText(info.content);

        View photoLayout = convertView.findViewById(R.id.photopanel);
        photoLayout.setOnClickListener(clickListener);
        // The click handler reads the CommentInfo back from this tag to open the attached photo.
        photoLayout.setTag(info);

        if (info.otherpic != null ) {
            photoLayout.setVisibility(View.VISIBLE);
            InstrumentedDraweeView av = (InstrumentedDraweeView) convertView.findViewById(TAG_DRAWEE_V);
            String imgId = info.otherpic.thumb;
            av.initInstrumentation(imgId, mPerfListener);
            ViewGroup.LayoutParams layoutParams = av.getLayoutParams();
            // Attached photos are shown as a fixed 100 dp square thumbnail; layout params are
            // replaced only when the size differs.
            int dh = ScreenUtility.dip2px(100);
            if (layoutParams == null || layoutParams.height != dh || layoutParams.width != dh) {
                av.setLayoutParams(new RelativeLayout.LayoutParams(dh, dh));
            }

            av.setController(ConfigConstants.getDraweeController(ConfigConstants.getImageRequest(av, imgId), av));
        }else {
            photoLayout.setVisibility(View.GONE);
        }

        // Liked comments get the selected heart and a red label; otherwise the plain heart and a
        // dark label. Both branches run so a recycled row never keeps the old state.
        if (CommentLikeMgr.getInst().isPicCommentLiked(info.rid)) {
            Resources resources = parent.getContext().getResources();
            Drawable drawable = resources.getDrawable(R.drawable.like_select);
            // Bounds must be set because setCompoundDrawables, unlike the WithIntrinsicBounds
            // variant, draws at the drawable's current bounds.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            values.likeView.setTextColor(0xffb70000);
            values.likeView.setCompoundDrawables(drawable, null, null, null);
        } else {
            Resources resources = parent.getContext().getResources();
            Drawable drawable = resources.getDrawable(R.drawable.like);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            values.likeView.setTextColor(0xff212121);
            values.likeView.setCompoundDrawables(drawable, null, null, null);
        }
        View v = convertView.findViewById(R.id.bottomsep);
        v.setVisibility(View.GONE);
        // The last adapter position is the last comment, so only that row shows the bottom
        // separator.
        if(position == getCount()-1){
            v.setVisibility(View.VISIBLE);
        }

        values.imageView.setTag(info);
        // A zero count shows no number; otherwise the count gets a leading space to separate it
        // from the heart icon.
        if (info.favnum==0){
            values.likeView.setText("");
        }else {
            values.likeView.setText(" "+info.favnum);
        }
        values.likeView.setTag(info);
        m_imgWorker.loadImage("", info.userface, values.imageView);
        return convertView;
    }

    /**
     * Replaces everything, including the parent picture, with the child list, then goes on as the
     * no-children path does.
     */
    private void addItemTop(List<PicItem> arritem) {
        clearAll();
        m_listInfo.addAll(arritem);
        fetchHotComment();
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns, which are the four TYPE_ constants 0 to
        // 3.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < 0)
            return TYPE_NORMAL;
        if(position < m_listInfo.size()) {
            PicItem info = m_listInfo.get(position);
            // Ad items share m_listInfo with pictures and are told apart only by feedad.
            if(info.feedad!=null)
            return TYPE_AD;
            return TYPE_NORMAL;
        }
        if(position == m_listInfo.size())
            return TYPE_SHARE;
        position = position - m_listInfo.size() - 1;
        if(position < m_commentlist.size())
            return TYPE_COMMENT;
        // Positions past the end are reported as normal, matching the fallback in getView.
        return TYPE_NORMAL;
    }

    class ViewHolder {
        ImageView imageView;
        TextView contentView;
        TextView userView;
        TextView likeView;
    }

    /**
     * Builds a drawee with the shared hierarchy; if the constructor throws NullPointerException,
     * Fresco is initialized and construction is retried once.
     */
    protected InstrumentedDraweeView createView() {
        GenericDraweeHierarchy hierarchy =
                ConfigConstants.getGenericDraweeHierarchy(mContext);

        InstrumentedDraweeView view = null;

        try {


            view = new InstrumentedDraweeView(mContext,hierarchy);

        } catch (NullPointerException e) {
            Fresco.initialize(App.getInstance(), ConfigConstants.getImagePipelineConfig(App.getInstance()));
        }
        if (view == null) {
            view = new InstrumentedDraweeView(mContext, hierarchy);
        }
        return view;
    }

    public void clearAll() {
        m_listInfo.clear();
        m_commentlist.clear();
    }

    private void updateImageLayout(View imageView, int dw, int dh, int iw, int ih) {
        if (iw != 0) {
            // Height follows the image's aspect ratio; e.g. parent width 1080 and a 540x810 image
            // give 810*1080/540 = 1620. With iw 0 the parent height is used as it is.
            dh = ih * dw / iw;
        }
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // Setting layout params requests a new layout, so they are replaced only when the size
        // really changes.
        if (layoutParams == null || layoutParams.height != dh || layoutParams.width != dw) {
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(dw, dh));
        }
    }

    /**
     * Starts a new picture: resets both lists, tags, the request flag and the comment dispatcher,
     * so the next requestData fetches afresh and old callbacks are ignored.
     */
    public void addItem(PicItem item) {
        clearAll();

        m_listInfo.add(item);
        curpic = item;
        m_commentlist.clear();
        arrtags.clear();
        if(!TextUtils.isEmpty(curpic.tags)){
            // Tags may be separated by ASCII commas, full-width commas or spaces; e.g. "a,b，c  d"
            // yields a, b, c, d once empty pieces are dropped.
            String[] temptags = curpic.tags.replace(",", " ").replace("，", " ").split(" ");
            for(int ll=0;ll<temptags.length;ll++){
                String t = temptags[ll];
                if(!TextUtils.isEmpty(t)){arrtags.add(t);}
            }
        }
        brequesdata = false;
        m_commentdispatcher = null;

    }

    /**
     * Does nothing before addItem, or if already called for the current picture.
     */
    public void requestData(){
        if (curpic == null)
            return;
        if (brequesdata)
            return;
        brequesdata = true;
        if(curpic.childnum>0){
            fetchChildPic(curpic);
        }else{
            fetchHotComment();
        }
    }

    /**
     * Lets the ad manager insert ad items into m_listInfo when picture-list feed ads are enabled.
     */
    void initAdData() {
        if (LocalADMgr.getInstance().showPicListFeedAd()) {
            LocalADMgr.getInstance().addFeedToPicList(m_listInfo, PicItem.class);
        }
    }

    void fetchHotComment() {
        // Ads and the redraw happen before the comment-count check, so pictures with few comments
        // still get ads.
        initAdData();
        notifyDataSetChanged();
        // Pictures with fewer than 8 comments skip the hot-comment request.
        if(curpic.commentnum<8)
            return;

        if (curpic != null) {
            if (m_commentdispatcher == null) {
                // Captured so the callback can detect that addItem switched pictures while the
                // request was pending.
                final PicItem reqpic = curpic;
                m_commentdispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.PIC_COMMENT, "hot_" + curpic.id, new GaoINet.Delegate(){
                    @Override
                    public void onGaoNetResponseComplete(String json) {
                        if (reqpic != curpic)
                            return;
                        commentdel.onGaoNetResponseComplete(json);
                    }
                });
            }
            // One dispatcher per picture, keyed "hot_" plus the picture id; refresh(true) triggers
            // the request, whose result commentdel applies.
            m_commentdispatcher.refresh(true);
        }
    }

    /**
     * Runs the cache read or network fetch on a worker thread, then parses and applies the result
     * in a MessageManager.syncRun runner.
     */
    void fetchChildPic(final PicItem item) {
        MessageManager.Runner runner = new MessageManager.Runner() {
            @Override
            public void call() {
                StringBuilder strdata = new StringBuilder();
                strdata.append("http://api.example/fuciyuanphp/").append("/getlist.php?act=getpicchild&picid=").append(item.id)
                        .append("&").append(UrlManagerUtils.getUrlSuffix());
                String key = "picchild_" + item.id;
                // A cached response skips the network request.
                String ret = CacheMgr.getInstance().read(CPPIC_CACHE_CATEGORY,key);
                if(TextUtils.isEmpty(ret)){
                    ret = HttpSession.getString(strdata.toString());
                }
                final String sret = ret;
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        // Empty responses or an empty child list leave the adapter untouched, and
                        // no hot comments are requested then.
                        if (TextUtils.isEmpty(sret))
                            return;
                        PicLibResponse picLibResponse = RequestUtils.parsePicJson(sret);
                        if (picLibResponse.funnyPicList.isEmpty())
                            return;

                        // cached for one year
                        CacheMgr.getInstance().cache("CPPIC_CACHE", 31536000, 1, key, sret);
                        // The cache write happens before this check, so a stale picture's children
                        // are still cached for later.
                        if (curpic != item)
                            return;
                        PicListAdapter.this.addItemTop(picLibResponse.funnyPicList);
                        PicListAdapter.this.notifyDataSetChanged();
                    }
                });
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
    }


    /**
     * Tags of the current picture, in order; a tag's index also sets its view id in
     * createTextView.
     */
    ArrayList<String>  arrtags = new ArrayList<>();
    /**
     * One listener for all row buttons, dispatched by view id; each view's tag carries the
     * CommentInfo or CommonItem it acts on.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.userpic) {
                CommentInfo info = (CommentInfo) v.getTag();
                // Avatars of ad comments do not open a profile.
                if (info.feedad != null) return;
                UserItem item = new UserItem();
                // A uid that fails to parse becomes 0.
                item.id = StringUtils.String2Int(info.uid, 0);
                item.upic = info.userface;
                item.name = info.username;
                SocialMgr.getInstance().showUserActivity(item);
            }  else if (v.getId() == R.id.likeview) {
                CommentInfo info = (CommentInfo) v.getTag();
                // Users cannot like their own comment.
                if(ModMgr.getUserMgr().getUserID() == StringUtils.String2Int(info.uid ,0))
                    return;
                if (!CommentLikeMgr.getInst().isPicCommentLiked(info.rid)) {
                    CommentLikeMgr.getInst().postPicCommentLike(info,curpic.id);
                    // The count is raised locally and the rid recorded as liked before redrawing,
                    // so the row updates without waiting for the server.
                    info.favnum += 1;
                    CommentLikeMgr.getInst().addPicCommentLiked(info.rid);
                    PicListAdapter.this.notifyDataSetChanged();
                } else {
                    // A second like only shows a toast.
                    BaseToast.show("您已点过赞");
                }
            }  else if(v.getId() == R.id.morecomment){
                if(delegate!=null)
                    delegate.showCommentView(true);
            } else if(v.getId() == R.id.sharebtn){
                UmengShare.getInstance().sharePic(curpic, null, mContext);
                UmengEventTracker.trackPicShare( curpic);
            }else if(v.getId() == R.id.savebtn){
                PicLikeMgr.getInst().savePicFunc(getArrItems(), mContext);
            }  else if (v.getId() == R.id.photopanel ) {
                CommentInfo info = (CommentInfo) v.getTag();
                if (info != null && info.otherpic != null) {
                    ArrayList<FeedPic> plist = new ArrayList<FeedPic>();
                    FeedPic np = new FeedPic();
                    np.id = info.otherpic.id;
                    np.thumb = info.otherpic.thumb;
                    np.url = info.otherpic.url;
                    plist.add(np);
                    FeedImageBrowserDialog dlg = new FeedImageBrowserDialog(v.getContext());
                    dlg.setImageList(plist, 0);
                    dlg.show();
                }
            }  else if(v.getId() == R.id.closead){
                CommonItem item = (CommonItem)v.getTag();
                // Closing an ad removes that item from the list it was shown from.
                m_listInfo.remove(item);
                notifyDataSetChanged();
            }
        }
    };

    /**
     * Replaces the comment list with the parsed hot comments. If addItem has reset the dispatcher
     * or the response is empty, it only redraws.
     */
    GaoINet.Delegate commentdel = new GaoINet.Delegate(){
        @Override
        public void onGaoNetResponseComplete(String json) {
            if (m_commentdispatcher == null || TextUtils.isEmpty(json)) {
                notifyDataSetChanged();
                return;
            }
            CommentResponse commentResponse = RequestUtils.parseCommentJson(json);
            m_commentlist.clear();

            m_commentlist.addAll(commentResponse.commentList);

            notifyDataSetChanged();
        }
    };
    /**
     * Forwards taps on an ad row to the ad manager; tags that are not CommonItem are ignored.
     */
    View.OnClickListener onadclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if(tag==null || (!(tag instanceof CommonItem)))
                return;
            CommonItem ad = (CommonItem)v.getTag();
            if(ad.feedad!=null ){
                LocalADMgr.getInstance().doADClick(ad, v);
            }
        }
    };

    /**
     * Inflates and sizes an ad row once, then binds it on each call: the close button, description
     * and show tracking, then a layout chosen by ad type and image mode.
     */
    public View getADView(View convertView, CommonItem info, ViewGroup parent){
        if(convertView==null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.picad_footer, null);

            if(DeviceInfo.WIDTH!=0)
            {
                View pv =  (convertView.findViewById(R.id.piclist));
                // Height of the three-image strip; with dip2px(26) = 78 and width 1080:
                // (1080-78)/3 = 334, *2 = 668, /3 = 222, plus dip2px(10) = 30 gives 252.
                int imgh = (((DeviceInfo.WIDTH - ScreenUtility.dip2px(13 * 2))/3)*2)/3;
                imgh += ScreenUtility.dip2px(10);
                RelativeLayout.LayoutParams lap = ( RelativeLayout.LayoutParams)pv.getLayoutParams();
                lap.height = imgh;
                pv.setLayoutParams(lap );

                View pvimg =  (convertView.findViewById(R.id.picview));
                lap = ( RelativeLayout.LayoutParams)pvimg.getLayoutParams();
                lap.width = DeviceInfo.WIDTH - ScreenUtility.dip2px(10*2);
                // The single image keeps a 1.78:1 ratio; a width of 1020 px gives (int)(1020/1.78)
                // = 573.
                lap.height = (int)(lap.width/1.78);
                pvimg.setLayoutParams(lap);
            }
        }

        View v = convertView.findViewById(R.id.closead);
        v.setOnClickListener(clickListener);
        // The close tag is set before the feedad check, so even an item without an ad can be
        // closed.
        v.setTag(info);
        if(info.feedad==null)
            return convertView;
        FeedAD ad = (FeedAD)info.feedad;
        ((TextView)convertView.findViewById(R.id.contentview)).setText(ad.getDesc());
        ViewGroup adArea = (ViewGroup)convertView;
        ViewGroup finalConvertView = (ViewGroup)convertView;
        final View clickView = convertView.findViewById(R.id.clickview);
        ad.source = UmengEventTracker.PICLIST;
        ad.onShow(adArea,clickView);
        // Type 2 is single image with the whole row clickable; type 6 hands off to renderJuheAd;
        // type 3 picks by image mode: 2, 3 and unknown single image, 4 three images, 5 video.
        // Other types get only description and show tracking.
        if(ad.getADType()== 2){
            setSingleImageAdView(ad,finalConvertView);
            ((ViewGroup) convertView).setOnClickListener(onadclick);
            ((ViewGroup) convertView).setTag(info);
        }else if(ad.getADType() == 6){
            // Returns whatever bindview produces, which becomes the row view.
            return renderJuheAd(ad,finalConvertView );
        }else if(ad.getADType()== 3) {

            if (ad.getImageMode() == 2 || ad.getImageMode() == 3) {
                setSingleImageAdView(ad, finalConvertView);
            } else if (ad.getImageMode() == 4) {
                setImageGroupAdView(ad, finalConvertView);
            } else if (ad.getImageMode() == 5) {
                setVideoAdView(ad, finalConvertView);
            } else{
                setSingleImageAdView(ad, finalConvertView);
            }
        }
        return convertView;
    }

    void setSingleImageAdView(FeedAD ad,ViewGroup parent){
        final View singlePanel = parent.findViewById(R.id.picview);
        View imgPanel =  parent.findViewById(R.id.piclist);
        ViewGroup videoPanel = (ViewGroup)parent.findViewById(R.id.videopanel);
        singlePanel.setVisibility(View.VISIBLE);
        imgPanel.setVisibility(View.GONE);
        videoPanel.setVisibility(View.GONE);
        // Clearing the video panel keeps a recycled row from showing an earlier ad's video.
        videoPanel.removeAllViews();
        singlePanel.setTag(ad.getImgUrl());
        m_imgWorker.loadImage("",ad.getImgUrl(),(ImageView)singlePanel);
    }

    void setImageGroupAdView(FeedAD ad,ViewGroup parent){
        final View singlePanel = parent.findViewById(R.id.picview);
        ViewGroup imgPanel =  (ViewGroup)parent.findViewById(R.id.piclist);

        ViewGroup videoPanel = (ViewGroup)parent.findViewById(R.id.videopanel);
        singlePanel.setVisibility(View.GONE);
        imgPanel.setVisibility(View.VISIBLE);
        videoPanel.setVisibility(View.GONE);
        videoPanel.removeAllViews();

        final ImageView imgView1 = (ImageView)imgPanel.findViewById(R.id.picview1);
        final ImageView imgView2 = (ImageView)imgPanel.findViewById(R.id.picview2);
        final ImageView imgView3 = (ImageView)imgPanel.findViewById(R.id.picview3);

        ArrayList<String> urllist = ad.getImgUrls();
        // Fewer than three URLs leaves the strip visible but not reloaded.
        if(urllist.size()<3)
            return;
        imgView1.setTag(urllist.get(0));
        m_imgWorker.loadImage("",urllist.get(0),imgView1);
        imgView2.setTag(urllist.get(1));
        m_imgWorker.loadImage("",urllist.get(1),imgView2);
        imgView3.setTag(urllist.get(2));
        m_imgWorker.loadImage("",urllist.get(2),imgView3);

    }

    void setVideoAdView(FeedAD ad,ViewGroup parent){
        final View singlePanel = parent.findViewById(R.id.picview);
        View imgPanel =  parent.findViewById(R.id.piclist);
        ViewGroup videoPanel = (ViewGroup)parent.findViewById(R.id.videopanel);
        singlePanel.setVisibility(View.GONE);
        imgPanel.setVisibility(View.GONE);
        videoPanel.setVisibility(View.VISIBLE);
        videoPanel.removeAllViews();

        View adView = ad.getAdView();
        if(adView!=null) {
            // A View may have only one parent, so the ad view is detached from its old container
            // before addView.
            ViewGroup p = (ViewGroup)adView.getParent();
            if(p!=null) {
                p.removeAllViews();
            }
            int vw = ScreenUtility.dip2px(226 );
            if(DeviceInfo.WIDTH >0){
                vw = DeviceInfo.WIDTH - ScreenUtility.dip2px(10 * 2);
            }
            // 16:9 video; e.g. width 1020 gives height 573. Without a known screen width the width
            // defaults to 226 dp.
            int vh = vw*9/16;
            adView.setLayoutParams(new RelativeLayout.LayoutParams(vw,vh));
            videoPanel.addView(adView);
        }
    }

    private TextView createTextView(String text, int id) {
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = MARGIN_LEFT_RIGHT;
        textParams.rightMargin = MARGIN_LEFT_RIGHT;
        textParams.topMargin = MARGIN_TOP_BOTTOM;
        textParams.bottomMargin = MARGIN_TOP_BOTTOM;
        TextView textView = new TextView(mContext);
        textView.setText(text);
        textView.setTextSize(15);
        textView.setTextColor(0xFF2BB5FC);
        textView.setLayoutParams(textParams);
        textView.setGravity(Gravity.LEFT);
        // tag views are identified by 1000 + tag index
        textView.setId(1000+id);
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textView.setPadding(PADING_LEFT_RIGHT, PADING_TOP_BOTTOM, PADING_LEFT_RIGHT, PADING_TOP_BOTTOM);
        textView.setFocusableInTouchMode(false);
        textView.setOnClickListener(onclicktag);
        return textView;
    }

    /**
     * Recovers the tag index from the view id and opens search for that tag. The bounds check
     * guards against ids that no longer match arrtags.
     */
    View.OnClickListener onclicktag = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int tid = view.getId()-1000;

            if( tid>=0 && tid < arrtags.size()){
                String text = arrtags.get(tid);

                Intent intent = new Intent(mContext, SearchActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("key", text);
                bundle.putInt("tab", 0);
                bundle.putInt("return", 1);

                intent.putExtra("para", bundle);
                mContext.startActivity(intent);
            }

        }
    };

    /**
     * Wraps tags into rows greedily: a new row starts when the running width, each tag counted
     * with both margins, exceeds the screen width minus 50 dp.
     */
    private void initSearchKeywordsView(ArrayList<String> ketwords,
                                        LinearLayout layout) {
        layout.removeAllViews();
        LinearLayout.LayoutParams linearParamsHL = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int width = DeviceInfo.WIDTH - ScreenUtility.dip2px(50);
        float length = 0;
        int hotkeynum = ketwords.size();
        String text = "";
        LinearLayout horizontalLinearLayout = null;
        for (int i = 0; i < hotkeynum; i++) {
            text = ketwords.get(i);
            TextView textView = createTextView(text,i);
            float textLength = textView.getPaint().measureText(text);
            length += textLength + MARGIN_LEFT_RIGHT + MARGIN_LEFT_RIGHT;
            // E.g. a width of 900 and tags measuring 400, 400 and 200 give 420, 840, then 1060, so
            // the third tag starts a new row at 220. A tag wider than the limit still gets a row
            // of its own.
            if (horizontalLinearLayout == null || length > width) {
                horizontalLinearLayout = getHorizontalLinearLayout(linearParamsHL);
                layout.addView(horizontalLinearLayout);
                length = textLength + MARGIN_LEFT_RIGHT + MARGIN_LEFT_RIGHT;
            }
            horizontalLinearLayout.addView(textView);
        }
    }


    private LinearLayout getHorizontalLinearLayout( LinearLayout.LayoutParams params) {
        LinearLayout horizontalLinearLayout = new LinearLayout(mContext);
        horizontalLinearLayout.setLayoutParams(params);
        horizontalLinearLayout.setGravity(Gravity.LEFT);
        return horizontalLinearLayout;
    }

    /**
     * Resets the panels, loads the cover image and lets the aggregated ad bind itself. It
     * overrides the source set in getADView, so the feed-comment source is the one used here.
     */
    View renderJuheAd(final FeedAD ad,ViewGroup parent){

        ad.source = UmengEventTracker.FEEDCOMMENT;
        View imgPanel =  parent.findViewById(R.id.piclist);
        ViewGroup videoPanel = (ViewGroup)parent.findViewById(R.id.videopanel);
        imgPanel.setVisibility(View.GONE);
        videoPanel.setVisibility(View.GONE);
        videoPanel.removeAllViews();
        ((TextView)parent.findViewById(R.id.contentview)).setText(ad.getDesc());
        ImageView adview = (ImageView)parent.findViewById(R.id.picview);
        m_imgWorker.loadImage("",ad.getImgUrl(),adview);
        adview.setVisibility(View.VISIBLE);
        View clickView = parent.findViewById(R.id.clickview);
        return ((JuHeFeedAD)ad).bindview(parent,clickView,mContext);
    }

}
