/*
 * Shows the locally downloaded chapters of one comic as a list and lets the user steer each
 * download. Rows come straight from the comic's localPartList: each row shows the chapter name, a
 * status icon, a percent label and a progress bar, plus a delete button that appears only in edit
 * mode. Tapping a row pauses, resumes or opens the chapter, depending on its current download
 * status. While attached, an observer on the local-manager message channel redraws the whole list
 * on every download event, so rows always reflect the latest task state.
 */
package com.zenbedor.ui.setting;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.ComicPart;
import com.zenbedor.base.bean.LocalPartTask;
import com.zenbedor.base.uilib.BaseImageView;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.ext.LocalMgrObserver;
import com.zenbedor.ui.comic.ReadComicFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.yourking.R;

public class DownPartListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
{
    /**
     * Must be set before the list first asks for rows, since getCount, getView and onItemClick all
     * read localPartList from it by position.
     */
    private ComicInfoBase comicInfo;
    /**
     * When true, each row's delete button is shown; it is only read when rows are bound.
     */
    private boolean       bEditing;

    /**
     * Redraws every row so that the delete buttons appear or disappear at once.
     */
    public void setEdit(boolean edit)
    {
        bEditing = edit;
        notifyDataSetChanged();
    }

    public void setComicInfo(ComicInfoBase info)
    {
        this.comicInfo = info;
    }

