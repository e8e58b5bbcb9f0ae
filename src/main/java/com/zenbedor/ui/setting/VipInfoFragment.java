/*
 * Lets the user buy a VIP membership. onCreateView wires four goods buttons, the pay button and
 * the agreement text, chooses which payment channels show from config, registers a user-manager
 * observer and starts requestGoods. requestGoods fetches the goods list on a pool thread, then
 * returns to MessageManager.syncRun to run parseGoods, initGoodBtn and setSelectGood. Paying needs
 * a login and the ticked agreement checkbox; the chosen VipGood and channel then go to the user
 * manager's buyvip. An open-VIP callback with code 1 closes the page.
 */
package com.zenbedor.ui.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseImageView;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.ext.UserMgrObserver;
import com.zenbedor.mod.user.VipGood;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.social.BrowserActivity;
import com.zenbedor.yourking.MainActivity;
import com.zenbedor.yourking.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

public class VipInfoFragment extends BaseSwipeFragment {
	public final static String Tag = "VipInfoFragment";
	View rootview;
	/**
	 * -1 means no good has been selected yet; the pay branch does nothing while it stays -1.
	 */
	int selIndex = -1;
	/**
	 * Swapped for the parsed list when the fetch finishes; it stays empty if the fetch fails.
	 */
	private ArrayList<VipGood> arrgoods = new ArrayList<VipGood>();
	/**
	 * Holds good1 to good4 in order, so button i matches arrgoods index i.
	 */
	ArrayList<View> arrbtns = new ArrayList<View>();
	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId()==R.id.returnbtn) {
				close();
			}
			else if (v.getId() == R.id.good1){
				// Taps made before the goods arrive are ignored by the size check in
				// setSelectGood.
				setSelectGood(0);
			}
			else if (v.getId() == R.id.good2){
				setSelectGood(1);
			}
			else if (v.getId() == R.id.good3){
				setSelectGood(2);
			}
			else if (v.getId() == R.id.good4){
				setSelectGood(3);
			}
			else if (v.getId() == R.id.paybtn){
				// When not logged in, a dialog offers login through mLsn2 and nothing is bought.
				if (! ModMgr.getUserMgr().isLogin()) {
					
					new AlertDialog.Builder(VipInfoFragment.this.getActivity()).setMessage("需要先登录才可以开通会员哦").setPositiveButton("确定", mLsn2)
						.setNegativeButton("取消", null).show();
					return;
				}
				CheckBox allow = (CheckBox) rootview.findViewById(R.id.vipprotocal);
				if (!allow.isChecked()) {
					BaseToast.show("请勾选同意《柚次元会员服务协议》");
					return;
				}
				RadioButton wxbtn = (RadioButton) rootview.findViewById(R.id.wxbtn);
				RadioButton alibtn = (RadioButton) rootview.findViewById(R.id.alibtn);
				// The channel defaults to "ali" and switches to "wx" only when the WeChat button
				// is checked.
				String paychannel = "ali";
				if (wxbtn.isChecked()) {
					paychannel = "wx";
				}
				else if (alibtn.isChecked()) {
					paychannel = "ali";
				}
				
				// This guards against a failed or short goods list, in which case the tap does
				// nothing.
				if (selIndex != -1 && selIndex < arrgoods.size()) {
					ModMgr.getUserMgr().buyvip(arrgoods.get(selIndex), paychannel,getActivity());
				}
			}
			else if (v.getId() == R.id.vipprotocaltip) {
				// Tapping the tip text flips the agreement checkbox.
				CheckBox allow = (CheckBox) rootview.findViewById(R.id.vipprotocal);
				if (!allow.isChecked()) {
					allow.setChecked(true);
				}
				else {
					allow.setChecked(false);
				}
			}
		}
		
	};
	DialogInterface.OnClickListener mLsn2 = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			ModMgr.getUserMgr().Login(VipInfoFragment.this.getActivity());
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vip_info_fragment, container, false);
		((BaseImageView)view.findViewById(R.id.returnbtn)).setOnClickListener(onclick);
		
		rootview = view;
		requestGoods();
		// For a vipStatus of 1, the header title is replaced.
		if (ModMgr.getUserMgr().vipStatus()== 1) {
			((TextView)view.findViewById(R.id.headtitle)).setText("续费");
		}
		
		SpannableStringBuilder str = new SpannableStringBuilder( "我已阅读并同意《柚次元会员服务协议》");   
		// The span covers characters 8 to 16 (the end offset 17 is exclusive), which is the
		// agreement name inside the brackets, so changing the text means changing these offsets.
		// The span responds to taps only because of the LinkMovementMethod set below.
		str.setSpan(new ClickableSpan(){
            @Override  
            public void onClick(View widget) {  
                // The browser is started from MainActivity's instance rather than from this
                // fragment's activity.
                Intent i = new Intent(MainActivity.getInstance(),  
                		BrowserActivity.class);  
                i.putExtra("url", "http://service.example/share_files/vip_service_protocol.html");
                i.putExtra("title", "会员服务协议");
                MainActivity.getInstance().startActivity(i); 
            } }, 8, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		CheckBox allow = (CheckBox) view.findViewById(R.id.vipprotocal);
		
		TextView tiptext = (TextView) view.findViewById(R.id.vipprotocaltip);
		tiptext.setMovementMethod(LinkMovementMethod.getInstance());
		tiptext.setText(str);
		tiptext.setOnClickListener(onclick);
		
		View good1 = (View) view.findViewById(R.id.good1);
		good1.setOnClickListener(onclick);
		// good1 appears selected right away, but selIndex stays -1 until the goods arrive.
		good1.setSelected(true);
		
		arrbtns.add(good1);
		View good2 = (View) view.findViewById(R.id.good2);
		good2.setOnClickListener(onclick);
		arrbtns.add(good2);
		
		View good3 = (View) view.findViewById(R.id.good3);
		good3.setOnClickListener(onclick);
		arrbtns.add(good3);
		
		View good4 = (View) view.findViewById(R.id.good4);
		good4.setOnClickListener(onclick);
		arrbtns.add(good4);
		
		View vipbtn = (View) view.findViewById(R.id.paybtn);
		vipbtn.setOnClickListener(onclick);
		
		// The config value defaults to 2. With 0 both channels show and WeChat is checked; with 1
		// only WeChat shows; with 2 only Alipay shows and the tip text changes. Any other value
		// leaves the layout's defaults.
		int paychannel = ConfMgr.getIntValue("appconfig", "vipchannel", 2);
		RadioButton wxbtn = (RadioButton) view.findViewById(R.id.wxbtn);
		RadioButton alibtn = (RadioButton) view.findViewById(R.id.alibtn);
		if (paychannel == 0) {
			alibtn.setVisibility(View.VISIBLE);
			wxbtn.setVisibility(View.VISIBLE);
			wxbtn.setChecked(true);
		}
		else if (paychannel == 1) {
			wxbtn.setVisibility(View.VISIBLE);
			alibtn.setVisibility(View.GONE);
			wxbtn.setChecked(true);
		} else if (paychannel == 2) {
			wxbtn.setVisibility(View.GONE);
			alibtn.setVisibility(View.VISIBLE);
			alibtn.setChecked(true);
			((TextView)view.findViewById(R.id.viptip)).setText("VIP客服QQ：123456789(如需微信支付可联系该QQ)");
		}
		// Attached here and detached in onDestroy, so the observer lives exactly as long as the
		// fragment.
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_USERMGR, userob);
		return view;
	}
	
	
	void requestGoods() {
		// The network call runs on a pool thread; every UI change happens inside the syncRun
		// runner.
		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY,new Runnable(){

			@Override
			public void run() {
				String ret = null;
				StringBuilder sb =new StringBuilder();
				String urlstr = "http://api.example/app/getlist.php?";
				sb.append(urlstr);
				
				sb.append("act=");
				sb.append("getvipgoods&");
				
				sb.append(UrlManagerUtils.getUrlSuffix());
				// up to 3 attempts
				int count = 0;
				// The request is retried only while the result is null, up to 3 calls; an empty
				// string stops the loop but is still treated as a failure below.
				while (count < 3 && ret == null) {
					ret = HttpSession.getString(sb.toString());
					count++;
				}
				final String myret = ret;
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					
					@Override
					public void call() {
						// On failure the goods list stays empty, so goods and pay taps do nothing.
						if (TextUtils.isEmpty(myret)) {
							BaseToast.show("网络发生错误，请稍后再试！");
							return;
						}
						arrgoods = parseGoods(myret);
						initGoodBtn();
						// selIndex is still -1 at this point, so selecting 0 goes ahead and fills
						// the price tip.
						setSelectGood(0);
					}
				});
			}
			
		});
	}

	void initGoodBtn() {
		// Labels are filled only when there are exactly as many goods as buttons (four); otherwise
		// they keep the layout's text.
		if (arrgoods.size() != arrbtns.size()) {
			return;
		}
		
		DecimalFormat df = (DecimalFormat) DecimalFormat
		.getInstance();
		df.applyPattern("0.00");
		for(int i = 0; i < arrbtns.size() ; i++) {
			TextView gname = (TextView)arrbtns.get(i).findViewById(R.id.goodname);
			TextView gprice = (TextView)arrbtns.get(i).findViewById(R.id.goodprice);
			gname.setText(arrgoods.get(i).gname);
			if (arrgoods.get(i).gname.equals("永久会员")) {
				gname.setText("永久会员(100年)");
			}
			// Prices come in hundredths, so 1999 shows as "￥19.99".
			gprice.setText("￥"+df.format(arrgoods.get(i).price/100.0));
		}
	}
	/**
	 * Returns an empty list unless the top-level "success" is "ok" and a "list" is present; each
	 * list element is converted by VipGood.parseGood.
	 */
	ArrayList<VipGood> parseGoods(String jsonstr) {
		ArrayList<VipGood> arrret = new ArrayList<VipGood>();
		Map<String, String> retmap = JsonUtils.jsonToMap(jsonstr);
		if (retmap != null) {
			String success = retmap.get("success");
			String strlist = retmap.get("list");
			ArrayList<String> arr;
			if ("ok".equals(success) && strlist != null) {
				arr = JsonUtils.jsonToList(strlist);
				for (int j = 0 ; j < arr.size();++j) {
					Map<String, String> map = JsonUtils.jsonToMap(arr.get(j));
					arrret.add(VipGood.parseGood(map));
				}
			}
			
		}
		
		return arrret;
	}

	void setSelectGood(int index) {
		// The selection cannot move until there is at least one good per button.
		if (arrgoods.size() < arrbtns.size()) {
			return;
		}
		// Reselecting the current good is a no-op.
		if (selIndex == index) 
			return;
		for(int i = 0; i < arrbtns.size() ; i++) {
			if (index == i ) {
				arrbtns.get(i).setSelected(true);
			}
			else {
				arrbtns.get(i).setSelected(false);
			}
		}
		selIndex = index;
		// The first check already guarantees at least as many goods as buttons, so this branch
		// runs only when the counts are equal. A price of 3000 shows as total "￥30.00".
		if (arrgoods.size() <= arrbtns.size()) {
			DecimalFormat df = (DecimalFormat) DecimalFormat
			.getInstance();
			df.applyPattern("0.00");
			String price = df.format(arrgoods.get(selIndex).price/100.0);
			TextView pricetip = (TextView) rootview.findViewById(R.id.pricetip);
			pricetip.setText("总计：￥"+price);
		}
	}
	
	UserMgrObserver userob = new UserMgrObserver(){
		@Override
		public void IUserMgrObserver_OpenVip(int code) {
			// Code 1 closes the page; any other code is ignored.
			if (code == 1) {
				close();
			}
		}
	};
	 @Override
    public void onDestroy() {
		 // The observer is detached before the fragment is torn down, so callbacks stop reaching
		 // it.
		 MessageManager.getInstance().detachMessage(MessageID.OBSERVER_USERMGR, userob);
        super.onDestroy();
    }
	
	@Override
	public void close() {
		// Hosted by VipInfoActivity the page finishes its activity; inside MainActivity it leaves
		// FragmentControl's stack.
		if (getActivity() == MainActivity.getInstance()) {
			super.close();
		} else {
			getActivity().finish();
		}
	}
}
