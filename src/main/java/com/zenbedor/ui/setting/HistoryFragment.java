/*
 * Shows the reading history, which is the recent-comics list, and lets the user clear it. The list
 * reuses the search result adapter, which also handles item taps and scrolling. A list observer is
 * attached for the fragment's lifetime and refreshes the adapter whenever the recent list changes.
 * The right header action asks for confirmation and then deletes the entries one by one through
 * the list manager.
 */
package com.zenbedor.ui.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseImageView;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.ext.ListObserver;
import com.zenbedor.mod.list.ComicList;
import com.zenbedor.mod.list.ListType;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.search.SearchListAdapter;
import com.zenbedor.yourking.R;

public class HistoryFragment extends BaseSwipeFragment
{

    public final static String Tag = "HistoryFragment";
    private SearchListAdapter  listAdapter;

    /**
     * The back button closes the fragment; the only other view wired to this listener is the
     * header's right action, which opens the clear-history confirmation.
     */
    View.OnClickListener       onclick = new View.OnClickListener()
                                       {

                                           @Override
                                           public void onClick(View v)
                                           {
                                               if (v.getId() == R.id.returnbtn)
                                               {
                                                   close();
                                               } else
                                               {
                                                   AlertDialog dlg = new AlertDialog.Builder(getActivity())
                                                           .setTitle("清空阅读历史").setMessage("确定要清空吗？")
                                                           .setPositiveButton("清空", mLsn1).setNegativeButton("取消", null)
                                                           .show();

                                                   dlg.setCancelable(true);
                                                   dlg.setCanceledOnTouchOutside(true);
                                               }
                                           }
                                       };

    /**
     * Runs only on the positive button; a missing recent list means there is nothing to clear.
     */
    DialogInterface.OnClickListener mLsn1      = new DialogInterface.OnClickListener()
                                               {
                                                   public void onClick(DialogInterface dialog, int which)
                                                   {

                                                       ComicList list = ModMgr.getListMgr().getList(ListType.LIST_RECENT);
                                                       if (list == null)
                                                           return;

                                                       // always remove the head entry until the list is empty
                                                       int size = list.size();
                                                       // The count is taken once before the loop, so the
                                                       // number of deletions stays at the starting size. If
                                                       // the loop compared against list.size() while
                                                       // deletions shrink it, four entries would stop after
                                                       // two deletions.
                                                       for (int i = 0; i < size; i++)
                                                       {
                                                           ModMgr.getListMgr().deleteComic(ListType.LIST_RECENT, 0);
                                                       }

                                                   }
                                               };

    /**
     * List events arrive for every list type, so only updates to the recent list are applied here.
     */
    ListObserver               listob  = new ListObserver()
                                       {
                                           @Override
                                           public void IListObserver_updateComic(ComicList list)
                                           {
                                               if (list.getType() == ListType.LIST_RECENT)
                                               {
                                                   listAdapter.setComicList(list);
                                                   listAdapter.notifyDataSetChanged();
                                               }
                                           }
                                       };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.history_fragment, container, false);

        BaseImageView iv = (BaseImageView) view.findViewById(R.id.returnbtn);
        iv.setOnClickListener(onclick);
        view.findViewById(R.id.tv_Right).setOnClickListener(onclick);
        // The adapter also acts as the ListView's item-click and scroll listener.
        listAdapter = new SearchListAdapter(getActivity());

        ListView lv = (ListView) view.findViewById(R.id.result_list);
        lv.setAdapter(listAdapter);
        lv.setOnItemClickListener(listAdapter);
        lv.setOnScrollListener(listAdapter);
        // If the recent list does not exist yet, the adapter starts empty and is filled by the
        // observer.
        ComicList list = ModMgr.getListMgr().getList(ListType.LIST_RECENT);
        if (list != null)
            listAdapter.setComicList(list);

        // Attached here and detached in onDestroy, so updates keep coming even while the view is
        // off screen.
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_LIST, listob);
        return view;
    }

    @Override
    public void onDestroy()
    {
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_LIST, listob);
        super.onDestroy();
    }

}
