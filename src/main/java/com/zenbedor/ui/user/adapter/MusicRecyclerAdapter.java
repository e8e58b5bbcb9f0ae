/*
 * Shows a list of MusicItem entries in a RecyclerView. Each row shows its number, uploader, title
 * and description, duration, like count and play state. One shared click listener handles every
 * row. A tap on the row reports the bound position to the OnItemClickListener. A tap on the delete
 * button opens a confirmation dialog; the button is shown only when the signed-in user id matches
 * the item's uid. The dialog's positive button reads the item that the click stored in delAnim and
 * asks MusicLikeMgr to delete it. On success it drops the item from the list and redraws. The list
 * changes through addItemLast, addItemTop and clearAll, and none of these notify, so callers call
 * refresh afterwards.
 */
package com.zenbedor.ui.user.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.music.MusicLikeMgr;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.yourking.R;

import java.util.ArrayList;
import java.util.List;

public class MusicRecyclerAdapter extends RecyclerView.Adapter<MusicRecyclerAdapter.MyViewHolder>{
	private Context mContext;
	
	static final int COMIC_INTER = 5;
	ImageWorker m_imgWorker;
	private ArrayList<MusicItem> m_listInfo = new ArrayList<MusicItem>();
	private int NumInRow=2;
	OnItemClickListener onItemClickListener;
    
	public void setOnItemClick(OnItemClickListener listen){
		onItemClickListener = listen;
	}
	
    /**
     * Returns null instead of throwing for a position outside 0..size-1, such as -1 or size.
     */
    public Object getItemAtPosition(int position) {
    	if(position>=0 && position<m_listInfo.size())
    	{
    		return m_listInfo.get(position);
    	}
    	return null;
	}
    
	/**
	 * Returns the adapter's own list, not a copy, so edits made through it are not drawn until
	 * refresh is called.
	 */
	public ArrayList<MusicItem> getItems(){
    	return m_listInfo;
    }

    public MusicRecyclerAdapter(Context context) {
    	mContext = context;
		m_imgWorker = new ImageWorker(context,200, 200);
		m_imgWorker.setLoadingImage(R.drawable.imageloading);
    }

