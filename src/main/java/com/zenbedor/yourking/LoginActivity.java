/*
 * Shows a login dialog that offers QQ, WeChat and phone login, plus a list of accounts the server
 * already ties to this device. Third-party logins hand this activity to the SDK wrappers as the
 * ILoginServerResp callback, and onSuccess or onFailed then forward the outcome to the user
 * manager and close the dialog. The device account list is fetched on a pool thread and filled
 * inside a MessageManager runner. LoginUserAdapter holds its rows, and tapping one logs in with
 * that account directly. Touching the root view or pressing cancel also closes the dialog.
 */
package com.zenbedor.yourking;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.mod.user.ILoginServerResp;
import com.zenbedor.mod.user.QQLogin;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.yourking.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.Map;

public class LoginActivity extends Activity implements ILoginServerResp {
    private static final String TAG = "LoginActivity";
    LoginUserAdapter loginadapter = new LoginUserAdapter(this);
    /**
     * Touching the view with id root closes the dialog. Returning false leaves the event
     * unconsumed, so other handlers still receive it.
     */
    View.OnTouchListener ontouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v.getId() == R.id.root) {
                finish();
            }
            return false;
        }
    };
    View.OnClickListener onclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The QQ and WeChat branches start third-party login with this activity as callback.
            // The phone branch launches PhLoginActivity through MainActivity's instance and closes
            // this dialog.
            if (v.getId() == R.id.qqlog) {
                qqLogin();

            } else if (v.getId() == R.id.wxlog) {
                weixinLogin();
            } else if (v.getId() == R.id.phonelog) {
                Intent i = new Intent(MainActivity.getInstance(), com.zenbedor.yourking.PhLoginActivity.class);
                MainActivity.getInstance().startActivity(i);
                finish();
            }

            if (v.getId() == R.id.cancelbtn) {
                finish();
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is requested only below Android O. From O on, no orientation is requested here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.logindialog);
        this.findViewById(R.id.qqlog).setOnClickListener(onclick);
        this.findViewById(R.id.wxlog).setOnClickListener(onclick);
        this.findViewById(R.id.cancelbtn).setOnClickListener(onclick);
        this.findViewById(R.id.phonelog).setOnClickListener(onclick);
        this.findViewById(R.id.root).setOnTouchListener(ontouch);
        // With delayed ads on, WeChat login and the account panel are hidden. requestDidUsers can
        // still show the panel once accounts arrive.
        if (LocalADMgr.getInstance().isDelayShowAD()) {
            this.findViewById(R.id.wxlog).setVisibility(View.GONE);
            this.findViewById(R.id.userpanel).setVisibility(View.GONE);
        }
        IWXAPI api = App.getInstance().getWXAPI();
        // A null API leaves the WeChat button visible. The button is hidden only when the API
        // exists and reports WeChat as not installed.
        if (api != null && !api.isWXAppInstalled()) {
            this.findViewById(R.id.wxlog).setVisibility(View.GONE);
        }
        ListView listview = (ListView) this.findViewById(R.id.waterfall_list);
        listview.setAdapter(loginadapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a listed account skips third-party auth: its type, id, name and picture
                // go straight to the user manager, which is the same call onSuccess makes.
                UserItem u = (UserItem) loginadapter.getItem(position);
                ModMgr.getUserMgr().onSuccess(u.loginType, u.id, u.name, u.upic);
                if (TextUtils.isEmpty(u.phone)) {
                    // An account found by this device has no phone to log in with elsewhere: offer to bind one.
                    startActivity(new Intent(LoginActivity.this, PhLoginActivity.class).putExtra("para", "bind"));
                }
                // finish runs after the bind screen has started, so only this dialog closes and
                // the bind screen stays.
                finish();
            }
        });
        // The lookup runs unless the config turns it off. The default of true means a missing key
        // still triggers the request.
        if (ConfMgr.getBoolValue("appconfig", "server_autogetuidyou", true)) {
            requestDidUsers();
        }
    }

    /**
     * Error paths differ. An empty or non-JSON response reaches setEmptyTip. A success value other
     * than "ok", or an unparseable result, returns without touching the list or calling
     * setEmptyTip.
     */
    public void requestDidUsers() {
        MessageManager.Runner rn = new MessageManager.Runner() {
            @Override
            public void call() {
                String deviceid = "http://app-server.example/api/login.php?act=" + "getdiduser&all=1&logindid=";
                // logindid uses the real device id if it is set, otherwise the MAC address,
                // otherwise "a_" followed by the Android ID. olddid always carries the MAC
                // address, even when that is empty.
                if (TextUtils.isEmpty(DeviceInfo.DEVICE_ID_REAL)) {
                    deviceid += TextUtils.isEmpty(DeviceInfo.MAC_ADDR) ? "a_" + DeviceInfo.getAndroidID() : DeviceInfo.MAC_ADDR;
                } else {
                    deviceid += DeviceInfo.DEVICE_ID_REAL;
                }
                deviceid += "&olddid=" + DeviceInfo.MAC_ADDR;
                deviceid += "&" + UrlManagerUtils.getUrlSuffix();
                // This is a blocking HTTP call, which is why the runner executes on a pool thread.
                // The parsed result is only used inside the syncRun runner.
                final String ret = HttpSession.getString(deviceid);
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        if (TextUtils.isEmpty(ret)) {
                            setEmptyTip();
                        } else {
                            Map<String, String> map = JsonUtils.jsonToMap(ret);
                            if (map == null) {
                                setEmptyTip();
                                return;
                            }
                            ArrayList<UserItem> listnodes = new ArrayList<UserItem>();
                            String err_info = map.get("success");
                            String result = map.get("result");
                            // The payload is nested: result is itself a JSON string, its list
                            // field is a JSON array, and each element is a JSON string that is
                            // parsed again below.
                            if (err_info != null && err_info.equals("ok")) {
                                Map<String, String> datamap = JsonUtils.jsonToMap(result);
                                if (datamap == null) {
                                    return;
                                }
                                String jsonlist = datamap.get("list");
                                if (jsonlist != null) {
                                    ArrayList<String> rsets = JsonUtils.jsonToList(jsonlist);
                                    if (rsets != null) {
                                        for (int i = 0; i < rsets.size(); i++) {
                                            Map<String, String> itemnode = JsonUtils.jsonToMap(rsets.get(i));
                                            // Entries that don't parse as an object are skipped,
                                            // and the remaining ones are still added.
                                            if (itemnode == null) {
                                                continue;
                                            }
                                            UserItem node = new UserItem();
                                            String temp = itemnode.get("id");
                                            if (temp != null) {
                                                // An unparseable id becomes 0 and an unparseable
                                                // type becomes 2, while absent keys keep UserItem's
                                                // defaults. For example, {"id":"abc","type":"x"}
                                                // gives id 0 and loginType 2.
                                                int tid = StringUtils.String2Int(temp, 0);
                                                node.id = tid;
                                            }
                                            temp = itemnode.get("uname");
                                            if (temp != null) {
                                                node.name = temp;
                                            }

                                            temp = itemnode.get("pic");
                                            if (temp != null) {
                                                node.upic = temp;
                                            }

                                            temp = itemnode.get("type");
                                            if (temp != null) {
                                                node.loginType = StringUtils.String2Int(temp, 2);
                                            }
                                            temp = itemnode.get("phone");
                                            if (temp != null) {
                                                node.phone = temp;
                                            }

                                            listnodes.add(node);
                                        }
                                    }
                                    // A non-empty list replaces the adapter contents, because
                                    // addItemTop clears first, and shows the panel even if
                                    // onCreate hid it. An empty list leaves both unchanged.
                                    if (listnodes.size() > 0) {
                                        LoginActivity.this.findViewById(R.id.userpanel).setVisibility(View.VISIBLE);
                                        loginadapter.addItemTop(listnodes);
                                        loginadapter.notifyDataSetChanged();
                                    }

                                }

                            }


                        }
                    }
                });
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, rn);
    }


    /**
     * Called for empty or non-JSON responses. With an empty body, those cases show nothing.
     */
    void setEmptyTip() {

    }

    /**
     * Both login methods log an event and show a waiting toast before calling the wrapper. They
     * return the wrapper's boolean, and the outcome later arrives through onSuccess or onFailed.
     */
    public boolean weixinLogin() {
        UmengEventTracker.trackLogin("wx");
        BaseToast.show("请稍后...");
        return WXEntryActivity.login(this, this);
    }

    public boolean qqLogin() {
        UmengEventTracker.trackLogin("qq");
        BaseToast.show("请稍后...");
        return QQLogin.getInstance().login(this, this);
    }

    @Override
    public void onSuccess(int loginType, final int uid, String uname, String upic) {
        ModMgr.getUserMgr().onSuccess(loginType, uid, uname, upic);
        finish();
    }


    @Override
    public void onFailed() {
        ModMgr.getUserMgr().onFailed();
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 11101 is passed to QQLogin, but every result still reaches super.
        if (requestCode == 11101) {
            QQLogin.getInstance().onMainActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


}
