/*
 * Screen for publishing a video. The user picks a local file, can step through cover frames, and
 * enters a description and tag. The filled AnimInfo then goes to UploadMgr, and this screen reacts
 * to the upload callbacks. The selected AnimInfo is the shared state: setAnimInfo fills it, the
 * delete button clears it, and the publish, play and cover buttons read it. onCreateView must run
 * before setAnimInfo or any upload callback, because they all look up views through the stored
 * root view.
 */
package com.zenbedor.ui.video.upload;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.ImageManager;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.UIUtils;
import com.zenbedor.ui.cp.CPIndicatorFragment;
import com.zenbedor.ui.video.AnimIndicatorFragment;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.yourking.MainActivity;
import com.zenbedor.yourking.R;
import com.umeng.analytics.MobclickAgent;

public class UploadAnimFragment extends BaseSwipeFragment implements UploadDelegate {
    public static final String Tag = "UploadAnimFragment";
    private View rootview;
    /**
     * Video chosen for upload. It is null until setAnimInfo supplies one, and null again after the
     * delete button.
     */
    private AnimInfo animInfo;
    /**
     * Index of the current cover frame: 0 means the default thumbnail, and n means the frame
     * requested at n*5000.
     */
    private int coverchange = 0;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId()== R.id.tv_Right)
            {
                EditText ed = (EditText)rootview.findViewById(R.id.contentedit);
                String content = ed.getText().toString();
                // The description must be non-empty and at least five characters long. For
                // example, "abcd" (length 4) gets a toast and nothing is uploaded.
                if(TextUtils.isEmpty(content))
                {
                    BaseToast.show("说点什么吧");
                }
                else if(content.length()<5)
                {
                    BaseToast.show("描述不能少于五个字哦");
                }
                else
                {
                    EditText cped = (EditText)rootview.findViewById(R.id.cpedit);
                    String cptag = cped.getText().toString();
                    // With no video selected, tapping publish does nothing. UploadMgr can also
                    // refuse the call for a blocked user or while an upload is still running, and
                    // then no callback arrives.
                    if(animInfo!=null)
                    {
                        animInfo.des = content;
                        animInfo.tag = cptag;
                        // This fragment becomes the delegate, so the onUpload methods below drive
                        // the loading overlay.
                        UploadMgr.getInstance().uploadAnim(animInfo, UploadAnimFragment.this);
                    }
                }

            }
            else if(v.getId()==R.id.addanim)
            {
                // The picker is given this fragment as its return target.
                LocalAnimFragment frag = new LocalAnimFragment();
                frag.setReturnFrag(UploadAnimFragment.this);
                FragmentControl.getInstance().showMainFrag(frag,"LocalAnimFragment");
            }
            else if(v.getId()==R.id.playanim)
            {
                if(animInfo!=null)
                {
                    Intent it = new Intent(MainActivity.getInstance(), PreviewAnimActivity.class);
                    it.putExtra("url", animInfo.filepath);
                    it.putExtra("thumb", animInfo.thumbpath);
                    MainActivity.getInstance().startActivity(it);
                }
            }
            else if(v.getId()==R.id.delview)
            {
                // Dropping the selection puts the add button back in place of the preview.
                animInfo = null;
                rootview.findViewById(R.id.addanim).setVisibility(View.VISIBLE);
                rootview.findViewById(R.id.animpic).setVisibility(View.INVISIBLE);
            }
            else if(v.getId()==R.id.returnbtn)
            {
                close();
            }
            else if(v.getId()==R.id.changecover)
            {
                ScanMgr.getInstance();
                // The number of cover steps is duration/5, or 15 when the duration is not
                // positive. For example, a duration of 62 gives 12 steps, so taps go 1 through 12
                // and the next one wraps to 0. A duration below 5 gives 0 steps, so coverchange
                // stays at 0.
                int maxduration = ScanMgr.getVideoDuration(animInfo.filepath);
                int maxchangecount = 15;
                if(maxduration>0)
                {
                    maxchangecount = maxduration/5;
                }
                if(coverchange>=maxchangecount)
                {
                    coverchange=0;
                }
                else
                {
                    coverchange++;
                }
                String changepath;
                if(coverchange==0)
                {
                    // Step 0 reuses the default thumbnail, stored in directory 6 under the file
                    // path's hash code.
                    changepath =  KwDirs.getDir(6)+animInfo.filepath.hashCode()+".jpg";
                }
                else
                {
                    // Every other step asks for a frame at coverchange*5000; for example, step 3
                    // requests 15000.
                    changepath = ScanMgr.getInstance().getFrameAtTime(animInfo.filepath,coverchange*5000);
                }
                // An empty path leaves the current cover unchanged. Otherwise the new frame
                // becomes the thumbnail that is uploaded.
                if(!TextUtils.isEmpty(changepath) )
                {
                    ImageView iv = (ImageView)rootview.findViewById(R.id.showanim);
                    iv.setImageBitmap(ImageManager.getBitmap(changepath,false));
                    animInfo.thumbpath = changepath;
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.uploadanim_fragment,container,false);
        TextView tv= (TextView)rootView.findViewById(R.id.tv_Title);
        tv.setText("发布视频");
        rootView.findViewById(R.id.returnbtn).setOnClickListener(clickListener);

        tv = (TextView)rootView.findViewById(R.id.tv_Right);
        tv.setText("发布");
        tv.setVisibility(View.VISIBLE);
        tv.setOnClickListener(clickListener);
        rootView.findViewById(R.id.addanim).setOnClickListener(clickListener);
        rootView.findViewById(R.id.playanim).setOnClickListener(clickListener);
        rootView.findViewById(R.id.delview).setOnClickListener(clickListener);
        rootView.findViewById(R.id.changecover).setOnClickListener(clickListener);
        rootview = rootView;
        return rootView;
    }

    /**
     * Stores the picked video, hides the add button and shows its thumbnail. A null argument is
     * ignored, so the previous selection is kept.
     */
    public void setAnimInfo(AnimInfo info)
    {
        if(info==null)
        {
            return;
        }
        animInfo = info;
        rootview.findViewById(R.id.addanim).setVisibility(View.INVISIBLE);
        rootview.findViewById(R.id.animpic).setVisibility(View.VISIBLE);
        ImageView iv = (ImageView)rootview.findViewById(R.id.showanim);
        iv.setImageBitmap(ImageManager.getBitmap(info.thumbpath,false));

    }

    @Override
    public void onUploadStart() {
        // The overlay stays up until onUploadFinish. Failure hides it; success closes the screen
        // instead.
        rootview.findViewById(R.id.loading).setVisibility(View.VISIBLE);
        UIUtils.hideKeyboard(getActivity());
    }

    @Override
    public void onUploadProgress(int percent){
        TextView tv = (TextView)rootview.findViewById(R.id.loadingtip);
        tv.setText("正在发布视频"+percent+"%");
    }

    @Override
    public void onUploadFinish(boolean suc) {
        if(suc)
        {
            close();
            KwDate kd = new KwDate();
            String curdata = kd.today();
            // The remote flag defaults to true. When it is set and the video came from the
            // local-source label, today's date is saved under "upanimtime".
            if(ConfMgr.getBoolValue("appconfig","server_onceupanim",true)&&"本地".equals(animInfo.source))
            {
                ConfMgr.setStringValue("appconfig","upanimtime",curdata, false);
            }
            BaseToast.show("发布成功,请等待审核");
            // Either indicator screen may not exist; each one that is present counts one more
            // upload.
            if (CPIndicatorFragment.getInstance() != null) CPIndicatorFragment.getInstance().curUploadAnimNum ++;
            if (AnimIndicatorFragment.getInstance() != null) AnimIndicatorFragment.getInstance().curUploadAnimNum ++;
            MobclickAgent.onEvent(MainActivity.getInstance(), "uploadanimsuc",animInfo.source);
        }
        else
        {
            // Hiding the overlay lets the user edit and tap publish again.
            rootview.findViewById(R.id.loading).setVisibility(View.INVISIBLE);
            BaseToast.show("发布失败,请稍后重试");
            MobclickAgent.onEvent(MainActivity.getInstance(),"uploadanimfail");
        }
    }

    @Override
    public void Resume() {
        super.Resume();
        // Page tracking starts here and ends in Pause, both keyed by Tag.
        MobclickAgent.onPageStart(Tag);
    }

    @Override
    public void Pause() {
        super.Pause();
        MobclickAgent.onPageEnd(Tag);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
