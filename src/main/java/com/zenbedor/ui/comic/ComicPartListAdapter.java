/*
 * Lays out a comic's parts in a list, NumInRow parts per row, for reading or for picking parts to
 * download. setComicInfo loads the comic and its entry in the download list, plus the last-read
 * part index. In edit mode, clicks, selectAll and selectReverse fill the selectParts set that
 * getDownPart hands out. A VIP-gated part is left out of the set unless vipStatus is 1. Outside
 * edit mode a click opens the reader. attachMsg and detachMsg add and remove a download observer;
 * for this comic it calls refresh, which re-reads the download list and redraws through the outer
 * adapter.
 */
package com.zenbedor.ui.comic;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.ComicPart;
import com.zenbedor.base.bean.LocalPartTask;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.BaseImageView;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.ext.LocalMgrObserver;
import com.zenbedor.mod.comiclib.FavoriteMgr;
import com.zenbedor.mod.list.ComicList;
import com.zenbedor.mod.list.ListType;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.yourking.R;

import java.util.HashSet;

/*
 * 章节列表适配器，每行显示 NumInRow 个章节
 */
public class ComicPartListAdapter extends BaseAdapter {
	private int NumInRow = 3;
	private ComicInfoBase comicInfo;
	private boolean   bEditable = false; 
	private boolean bdownload = false;
	/**
	 * The outer adapter that owns this list; every redraw goes through its notifyDataSetChanged,
	 * not this adapter's.
	 */
	BaseAdapter rootadapter;
	boolean blogread = false;
	private int curPart;
	private ComicInfoBase localComicInfo; 
	
	public ComicPartListAdapter(BaseAdapter r)
	{
		rootadapter = r;
	}
	
	public void setComicInfo(ComicInfoBase c)
	{
		// A null comic is ignored, so the previous comic and its state stay in place.
		if(c == null) return;
		comicInfo = c;
		ComicList downlist = ModMgr.getListMgr().getList(ListType.LIST_DOWNLOAD);
		if(downlist != null)
		{
			// bdownload and localComicInfo are set only when the comic is found in the download
			// list; both are later used to look up each part's local task.
			int idx = downlist.indexOfEx(comicInfo);
			if(idx != -1)
			{
				bdownload = true;
				localComicInfo = downlist.get(idx);
			}
		}

		//获取阅读的部分
		curPart = CurrentReadPartMgr.getInst().getCurReadIndex(comicInfo.rid);
	}
	
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	private HashSet<ComicPart> selectParts = new HashSet<ComicPart>();
	
	@Override
	public int getCount() {
		if(comicInfo == null) return 0;
		if(comicInfo.arrComicParts == null) return 0;
		int sz =  comicInfo.arrComicParts.size();
		// Rows are the part count divided by NumInRow, rounded up: 7 parts give 7/3 = 2, plus 1
		// for the remainder, so 3 rows.
		return (sz/NumInRow)+((sz%NumInRow) != 0?1:0);
	}
	
	public void refreshReadPart() {
		curPart = CurrentReadPartMgr.getInst().getCurReadIndex(comicInfo.rid);
	}
	
