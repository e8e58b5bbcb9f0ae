/*
 * Exercises VIP purchase, the status check, the trial code, the remove-ad pack, account deletion
 * and update prompts end to end. Most tests log user 61 in through login, which waits for the
 * first VIP check, then store the replies their screens will ask for. They click through
 * activities, fragments and dialogs and use await before asserting on UserMgr's VIP state,
 * LocalADMgr's ad switch and the latest toast. PayTask.resultStatus is a static field the payment
 * step reads, so a test that changes it relies on the @After method to reset it.
 */
package com.zenbedor.mod.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.comic.ComicInfoFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.setting.SettingFragment;
import com.zenbedor.ui.setting.VipInfoActivity;
import com.zenbedor.yourking.App;
import com.zenbedor.yourking.MainActivity;
import com.zenbedor.yourking.R;
import com.zenbedor.yourking.UpdateAppManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** VIP jobs: buying through Alipay's stand-in, the status check, the trial code, the remove-ad pack, updates. */
public class VipTest extends ServerCase {
	/**
	 * Path prefix of the replies the VIP code asks for.
	 */
	private static final String API = "api.example/fuciyuanphp/";

	@After
	public void unpaid() {
		// The field is static and outlives the test, so resetting it here keeps a paying test from
		// making later tests pay.
		PayTask.resultStatus = "6001";
	}

	/** Logs user 61 in; the server's status check answers the code. */
	private void login(int vipCode) throws Exception {
		// The reply is encrypted, and the retCode inside sets the status. With 199 the status
		// becomes VIP_OUTTIME, and after login(198) the tests see VIP_NO.
		reply(API + "server.php?act=isvip&data=" + aes("uid", "61"), EasyAES.encryptString("{\"retCode\":\"" + vipCode + "\"}"));
		ModMgr.getUserMgr().onSuccess(3, 61, "Yu", "");
		// The check is asynchronous and the status is VIP_NOCHECK until it answers, so waiting
		// past that value means the check has run.
		await(() -> ModMgr.getUserMgr().vipStatus() != UserMgr.VIP_NOCHECK);
	}

	/** Opens the VIP screen once the goods have loaded, accepts the terms and pays for the first good. */
	private VipInfoActivity pay() throws Exception {
		// Good 1 is the one paid for: its price of 990 appears as 9.90 in the total, and its score
		// of 300 is what the paid test expects to see added.
		reply("api.example/app/getlist.php?act=getvipgoods", "{\"success\":\"ok\",\"list\":["
				+ "{\"gid\":\"1\",\"gname\":\"a\",\"price\":\"990\",\"score\":\"300\"},{\"gid\":\"2\",\"gname\":\"b\",\"price\":\"1990\"},"
				+ "{\"gid\":\"3\",\"gname\":\"c\",\"price\":\"2990\"},{\"gid\":\"4\",\"gname\":\"d\",\"price\":\"9990\"}]}");
		reply(API + "pay.php?act=order&data=" + aes("uid", "61", "gid", "1", "channel", "ali"),
				EasyAES.encryptString("{\"retCode\":\"200\",\"orderstr\":\"o-1\",\"tid\":\"t-1\"}"));
		VipInfoActivity vip = Robolectric.buildActivity(VipInfoActivity.class).setup().get();
		// The total shows only after the goods list has loaded and the first good is selected, so
		// the pay click comes after a good is chosen.
		await(() -> "总计：￥9.90".contentEquals(((android.widget.TextView) vip.findViewById(R.id.pricetip)).getText()));
		((CheckBox) vip.findViewById(R.id.vipprotocal)).setChecked(true);
		vip.findViewById(R.id.paybtn).performClick();
		return vip;
	}

	@Test
	public void alipayStandInLeavesTheUserWithoutVipAndWithAds() throws Exception {
		login(198);
		pay();
		// Without the value the paid test sets, the payment fails. The asserts check that nothing
		// of the good was granted: no VIP, ads still on, score still 0.
		await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

		assertEquals(UserMgr.VIP_NO, ModMgr.getUserMgr().vipStatus());
		assertTrue(LocalADMgr.getInstance().showDramaAD());
		assertEquals(0, ModMgr.getUserMgr().getUserItem().score);
	}

