/*
 * Screen where the signed-in user renames themselves for a coin cost. onCreate loads the user
 * item, shows the current name and the cost, and attaches one shared click listener to the back,
 * rename and VIP views. A rename must pass the coin check and the name checks; it then sets
 * brequesting and calls SocialMgr, which reports back through onResult. onResult clears the flag
 * and either closes the screen or leaves it open for another try.
 */
package com.zenbedor.ui.user;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.setting.VipInfoActivity;
import com.zenbedor.yourking.BaseFragmentActivity;
import com.zenbedor.yourking.R;

public class UserNameActivity extends BaseFragmentActivity implements ResultDelegate {

    UserItem useritem;
    /**
     * Coin cost of one rename, shown in the tip and compared against useritem.score; with 50, a
     * score of 49 is refused and a score of 50 is allowed.
     */
    int needscore=50;
    /**
     * True from the rename call until onResult arrives, so rename taps in between are ignored
     * rather than sending a second request.
     */
    boolean brequesting;
    View.OnClickListener onclick =new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.returnbtn){
                UserNameActivity.this.finish();
            }else if(v.getId() == R.id.tv_Right){
                if(brequesting) return;
                // The coin check runs before the name is read, so a user short of coins gets the
                // dialog even when the field is empty.
                if(useritem.score<needscore){
                    new AlertDialog.Builder(UserNameActivity.this)
                            .setTitle("金币不足")
                            .setMessage("换名需要消耗"+needscore+"个金币,您的金币不足")
                            .setPositiveButton("我知道了", null)
                            .show();
                    return;
                }
                EditText nameedit = (EditText)findViewById(R.id.nameedit);
                String name = nameedit.getText().toString();
                if(TextUtils.isEmpty(name)){
                    BaseToast.show("名字不能为空");
                    return;
                }
                // Length counts Java chars: a 30-char name passes, a 31-char name is refused.
                if(name.length()>30){
                    BaseToast.show("名字过长,请重新命名");
                    return;
                }
                // Set before the call, so a result delivered during changeUserName itself still
                // ends with the flag cleared by onResult.
                brequesting=true;
                SocialMgr.getInstance().changeUserName(name,UserNameActivity.this);
            }else if(v.getId() == R.id.vipbtn){
                Intent i = new Intent(UserNameActivity.this,VipInfoActivity.class);
                startActivity(i);
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.username_fragment);
        ImageView returnbtn=(ImageView)findViewById(R.id.returnbtn);
        returnbtn.setOnClickListener(onclick);
        TextView title = (TextView) findViewById(R.id.headtitle);
        title.setText("修改昵称");
        View tv_Right = findViewById(R.id.tv_Right);
        tv_Right.setOnClickListener(onclick);
        // The click listener reads score from this same object, so onCreate must have run before
        // any rename tap.
        useritem = ModMgr.getUserMgr().getUserItem();
        TextView oldname = (TextView)findViewById(R.id.oldname);
        oldname.setText("昵称:"+useritem.name);
        TextView tip = (TextView)findViewById(R.id.tip);
        tip.setText("本次修改昵称需要消耗"+needscore+"个金币");
        findViewById(R.id.vipbtn).setOnClickListener(onclick);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResult(boolean bsuccess) {
        // Cleared on both outcomes, so a failed rename can be retried from the same screen.
        brequesting=false;
        if(bsuccess){
            BaseToast.show("改名成功(若没生效可以重新登录下)");
            finish();
        }else {
            BaseToast.show("改名失败,金币退回,请稍后再试");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
