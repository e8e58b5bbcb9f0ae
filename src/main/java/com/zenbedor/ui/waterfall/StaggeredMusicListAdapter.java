/*
 * Binds music items as numbered rows of a music list, with ad entries mixed into the same
 * LinkedList. getItemViewType splits entries by whether feedad is set, and getView sends ad
 * entries to getADView and the rest to the data row. A data row shows the index, name,
 * description, duration, likes and a new tag. The entry MusicControl reports as current is
 * highlighted with a play or pause icon. addItemLast appends data and then, when LocalADMgr
 * enables music list ads, hands the whole list to it. getRealPos and getMusicArr are the ways back
 * from that mixed list to data-only positions and items.
 */
package com.zenbedor.ui.waterfall;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.FeedAD;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.yourking.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class StaggeredMusicListAdapter extends BaseAdapter {

    Activity mContext;
    private LinkedList<MusicItem> m_listInfo;

    /**
     * View type codes returned by getItemViewType. Entries without a feedad are data, and any
     * entry with one is an ad.
     */
    private static final int TYPE_DATA = 0;
    private static final int TYPE_AD_JH = 1;

    ImageWorker m_imgWorker;
    boolean bzone;

    public StaggeredMusicListAdapter(Activity context) {
        mContext = context;
        m_listInfo = new LinkedList<MusicItem>();
        m_imgWorker = new ImageWorker(context, 200, 200);
        m_imgWorker.setLoadingImage(R.drawable.imageloading);
    }

    private int NumInRow = 2;
    public int pwidth = DeviceInfo.WIDTH;

    /**
     * Avatar taps open the uploader's profile unless zone mode is set through setzone.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.userface) {
                if (bzone) {
                    return;
                }
                MusicItem musicitem = (MusicItem) v.getTag();
                UserItem useritem = new UserItem();
                useritem.id = musicitem.uid;
                useritem.upic = musicitem.upic;
                useritem.name = musicitem.uname;
                SocialMgr.getInstance().showUserActivity(useritem, 2);
            }
        }
    };

    public void setParentWidth(int parentWidth) {
        if (parentWidth > 0) {
            pwidth = parentWidth;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        MusicItem listInfo = m_listInfo.get(position);
        if (listInfo.feedad == null)
            return TYPE_DATA;
        return TYPE_AD_JH;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Ad rows are routed first. Android recycles views per view type, so a convertView
        // arriving below always comes from the data layout.
        if (getItemViewType(position) == TYPE_AD_JH) {
            return getADView(position, convertView, parent);
        }
        MusicItem musicitem = m_listInfo.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.musiclist_item, null);
            holder = new ViewHolder();
            holder.indexView = (TextView) convertView.findViewById(R.id.index);

            holder.desView = (TextView) convertView.findViewById(R.id.desview);
            holder.userName = (TextView) convertView.findViewById(R.id.username);
            holder.durView = (TextView) convertView.findViewById(R.id.dur);
            holder.rankView = (TextView) convertView.findViewById(R.id.rank);
            holder.playView = (ImageView) convertView.findViewById(R.id.play);

            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        // The index is 1-based and counts ad rows too. Position 0 shows "1".
        holder.indexView.setText("" + (position + 1));
        holder.userName.setText(musicitem.uname);
        StringBuilder sb = new StringBuilder();
        if (ModMgr.getUserMgr().getAdminType() == 2) {
            sb.append(musicitem.id);
        }
        // Admin type 2 gets the item id first, then the name in 『』, then the description.
        sb.append("『").append(musicitem.name).append("』").append(musicitem.description);
        holder.desView.setText(sb.toString());

        if (musicitem.duration > 0) {
            holder.durView.setVisibility(View.VISIBLE);
            String strmin = String.format("%02d", musicitem.duration / 60);
            String strsec = String.format("%02d", musicitem.duration % 60);
            // The duration gets a text prefix, then mm:ss. For example, 65 seconds gives 01:05.
            holder.durView.setText("时长:" + strmin + ":" + strsec);
        } else {
            holder.durView.setVisibility(View.INVISIBLE);
        }
        MusicItem playtemp = MusicControl.getInstance().getPlayMusic();
        // The current track is matched by id. The index is swapped for a play icon whose image
        // depends on whether MusicControl reports playback.
        if (playtemp != null && playtemp.id == musicitem.id) {
            holder.indexView.setVisibility(View.INVISIBLE);
            holder.playView.setVisibility(View.VISIBLE);
            holder.desView.setTextColor(Color.RED);
            if (MusicControl.getInstance().isPlaying())
                holder.playView.setImageResource(R.drawable.listplay);
            else
                holder.playView.setImageResource(R.drawable.listpause);

        } else {
            // The else branch restores the default opaque dark grey and the index, undoing any
            // highlight left on a recycled row.
            holder.desView.setTextColor(0xff333333);
            holder.indexView.setVisibility(View.VISIBLE);
            holder.playView.setVisibility(View.INVISIBLE);
        }

        // The new-tip view is looked up on every bind because it is not kept in the holder.
        View newview = convertView.findViewById(R.id.newtip);
        if (musicitem.bnew) {
            newview.setVisibility(View.VISIBLE);
        } else
            newview.setVisibility(View.INVISIBLE);

        String spref = " " + musicitem.prefer;
        holder.rankView.setText(spref);

        return convertView;
    }


    /**
     * Reuses or inflates the ad layout and sets its 1-based index. It then passes the view to
     * renderJuheAd, which returns the same group it is given.
     */
    View getADView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.musiclistad_item, null);
        }
        MusicItem musicitem = m_listInfo.get(position);
        FeedAD ad = (FeedAD) musicitem.feedad;
        TextView indexView = (TextView) convertView.findViewById(R.id.index);
        indexView.setText("" + (position + 1));
        convertView = renderJuheAd(ad, (ViewGroup) convertView);
        return (ViewGroup) convertView;
    }

    View renderJuheAd(FeedAD juheAd, ViewGroup adview) {
        return adview;
    }


    static class ViewHolder {
        TextView indexView;
        TextView durView;
        TextView desView;
        TextView userName;
        TextView rankView;
        ImageView playView;
    }


    public void setzone(boolean bzone) {
        this.bzone = bzone;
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

    public void addItemLast(List<MusicItem> datas) {
        m_listInfo.addAll(datas);
        // When ads are enabled, the whole list goes to LocalADMgr along with the configured
        // interval. On repeated calls that list already holds earlier ads. addItemTop clears the
        // list first, so a replace starts from data only.
        if (LocalADMgr.getInstance().showMusicListAd()) {
            LocalADMgr.getInstance().addMusicListAD(m_listInfo, MusicItem.class, LocalADMgr.getInstance().getMusicListAdInter());
        }
    }

    /**
     * The list position is shifted down by one first. When ads are enabled, LocalADMgr then maps
     * the result against the mixed list.
     */
    public int getRealPos(int pos) {
        if (LocalADMgr.getInstance().showMusicListAd()) {
            return LocalADMgr.getInstance().getRealPos(m_listInfo, pos - 1);
        }
        return pos - 1;
    }


    public ArrayList<MusicItem> getMusicArr() {
        ArrayList<MusicItem> marr = new ArrayList<MusicItem>();
        // Ad entries are skipped, so the returned list holds only real music items in display
        // order.
        for (MusicItem mi : m_listInfo) {
            if (mi.feedad == null)
                marr.add(mi);
        }
        return marr;
    }

    /**
     * Replaces the contents: the list is cleared, then refilled through addItemLast, which adds
     * ads again.
     */
    public void addItemTop(List<MusicItem> datas) {
        clearAll();
        addItemLast(datas);
    }

    public void clearAll() {
        m_listInfo.clear();
    }


    static final int COMIC_INTER = 4;
    static final double COMIC_WH_RADIO = 0.85;
}
