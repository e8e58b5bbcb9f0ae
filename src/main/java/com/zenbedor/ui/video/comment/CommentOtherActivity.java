/*
 * Hosts a two-page video picker that starts from any selection passed in the intent's "anim"
 * bundle under "animarr". Both page fragments share one OtherCommentControl, whose methods edit
 * selanims, update the count on the OK button and refresh every page so checkboxes and order
 * badges match the list. OK hands the list back with result code 2 in a "para" bundle under
 * "videoarr", while the return button finishes without setting a result here. A static instance
 * points at the live activity until it is destroyed.
 */
package com.zenbedor.ui.video.comment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.user.CustomViewPager;
import com.zenbedor.ui.user.MyFragment;
import com.zenbedor.yourking.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class CommentOtherActivity extends AppCompatActivity {
	/**
	 * Cleared in onDestroy only while it still points at this activity, so an older instance being
	 * destroyed does not wipe a newer one's reference.
	 */
	static CommentOtherActivity instance;
	public static CommentOtherActivity getInstance()
	{
		return instance;
	}

	View m_rootView;
	private TabLayout tabLayout;
	private CustomViewPager viewPager;
	ArrayList<MyFragment>  bodyFragments;

	/**
	 * Selected videos in the order chosen; each item's position here plus one is the number shown
	 * on its badge.
	 */
	ArrayList<VideoItem> selanims=new ArrayList<VideoItem>();
	int nmaxsel=100;
	TextView okbtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The pager fragments are always built below with their control and key, so the fragment
		// manager must not bring back bare copies of them.
		super.onCreate(null);
		instance=this;
		setContentView(R.layout.activity_commentother);

        Bundle arg=getIntent().getBundleExtra("anim");
        if(arg!=null) {
            Serializable temp = arg.getSerializable("animarr");
            if(temp!=null)
            	selanims=(ArrayList<VideoItem>)temp;
        }

		m_rootView=findViewById(R.id.rootview);

		tabLayout = (TabLayout) findViewById(R.id.tablayout);
		viewPager = (CustomViewPager) findViewById(R.id.viewPager);
		bodyFragments=new ArrayList<MyFragment>();
		CommentUpVideoFragment p_fragment=new CommentUpVideoFragment();
		// The upload page's key is the current user's ID as a string, which CommentUpVideoFragment
		// passes to its ANIM_VIDEO request.
		String k="" + ModMgr.getUserMgr().getUserID();
		p_fragment.setKey(k);
		// Assigned before the pager creates the fragment's view, since the adapter built in
		// onCreateView copies this reference.
		p_fragment.control=othercontrol;
		CommentLikeVideoFragment t_fragment=new CommentLikeVideoFragment();
		t_fragment.control=othercontrol;
		bodyFragments.add(p_fragment);
		bodyFragments.add(t_fragment);

		okbtn=(TextView)findViewById(R.id.okbtn);
		okbtn.setOnClickListener(onclick);
		okbtn.setText("确定("+selanims.size()+")");
		findViewById(R.id.returnbtn).setOnClickListener(onclick);

		FragmentPagerAdapter pageadapter=new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return bodyFragments.get(position);
			}

			@Override
			public int getCount() {
				return bodyFragments.size();
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return bodyFragments.get(position).getmTitle();

			}
		};
		viewPager.setAdapter(pageadapter);
		// With only two pages, this limit keeps both fragments alive when the other page is shown.
		viewPager.setOffscreenPageLimit(2);
		tabLayout.setupWithViewPager(viewPager);
		viewPager.setCurrentItem(0);

	}
	View.OnClickListener onclick=new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if(view.getId()==R.id.returnbtn) {
				finish();
			}
			else if(view.getId()==R.id.okbtn) {
				if(selanims!=null) {
					Intent resultintent = new Intent();
					Bundle b = new Bundle();
					b.putSerializable("videoarr", selanims);
					resultintent.putExtra("para", b);
					// Result code 2 is what a caller has to check to receive the list.
					setResult(2, resultintent);
				}
				finish();
			}
		}
	};
	OtherCommentControl othercontrol=new OtherCommentControl() {
		public void selectVideo(VideoItem item) {
			// Adding only when absent keeps each video once, and makes re-checking an already
			// selected row do nothing.
			if(getVideoSelIndex(item)==-1) {
				selanims.add(item);
				okbtn.setText("确定(" + selanims.size() + ")");
				for (MyFragment myFragment : bodyFragments) {
					myFragment.refresh();
				}
			}
		}
		public int getVideoSelIndex(VideoItem item) {
			for(int i=0;i<selanims.size();++i) {
				VideoItem temp=selanims.get(i);
				// Matches on the id field rather than on the item object itself.
				if(temp.id==item.id) {
					return i;
				}
			}
			return -1;
		}
		public void cancelselVideo(VideoItem item) {
			// Nothing is redrawn when the item was not in the list.
			boolean bfind=false;
			for(VideoItem temp:selanims) {
				if(temp.id==item.id) {
					selanims.remove(temp);
					bfind=true;
					// Leaving the loop right after remove is required; taking another step of the
					// for-each iterator after a structural change would throw
					// ConcurrentModificationException.
					break;
				}
			}
			if(bfind) {
				// Later items move up after a removal: with three selected, cancelling the first
				// makes the former second show badge 1 after the refresh.
				okbtn.setText("确定(" + selanims.size() + ")");
				for (MyFragment myFragment : bodyFragments) {
					myFragment.refresh();
				}
			}
		}
	};

	@Override
	protected final void onDestroy() {
		super.onDestroy();
		if (instance == this)
			instance = null;
	}
}
