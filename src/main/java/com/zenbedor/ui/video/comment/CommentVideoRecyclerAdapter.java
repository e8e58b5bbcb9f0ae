/*
 * Grid adapter for VideoItems: each cell shows a square thumbnail sized from the screen width, an
 * optional description, and a checkbox with an order badge driven by an OtherCommentControl.
 * Checkbox changes are forwarded to the control and cell taps to the OnItemClickListener with the
 * cell's position, both read back from view tags set in renderItem. addItemTop replaces the
 * contents and addItemLast extends them; neither notifies the RecyclerView, so callers do that
 * themselves.
 */
package com.zenbedor.ui.video.comment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.ui.user.adapter.OnItemClickListener;
import com.zenbedor.ui.video.AnimLikeMgr;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.yourking.R;

import java.util.ArrayList;
import java.util.List;

public class CommentVideoRecyclerAdapter extends RecyclerView.Adapter<CommentVideoRecyclerAdapter.MyViewHolder>  implements AnimLikeMgr.LikeRefreshDelegate
{
    private Context mContext;
    private ArrayList<VideoItem> m_listInfo=new ArrayList<VideoItem>();
    ImageWorker m_imgWorker;
    OnItemClickListener  onItemClickListener;
    static final int COMIC_INTER=5;
    /**
     * May be null; then renderItem leaves the checkbox and badge untouched and checkbox changes
     * are dropped.
     */
    public OtherCommentControl control;
    CompoundButton.OnCheckedChangeListener onCheckChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // The tag holds the item most recently bound to this checkbox.
            Object obj=compoundButton.getTag();
            VideoItem item=(VideoItem) obj;
					if(b){
						if(control!=null) {
                            control.selectVideo(item);
						}
					}
					else {
						if(control!=null) {
                            control.cancelselVideo(item);
						}
					}
        }
    };

    public void setOnItemClick(OnItemClickListener onItemClickListener)
    {
        this.onItemClickListener=onItemClickListener;
    }

    public Object getItemAtPosition(int pos)
    {
        // Returns null outside the list so callers can skip stale or invalid positions.
        if(pos>=0&&pos<m_listInfo.size())
            return m_listInfo.get(pos);
        return null;
    }

	public CommentVideoRecyclerAdapter(Context context, OtherCommentControl pControl) {
        mContext = context;
        control=pControl;
        m_imgWorker = new ImageWorker(context, 200,200);
        m_imgWorker.setLoadingImage(R.drawable.imageloading);
	}
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.commentvideoitem, parent, false);
        MyViewHolder mvh=new MyViewHolder(itemView);
        // Listeners are attached once per holder and find their item or position through tags, so
        // a recycled holder acts on whatever was bound last.
        mvh.selcheck.setOnCheckedChangeListener(onCheckChange);
        mvh.rootView.setOnClickListener(l);
        return mvh;
    }
    View.OnClickListener l=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.getId()==R.id.rootview)
            {
                // The tag is the position stored in renderItem, boxed as an Integer.
                int postion=(int)view.getTag();
                if(onItemClickListener!=null) {
                    onItemClickListener.onItemClick(view, postion);
                }
            }
        }
    };
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        renderItem(m_listInfo.get(position), holder,position);
    }

    private int NumInRow = 2;//瀑布每行放多少个

    void renderItem(VideoItem item, MyViewHolder myViewHolder,int index) {
        myViewHolder.rootView.setTag(index);
        m_imgWorker.loadImage("", item.thumb, myViewHolder.imageView);
        myViewHolder.imageView.setTag(item.thumb);
        // The tag has to be set before setChecked below, because setChecked fires onCheckChange,
        // which reads it; the control's guards then turn that call into a no-op when the state
        // already matches the selection.
        myViewHolder.selcheck.setTag(item);
        // For a screen width of 1080 pixels and 5dp equal to 15 pixels, this gives (1080 - 15 * 3)
        // / 2 = 517 pixels per cell.
        int itemWidth=(DeviceInfo.WIDTH-ScreenUtility.dip2px(5)*(NumInRow+1))/NumInRow;
        RelativeLayout.LayoutParams imgParam=new RelativeLayout.LayoutParams(itemWidth,itemWidth);
        myViewHolder.imageView.setLayoutParams(imgParam);

        if(control!=null) {
            int selindex = control.getVideoSelIndex(item);
            if (selindex != -1) {
                myViewHolder.selcheck.setChecked(true);
                myViewHolder.selindex.setVisibility(View.VISIBLE);
                // The stored index starts at 0, so the first selected video shows 1.
                myViewHolder.selindex.setText("" + (selindex + 1));
            } else {
                myViewHolder.selcheck.setChecked(false);
                myViewHolder.selindex.setVisibility(View.INVISIBLE);
            }
        }
        if(TextUtils.isEmpty(item.description)){
            // INVISIBLE rather than GONE keeps the space, so cells without text keep the same
            // layout.
            myViewHolder.desView.setVisibility(View.INVISIBLE);
        }else{
            myViewHolder.desView.setText(item.description);
            myViewHolder.desView.setVisibility(View.VISIBLE);
        }
    }

    //从底部添加
    public void addItemLast(List<VideoItem> arr)
    {
        m_listInfo.addAll(arr);
    }
    //清空后重新添加
    public void addItemTop(List<VideoItem> arr)
    {
        // Clears first, so the list ends up holding exactly the given items.
        clearAll();
        addItemLast(arr);
    }

    public void clearAll()
    {
        m_listInfo.clear();
    }

    @Override
    public int getItemCount() {
        return m_listInfo.size();
    }

    @Override
    public void refresh() {
        notifyDataSetChanged();
    }


    static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        CheckBox selcheck;
        View rootView;
        TextView desView;
        TextView selindex;
        public MyViewHolder(View itemView) {
            super(itemView);
            rootView=itemView;
            imageView = (ImageView) itemView.findViewById(R.id.photoimage);
            selcheck = (CheckBox) itemView.findViewById(R.id.photocheckbox);
            desView = (TextView) itemView.findViewById(R.id.desview);
            selindex = (TextView) itemView.findViewById(R.id.selindex);
        }
    }

}
