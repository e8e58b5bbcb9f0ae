/*
 * Runs phone-number login or, when started with the "para" extra set to "bind", binding a phone
 * number to the current user. The code button checks the typed number and calls requestcode, which
 * asks the server to send a code. That reply may instead log the device in at once through
 * loginfromphone. The ok button passes the typed code to identifycode, which on success calls
 * bindphone in bind mode or loginfromphone otherwise. Each request is built and sent on a
 * KwThreadPool thread, and its reply is handled in a second Runner given to
 * MessageManager.syncRun, so phonenum, bBind and brequesting are shared across these steps.
 */
package com.zenbedor.yourking;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PhLoginActivity extends Activity{

	private static final String TAG = "PhLoginActivity";
	/**
	 * Disabled while a code request is pending. Only the failure, nouser and alreadybind branches
	 * of requestcode enable it again, so after an OK reply it stays disabled.
	 */
	Button getcodebtn;
	/**
	 * Set only after the server accepts a number (OK or loginsuc). The ok button refuses to verify
	 * while it is empty, so the code is checked against the accepted number, not whatever is typed
	 * now.
	 */
	String phonenum;
	/**
	 * Stops identifycode from starting a second verification while one is pending. It is cleared
	 * by the failing branches of identifycode and by the reply handlers of bindphone and
	 * loginfromphone.
	 */
	boolean brequesting;
	/**
	 * Chosen once in onCreate. It switches the send URL, the reply codes requestcode accepts, and
	 * whether a verified code binds or logs in.
	 */
	boolean bBind = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phonelogin_activity);
		String para = getIntent().getStringExtra("para");
		TextView tvTitle = (TextView) findViewById(R.id.tv_Title);
		tvTitle.setText("手机号登录");
		if(!TextUtils.isEmpty(para) && para.equals("bind"))
		{
			bBind = true;
			TextView tv=(TextView)findViewById(R.id.tip3);
			tv.setText("这种登录方式并不稳定，绑定手机号能让您在其他手机上和柚次元也能登录此账号，保证您的账号安全（每个手机号只能绑定一个账号)");
			tvTitle.setText("绑定手机号");
		}
		
		findViewById(R.id.returnbtn).setOnClickListener(onclick);
		getcodebtn=(Button)findViewById(R.id.getinfo);
		getcodebtn.setOnClickListener(onclick);
		findViewById(R.id.ok).setOnClickListener(onclick);
	}
	
	/**
	 * One listener for all three buttons, dispatched by view id.
	 */
	View.OnClickListener onclick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.returnbtn)
			{
				finish();
			}
			else if(v.getId()==R.id.getinfo)
			{
				EditText et=(EditText)(findViewById(R.id.phonenum));
				String phonestr=et.getText().toString();
				// The number must be exactly 11 digits: "12345678901" passes, while a 10-digit
				// string or one containing a letter is rejected before any request is made.
				if(TextUtils.isEmpty(phonestr) || phonestr.length()!=11 || !StringUtils.isNumeric(phonestr))
				{
					BaseToast.show("请输入正确的手机号码");
					return;
				}
				// Clears the bind-mode hint or an earlier "no bound user" message so that it does
				// not stay on screen during the new request.
				TextView tv=(TextView)findViewById(R.id.tip3);
				tv.setText("");
				getcodebtn.setEnabled(false);
				requestcode(phonestr);
			}
			else if(v.getId()==R.id.ok)
			{
				EditText et=(EditText)(findViewById(R.id.infotv));
				String codestr=et.getText().toString();
				// An empty phonenum means no code has been sent successfully yet, so verification
				// is refused.
				if(TextUtils.isEmpty(codestr) || !StringUtils.isNumeric(codestr) || TextUtils.isEmpty(phonenum))
				{
					BaseToast.show("请输入正确的验证码");
					return;
				}
				identifycode(codestr);
				
			}
		}
	};
	
	/**
	 * Sends the number to the server on a worker thread and handles the reply afterwards; the send
	 * step differs by mode (log=1 only for login).
	 */
	void requestcode(final String phonestr)
	{
		MessageManager.Runner runner = new MessageManager.Runner() {
			
			@Override
			public void call() {
				StringBuilder builder=new StringBuilder();
				builder.append("http://api.example/fuciyuanphp/");
				builder.append("login.php?act=");
				builder.append("phone&type=send");
				builder.append("&phone=");
				builder.append(phonestr);
				if(!bBind)
				{
					builder.append("&log=1&");
				}
				builder.append("&");
				builder.append("logindid=");
				// The device id falls back in order: the real device id, then the MAC address,
				// then "a_" followed by the Android id.
				String sphonedid=DeviceInfo.DEVICE_ID_REAL;
				if(TextUtils.isEmpty(sphonedid))
				{
					sphonedid=DeviceInfo.MAC_ADDR;
				}
				if(TextUtils.isEmpty(sphonedid))
				{
					sphonedid="a_"+DeviceInfo.getAndroidID();
				}
				builder.append(sphonedid);
				builder.append("&");
				builder.append(UrlManagerUtils.getUrlSuffix());
				// Blocking HTTP call made on the worker thread; an empty result is treated as a
				// failed request.
				final String ret=HttpSession.getString(builder.toString());
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					
					@Override
					public void call() {
						if(TextUtils.isEmpty(ret))
						{
							getcodebtn.setEnabled(true);
							BaseToast.show("获取验证码失败");
						}
						else
						{
							Map<String, String> map=JsonUtils.jsonToMap(ret);
							if(map==null)
							{
								getcodebtn.setEnabled(true);
								BaseToast.show("获取验证码失败");
							}
							else
							{
								String retcode=map.get("Message");
								if(TextUtils.isEmpty(retcode))
								{
									getcodebtn.setEnabled(true);
									BaseToast.show("获取验证码失败");
								}
								else
								{
									// In login mode "nouser" stops here and "loginsuc" logs in
									// directly without a code; in bind mode "alreadybind" stops.
									// Any other reply falls through: "OK" records the number, and
									// anything else is shown as the server's own text.
									if(!bBind)
									{
										if(retcode.equals("nouser"))
										{
											getcodebtn.setEnabled(true);
											TextView tv=(TextView)PhLoginActivity.this.findViewById(R.id.tip3);
											tv.setText("该手机号码没有绑定用户，不能登录哦");
											BaseToast.show("该手机号码没有绑定用户，不能登录哦");
											return;
										}
										// The server may log the device in directly without a code
										if(retcode.equals("loginsuc"))
										{
											phonenum=phonestr;
											loginfromphone(phonestr);
											return;
										}
									}
									else
									{
										if(retcode.equals("alreadybind"))
										{
											getcodebtn.setEnabled(true);
											BaseToast.show("该手机号码已经绑定了账号哦");
											return;
										}
									}
									
									if(retcode.equals("OK"))
									{
										phonenum=phonestr;
										BaseToast.show("获取验证码成功，请输入【柚次元】验证码");
									}
									else
									{
										BaseToast.show(retcode);
									}
								}
							}
						}
					}
				});
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
	}
	
	
	/**
	 * Checks the typed code against phonenum. A RetCode of "200" counts as success and leads to
	 * binding or login.
	 */
	void identifycode(final String codestr)
	{
		// Ignores taps while a verification is still pending.
		if(brequesting)
		{
			return;
		}
		brequesting=true;
		
		MessageManager.Runner runner = new MessageManager.Runner() {
			
			@Override
			public void call() {
				StringBuilder builder=new StringBuilder();
				builder.append("http://api.example/fuciyuanphp/");
				builder.append("login.php?act=");
				builder.append("phone&type=vertify");
				builder.append("&phone=");
				builder.append(phonenum);
				builder.append("&code=");
				builder.append(codestr);
				builder.append("&");
				builder.append(UrlManagerUtils.getUrlSuffix());
				final String ret=HttpSession.getString(builder.toString());
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					
					@Override
					public void call() {
						if(TextUtils.isEmpty(ret))
						{
							brequesting=false;
							BaseToast.show("验证失败");
						}
						else
						{
							Map<String, String> map=JsonUtils.jsonToMap(ret);
							if(map==null)
							{
								brequesting=false;
								BaseToast.show("验证失败");
							}
							else
							{
								String retcode=map.get("RetCode");
								// Any RetCode other than "200", or a missing one, shows the
								// server's Msg and allows another try.
								if(TextUtils.isEmpty(retcode) || !retcode.equals("200"))
								{
									brequesting=false;
									BaseToast.show(map.get("Msg"));
								}
								else
								{
									// Binding uses the id of the user currently held by the user
									// manager.
									if(bBind)
									{
										UserItem item=ModMgr.getUserMgr().getUserItem();
										bindphone(phonenum, item.id);
									}
									else
									{
										loginfromphone(phonenum);
									}
									BaseToast.show("验证成功");
								}
							}
						}
					}
				});
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
		
	}
	
	/**
	 * Binds the phone to the given user id. An "OK" reply updates the cached UserItem and closes
	 * the screen; "already" gets its own message.
	 */
	void bindphone(final String phonenum,final int userid)
	{
		MessageManager.Runner runner = new MessageManager.Runner() {
			
			@Override
			public void call() {
				StringBuilder builder=new StringBuilder();
				builder.append("http://api.example/fuciyuanphp/");
				builder.append("login.php?act=");
				builder.append("bindphone");
				builder.append("&phone=");
				builder.append(phonenum);
				builder.append("&userid=");
				builder.append(userid);
				builder.append("&");
				builder.append(UrlManagerUtils.getUrlSuffix());
				final String ret=HttpSession.getString(builder.toString());
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					
					@Override
					public void call() {
						// Cleared before the reply is checked, so every outcome allows another
						// verification.
						brequesting=false;
						
						if(TextUtils.isEmpty(ret))
						{
							BaseToast.show("绑定失败");
						}
						else
						{
							
							Map<String, String> map=JsonUtils.jsonToMap(ret);
							if(map==null)
							{
								BaseToast.show("绑定失败");
							}
							else
							{
								String successvalue=map.get("success");
								if(!TextUtils.isEmpty(successvalue) && successvalue.equals("OK"))
								{
									UserItem item=ModMgr.getUserMgr().getUserItem();
									item.phone=phonenum;
									BaseToast.show("绑定成功");
									finish();
								}
								else if(!TextUtils.isEmpty(successvalue) && successvalue.equals("already"))
								{
									BaseToast.show("该手机号已经绑定了账号");
								}
								else
								{
									BaseToast.show("绑定失败");
								}
								
							}
						}
						
					}
				});
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
	}
	
	/**
	 * Logs in by phone. The number is put in a map, turned into JSON, encrypted with EasyAES, then
	 * URL-encoded as the data parameter, and the same device-id fallback as in requestcode is
	 * added.
	 */
	void loginfromphone(final String phonenum)
	{
		MessageManager.Runner runner=		new MessageManager.Runner() {
			
			@Override
			public void call() {
				
				
				final HashMap<String, String> paralist = new HashMap<String, String>();
				paralist.put("phone", phonenum);
				StringBuilder builder=new StringBuilder();
				builder.append("http://api.example/fuciyuanphp/");
				builder.append("login.php?act=");
				builder.append("phonelogin");
				builder.append("&data=");
				// The login data is sent AES-encrypted and URL-encoded
				String sparjson=JsonUtils.mapToJson(paralist);
				try {
					sparjson=EasyAES.encryptString(sparjson);
					sparjson=URLEncoder.encode(sparjson,"utf-8");
					builder.append(sparjson);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				builder.append("&");
				builder.append("logindid=");
				String sphonedid=DeviceInfo.DEVICE_ID_REAL;
				if(TextUtils.isEmpty(sphonedid))
				{
					sphonedid=DeviceInfo.MAC_ADDR;
				}
				if(TextUtils.isEmpty(sphonedid))
				{
					sphonedid="a_"+DeviceInfo.getAndroidID();
				}
				builder.append(sphonedid);
				builder.append("&");
				builder.append(UrlManagerUtils.getUrlSuffix());
				final String ret=HttpSession.getString(builder.toString());
				
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					
					@Override
					public void call() {
						brequesting=false;
						if(TextUtils.isEmpty(ret))
						{
							notifyFail(1);
						}
						else
						{
							Map<String, String> map = JsonUtils.jsonToMap(ret);
							if(map == null)
							{
								notifyFail(1);
							}
							else
							{
								// The success check ignores case, so "OK" and "ok" both pass. The
								// "result" value is itself a JSON string and is parsed a second
								// time.
								String code = map.get("success");
								if(!TextUtils.isEmpty(code) && code.toLowerCase().equals("ok"))
								{
									String sTemp = map.get("result");
									Map<String, String> itemmap = JsonUtils.jsonToMap( sTemp);
									UserItem item = new UserItem();
									// Each field overwrites the new item only when present. A bad
									// id parses to 0 and a bad type to 2, so type "abc" gives
									// loginType 2.
									String temp=itemmap.get("id");
									if(temp!=null)
									{
										item.id = StringUtils.String2Int(temp, 0);
									}
									temp=itemmap.get("uname");
									if(temp!=null)
									{
										item.name = temp;
									}
									
									temp=itemmap.get("pic");
									if(temp!=null)
									{
										item.upic = temp;	
									}
									temp=itemmap.get("type");
									if(temp!=null)
									{
										item.loginType = StringUtils.String2Int(temp, 2);
									}
									temp=itemmap.get("phone");
									if(temp!=null)
									{
										item.phone = temp;	
									}
									notifySuccess(item.loginType,item.id, item.name, item.upic);
								}
								else
								{
									// "noexist" means no account is bound to the number (code 2);
									// every other failure gives the generic code 1.
									if(!TextUtils.isEmpty(code) && code.equals("noexist"))
									{
										notifyFail(2);
									}
									else
									{
										notifyFail(1);
									}
								}
								
							}
						}
					}
				});
				
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);

	
	}
	
	/**
	 * Code 1 shows a general retry message and code 2 a "no bound account" message; any other
	 * value shows nothing.
	 */
	void notifyFail(int errcode)
	{
		if(errcode==1)
		{
			BaseToast.show("登录失败,请稍后再试");
		}
		else if(errcode==2)
		{
			BaseToast.show("登录失败,该手机号没有绑定账号");
		}
	}
	/**
	 * Hands the user data to the user manager and stores the activity's phonenum field. Both
	 * callers set that field before logging in. The screen then closes.
	 */
	void notifySuccess(int type,int userid,String name,String pic)
	{
		ModMgr.getUserMgr().onSuccess(type, userid, name, pic);
		ModMgr.getUserMgr().setPhone(phonenum);
		BaseToast.show("登录成功");
		finish();
	}
}