	public void setEditable(boolean b)
	{
		bEditable = b;
		if(!b)
			selectParts.clear();
		
		rootadapter.notifyDataSetChanged();
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// Only buttons bound in getView carry a ComicPart tag; untagged buttons are ignored.
			if(v.getTag() == null) return ;
			//选中，取消  需要保存下部分
			if(bEditable)
			{
				PartTextView ptv = (PartTextView)v;
				ComicPart part = (ComicPart) v.getTag();
				// A VIP-gated part can't be picked without vipStatus 1; its button is forced back
				// to unselected and it never enters the set.
				if(LocalADMgr.getInstance().bVipSection && FavoriteMgr.getInstance().isVipSec(part.id))
				{
					if(ModMgr.getUserMgr().vipStatus() != 1)
					{
						ptv.setSelected(false);
						return ;
					}
				}
				// The button's current selected state decides whether the part is added to or
				// removed from the download selection.
				if(ptv.isSelected())
				{
					selectParts.add(part);
				}
				else
					selectParts.remove(part);
			}
			else //end editable
			{
				//打开下个界面
                ComicPart part = (ComicPart) v.getTag();
                readPart(part);
			}
		}
		
	};
	
	
	
	public void readPart(ComicPart part)
	{
		if(part == null) return ;
		// If CheckVipSec returns true, nothing is recorded and no screen opens.
		if(FavoriteMgr.getInstance().CheckVipSec(part.id))
			return;
		// The read position is saved and curPart updated before navigation, so the current-part
		// marker moves to this part on the next redraw.
		CurrentReadPartMgr.getInst().readPart(comicInfo.rid, part.index);
        curPart  = part.index;
		
		// When the part has a local task, the reader is opened from that task; otherwise it is
		// opened from the part itself.
		LocalPartTask lp = getPartDownFinish(part);
		
		if(!LocalADMgr.getInstance().shouldShowPreComicReadAD())
		{
			ReadComicFragment fgm =  (lp != null) ?  ReadComicFragment.newInstance(comicInfo, lp) : ReadComicFragment.newInstance(comicInfo, part);
			FragmentControl.getInstance().showMainFrag(
					fgm,
					"ReadComicFragment");
			
		}
		else
		{
			ADPreReadComicFragment fgm = (lp != null) ?  ADPreReadComicFragment.newInstance(comicInfo, lp) : ADPreReadComicFragment.newInstance(comicInfo, part);
			
			FragmentControl.getInstance().showMainFrag(
					fgm,
					"ADPreReadComicFragment");
		}
	}
	
	public HashSet<ComicPart> getDownPart()
	{
		   // Returns the set field itself, so later selection changes or a clear on leaving edit
		   // mode show through to the caller.
		   return selectParts;
	}
	
	public void selectAll()
	{
		if(!bEditable) return ;
		// Starts from an empty set, so the result is every part except VIP-gated ones the user
		// can't access.
		selectParts.clear();
		int vipStatus  = ModMgr.getUserMgr().vipStatus();
		for(ComicPart p: comicInfo.arrComicParts)
		{
			if(LocalADMgr.getInstance().bVipSection && FavoriteMgr.getInstance().isVipSec(p.id))
			{
				if(vipStatus != 1)
					continue;
			}
			selectParts.add(p);
		}
		rootadapter.notifyDataSetChanged();
	}
	
	public void selectReverse()
	{
		if(!bEditable) return ;
		int vipStatus  = ModMgr.getUserMgr().vipStatus();
		for(ComicPart p: comicInfo.arrComicParts)
		{
			// Toggles each part; a gated part that is not yet selected stays out, while one
			// already in the set is still removed.
			if(selectParts.contains(p))
				selectParts.remove(p);
			else
			{
				if(LocalADMgr.getInstance().bVipSection && FavoriteMgr.getInstance().isVipSec(p.id))
				{
					if(vipStatus != 1)
						continue;
				}
				selectParts.add(p);
			}

		}
		rootadapter.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		int idx = 0;
		// A new row gets NumInRow item views with ids 0 to NumInRow-1, which the loop below uses
		// to find them again in recycled rows.
		if (view == null) {
			view = View.inflate(viewgroup.getContext(), R.layout.comic_list_row,null);
			for(int i = 0 ; i < NumInRow ; i ++)
			{
				View v = View.inflate(viewgroup.getContext(), R.layout.part_list_item,null);
				v.setId(i);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);  
				layoutParams.bottomMargin = ScreenUtility.dip2px(5);
				v.setLayoutParams(layoutParams);
				((ViewGroup)view).addView(v);
				PartTextView btn = (PartTextView) v.findViewById(R.id.part_name);
				btn.setOnClickListener(clickListener);
			}
		}
		if(comicInfo.arrComicParts == null) return view;
		for (int i = 0; i < NumInRow; i++) {
			View v = view.findViewById(i);

			// Maps the row and slot to a part: row 2, slot 1 gives 2*3+1 = 7; with 7 parts (0 to
			// 6) that slot is hidden.
			idx = (position * NumInRow) + i;
			if (idx >= comicInfo.arrComicParts.size()) {
				((View) v).setVisibility(View.INVISIBLE);
			} 
			else 
			{
				((View) v).setVisibility(View.VISIBLE);
				ComicPart p = comicInfo.arrComicParts.get(idx);
				PartTextView btn = (PartTextView) v.findViewById(R.id.part_name);
				btn.setText(p.name);
				btn.setTag(p);
				// Selected and enabled are reset on every bind because recycled rows keep the
				// previous part's state.
				btn.setSelected(false);
				btn.setEnabled(true);
				BaseImageView downstatus = (BaseImageView) v.findViewById(R.id.downstatus);
				
				LocalPartTask pd = getPartDownFinish(p);
				if(pd != null)
				{
					// The status icon is unselected for a finished download and selected for any
					// other status of a local task.
					if(pd.status == LocalPartTask.LocalStatus.Status_DownFinish)
					{
						downstatus.setSelected(false);
					}
					else
					{
						downstatus.setSelected(true);
					}
					downstatus.setVisibility(View.VISIBLE);
				}
				else
				{
					downstatus.setVisibility(View.INVISIBLE);
				}
				
				if (bEditable) {
					// Parts with a local download task are shown disabled; other selected parts
					// get the selected look.
					if(pd != null)
						btn.setEnabled(false);
					else if (selectParts.contains(p))
						btn.setSelected(true);
				}
				View curitem = v.findViewById(R.id.cur_part);
				// The current-part marker is hidden in edit mode even for the last-read part.
				if(p.index == curPart && !bEditable)
				{
					curitem.setVisibility(View.VISIBLE);
				}
				else
				{
					curitem.setVisibility(View.INVISIBLE);
				}
				View vipview = v.findViewById(R.id.vipsec);
				vipview.setVisibility(View.INVISIBLE);
				if(LocalADMgr.getInstance().bVipSection
						&& FavoriteMgr.getInstance().isVipSec(p.id))
				{
					 vipview.setVisibility(View.VISIBLE);
				}
			}
		}
		return view;
	}
	
	
	/**
	 * Same lookup as getPartDownFinish, but it only reports whether the part is in the comic's
	 * local part list.
	 */
	private boolean isPartInDownList(ComicPart part)
	{
		if(!bdownload) return false;
		if (localComicInfo == null) return false;
		if(localComicInfo.localPartList == null) return false;

		int idx = localComicInfo.localPartList.indexOfEx(part);
		
		if (idx == -1) return false;
		
		return true;
		
	}
	
	/**
	 * Returns the part's local task whatever its status; callers check the status themselves.
	 */
	private LocalPartTask getPartDownFinish(ComicPart part)
	{
		
		if(!bdownload) return null;
		if (localComicInfo == null) return null;
		if(localComicInfo.localPartList == null) return null;

		int idx = localComicInfo.localPartList.indexOfEx(part);
		
		if (idx == -1) return null;
		
		return localComicInfo.localPartList.get(idx);
	}

	/**
	 * Callers must pair this with detachMsg; the observer reads comicInfo.rid, so a comic must be
	 * set before events arrive.
	 */
	public void attachMsg() {
		MessageManager.getInstance().attachMessage(
				MessageID.OBSERVER_LOCALMGR, ob);
		
	}

	public void detachMsg() {
		  MessageManager.getInstance().detachMessage(MessageID.OBSERVER_LOCALMGR, ob);	
	}

	private LocalMgrObserver ob = new LocalMgrObserver(){

		@Override
		public void ILocalMgrObserver_StartDownPart(ComicInfoBase base,
				ComicPart part) {
			if(base != null)
			{
				// Events for other comics are ignored; only this comic's download start or finish
				// triggers a refresh.
				if(comicInfo.rid.equals(base.rid))
				{
					refresh();
				}
			}

		}

		@Override
		public void ILocalMgrObserver_DownPartFinish(ComicInfoBase base,
				ComicPart part, boolean bsucc) {
			if(base != null)
			{
				if(comicInfo.rid.equals(base.rid))
				{
					   refresh();
				}
			}

		}
	};
	
	public void refresh()
	{
		// Re-reads the download list so a comic added since setComicInfo now shows its local part
		// tasks.
		ComicList downlist = ModMgr.getListMgr().getList(ListType.LIST_DOWNLOAD);
		if(downlist != null)
		{
			int idx = downlist.indexOfEx(comicInfo);
			if(idx != -1)
			{
				bdownload = true;
				localComicInfo = downlist.get(idx);
			}
		}
		rootadapter.notifyDataSetChanged();
	}
}
