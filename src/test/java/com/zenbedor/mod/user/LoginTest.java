/*
 * Drives the login screens as a user would. Each test stores the server replies it needs with
 * reply(), builds the activities, clicks through them, and lets await run the app's callbacks on
 * the main looper. It then asserts on UserMgr, the URL suffix, ads and toasts. An activity started
 * by a click is built from the Intent its shadow recorded, which is how one screen leads to the
 * next. Each test starts from the fresh user manager and cleared preferences that ServerCase sets
 * up.
 */
package com.zenbedor.mod.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.yourking.LoginActivity;
import com.zenbedor.yourking.MainActivity;
import com.zenbedor.yourking.PhLoginActivity;
import com.zenbedor.yourking.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Login jobs: the choice screen, a listed account, phone login and binding, restart, logout, admin, bonus. */
public class LoginTest extends ServerCase {
	/**
	 * The path prefix under which login replies are stored. The query keys follow sorted by name,
	 * so the code request's name lists act, log, logindid, phone and type in that order.
	 */
	private static final String LOGIN = "api.example/fuciyuanphp/login.php?act=";
	private static final String PHONE = "13800000000";

	private Activity open(Class<? extends Activity> type, Intent intent) {
		// setup() takes the activity through create, start and resume, so its views exist and its
		// start-up requests are sent before the test touches it.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Types the phone and the code on the phone screen and asks for the code. */
	private void enterPhone(Activity ph) throws Exception {
		((EditText) ph.findViewById(R.id.phonenum)).setText(PHONE);
		ph.findViewById(R.id.getinfo).performClick();
		// The code field is filled only after the code request has answered, and the toast is the
		// sign that it did.
		await(() -> "获取验证码成功，请输入【柚次元】验证码".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) ph.findViewById(R.id.infotv)).setText("1234");
		ph.findViewById(R.id.ok).performClick();
	}

	@Test
	public void phoneLoginFromTheChoiceScreenSurvivesARestart() throws Exception {
		String did = DeviceInfo.MAC_ADDR;
		reply(LOGIN + "phone&log=1&logindid=" + did + "&phone=" + PHONE + "&type=send", "{\"Message\":\"OK\"}");
		reply(LOGIN + "phone&code=1234&phone=" + PHONE + "&type=vertify", "{\"RetCode\":\"200\"}");
		// The login data is the phone pair as JSON, encrypted and URL-encoded by aes, in the same
		// form the app puts in its request.
		reply(LOGIN + "phonelogin&data=" + aes("phone", PHONE) + "&logindid=" + did,
				"{\"success\":\"ok\",\"result\":{\"id\":\"31\",\"uname\":\"Mei\",\"pic\":\"\",\"type\":\"3\"}}");
		reply("auth.example/login", "{\"success\":\"ok\",\"result\":[{\"name\":\"Mei Li\"}]}");
		// Start-up's part: AppInfo's values and the device id fill the auto-login form.
		AppInfo.init();
		DeviceInfo.DEVICE_ID = did;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ModMgr.getUserMgr().Login(main);
		Activity login = open(LoginActivity.class, shadowOf(main).getNextStartedActivity());
		// WeChat's stand-in reports it not installed; QQ's refuses the sign-in and the screen closes.
		assertEquals(View.GONE, login.findViewById(R.id.wxlog).getVisibility());
		login.findViewById(R.id.phonelog).performClick();
		Activity ph = open(PhLoginActivity.class, shadowOf(main).getNextStartedActivity());
		enterPhone(ph);
		await(() -> ModMgr.getUserMgr().isLogin());

		// UserMgr takes the id 31 from the phonelogin reply's result, and the phone from what was
		// typed.
		assertEquals(31, ModMgr.getUserMgr().getUserID());
		assertEquals(PHONE, ModMgr.getUserMgr().getUserItem().phone);
		assertTrue(ph.isFinishing());
		// A new UserMgr stands for a later process: init must recover the id from what the first
		// manager stored.
		UserMgr restarted = new UserMgr();
		restarted.init();
		assertEquals(31, restarted.getUserID());
		// The auth reply's name differs from the uname in the login reply, so seeing it shows the
		// restarted manager asked the server rather than only reading storage.
		await(() -> "Mei Li".equals(restarted.getUserName()));
		assertEquals("Mei Li", restarted.getUserName());
	}

