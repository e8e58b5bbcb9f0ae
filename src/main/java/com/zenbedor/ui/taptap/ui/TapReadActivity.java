/*
 * Shows one serialized story item to the reader one text line per tap, with slide-in panels for
 * the item's parts and for the current part's comments. onCreate reads the item, and optionally a
 * starting part, from the intent, builds the views, then loads text either through loaddata or
 * readTapPart. Both routes send responses to delegate, which fills curtappart and shows its first
 * line. Each later tap goes through readNextText, which appends lines, prefetches more and finally
 * reveals the end page. The part and comment panels each own a dispatcher that is created lazily
 * and answered by partdel and commentdel.
 */
package com.zenbedor.ui.taptap.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.FeedPic;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.UIUtils;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.mod.manager.CommentMgr;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.CommentResponse;
import com.zenbedor.ui.social.CommentMoreDialog;
import com.zenbedor.ui.social.FeedImageBrowserDialog;
import com.zenbedor.ui.taptap.data.RoleItem;
import com.zenbedor.ui.taptap.data.TapPartItem;
import com.zenbedor.ui.taptap.data.TaptapItem;
import com.zenbedor.ui.taptap.data.TextItem;
import com.zenbedor.ui.taptap.mod.TapLikeMgr;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.yourking.BaseFragmentActivity;
import com.zenbedor.yourking.R;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import java.io.Serializable;
import java.util.ArrayList;

import me.maxwin.view.XListView;