	@Test
	public void aPaidAnswerOpensVipClosesAdsAndAddsTheCoins() throws Exception {
		login(198);
		PayTask.resultStatus = "9000";
		// Overwrites the reply login stored under the same name, so the check after payment gets
		// 200 and a deadline.
		reply(API + "server.php?act=isvip&data=" + aes("uid", "61"),
				EasyAES.encryptString("{\"retCode\":\"200\",\"deadline\":\"2030-01-01\"}"));
		VipInfoActivity vip = pay();
		// The VIP screen closes after the paid result, so the asserts read the settled state.
		await(vip::isFinishing);

		assertEquals(UserMgr.VIP_YES, ModMgr.getUserMgr().vipStatus());
		assertEquals("2030-01-01", ModMgr.getUserMgr().getVipDeadLine());
		assertFalse(LocalADMgr.getInstance().showDramaAD());
		// 300 is good 1's score from the goods list.
		assertEquals(300, ModMgr.getUserMgr().getUserItem().score);
	}

	/** The comic page's feed ad, whose close button offers the remove-ad pack; Alipay's stand-in leaves it unpaid. */
	@Test
	public void theComicPagesAdOffersTheRemoveAdPackAndLeavesItUnpaid() throws Exception {
		login(198);
		reply(API + "getlist.php?act=getremoveadgoods", "{\"success\":\"ok\",\"list\":[{\"gid\":\"9\",\"gname\":\"去广告\",\"price\":\"600\"}]}");
		reply(API + "pay.php?act=order&data=" + aes("uid", "61", "gid", "9", "channel", "ali"),
				EasyAES.encryptString("{\"retCode\":\"200\",\"orderstr\":\"o-9\",\"tid\":\"t-9\"}"));
		// This ad control turns on both the feed ad and the remove-ad sale, which the feed ad and
		// the offer dialog below need.
		MainActivity main = settings("{\"info_feed_ad\":\"1\",\"removeadsale\":\"1\"}");
		ComicInfoBase comic = new ComicInfoBase();
		comic.rid = "201";
		ComicInfoFragment first = ComicInfoFragment.newInstance(comic, "");
		FragmentControl.getInstance().showMainFrag(first, "ComicInfoFragment");
		await(() -> first.getView() != null && !first.getView().findViewById(R.id.feed_ad).isShown()); // none yet: it asks for them
		FragmentControl.getInstance().closeFragment();
		// A second page for the same comic is opened after closing the first, and this one is
		// expected to show the feed ad.
		ComicInfoFragment details = ComicInfoFragment.newInstance(comic, "");
		FragmentControl.getInstance().showMainFrag(details, "ComicInfoFragment");
		await(() -> details.getView() != null && details.getView().findViewById(R.id.feed_ad).isShown());

		// Kept so the offer dialog can be told apart from any dialog shown before the click.
		Dialog before = ShadowDialog.getLatestDialog();
		details.getView().findViewById(R.id.feed_ad).findViewById(R.id.delete_btn).performClick();
		await(() -> ShadowDialog.getLatestDialog() != before);
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("去广告", shadowOf(offer).getTitle().toString());
		// Accepting the offer orders good 9. The payment fails as in the default case, so
		// remove-ad stays off.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ModMgr.getUserMgr().isRemoveAd());
	}

