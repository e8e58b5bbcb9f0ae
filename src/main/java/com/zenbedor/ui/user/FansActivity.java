/*
 * Opens a screen listing users related to a given user. onCreate reads a UserItem and an integer
 * type from the launching intent, picks the header title from the type and passes both to
 * UserWaterfall, which builds the list inside the root view. The return button closes the screen.
 */
package com.zenbedor.ui.user;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.uilib.BaseImageView;
import com.zenbedor.ui.waterfall.UserWaterfall;
import com.zenbedor.yourking.BaseFragmentActivity;
import com.zenbedor.yourking.R;

public class FansActivity extends BaseFragmentActivity {

    UserWaterfall userWaterfall;
    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fans_fragment);
        // Callers must put a Bundle under the "user" extra holding a UserItem under "user" and an
        // Integer under "type"; the cast and unboxing below depend on both.
        Bundle bundle = getIntent().getBundleExtra("user");
        UserItem item = (UserItem) bundle.getSerializable("user");

        this.type = (Integer) bundle.getSerializable("type");

        TextView tv = (TextView) findViewById(R.id.headtitle);
        // Type 0 and type 1 each set their own title; any other value keeps the layout's own
        // header text.
        if (this.type == 0) {
            tv.setText("粉丝");
        } else if (this.type == 1) {
            tv.setText("关注");
        }

        // The same type goes to UserWaterfall, so the title and the list's content stay matched.
        userWaterfall = new UserWaterfall(type, item, this);
        userWaterfall.createView(findViewById(R.id.root));

        ((BaseImageView) findViewById(R.id.returnbtn)).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        finish();
                    }
                }
        );
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent only makes getIntent return the newer intent; onCreate does not run again, so
        // the list already built is kept.
        setIntent(intent);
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

    private void getIntentData(Intent intent) {

    }


}