public class TapReadActivity extends BaseFragmentActivity{
    /**
     * Holds only the lines read so far; delegate seeds it with the first line and readNextText
     * appends one line per tap.
     */
    TapTextAdapter mtextAdapter;
    /**
     * Taken from the intent in onCreate and dereferenced there without a null check, so the
     * launching intent must carry it.
     */
    TaptapItem mtapitem;
    /**
     * Starts as an empty part, so setPartUI in onCreate shows index 0 as part 1. readTapPart
     * replaces it, and delegate fills its text in place.
     */
    TapPartItem curtappart=new TapPartItem();
    /**
     * Loads text pages for curtappart; readTapPart replaces it for each part, and readNextText
     * asks it for further pages.
     */
    RequestDispatcher m_dispatcher;
    RequestDispatcher m_partdispatcher;
    /**
     * Null means comments for the current part have not been requested yet; readTapPart resets it
     * and showCommentPanel recreates it.
     */
    RequestDispatcher m_commentdispatcher;
    XListView m_xpartlist;
    TapPartAdapter partAdapter;
    ImageWorker m_imgWorker;
    /**
     * Index into curtappart.textarr of the last line shown; delegate resets it to 0 on a part's
     * first page.
     */
    int readpos=0;
    Button likebtn;
	/**
	 * Optional part to open first; when present, onCreate skips loaddata and reads this part
	 * directly.
	 */
	TapPartItem jumptappart;
	
	
    /**
     * One listener serves every clickable view in the screen and its adapters, dispatching on the
     * view id.
     */
    View.OnClickListener onclick=new View.OnClickListener() {
        public void onClick(View v) {
            if(v.getId()== R.id.rootlistview||v.getId()==R.id.footview){
                readNextText();
            }else if(v.getId()==R.id.interview){
                readNextText();
			}else if(v.getId()==R.id.userpanel){
                    UserItem userItem = new UserItem();
                    userItem.id = mtapitem.uid;
                    userItem.upic = mtapitem.upic;
                    userItem.name = mtapitem.uname;
                    SocialMgr.getInstance().showUserActivity(userItem,3);
            }else if(v.getId()==R.id.returnbtn){
                finish();
            }else if(v.getId()==R.id.likebtn) {
                // A like goes to the server only when the viewer is not the author and TapLikeMgr
                // has not logged a like for this item; each refusal shows a toast instead.
                if(ModMgr.getUserMgr().getUserID()==mtapitem.uid){
                    BaseToast.show("自己不能给自己点赞哦");
                    return;
                }
                if (TapLikeMgr.getInst().isLogLiked(mtapitem)) {
                    BaseToast.show("已点赞");
                    return;
                }
                TapLikeMgr.getInst().postServerLike(mtapitem, new ResultDelegate() {
                    @Override
                    public void onResult(boolean success) {
                        likebtn.setText("已送花");
                    }
                });
            }else if(v.getId()==R.id.commentbtn){
                showCommentPanel(true);
            }else if(v.getId()==R.id.partbtn){
                showPartPanel(true);
            }else if(v.getId()==R.id.commentpanel||v.getId()==R.id.closecomment){
                showCommentPanel(false);
            }else if(v.getId()==R.id.sendbtn){
                // When a reply target is set, the text is prefixed with "@" plus the target's name
                // and a space. commentdelegate then clears the input and target after a successful
                // post.
                EditText editText=(EditText)commentpanel.findViewById(R.id.commentbar);
                String s=editText.getText().toString();
                if(!TextUtils.isEmpty(replyID))
                    s="@"+replyName+" "+s;
                CommentMgr.getInst().postTapComment(s,replyID,mtapitem,curtappart,commentdelegate);
            }else if(v.getId()==R.id.nextbtn){
                readnextpart();
            }else if(v.getId()==R.id.partpanel||v.getId()==R.id.closepart){
                showPartPanel(false);
            }else if(v.getId()==R.id.delpart){
                // The positive button runs mLsn4, which deletes curtappart; cancelling or touching
                // outside only dismisses the dialog.
                AlertDialog mAlert = new AlertDialog.Builder(v.getContext())
                        .setTitle("删除产粮章节")
                        .setMessage("您确定要删除该章节？")
                        .setPositiveButton("删除", mLsn4)
                        .setNegativeButton("算了", null)
                        .show();
                mAlert.setCancelable(true);
                mAlert.setCanceledOnTouchOutside(true);
            }else if(v.getId()==R.id.right_userpic||v.getId()==R.id.left_userpic){
                // Role avatars carry their RoleItem as the view tag; an untagged avatar or one
                // with an empty face URL does nothing.
                if(v.getTag()!=null){
                    RoleItem item=(RoleItem)v.getTag();
                    if(!TextUtils.isEmpty(item.faceurl)) {
                        ArrayList<FeedPic> mFeedPicList=new ArrayList<FeedPic>();
                        FeedPic mFeedPic=new FeedPic();
                        mFeedPic.id=item.id;
                        String u=item.faceurl;
                        if (!TextUtils.isEmpty(u)) {
                            // Strips any query string so the browser gets the bare image URL, e.g.
                            // "x/face.jpg?w=80" becomes "x/face.jpg". Because pos must be above 0,
                            // a URL that begins with "?" is left unchanged.
                            int pos = u.indexOf("?");
                            if (pos > 0)
                                u = u.substring(0, pos);
                        }
                        mFeedPic.thumb=u;
                        mFeedPic.url=u;
                        mFeedPicList.add(mFeedPic);
                        FeedImageBrowserDialog pDialog=new FeedImageBrowserDialog(TapReadActivity.this);
                        pDialog.setImageList(mFeedPicList, 0);
                        pDialog.show();
                    }
                }
            }
        }
    };
    /**
     * Confirms the delete dialog by deleting whatever part is current when the button is pressed.
     */
    DialogInterface.OnClickListener mLsn4 = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            TapLikeMgr.getInst().deleteTapPart(mtapitem,curtappart);
        }
    };
    
    /**
     * On success it empties and unfocuses the input, restores the default hint, reloads comments
     * and drops the reply target. On failure the typed text is kept so it can be sent again.
     */
    ResultDelegate commentdelegate=new ResultDelegate() {
        @Override
        public void onResult(boolean bsuccess) {
            if(bsuccess){
                EditText editText=(EditText)commentpanel.findViewById(R.id.commentbar);
                editText.setText("");
                editText.clearFocus();
                editText.setHint("说点什么吧");
                UIUtils.hideKeyboard(editText);
                if (m_commentdispatcher != null)
                    m_commentdispatcher.refresh(false);
                replyID="";
                replyName="";
            }
        }
    };
    View commentheadview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.readtap_fragment);

        m_imgWorker = new ImageWorker(this, 200, 200);
        m_imgWorker.setLoadingImage(R.drawable.imageloading);

        // The extras arrive as one bundle under "tap", holding the item under "tap" and an
        // optional starting part under "part".
        Bundle bun = getIntent().getBundleExtra("tap");
        if (bun != null) {
            Serializable s = bun.getSerializable("tap");
            if (s != null) {
                mtapitem = (TaptapItem) s;
            }
            s = bun.getSerializable("part");
            if (s != null) {
                jumptappart = (TapPartItem) s;
            }
        }
        rootview=findViewById(R.id.rootview);
        View reBtn=rootview.findViewById(R.id.returnbtn);
        reBtn.setOnClickListener(onclick);
        View delbtn=rootview.findViewById(R.id.delpart);
        delbtn.setOnClickListener(onclick);
        // The delete button appears only for the logged-in author or when the user's admin type
        // equals 2.
        if((ModMgr.getUserMgr().isLogin()&&mtapitem.uid==ModMgr.getUserMgr().getUserID())||
                ModMgr.getUserMgr().getAdminType()==2) {
            delbtn.setVisibility(View.VISIBLE);
        }else{
            delbtn.setVisibility(View.GONE);
        }

        rootview.findViewById(R.id.interview).setOnClickListener(onclick);
        ListView rootlistview=(ListView)rootview.findViewById(R.id.textlist);
        // The footer carries the like and next-part buttons, and tapping the footer itself also
        // advances one line.
        View footview=View.inflate(rootview.getContext(), R.layout.tapfootlistview,null);
        rootlistview.addFooterView(footview);
        mtextAdapter=new TapTextAdapter();
        rootlistview.setAdapter(mtextAdapter);
        mtextAdapter.setOnclick(onclick);
        mtextAdapter.setImageWorker(m_imgWorker);
        footview.setOnClickListener(onclick);

        setTapUI();
        // Here curtappart has no textnum yet, so the bar starts at 0.
        setProgress();

        likebtn=(Button)footview.findViewById(R.id.likebtn);
        likebtn.setOnClickListener(onclick);
        // The initial label is set here; the liked label follows once the server accepts a like.
        if (TapLikeMgr.getInst().isLogLiked(mtapitem)) {
            likebtn.setText("已送花");
        } else {
            likebtn.setText("送花");
        }
        footview.findViewById(R.id.nextbtn).setOnClickListener(onclick);

        TextView tx=(TextView)rootview.findViewById(R.id.commentbtn);
        tx.setOnClickListener(onclick);
        tx=(TextView)rootview.findViewById(R.id.partbtn);
        tx.setOnClickListener(onclick);

        setPartUI();
        initcommentpanel();
        initpartpanel();
        // A given starting part skips the whole-item request and loads that part's text directly.
        if(jumptappart==null) {
            loaddata();
        }else{
            readTapPart(jumptappart);
        }

        // Opens are tracked only when the viewer is not the author.
        if(mtapitem.uid!= ModMgr.getUserMgr().getUserID())
            UmengEventTracker.trackTapOpen(mtapitem.id);
    }
    /**
     * Labels use a 1-based part number, e.g. partindex 2 with partnum 5 reads "第3话/共5话". The
     * comment label shows a count only when it is above 0.
     */
    void setPartUI(){
        TextView tx=(TextView)rootview.findViewById(R.id.partbtn);
        tx.setText("第"+(curtappart.partindex+1)+"话/共"+mtapitem.partnum+"话");
        tx=(TextView)rootview.findViewById(R.id.commentbtn);
        if(curtappart.commentnum>0)
            tx.setText("评论("+curtappart.commentnum+")");
        else
            tx.setText("评论");
    }
    /**
     * Fills the author header from mtapitem and makes the header open the author's profile.
     */
    void setTapUI(){
        ImageView userpic = (ImageView) rootview.findViewById(R.id.userpic);
        m_imgWorker.loadImage("", mtapitem.upic, userpic);
        TextView tx=(TextView)rootview.findViewById(R.id.username);
        tx.setText(mtapitem.uname);
        tx=(TextView)rootview.findViewById(R.id.des);
        tx.setText(mtapitem.des);
        rootview.findViewById(R.id.userpanel).setOnClickListener(onclick);
    }

    /**
     * Asks the server for the part after curtappart.id with cache reads and writes enabled, then
     * reads the first part returned. An empty response or an empty parse both show the same toast.
     */
    void readnextpart() {
        GaoINet net=new GaoINet();
        net.setCacheReadAllowed(true);
        net.setCacheWriteAllowed(true);

        String requestUrl= "http://app.example/php/taptap/gettaplist.php"+"?act=getnexttappartid&tid="+mtapitem.id+"&curpid="+curtappart.id+"&"+UrlManagerUtils.getUrlSuffix();
        net.requestAsync(requestUrl,new GaoINet.Delegate() {
            @Override
            public void onGaoNetResponseComplete(String resp) {
                if(!TextUtils.isEmpty(resp)){
                    ArrayList<TapPartItem> array=RequestUtils.parseTapPartID(resp);
                    if(array.size()>0){
                        readTapPart(array.get(0));
                        // Runs after readTapPart has swapped curtappart, so it records the id of
                        // the part just opened.
                        UmengEventTracker.trackTapClickPart(mtapitem.id,curtappart.id);
                    }else{
                        BaseToast.show("没有更多章节");
                    }
                }else{
                    BaseToast.show("没有更多章节");
                }
            }
        });
    }


    /**
     * Switches the reader to another part. The comment dispatcher is dropped and the comment list
     * cleared so that the next panel open loads this part's comments. The end page is hidden
     * again.
     */
    void readTapPart(TapPartItem part){
        curtappart=part;
        m_commentdispatcher=null;
        commentAdapter.clearItem();

        setPartUI();

        rootview.findViewById(R.id.lastpage).setVisibility(View.INVISIBLE);

        // Detaches the previous dispatcher's delegate before replacing it, so the old request no
        // longer reports into delegate for the new part.
        if(m_dispatcher!=null)
            m_dispatcher.setDelegate(null);
        m_dispatcher=RequestorFactory.createRequest(RequestorFactory.RequestType.TAPPART_INFO, ""+part.id, delegate);
        m_dispatcher.refresh(true);
    }


    ListView commentlist;
    TapCommentAdapter commentAdapter;
    View commentpanel;
    /**
     * An empty replyID means a plain comment. replycomment sets both fields, and clearreply and
     * commentdelegate reset them.
     */
    String replyID="";
    String replyName="";
    /**
     * Builds the comment panel. The header's container is shown while an older page is loading and
     * hidden again by commentdel.
     */
    void initcommentpanel(){
        commentpanel =rootview.findViewById(R.id.commentpanel);
        commentpanel.setOnClickListener(onclick);
        commentpanel.findViewById(R.id.closecomment).setOnClickListener(onclick);
        rootview.findViewById(R.id.sendbtn).setOnClickListener(onclick);

        commentAdapter =new TapCommentAdapter(this,comDialogdelegate);
        commentlist=(ListView)commentpanel.findViewById(R.id.comment_list);
        LayoutInflater inflater = LayoutInflater.from(this);
        View headerLayout = inflater.inflate(R.layout.commenthead, null);
        commentheadview=headerLayout.findViewById(R.id.container);
        commentlist.addHeaderView(headerLayout);
        commentlist.setAdapter(commentAdapter);
        commentlist.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Only a finger drag sets this flag. Programmatic scrolls, such as the jump to the
                // bottom after the first page, therefore cannot trigger a page load.
                if(i== SCROLL_STATE_TOUCH_SCROLL){
                    binitscroll =true;
                }
            }

            // load older comments once the user drags the list to its top
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {
                // Loads one more page only when the first row is visible, no load is running, a
                // dispatcher exists, pages remain and the user has dragged since the last load.
                if(i==0&&!bloadMoreComment&&m_commentdispatcher!=null) {
                    if(bneedMoreComment&&binitscroll){
                        bloadMoreComment=true;
                        m_commentdispatcher.requestNextPage();
                        binitscroll =false;
                        commentheadview.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }
    /**
     * The part list allows load-more but not pull-to-refresh. Tapping a part reads it, closes the
     * panel and tracks the new current part.
     */
    void initpartpanel(){
        View partpanel =rootview.findViewById(R.id.partpanel);
        partpanel.setOnClickListener(onclick);
        partpanel.findViewById(R.id.closepart).setOnClickListener(onclick);
        m_xpartlist=(XListView)partpanel.findViewById(R.id.part_list);
        m_xpartlist.setPullRefreshEnable(false);
        m_xpartlist.setPullLoadEnable(true);
        m_xpartlist.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
                TapPartItem localItem = (TapPartItem) parent.getItemAtPosition(position);
                if (localItem != null) {
                    readTapPart(localItem);
                    showPartPanel(false);
                    UmengEventTracker.trackTapClickPart(mtapitem.id,curtappart.id);
                }
            }
        });
        m_xpartlist.setXListViewListener(partListener);
        partAdapter =new TapPartAdapter(this);
        m_xpartlist.setAdapter(partAdapter);
    }
    /**
     * A user who is not logged in is sent to login, and no reply target is set.
     */
    void replycomment(CommentInfo item){
        if(!ModMgr.getUserMgr().isLogin()) {
            ModMgr.getUserMgr().Login(this);
            return;
        }
        replyID=item.rid;
        replyName=item.username;
        EditText editText=(EditText)rootview.findViewById(R.id.commentbar);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.setHint("回复"+item.username+":");

        UIUtils.showKeyboard(editText);
    }
    /**
     * Resets the reply target and hint; showCommentPanel calls it on every open.
     */
    public void clearreply(){
        replyID="";
        replyName="";
        EditText editText=(EditText)rootview.findViewById(R.id.commentbar);
        editText.setHint("说点什么吧");
    }


    /**
     * List row count before a comment page is merged, used to position the list after a later
     * page. E.g. 21 rows before and 41 after selects row 20.
     */
    int commentpagesize=0;
    /**
     * Does nothing when the panel is already in the requested state. The first open after a part
     * change creates a dispatcher for curtappart with refresh(false) and hands the item and part
     * to the adapter. Later opens call refresh(true) on the existing one.
     */
    void showCommentPanel(boolean bshow){
        if(bshow==mbshowComment)
            return;
        mbshowComment=bshow;

        View commentpanel= rootview.findViewById(R.id.commentpanel);

        if(bshow){
            clearreply();
            commentpanel.setVisibility(View.VISIBLE);
            if(m_commentdispatcher==null) {
                commentAdapter.setTap(mtapitem,curtappart);
                m_commentdispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.TAPPART_COMMENT, "" + curtappart.id, commentdel);
                m_commentdispatcher.refresh(false);
            }else{
                m_commentdispatcher.refresh(true);
            }
        }else{
            commentpanel.setVisibility(View.INVISIBLE);
        }

    }
    /**
     * Track panel visibility so repeated show or hide calls are ignored.
     */
    boolean mbshowComment;
    boolean mbshowPartView;

    /**
     * Marks the current part in the list on every open. The dispatcher is keyed by the item id, is
     * created once and is kept across part changes, and its refresh flag differs for the author
     * and for other viewers.
     */
    void showPartPanel(boolean bshow){
        if(bshow==mbshowPartView)
            return;
        mbshowPartView =bshow;

        View panel=rootview.findViewById(R.id.partpanel);

        if(bshow){
            panel.setVisibility(View.VISIBLE);
            partAdapter.setCurPart(curtappart);
            partAdapter.notifyDataSetChanged();
            if(m_partdispatcher==null) {
                m_partdispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.TAPTAP_PART, "" + mtapitem.id, partdel);
            }
            if(mtapitem.uid==ModMgr.getUserMgr().getUserID()) {
                m_partdispatcher.refresh(false);
            }else{
                m_partdispatcher.refresh(true);
            }
        }else{
            panel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * bloadMoreComment blocks overlapping comment page loads, and bneedMoreComment mirrors the
     * dispatcher's remaining pages after each response.
     */
    boolean bloadMoreComment=false;
    boolean bneedMoreComment=false;
    boolean binitscroll=false;

    /**
     * Pull-to-refresh is disabled, so only load-more does anything, and only while no part request
     * is in flight.
     */
    XListView.IXListViewListener partListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh(boolean isHeader){

        }
        @Override
        public void onLoadMore() {
            if(m_partdispatcher!=null&&!m_partdispatcher.isRequesting())
                m_partdispatcher.requestNextPage();
        }

        @Override
        public void onHeaderViewGlobalLayout() {
        }
    };
    /**
     * Comment menu actions: reply goes to replycomment, and delete does nothing here.
     */
    CommentMoreDialog.commentdelegate comDialogdelegate=new CommentMoreDialog.commentdelegate() {
        @Override
        public void replyComment(CommentInfo commentitem) {
            replycomment(commentitem);
        }

        @Override
        public void deleteComment(CommentInfo commentitem) {
        }
    };

    /**
     * Stops both list indicators first, whatever the outcome. A first page goes to the top of the
     * adapter and later pages to the end. An empty parse returns silently, while a missing
     * dispatcher or empty result shows a failure toast.
     */
    GaoINet.Delegate partdel=new GaoINet.Delegate() {
        @Override
        public void onGaoNetResponseComplete(String result) {
            m_xpartlist.stopRefresh();
            m_xpartlist.stopLoadMore();
            if(m_partdispatcher!=null&&!TextUtils.isEmpty(result)) {
                ArrayList<TapPartItem> parts=RequestUtils.parseTapPartID(result);
                if(parts.isEmpty())
                    return;
                if(m_partdispatcher.curIsFirstPage()){
                    partAdapter.addItemTop(parts);
                }else {
                    partAdapter.addItemLast(parts);
                }
                partAdapter.notifyDataSetChanged();
                // Despite its name, true keeps load-more enabled, e.g. partnum 25 with 20 listed
                // stays enabled and 25 listed disables it.
                boolean bdisable=mtapitem.partnum>partAdapter.getCount();


                m_xpartlist.setPullLoadEnable(bdisable);

            }else {
                BaseToast.show("搜索失败，请稍后再试");
            }
        }
    };
    GaoINet.Delegate commentdel=new GaoINet.Delegate() {
        @Override
        public void onGaoNetResponseComplete(String result) {
            // Cleared before any check, so a failed or empty response still lets the next scroll
            // try again.
            bloadMoreComment=false;
            commentheadview.setVisibility(View.GONE);
            if(m_commentdispatcher!=null&&!TextUtils.isEmpty(result)) {
                CommentResponse response=RequestUtils.parseCommentJson(result);
                if(response.commentList.isEmpty())
                    return;
                commentpagesize=commentlist.getCount();
                // Only the first page sets the total page count. Then the list jumps to its last
                // row and the drag flag resets; later pages use setSelection with commentpagesize.
                if(m_commentdispatcher.curIsFirstPage()){
                    m_commentdispatcher.setTotalPage(response.iTotalPage);
                    commentAdapter.addItemTop(response.commentList);
                }else {
                    commentAdapter.addItemLast(response.commentList);
                }
                bneedMoreComment = m_commentdispatcher.hasMorePage();
                commentAdapter.notifyDataSetChanged();
                if(m_commentdispatcher.curIsFirstPage()) {
                    binitscroll =false;
                    commentlist.smoothScrollToPosition(commentlist.getCount()-1);
                }else{
                    commentlist.setSelection(commentlist.getCount()-commentpagesize);
                }
            }
        }
    };
    /**
     * Receives text pages for curtappart from both loaddata and readTapPart, and returns at once
     * if no item is loaded.
     */
    GaoINet.Delegate delegate = new GaoINet.Delegate() {
        @Override
        public void onGaoNetResponseComplete(String result) {
            if(mtapitem==null)
                return;
            if (TextUtils.isEmpty(result)) {
                BaseToast.show("网络发生错误");
            } else {
                // Computed before parsing because parseTapPartJson fills curtappart, after which
                // the check would no longer tell a first page apart.
                boolean bfirstpage=curtappart.textarr==null||curtappart.textarr.size()==0;
                RequestUtils.parseTapPartJson(result,curtappart);
                mtextAdapter.setTapPart(curtappart);
                if(curtappart.textarr!=null&&curtappart.textarr.size()>0) {
                    // Only a first page resets readpos and shows the opening line; later pages
                    // just extend textarr for readNextText to consume.
                    if (bfirstpage) {
                        setPartUI();
                        setProgress();
                        mtextAdapter.addItemTop(curtappart.textarr.get(0));
                        readpos = 0;
                        // The tap hint appears until the config flag is cleared, which
                        // readNextText does on the first tap.
                        if (ConfMgr.getBoolValue("appconfig", "taptip", true))
                            BaseToast.show("点击屏幕看下一句");
                    }
                }
            }
        }
    };
    /**
     * Returns early until a part's text has been parsed, since textarr stays null until then.
     */
    void readNextText(){
        if(curtappart.textarr ==null)
            return;
        readpos++;

        // Prefetches while within 5 lines of the loaded end and the part has more lines, e.g. 20
        // loaded of 50 requests from readpos 16 onward.
        if(readpos>curtappart.textarr.size()-5&& curtappart.textarr.size()< curtappart.textnum) {
            m_dispatcher.requestNextPage();
        }
        if(curtappart.textarr.size()> readpos) {
            TextItem item= curtappart.textarr.get(readpos);
            mtextAdapter.addItem(item);
            UmengEventTracker.trackTapClick(mtapitem.id);
        }else if(curtappart.textarr.size()== curtappart.textnum){
            View endview=rootview.findViewById(R.id.lastpage);
            endview.setVisibility(View.VISIBLE);
            Animation animation = new AlphaAnimation(0.0F, 1.0F);
            animation.setDuration(300);
            endview.startAnimation(animation);
            setlastviewstatus();
        }
        ConfMgr.setBoolValue("appconfig","taptip",false,false);

        setProgress();
    }
    /**
     * Offers the next-part button while later parts exist and the end text otherwise, e.g.
     * partindex 4 with partnum 5 shows the end text.
     */
    void setlastviewstatus(){
        View endview=rootview.findViewById(R.id.lastpage);
        View textv=endview.findViewById(com.dl7.player.R.id.end);
        View btnn=endview.findViewById(R.id.nextbtn);
        if(mtapitem.partnum>curtappart.partindex+1) {
            textv.setVisibility(View.INVISIBLE);
            btnn.setVisibility(View.VISIBLE);
        }else{
            textv.setVisibility(View.VISIBLE);
            btnn.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Integer percent of lines read, e.g. readpos 7 of textnum 40 gives 700/40 = 17. It stays at 0
     * until textnum is known.
     */
    void setProgress(){
        ProgressBar progressbar = (ProgressBar) rootview.findViewById(R.id.progress);
        if(mtapitem!=null&& curtappart.textnum >0) {
            int nprogress=readpos*100/curtappart.textnum;
            progressbar.setProgress(nprogress);
        }else{
            progressbar.setProgress(0);
        }
    }
    View rootview;

    /**
     * Requests the whole item by id; delegate parses the response into curtappart like any part
     * load. The author uses refresh(false) and other viewers refresh(true).
     */
    private void loaddata() {
        m_dispatcher=RequestorFactory.createRequest(RequestorFactory.RequestType.TAPTAP_INFO, ""+mtapitem.id, delegate);
        if(mtapitem.uid== ModMgr.getUserMgr().getUserID()) {
            m_dispatcher.refresh(false);
        }else{
            m_dispatcher.refresh(true);
        }
    }
    /**
     * Only replaces the stored intent, so the item on screen is unchanged, because only onCreate
     * reads the extras.
     */
    @Override
    protected void onNewIntent(Intent wildIntent) {
        super.onNewIntent(wildIntent);
       setIntent(wildIntent);
    }

}