	@Test
	public void qqIsRefusedAndTheCodeErrorsAreShown() throws Exception {
		Activity login = open(LoginActivity.class, null);
		login.findViewById(R.id.qqlog).performClick();
		assertTrue(login.isFinishing());

		Activity ph = open(PhLoginActivity.class, null);
		((EditText) ph.findViewById(R.id.phonenum)).setText(PHONE);
		ph.findViewById(R.id.getinfo).performClick();
		// No reply is stored yet for the send request, so the code request fails. The button must
		// come back enabled so the user can try again.
		await(() -> "获取验证码失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ph.findViewById(R.id.getinfo).isEnabled());

		reply(LOGIN + "phone&log=1&logindid=" + DeviceInfo.MAC_ADDR + "&phone=" + PHONE + "&type=send", "{\"Message\":\"OK\"}");
		// RetCode 400 makes the app show the reply's Msg as the toast and stay logged out.
		reply(LOGIN + "phone&code=1234&phone=" + PHONE + "&type=vertify", "{\"RetCode\":\"400\",\"Msg\":\"wrong code\"}");
		enterPhone(ph);
		await(() -> "wrong code".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ModMgr.getUserMgr().isLogin());
	}

	@Test
	public void listedAccountLogsInAndOffersToBindAPhone() throws Exception {
		String did = DeviceInfo.MAC_ADDR;
		reply("app-server.example/api/login.php?act=getdiduser&all=1&logindid=" + did + "&olddid=" + did,
				"{\"success\":\"ok\",\"result\":{\"list\":[{\"id\":\"42\",\"uname\":\"Kai\",\"pic\":\"\",\"type\":\"3\"}]}}");
		// Unlike the login flow, the binding screen's code request carries no log key, so its
		// reply is stored under a different name.
		reply(LOGIN + "phone&logindid=" + did + "&phone=" + PHONE + "&type=send", "{\"Message\":\"OK\"}");
		reply(LOGIN + "phone&code=1234&phone=" + PHONE + "&type=vertify", "{\"RetCode\":\"200\"}");
		reply(LOGIN + "bindphone&phone=" + PHONE + "&userid=42", "{\"success\":\"OK\"}");
		LoginActivity login = (LoginActivity) open(LoginActivity.class, null);
		ListView list = login.findViewById(R.id.waterfall_list);
		// The listed accounts load in the background; clicking before the adapter holds the one
		// account would hit an empty list.
		await(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);

		assertEquals(42, ModMgr.getUserMgr().getUserID());
		// Logging in with a listed account starts the phone screen in binding mode, as its title
		// shows.
		Activity bind = open(PhLoginActivity.class, shadowOf(login).getNextStartedActivity());
		assertEquals("绑定手机号", ((TextView) bind.findViewById(R.id.tv_Title)).getText().toString());
		enterPhone(bind);
		// The screen closes only after the bindphone reply, and the phone is then on the user
		// item.
		await(bind::isFinishing);
		assertEquals(PHONE, ModMgr.getUserMgr().getUserItem().phone);
	}

	@Test
	public void logoutTakesTheUserIdOutOfTheSuffix() {
		// Sets user 57 directly, skipping the screens, so the suffix check depends only on
		// onSuccess.
		ModMgr.getUserMgr().onSuccess(3, 57, "Lin", "");
		assertTrue(UrlManagerUtils.getUrlSuffix().contains("loginuid=57"));
		assertEquals("57", UrlManagerUtils.getUrlSuffixMap().get("loginuid"));

		ModMgr.getUserMgr().logout();
		assertFalse(ModMgr.getUserMgr().isLogin());
		assertFalse(UrlManagerUtils.getUrlSuffix().contains("57"));
		// The loginuid key stays in the map with its value emptied. A new UserMgr also reports no
		// login, so the logout was stored.
		assertEquals("", UrlManagerUtils.getUrlSuffixMap().get("loginuid"));
		assertFalse(new UserMgr().isLogin());
	}

	@Test
	public void adminRoleClosesAdsAndFirstLoginGivesTheBonus() throws Exception {
		reply("api.example/fuciyuanphp/getlist.php?act=admintype", "2");
		// This reply makes the first-login check grant the bonus announced by the toast asserted
		// below.
		reply(LOGIN + "isaddscore&userid=58", "1");
		ModMgr.getUserMgr().onSuccess(2, 58, "Ren", "");
		ModMgr.getUserMgr().checkAdmin();
		// checkAdmin answers in the background. Waiting for both the type and the toast lets the
		// ad state settle before it is read.
		await(() -> ModMgr.getUserMgr().getAdminType() == 2);
		await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("欢迎"));

		assertFalse(LocalADMgr.getInstance().showDramaAD());
		assertEquals("欢迎来到柚次元，获得一张换名卡，希望你在柚次元玩的开心", ShadowToast.getTextOfLatestToast());
	}
}