    /**
     * Row views and delete buttons share this listener, which tells them apart by view id. It
     * reads a different tag type from each, both set in renderItem: an Integer position from the
     * row and the MusicItem from the delete button.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick (View view) {
            int i = view.getId();
        	if (i == R.id.rootview ){
        		int pos = (Integer)view.getTag();
        		if(onItemClickListener!=null){
        			onItemClickListener.onItemClick(view, pos);
        		}
        	}
        	else if(i == R.id.deleteview){
        		MusicItem music = (MusicItem)view.getTag();
				// Stored for mLsn4, which runs later when the dialog's delete button is pressed. A
				// second delete tap before confirming replaces the stored item.
				delAnim=music;
        		AlertDialog alertDialog = new AlertDialog.Builder(view.getContext()).setTitle("删除视频").setMessage("您确定要删除上传的音频？")
						.setPositiveButton("删除", mLsn4).setNegativeButton("算了", null).show();
				alertDialog.setCancelable(true);
				alertDialog.setCanceledOnTouchOutside(true);
        	}
        }
    };

   MusicItem delAnim;
    DialogInterface.OnClickListener mLsn4 = new DialogInterface.OnClickListener(){
        public void onClick(DialogInterface dlg, int sumthing)
        {
			// The result arrives through ResultDelegate. Only a true result removes the item and
			// clears delAnim, so after a failure the field still holds the item.
			MusicLikeMgr.getInst().deleteMusic(delAnim, new ResultDelegate() {
				@Override
				public void onResult(boolean result) {
					if(result){
						// Every row is redrawn because the positions of the rows after the removed
						// one shift.
						m_listInfo.remove(delAnim);
						notifyDataSetChanged();
						delAnim = null;
						BaseToast.show("删除成功");
					}else
						BaseToast.show("删除失败");

				}
			});
        }
    };


    static class MyViewHolder extends RecyclerView.ViewHolder{
        View rootView;
        TextView indexView;
        TextView desView;
        TextView userName;
        TextView delView;
        TextView durView;
        ImageView playView;
        TextView rankView;
        public MyViewHolder(View rootview) {
            super(rootview);
            this.rootView = rootview;
            indexView = (TextView) rootview.findViewById(R.id.index);
            desView = (TextView) rootview.findViewById(R.id.desview);
            userName = (TextView) rootview.findViewById(R.id.username);
            durView =  (TextView) rootview.findViewById(R.id.dur);
            rankView =  (TextView) rootview.findViewById(R.id.rank);
            playView = (ImageView)rootview.findViewById(R.id.play);
            delView = (TextView) rootview.findViewById(R.id.deleteview);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemview = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.musiclist_item, parent, false);
        MyViewHolder holder = new MyViewHolder(itemview);
        // Listeners are attached once per holder, not per bind. The tags set in renderItem tell
        // the shared listener which row was hit.
        itemview.setOnClickListener(clickListener);
        holder.delView.setOnClickListener(clickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
            renderItem(m_listInfo.get(position),holder, position);
    }


    void renderItem(MusicItem item,MyViewHolder holder, int pos) {
        // The tag is updated on every bind because a recycled holder may now show a different
        // position.
        holder.rootView.setTag(pos);

        // The index is one-based: position 0 shows 1.
        holder.indexView.setText( ""+(pos+1));

        holder.userName.setText(item.uname);

        StringBuilder title = new StringBuilder();
        // For admin type 2 the item id is placed first, directly before 『name』 and then the
        // description, with no separator.
        if(ModMgr.getUserMgr().getAdminType()==2)
            title.append(item.id);
        title.append("『").append(item.name).append("』").append(item.description);

        holder.desView.setText(title.toString());
        // Only the uploader sees the delete button. Otherwise it is INVISIBLE, so it keeps its
        // layout space.
        if(ModMgr.getUserMgr().getUserID()==item.uid){
            holder.delView.setVisibility(View.VISIBLE);
            holder.delView.setTag(item);
        }
        else
            holder.delView.setVisibility(View.INVISIBLE);


        // Duration is split into zero-padded minutes and seconds: 125 gives 02 and 05, shown as
        // 02:05. Zero or a negative value hides the label.
        if(item.duration>0){
            holder.durView.setVisibility(View.VISIBLE);
			String min =String.format("%02d",item.duration/60);
			String sec =String.format("%02d",item.duration%60);
            holder.durView.setText("时长:"+min+":"+sec);
        }
        else
            holder.durView.setVisibility(View.INVISIBLE);
        // Compares by reference, so only the object held by MusicControl is marked. That row swaps
        // its index for a play or pause icon and uses red text. The else branch restores both,
        // because a recycled holder may still show them.
        if(MusicControl.getInstance().getPlayMusic()==item){
            holder.indexView.setVisibility(View.INVISIBLE);
            holder.playView.setVisibility(View.VISIBLE);
            holder.desView.setTextColor(Color.RED);
            if(MusicControl.getInstance().isPlaying())
                holder.playView.setImageResource(R.drawable.listplay);
            else
                holder.playView.setImageResource(R.drawable.listpause);
        }
        else{
            holder.desView.setTextColor(0xff333333);
            holder.indexView.setVisibility(View.VISIBLE);
            holder.playView.setVisibility(View.INVISIBLE);
        }
        holder.rankView.setText(" "+item.prefer);

    }

    /**
     * Appends without notifying.
     */
    public void addItemLast(List<MusicItem> datalist) {
		m_listInfo.addAll(datalist);
    }
	/**
	 * Replaces the whole list rather than putting items in front of it.
	 */
	public void addItemTop(List<MusicItem> datalist) {
		this.clearAll();
		addItemLast(datalist);
	}
    public void clearAll() {
		m_listInfo.clear();
    }
    @Override
    public int getItemCount() {
        return m_listInfo.size();
    }

	public void refresh() {
		notifyDataSetChanged();
	}

}
