/*
 * Runs WXPayManager, YunpayManager and CmbpayManager against a real AppActivity and checks the
 * results they hand to native code. The @Implements classes take over the managers' static native
 * callbacks, and each call appends one line to received. setUp empties that list and clears two
 * singletons so no test sees another's state. callbacks() runs queued main-looper work before
 * draining the list. Package installs through ShadowPackageManager decide which payment path each
 * manager takes, and the started intents are read back from ShadowActivity.
 */
package cn.welrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cmbapi.CMBResponse;
import cn.welrimex.cmbpay.CMBApiEntryActivity;
import cn.welrimex.cmbpay.CmbpayManager;
import cn.welrimex.wxpay.WXPayManager;
import cn.welrimex.yunpay.YunpayManager;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { PaymentTest.WXPayNative.class, PaymentTest.YunpayNative.class, PaymentTest.CmbpayNative.class })
public class PaymentTest {
	/** The game's C++ side: the payment callbacks it receives, in order. */
	static final List<String> received = new ArrayList<>();

	@Implements(WXPayManager.class)
	public static class WXPayNative {
		@Implementation
		protected static void wxpayCallback(int iResult) {
			received.add("wxpay " + iResult);
		}
	}

	@Implements(YunpayManager.class)
	public static class YunpayNative {
		@Implementation
		protected static void yunpayCallback(int iResult) {
			received.add("yunpay " + iResult);
		}

		@Implementation
		protected static void yunpayAndroidCallback(int type, String name) {
			received.add("yunpayAndroid " + type + " " + name);
		}
	}

	@Implements(CmbpayManager.class)
	public static class CmbpayNative {
		@Implementation
		protected static void cmbpayCallback(int iResult) {
			received.add("cmbpay " + iResult);
		}
	}

	private AppActivity activity;
	private ShadowActivity shadow;
	private ShadowPackageManager packages;

