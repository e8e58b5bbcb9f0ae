/*
 * Shows a home page as a list whose rows are either a section title or a row of up to NumInRow
 * comic cells, so a flat comic list appears as a grid. addItemTop rebuilds the rows from a
 * HomePageResponse: a title for each top section followed by that section's comics packed into
 * rows, then one fixed title and the funny-picture list. getItemViewType returns each row's stored
 * type, so the list recycles title views and content views separately. One click listener serves
 * comic cells, through their ComicInfoBase tag, and title rows, through their TitleViewHolder tag.
 */
package com.zenbedor.ui.waterfall;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.ui.comic.ComicIndicatorFragment;
import com.zenbedor.ui.comic.ComicInfoFragment;
import com.zenbedor.ui.comic.ComicSubFragment;
import com.zenbedor.ui.emojinet.SectionInfo;
import com.zenbedor.ui.emojinet.base.HomePageResponse;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.yourking.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class StaggeredHomePageAdapter extends BaseAdapter{
	
	/**
	 * Gap in dp between cells and at both edges; initContentView uses it to size the cover images.
	 */
	static final int COMIC_INTER = 10;
	/**
	 * Cover width divided by height; the height is computed as width / 0.85.
	 */
	static final double COMIC_WH_RADIO = 0.85;
	final int TYPE_TITLE = 0;
	final int TYPE_CONTENT = 1;
	
	private LinkedList<ListItem> m_listInfo;
	/**
	 * Cells per content row; both cell inflation and addItemLast packing use it, so they always
	 * agree.
	 */
	private int NumInRow = 3;
	ArrayList<Integer> morepos;
	
		
	public StaggeredHomePageAdapter(Context context)
	{
		m_listInfo = new LinkedList<ListItem>();
        m_imgWorker = new ImageWorker(context, 200, 200);
        m_imgWorker.setLoadingImage(R.drawable.imageloading);
	}


	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Row types 0 and 1 match getViewTypeCount; any other type returns null.
		switch(getItemViewType(position))
		{
		case TYPE_TITLE:
			
			return initTitleView(position, convertView, parent);
			
		case TYPE_CONTENT:
			
			return initContentView(position, convertView, parent);

		default:
			break;
		}
		
		return null;
	}
	private View initTitleView(int position, View convertView, ViewGroup parent) 
	{
		if(convertView == null)
		{		
	        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hometitle_list_item, null);
		    TitleViewHolder holder = new TitleViewHolder();
            holder.TitleView = (TextView)convertView.findViewById(R.id.titlename);
			holder.MoreView =  (TextView)convertView.findViewById(R.id.morebtn);
		
			convertView.setTag(holder);
			// The shared listener acts on a title row only when the row's root view has the id
			// R.id.homepanel.
			convertView.setOnClickListener(onclick);
		}
		
		ListItem item = m_listInfo.get(position);
		
		if(item.type == TYPE_TITLE)
		{
			TitleViewHolder holder = (TitleViewHolder)convertView.getTag();
			holder.TitleView.setText(item.moreinfo.title);
			// The section id is copied into the holder so the click handler can choose a
			// destination; id 0, used by the fixed title, hides the more link.
			holder.id = item.moreinfo.id;
			if(holder.id == 0)
			{
				holder.MoreView.setVisibility(View.INVISIBLE);
			}
			else
			{
				holder.MoreView.setVisibility(View.VISIBLE);
			}
			
		}
		
		return convertView;
	}
	
	View.OnClickListener onclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A comic cell whose tag is null is a blank filler and is ignored.
			if(v.getId() == R.id.comicpanel)
			{
				if(v.getTag() != null)
				{
					ComicInfoBase comic = (ComicInfoBase)v.getTag();
			        FragmentControl.getInstance().showMainFrag(ComicInfoFragment.newInstance(comic, "homepage"), "ComicInfoFragment");
			        UmengEventTracker.trackComicOpen(comic, "homepage");
				}
			}else if(v.getId() == R.id.homepanel)
			{
				if(v.getTag() != null)
				{
					TitleViewHolder holder = (TitleViewHolder)v.getTag();
					// Id 1 switches ComicIndicatorFragment to page 1, ids 2 and 3 open the
					// sub-fragment with different keys, and any other id does nothing.
					if(holder.id == 1)
					{
						ComicIndicatorFragment.getInstance().selectPage(1);
					}
					else if(holder.id == 2)
					{
						FragmentControl.getInstance().showMainFrag(ComicSubFragment.newInstance("comicline"), "ComicSubFragment");
					}
					else if(holder.id == 3)
					{
						FragmentControl.getInstance().showMainFrag(ComicSubFragment.newInstance("comicscore"), "ComicSubFragment");
					}
				}
				
			}
			
		}
	};
	

	private View initContentView(int position, View convertView, ViewGroup parent) 
	{
		if(convertView == null)
		{
	        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
	        convertView = inflater.inflate(R.layout.homecontent_list_item, null);
	        ContentHolder contentholder = new ContentHolder();
	        
	        // The cells are built once per inflated row and reused when the row is recycled. The
	        // root layout must be a ViewGroup that takes LinearLayout params.
	        for(int nn = 0; nn < NumInRow; nn++)
	        {
	        	View comiccell = inflater.inflate(R.layout.comic_list_item, null);
	        	ViewHolder holder = new ViewHolder();
	        	convertView.setClickable(false);
	        	comiccell.setClickable(true);
	        	comiccell.setOnClickListener(onclick);
	        	holder.rootView = comiccell;
	        	holder.imageView =  (ImageView)comiccell.findViewById(R.id.lib_comic_pic);
			    holder.contentView = (TextView)comiccell.findViewById(R.id.lib_comic_name);
			    holder.newtag = (ImageView)comiccell.findViewById(R.id.lib_comic_finish);
			    holder.artistView = (TextView)comiccell.findViewById(R.id.lib_comic_artist);
				holder.recentView = (TextView)comiccell.findViewById(R.id.recentpart);
			    // Example: with WIDTH 1080 and 10 dp equal to 30 px, the width is (1080 - 4*30) /
			    // 3 = 320, and the height is (int)(320 / 0.85) = 376.
			    int widthitem = (DeviceInfo.WIDTH-(NumInRow+1)*ScreenUtility.dip2px(COMIC_INTER))/NumInRow;
			    RelativeLayout.LayoutParams childParams = new RelativeLayout.LayoutParams(widthitem, (int)(widthitem/COMIC_WH_RADIO));
				holder.imageView.setLayoutParams(childParams);	
			    holder.adIndicator = comiccell.findViewById(R.id.ad_indicator);
			    holder.updateView = comiccell.findViewById(R.id.update_tag);
				holder.scoreView = (TextView)comiccell.findViewById(R.id.score);      
			    contentholder.arrholder.add(holder);
			    
			    // A zero width with weight 1 splits the row equally among the cells.
			    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

			    ((ViewGroup)convertView).addView(comiccell, params);
	        }
		    
			convertView.setTag(contentholder);	
		}
		
		ListItem item = m_listInfo.get(position);
       
		ContentHolder contentholder = (ContentHolder)convertView.getTag();
		
		// Cells past the row's comic count are made INVISIBLE, so they keep their space, and their
		// tag is cleared so taps on them are ignored.
		for(int nn = 0; nn < contentholder.arrholder.size(); nn++)
		{
			ViewHolder holder = contentholder.arrholder.get(nn);
			holder.rootView.setVisibility(View.VISIBLE);
			if(nn < item.comicarr.size())
			{
				ComicInfoBase comic = item.comicarr.get(nn);
				holder.rootView.setTag(comic);
				if(TextUtils.isEmpty(comic.recentPart))
				{
					holder.recentView.setVisibility(View.GONE);
				}
				else
				{
					holder.recentView.setText(comic.recentPart);
					holder.recentView.setVisibility(View.VISIBLE);
				}
				
				// The score is shown only above 1; "##0.0" gives one decimal, so 7.36 becomes
				// "7.4".
				if(comic.score > 1)
			    {
				  holder.scoreView.setVisibility(View.VISIBLE);
				  DecimalFormat aFormat = new DecimalFormat("##0.0");
				  String ss = aFormat.format(comic.score);
				  holder.scoreView.setText(ss);
			   }
			   else
			   {
				  holder.scoreView.setVisibility(View.GONE);
			   }
			
				if(TextUtils.isEmpty(comic.name))
				{
					holder.contentView.setVisibility(View.GONE);
				}
				else
				{
				   holder.contentView.setText(comic.name);
				   holder.contentView.setVisibility(View.VISIBLE);
				}
				if(TextUtils.isEmpty(comic.cartoonist))
				{
					// The fallback is written into the ComicInfoBase itself, so it persists past
					// this bind.
					comic.cartoonist = "未知";
				}			
				holder.artistView.setText(comic.cartoonist);
				
	            if(comic.bEnd)
	            {
	            	holder.newtag.setVisibility(View.VISIBLE);
	            }
	            else
	            {
	            	// INVISIBLE rather than GONE keeps the cell's layout fixed whether the tag
	            	// shows or not.
	            	holder.newtag.setVisibility(View.INVISIBLE);
	            }
	            
	            if(comic.bUpdate)
	            {
	            	holder.updateView.setVisibility(View.VISIBLE);
	            }
	            else
	            {
	            	holder.updateView.setVisibility(View.INVISIBLE);
	            }
	            
	             holder.adIndicator.setVisibility(View.GONE);
			   
			    m_imgWorker.loadImage(comic.thumbImagePath, comic.thumbnailImg, holder.imageView);
			}
			else
			{
				holder.rootView.setTag(null);
				holder.rootView.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}
	/**
	 * Holds one ViewHolder per cell, in left-to-right order.
	 */
	class ContentHolder
	{
		ArrayList<ViewHolder> arrholder = new ArrayList<StaggeredHomePageAdapter.ViewHolder>();
	}
	
	class TitleViewHolder 
	{
		TextView TitleView;
		TextView MoreView;
		int id;
	}
	
	class ViewHolder 
	{
		ImageView imageView;
		TextView contentView;
		TextView artistView;
		TextView recentView;
		ImageView newtag;
		
		TextView scoreView;
		View adIndicator; // 广告标志
		View updateView;
		View rootView;
	}
	/**
	 * A title row uses only moreinfo, and a content row uses only comicarr.
	 */
	class ListItem 
	{
		int type;
		ArrayList<ComicInfoBase> comicarr = new ArrayList<ComicInfoBase>();
		MoreInfo moreinfo;
	}
	class MoreInfo 
	{
		String title;
		int id;
	}
	@Override
	public int getViewTypeCount() {
		// Must cover the type values 0 and 1 returned by getItemViewType.
		return 2;
	}
	
	@Override
	public int getCount() {
		return m_listInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return m_listInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	 public int getItemViewType(int position)
	 {
		return m_listInfo.get(position).type; 
	 }
	 ImageWorker m_imgWorker;
	 /**
	  * Packs comics into content rows of at most NumInRow and does not call notifyDataSetChanged.
	  */
	 public void addItemLast(List<ComicInfoBase> list) {
			// An empty list adds nothing, not even the first content row.
			if(list.size() == 0)
				return;
			// Seeds an empty content row so that getLast below always has an element.
			if(m_listInfo.size() == 0)
			{
				ListItem titleitem = new ListItem();
			    titleitem.type = TYPE_CONTENT;
			    m_listInfo.add(titleitem);
			}

			for(ComicInfoBase comic:list)
			{
				ListItem preitem = m_listInfo.getLast();
				
				// Example: the last row holds 2 comics and 4 arrive; the first fills that row to 3
				// and the next three form a new row. When the last row is a title, a new content
				// row is always started.
				if(preitem.type == TYPE_CONTENT && preitem.comicarr.size() < NumInRow)
				{
					//新的,则看是否可以放在上一个里面
					preitem.comicarr.add(comic);
				}
				else
				{
				   ListItem titleitem = new ListItem();
				   titleitem.type = TYPE_CONTENT;
				   titleitem.comicarr.add(comic);
				   m_listInfo.add(titleitem);
				}
			}
			
		}

	public void addItemTop(HomePageResponse phpPage) {
		
		// Rebuilds everything; callers must call notifyDataSetChanged afterwards.
		clearAll();
		 if(phpPage.topSecs != null)
	        {
	            for(int nn = 0; nn < phpPage.topSecs.size(); nn++)
	            {
	         	   SectionInfo csinfo = phpPage.topSecs.get(nn);
	                  
	         	   ListItem titleitem = new ListItem();
	         	   titleitem.type = TYPE_TITLE;
	         	   MoreInfo moreinfo = new MoreInfo();
	         	   moreinfo.id = csinfo.sid;
	         	   moreinfo.title = csinfo.title;
	         	   titleitem.moreinfo = moreinfo;
	         	   m_listInfo.add(titleitem);
	         	  
	         	   // The title was just appended, so this section's comics always start on a fresh
	         	   // row.
	         	   addItemLast(csinfo.comiclist);
	            }
	        }

	        //添加大家都在看
	        if(phpPage.topSecs != null && phpPage.topSecs.size() != 0)
	        {
	     	   ListItem titleitem = new ListItem();
	     	   titleitem.type = TYPE_TITLE;
	     	   MoreInfo moreinfo = new MoreInfo();
	     	   moreinfo.id = 0;
	     	   moreinfo.title = "大家都在看";
	     	   titleitem.moreinfo = moreinfo;
	     	   m_listInfo.add(titleitem);
	        }
			addItemLast(phpPage.funnyPicList);
			        
		}
	    public void clearAll() {
			m_listInfo.clear();
			
		}
	 
		/**
		 * Content rows are not repacked after a removal, so a row can be left with fewer comics,
		 * and the empty slots are drawn as blank cells.
		 */
		public void removeComic(ComicInfoBase comic) {
			for(ListItem item:m_listInfo)
			{
				if(item.type == TYPE_CONTENT)
				{
					for(ComicInfoBase item1:item.comicarr)
					{
						if(item1.rid == comic.rid)
						{
							item.comicarr.remove(item1);
							notifyDataSetChanged();
							// Leaves only the inner loop, right after the removal, so that row's
							// list is not iterated after being changed; the outer loop still
							// checks later rows.
							break;
						}
					}
				}
			}
		}
	

	
}