	@Test
	public void vipCheckReadsTheServerElseTheStoredStatus() throws Exception {
		// With 199 the user starts as VIP_OUTTIME.
		login(199);
		assertEquals(UserMgr.VIP_OUTTIME, ModMgr.getUserMgr().vipStatus());
		// A reply that is not encrypted cannot be read, so checkVip falls back to the stored
		// status. It is set here to VIP_NO, so the change from VIP_OUTTIME shows the stored value
		// was read.
		reply(API + "server.php?act=isvip&data=" + aes("uid", "61"), "not encrypted");
		ConfMgr.setIntValue("appconfig", "vipstatus", UserMgr.VIP_NO, false);
		ModMgr.getUserMgr().checkVip();
		await(() -> ModMgr.getUserMgr().vipStatus() == UserMgr.VIP_NO);
		assertEquals("数据发生错误，请联系qq：12345678", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutRepliesNoOrderAndNoRemoveAdPack() throws Exception {
		login(198);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// No order reply is stored, so buying fails with the network error toast and the status
		// stays VIP_NO.
		ModMgr.getUserMgr().buyvip(new VipGood(), UserMgr.PAY_ALI, main);
		await(() -> "网络发生错误，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
		// With no removeadgoods reply, the remove-ad dialog shows a different toast instead of an
		// offer.
		ModMgr.getUserMgr().ShowRemoveadDialog(main);
		await(() -> "未到活动时间".equals(ShadowToast.getTextOfLatestToast()));

		assertEquals(UserMgr.VIP_NO, ModMgr.getUserMgr().vipStatus());
		assertFalse(ModMgr.getUserMgr().isRemoveAd());
	}

	/**
	 * The settings tab as the main activity shows it, after start-up's AppInfo and ad-control calls; the ad control
	 * comes over https, so the test stores it as the last download.
	 */
	private MainActivity settings(String adControl) throws Exception {
		// AppInfo.init and the stored ad_json come before the activity is built and before
		// LocalADMgr.onCreate reads them.
		AppInfo.init();
		ConfMgr.setStringValue("appconfig", "ad_json", adControl, false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LocalADMgr.getInstance().onCreate(main);
		FragmentControl.getInstance().showMainFrag(new SettingFragment(), SettingFragment.Tag);
		// The settings fragment builds its views only when the transaction runs, which idling the
		// main looper brings about.
		await(() -> main.findViewById(R.id.vipcode) != null);
		return main;
	}

	@Test
	public void trialCodeMustEqualTheServers() throws Exception {
		login(198);
		MainActivity main = settings("{\"showviptry\":\"1\",\"vipcoder\":\"7788\"}");
		// Opens the trial dialog. Its input field carries the same vipcode id as the settings row,
		// so it is looked up inside the dialog.
		main.findViewById(R.id.vipcode).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		EditText code = dlg.findViewById(R.id.vipcode);
		// One digit off the server's vipcoder of 7788, so the code is refused and nothing changes.
		code.setText("7789");
		dlg.findViewById(R.id.getbtn).performClick();
		await(() -> "请输入正确的试用码".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(UserMgr.VIP_NO, ModMgr.getUserMgr().vipStatus());
		assertTrue(LocalADMgr.getInstance().showDramaAD());

		code.setText("7788");
		dlg.findViewById(R.id.getbtn).performClick();
		// No await is needed: the matching code takes effect during the click itself.
		assertEquals(UserMgr.VIP_FREE, ModMgr.getUserMgr().vipStatus());
		assertFalse(LocalADMgr.getInstance().showDramaAD());
	}

	@Test
	public void deletingTheAccountLogsOut() throws Exception {
		// Stored before login, so the reply is ready whenever the delete request is sent.
		reply("api.app.example/php/community/social.php?act=deleteaccount&data=" + aes("uid", "61"), "{\"success\":\"ok\"}");
		login(198);
		MainActivity main = settings("{}");
		main.findViewById(R.id.delaccount_panel).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> !ModMgr.getUserMgr().isLogin());
		assertFalse(ModMgr.getUserMgr().isLogin());
	}

	@Test
	public void updatePromptOnlyForANewerServerVersionAndItDownloads() throws Exception {
		App app = (App) RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		AppInfo.init();
		Robolectric.buildActivity(MainActivity.class).setup();
		Dialog before = ShadowDialog.getLatestDialog();
		// The server reports the app's own version code, so no update dialog may appear and the
		// latest dialog stays the one from before.
		ConfMgr.setStringValue("appconfig", "server_recent_version", AppInfo.VERSION_CODE, false);
		new UpdateAppManager().init();
		assertSame(before, ShadowDialog.getLatestDialog());

		// The APK reply, stored under a name carrying version 9, is in place before the newer
		// version is set, so the download after the prompt finds it.
		reply("img.example/youciyuan_9.apk", "apk");
		ConfMgr.setStringValue("appconfig", "server_recent_version", "9", false);
		new UpdateAppManager().init();
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The install intent is started on the application after the download ends, so the test
		// waits for it.
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
	}
}