	@Before
	public void setUp() throws Exception {
		received.clear();
		for (Class<?> manager : Arrays.asList(YunpayManager.class, CmbpayManager.class)) {
			// The field name is built as s_shared plus the simple class name, e.g.
			// s_sharedYunpayManager; getDeclaredField throws if no such field exists, which fails
			// setUp.
			java.lang.reflect.Field instance = manager.getDeclaredField("s_shared" + manager.getSimpleName());
			instance.setAccessible(true);
			instance.set(null, null);
		}
		// setupActivity runs onCreate, which sets AppActivity.mainActivity for the managers to
		// use.
		activity = Robolectric.setupActivity(AppActivity.class);
		shadow = shadowOf(activity);
		packages = shadowOf(activity.getPackageManager());
	}

	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		// Makes the package manager report this package, which flips the WeChat and UnionPay
		// installed checks from false to true.
		packages.installPackage(info);
	}

	/** Runs what was posted to the UI and GL threads, and gives what the C++ side received. */
	private List<String> callbacks() {
		shadowOf(Looper.getMainLooper()).idle();
		// Copied before clearing so the returned list is not emptied under the caller.
		List<String> got = new ArrayList<>(received);
		received.clear();
		return got;
	}

	@Test
	public void wechatPayAnswersUnpaid() {
		WXPayManager.wxpay_initParam("wx-app");
		assertFalse(WXPayManager.wxpay_isWXAppInstalled());
		install("com.tencent.mm");
		assertTrue(WXPayManager.wxpay_isWXAppInstalled());
		WXPayManager.wxpay_pay("prepay");
		// The pay call gives exactly one callback, with result 0, once queued work has run.
		assertEquals(Arrays.asList("wxpay 0"), callbacks());
	}

	@Test
	public void unionPayStartsThePaymentAndReportsItsResult() {
		assertFalse(YunpayManager.yunpay_isAppInstalled());
		install("com.unionpay");
		assertTrue(YunpayManager.yunpay_isAppInstalled());
		YunpayManager.yunpay_pay("tn-1");
		// Runs the posted pay work so the UnionPay activity has been started before it is read.
		callbacks();
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		assertEquals(10, started.requestCode);
		assertEquals("tn-1", started.intent.getStringExtra("tn"));
		// Three answers to the same intent, in order: success maps to 1, and fail and cancel both
		// map to 0.
		for (String result : new String[] { "success", "fail", "cancel" }) {
			shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("pay_result", result));
		}
		assertEquals(Arrays.asList("yunpay 1", "yunpay 0", "yunpay 0"), callbacks());
	}

	@Test
	public void phoneWalletIsAskedOnceAndRemembered() {
		YunpayManager.yunpay_getAndroidPay();
		YunpayManager.yunpay_getAndroidPay();
		// Two requests before any answer give no callback at all.
		assertTrue(callbacks().isEmpty());

		// The seType string 04 comes back to native code as the integer 4, together with the
		// wallet name.
		YunpayManager.ins().onResult("Wallet", "04", 1, null);
		assertEquals(Arrays.asList("yunpayAndroid 4 Wallet"), callbacks());
		// Answered at once from the stored result, with no new onResult needed.
		YunpayManager.yunpay_getAndroidPay();
		assertEquals(Arrays.asList("yunpayAndroid 4 Wallet"), callbacks());
		YunpayManager.yunpay_androidPay("tn-2");
		callbacks();
		Intent started = shadow.getNextStartedActivityForResult().intent;
		assertEquals("tn-2", started.getStringExtra("tn"));
		// The remembered seType travels with the payment intent.
		assertEquals("04", started.getStringExtra("seType"));
	}

	@Test
	public void cmbPayOpensTheBankAppOrH5PageAndReportsItsAnswers() {
		assertFalse(CmbpayManager.cmbpay_isAppInstalled("cmb-app"));
		// With no app handling the cmbmobilebank scheme, the request opens the H5 payment address
		// instead.
		CmbpayManager.cmbpay_pay("order-1", "cmb-app");
		callbacks();
		Intent h5 = shadow.getNextStartedActivityForResult().intent;
		assertTrue(h5.getDataString(), h5.getDataString().endsWith("/netpayment/BaseHttp.dll?H5PayJsonSDK"));

		ComponentName bank = new ComponentName("cmb.pb", "cmb.pb.Entry");
		// An activity with a VIEW filter for the cmbmobilebank scheme is what
		// CMBApi.isCMBAppInstalled finds through queryIntentActivities.
		packages.addActivityIfNotPresent(bank);
		IntentFilter jump = new IntentFilter(Intent.ACTION_VIEW);
		jump.addDataScheme("cmbmobilebank");
		packages.addIntentFilterForActivity(bank, jump);
		Object api = CmbpayManager.ins().cmbApi;
		assertTrue(CmbpayManager.cmbpay_isAppInstalled("cmb-app"));
		// The installed check must not replace the existing CMBApi instance.
		assertSame(api, CmbpayManager.ins().cmbApi);
		CmbpayManager.cmbpay_pay("order-2", "cmb-app");
		callbacks();
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		// Now the jump URL is used, and the order data and the method are carried as extras.
		assertTrue(started.intent.getDataString().startsWith("cmbmobilebank://CMBLS/FunctionJump?"));
		assertEquals("order-2", started.intent.getStringExtra("requestData"));
		assertEquals("pay", started.intent.getStringExtra("method"));

		// Three routes each report 0: an activity result, creating the entry activity and a new
		// intent to it. The entry activity is already finishing right after create.
		shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent());
		ActivityController<CMBApiEntryActivity> entry = Robolectric.buildActivity(CMBApiEntryActivity.class).create();
		assertTrue(entry.get().isFinishing());
		entry.newIntent(new Intent());
		assertEquals(Arrays.asList("cmbpay 0", "cmbpay 0", "cmbpay 0"), callbacks());

		CMBResponse paid = new CMBResponse();
		paid.mRespCode = 0;
		// A response code of 0 is reported as 1, both through the manager and through the entry
		// activity.
		CmbpayManager.ins().onResp(paid);
		entry.get().onResp(paid);
		assertEquals(Arrays.asList("cmbpay 1", "cmbpay 1"), callbacks());
	}
}
