/*
 * Lets the current user pick and upload a new profile picture. Tapping the header calls
 * ImgUtil.choicePhoto. A camera or album result is passed to UCrop, and a successful crop stores
 * the file path in picpath and previews it. The right header button uploads picpath through
 * UploadUserPicMgr, with this activity as the UploadDelegate. A successful upload closes the
 * screen, while a failed one shows a toast. Cropping must come before uploading, since the upload
 * is skipped while picpath is empty.
 */
package com.zenbedor.ui.user;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.ImageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.mod.user.UploadUserPicMgr;
import com.zenbedor.ui.setting.VipInfoActivity;
import com.zenbedor.ui.video.upload.UploadDelegate;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.yourking.BaseFragmentActivity;
import com.zenbedor.yourking.R;
import com.yalantis.ucrop.UCrop;

public class UserFaceActivity extends BaseFragmentActivity implements UploadDelegate {
    ImageWorker imageWorker;
    UserItem useritem;
    int needscore = 100;
    boolean brequesting;

    /**
     * One shared listener serves the return, right, VIP and header views, dispatching on the
     * clicked view's id.
     */
    View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.returnbtn) {
                finish();
            } else if (v.getId() == R.id.tv_Right) {
                int score = useritem.score;

                // Until a crop succeeds, picpath is null, so tapping the right button does
                // nothing.
                if (!TextUtils.isEmpty(picpath)) {
                    UploadUserPicMgr.getInstance().uploadUserPic(picpath, UserFaceActivity.this);
                }
            } else if (v.getId() == R.id.vipbtn) {
                Intent intent = new Intent(UserFaceActivity.this, VipInfoActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.user_header) {
                ImgUtil.choicePhoto(UserFaceActivity.this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userface_fragment);
        ((ImageView) findViewById(R.id.returnbtn)).setOnClickListener(onclick);
        ((TextView) findViewById(R.id.headtitle)).setText("修改头像");
        findViewById(R.id.tv_Right).setOnClickListener(onclick);

        // The user manager's item supplies the existing picture URL and the score.
        useritem = ModMgr.getUserMgr().getUserItem();
        imageWorker = new ImageWorker(this, 200, 200);

        // Tapping the header opens the chooser; an existing picture is shown in it.
        findViewById(R.id.user_header).setOnClickListener(onclick);
        // With a stored picture URL, the same image is loaded into both the background panel and
        // the header. Each ImageView is tagged with that URL before loadImage runs.
        if (!TextUtils.isEmpty(useritem.upic)) {
            ImageView panelbk = (ImageView) findViewById(R.id.userpanelbk);
            panelbk.setTag(useritem.upic);
            imageWorker.loadImage("", useritem.upic, panelbk);

            ImageView userpanel = (ImageView) findViewById(R.id.user_header);
            userpanel.setTag(useritem.upic);
            imageWorker.loadImage("", useritem.upic, userpanel);
        }

        TextView tip = (TextView) findViewById(R.id.tip);
        // The tip text is built from needscore, so the default of 100 puts 100 into the message.
        tip.setText("本次修改头像需要消耗" + needscore + "个金币");

        findViewById(R.id.vipbtn).setOnClickListener(onclick);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onUploadStart() {

    }

    @Override
    public void onUploadProgress(int progress) {

    }

    @Override
    public void onUploadFinish(boolean b) {
        // On failure the screen stays open with picpath unchanged, so the user can tap upload
        // again.
        if (b) {
            finish();
        } else {
            BaseToast.show("上传失败");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissons, int[] grantResults) {
        // Code 3 leads to the camera and code 4 to the album. An empty grantResults, as when the
        // request is interrupted, is treated the same as a denial.
        switch (requestCode) {
            case 3: {
                //拍照有回应
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ImgUtil.openCamera(this);
                } else {
                    BaseToast.show("只有同意相机权限,才能使用扫码功能");
                }
                break;
            }
            case 4: {
                //图库授权有回应
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                //选择了允许
                {
                    ImgUtil.openAlbum(this);
                } else {
                    //选择禁止
                    BaseToast.show("选择图库需要同意权限");
                }
                break;
            }
        }
    }

    /**
     * Set only in the crop branch of onActivityResult, and only when the cropped file decodes to a
     * bitmap.
     */
    String picpath;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, leaving the current preview and picpath as they
        // were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The camera result is not read from data; the crop starts from ImgUtil.imageUri
                // instead.
                case 1:
                    ImgUtil.startUCrop(this, ImgUtil.imageUri, 1, 1, true);
                    break;

                case 2:
                    if (data != null) {
                        try {
                            // The picked image's Uri comes from data. If starting the crop throws,
                            // the stack trace is printed and no crop opens.
                            ImgUtil.startUCrop(this, data.getData(), 1, 1, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case UCrop.REQUEST_CROP:
                    Uri resultUri = UCrop.getOutput(data);
                    // The cropped file is decoded from its path. A null bitmap skips the update,
                    // so the previous picpath and preview stay in place.
                    final Bitmap bitmap = ImageManager.getBitmap(resultUri.getPath(), false);
                    if (bitmap != null) {
                        picpath = resultUri.getPath();
                        // The local name hides the useritem field; here it refers to the header
                        // ImageView.
                        ImageView useritem = (ImageView) findViewById(R.id.user_header);
                        useritem.setImageBitmap(bitmap);
                        ImageView panelbk = (ImageView) findViewById(R.id.userpanelbk);
                        panelbk.setImageBitmap(bitmap);
                    }
                    break;
            }


        }
    }


}