    /**
     * Registers the observer; the immediate refresh picks up changes made while it was detached.
     * Each call should be matched by detachMsg so the manager does not keep notifying a dead list.
     */
    public void attachMsg()
    {
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_LOCALMGR, ob);
        notifyDataSetChanged();
    }

    public void detachMsg()
    {
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_LOCALMGR, ob);
    }

    /**
     * Every download event, including each progress tick, triggers a full redraw; rows then
     * re-read their task's status and percent in getView.
     */
    private LocalMgrObserver ob = new LocalMgrObserver()
                                {

                                    @Override
                                    public void ILocalMgrObserver_StartDownPart(ComicInfoBase comic, ComicPart part)
                                    {
                                        notifyDataSetChanged();
                                    }

                                    @Override
                                    public void ILocalMgrObserver_PauseDownPart(ComicInfoBase comic, ComicPart part)
                                    {
                                        notifyDataSetChanged();
                                    }

                                    @Override
                                    public void ILocalMgrObserver_ContinueDownPart(ComicInfoBase comic, ComicPart part)
                                    {
                                        notifyDataSetChanged();
                                    }

                                    @Override
                                    public void ILocalMgrObserver_DeleteDownPart(ComicInfoBase comic, ComicPart part)
                                    {
                                        notifyDataSetChanged();
                                    }

                                    @Override
                                    public void ILocalMgrObserver_DownPartFinish(ComicInfoBase comic, ComicPart part,
                                            boolean result)
                                    {
                                        notifyDataSetChanged();
                                    }

                                    @Override
                                    public void ILocalMgrObserver_DownPartProgress(ComicInfoBase comic, ComicPart part,
                                            double progress)
                                    {
                                        notifyDataSetChanged();
                                    }
                                };

    /**
     * A null part list counts as an empty list, so the ListView shows no rows.
     */
    @Override
    public int getCount()
    {
        if (comicInfo.localPartList != null)
        {
            return comicInfo.localPartList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    /**
     * Reuses a recycled row when one is given and inflates the layout otherwise, then rebinds
     * every field because a recycled row still holds another task's values.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        if (null == v)
        {
            v = View.inflate(parent.getContext(), R.layout.downpart_list_item, null);
        }
        LocalPartTask item = comicInfo.localPartList.get(position);
        // A null task leaves the row as it was inflated or recycled.
        if (null == item)
            return v;
        TextView tv = (TextView) v.findViewById(R.id.part_name);
        tv.setText(item.name);
        View imgbtn = v.findViewById(R.id.delete_part);
        // The click handler reads the row index from this tag, and the tag is rewritten on each
        // bind, so a recycled button deletes the row it now shows.
        imgbtn.setTag(position);
        imgbtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View clicked)
            {
                if (clicked.getId() == R.id.delete_part)
                {
                    Integer pos = (Integer) clicked.getTag();
                    // Deletes by index through the local manager, then redraws so the list shrinks
                    // right away.
                    ModMgr.getLocalComicMgr().deleteDownPart(comicInfo, pos);
                    notifyDataSetChanged();
                }
            }
        });
        // INVISIBLE rather than GONE keeps the button's space, so the row layout does not shift
        // when edit mode toggles.
        if (bEditing)
            imgbtn.setVisibility(View.VISIBLE);
        else
            imgbtn.setVisibility(View.INVISIBLE);

        setStatus(item, v);

        return v;
    }

    /**
     * Maps the task status to an icon and label. Waiting and downloading show a truncated percent:
     * a fraction of 0.456 becomes 45 and is shown as "45%" followed by the status text.
     */
    private void setStatus(LocalPartTask task, View v)
    {
        BaseImageView status = (BaseImageView) v.findViewById(R.id.down_status);
        TextView textpercent = (TextView) v.findViewById(R.id.down_percent);
        ProgressBar progressbar = (ProgressBar) v.findViewById(R.id.downloading_progress);

        // Only the status icon is checked for absence; the label and progress bar are assumed to
        // exist whenever the icon does.
        if (status == null)
            return;
        if (task.status == LocalPartTask.LocalStatus.Status_Waiting)
        {
            textpercent.setText(((int) (task.getDownPercent() * 100)) + "%" + " 等待下载");
            status.setBkImage("list_item_downloading_waitting");
        } else if (task.status == LocalPartTask.LocalStatus.Status_Downing)
        {
            textpercent.setText(((int) (task.getDownPercent() * 100)) + "%" + " 正在下载");
            status.setBkImage("list_item_downloading_dwonloading");
        } else if (task.status == LocalPartTask.LocalStatus.Status_Pause)
        {
            textpercent.setText("点击继续下载");
            status.setBkImage("list_item_downloading_paused");
        } else if (task.status == LocalPartTask.LocalStatus.Status_DownFailed)
        {
            textpercent.setText("下载失败");
            status.setBkImage("list_item_downloading_failed");
        }
        // The label is made visible again for every status because a recycled row may come from a
        // finished task, which hid it.
        textpercent.setVisibility(View.VISIBLE);
        progressbar.setProgress((int) (task.getDownPercent() * 100));
        // A finished task hides the label and shows the finished icon; the progress bar still gets
        // the percent set above.
        if (task.status == LocalPartTask.LocalStatus.Status_DownFinish)
        {
            textpercent.setVisibility(View.GONE);
            status.setBkImage("list_item_downloading_finish");
        }
    }

    /**
     * Downloading or waiting parts are paused, paused or failed parts are resumed, and finished
     * parts open in the reader. Any other status does nothing; the list redraws when the manager
     * reports the change.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (comicInfo.localPartList == null)
            return;
        LocalPartTask item = comicInfo.localPartList.get(position);
        if (item == null)
            return;
        if (item.status == LocalPartTask.LocalStatus.Status_Downing
                || item.status == LocalPartTask.LocalStatus.Status_Waiting)
        {
            ModMgr.getLocalComicMgr().pauseDownPart(comicInfo, position);
        } else if (item.status == LocalPartTask.LocalStatus.Status_Pause
                || item.status == LocalPartTask.LocalStatus.Status_DownFailed)
        {
            ModMgr.getLocalComicMgr().continueDownPart(comicInfo, position);
        } else if (item.status == LocalPartTask.LocalStatus.Status_DownFinish)
        {
            ReadComicFragment frag = ReadComicFragment.newInstance(comicInfo, item);
            FragmentControl.getInstance().showMainFrag(frag, "ReadComicFragment");
        }
    }
}
