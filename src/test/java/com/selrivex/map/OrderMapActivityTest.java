/*
 * Robolectric tests that follow one order on OrderMapActivity from waiting to rating. openOrder
 * signs in, places an order through placeOrder and opens the screen with the order JSON in the
 * "ordermap" extra, as DemandActivity does; the tests then move the order on with server calls
 * (accept, paid, startService, overtime, finish) and either wait for the screen's own periodic
 * poll or force one with pause and resume. controller, screen and orderId are set by openOrder and
 * shared by the helpers, and leave stops the screen after each test. Payments go through PayTask,
 * whose next answer can be made a paid one, and through an IWXAPI that records requests, set into
 * the screen's msgApi by reflection.
 */
package com.selrivex.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.baidu.location.LocationClient;
import com.lorsatec.bdys.R;
import com.selrivex.AppTest;
import com.selrivex.util.Constant;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Following an open order on OrderMapActivity: its states, cancelling, paying and rating. */
@RunWith(RobolectricTestRunner.class)
public class OrderMapActivityTest extends AppTest {
	/**
	 * openOrder waits for this name in tx_dialog_target, so it must match the hospital given to
	 * placeOrder.
	 */
	private static final String HOSPITAL = "北京协和医院";
	private ActivityController<OrderMapActivity> controller;
	private OrderMapActivity screen;
	/**
	 * The id from the server's reply; every server call that moves the order on is addressed by
	 * it.
	 */
	private int orderId;

	/** Stops the screen's polling timer so that it can't reach into the next test. */
	@After
	public void leave() {
		// controller is null when openOrder never ran or a test already destroyed the screen and
		// cleared it.
		if (controller != null) {
			controller.pause().stop();
		}
	}

	/** Signs in, places an order by the signed POST the app sends, opens the screen as DemandActivity does. */
	private void openOrder(String phone) throws Exception {
		signIn(phone);
		JSONObject order = placeOrder("张三", HOSPITAL);
		// The rest of the reply is passed on unchanged as the ordermap extra.
		orderId = order.getInt("id");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderMapActivity.class);
		intent.putExtra("ordermap", order.toString());
		controller = Robolectric.buildActivity(OrderMapActivity.class, intent).setup();
		screen = controller.get();
		// The screen is ready once its target shows the order's hospital.
		waitFor(() -> text(R.id.tx_dialog_target).equals(HOSPITAL));
	}

	private static boolean noOpenOrder() throws Exception {
		// Asks the server for the user's open order; status 0 means there is none.
		return post(Constant.URL_Stateorder, new JSONObject().put("userid", saved("id"))).getInt("status") == 0;
	}

	/** Brings the screen back to the front: it polls the server again at once. */
	private void poll(Callable<Boolean> condition) throws Exception {
		// Forcing a poll this way spares tests the wait for the periodic one.
		controller.pause().resume();
		waitFor(condition);
	}

	private void pollTitle(String title) throws Exception {
		poll(() -> text(R.id.tx_ordermap_title).equals(title));
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Returns View.VISIBLE, View.INVISIBLE or View.GONE for comparison with those constants.
	 */
	private int shown(int id) {
		return screen.findViewById(id).getVisibility();
	}

	private static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Until a package with this name is installed, the WeChat buttons only toast.
	 */
	private void installWeChat() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.tencent.mm";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = "com.tencent.mm";
		shadowOf(screen.getPackageManager()).installPackage(info);
	}

	/** Puts a recording WeChat link in place of the one the screen made. */
	private List<PayReq> recordWeChat() throws Exception {
		final List<PayReq> sent = new ArrayList<PayReq>();
		// Must run after setup, because the screen sets msgApi itself when it is created and would
		// overwrite the recorder.
		Field f = OrderMapActivity.class.getDeclaredField("msgApi");
		f.setAccessible(true);
		f.set(screen, new IWXAPI() {
			public boolean registerApp(String appId) {
				return true;
			}

			public boolean sendReq(BaseReq req) {
				// Every request the screen sends here is a PayReq; the recorder keeps it and
				// answers false.
				sent.add((PayReq) req);
				return false;
			}
		});
		return sent;
	}

	/**
	 * Moves the order through acceptance, payment and start of service, then adds an overtime fee
	 * of 35 and polls until the overtime title shows.
	 */
	private void toOvertime() throws Exception {
		server.accept(orderId, "李护工", "13600009001");
		server.paid(orderId);
		server.startService(orderId);
		server.overtime(orderId, 35);
		pollTitle("请支付超时金额");
	}

	// The order is followed from waiting to the escort's acceptance, the call and the end.
	@Test
	public void followsTheOrderFromWaitingToTheRatingPrompt() throws Exception {
		openOrder("13600000501");
		// A new order waits for acceptance with its panel shown, its amount and its service time.
		assertEquals("等待接单", text(R.id.tx_ordermap_title));
		assertEquals(View.VISIBLE, shown(R.id.rlout_ordermap));
		assertEquals("120.00", text(R.id.tx_dialog_RMB2));
		assertEquals("2030-01-02 09:00", text(R.id.tx_dialog_time));

		server.accept(orderId, "李护工", "13600009001");
		waitFor(() -> text(R.id.tx_ordermap_title).equals("陪诊人员已接单")); // its own 5 s poll
		assertEquals("李护工", text(R.id.ser_name));
		assertEquals("13600009001", text(R.id.ser_phone));
		// The photo loads over the network; the wait idles the main looper 100 ms per round and
		// ends when a bitmap 84 pixels wide is set.
		final ImageView photo = (ImageView) screen.findViewById(R.id.ser_icon);
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // Volley's image batch delay
			Drawable d = photo.getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 84;
		});

		// The call button starts an ACTION_CALL intent with a tel: URI of the escort's phone.
		screen.findViewById(R.id.img_ser_call).performClick();
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13600009001", call.getDataString());

		server.paid(orderId);
		server.startService(orderId);
		server.finish(orderId);
		// A finished order opens the rating dialog at once, filled with the escort's name.
		pollTitle("服务完成，请评价");
		Dialog rate = latestDialog();
		assertTrue(rate.isShowing());
		assertEquals("李护工", ((TextView) rate.findViewById(R.id.ser_name)).getText().toString());
	}

	// The display of each status between acceptance and the end.
	@Test
	public void showsEachStatusAsItsPanels() throws Exception {
		openOrder("13600000502");
		// The cancel link is hidden while the order waits for acceptance.
		assertEquals(View.INVISIBLE, shown(R.id.tx_ordermap_cancel));

		server.accept(orderId, "李护工", "13600009001");
		pollTitle("陪诊人员已接单");
		// After acceptance the order panel gives way to the payment panel, and cancelling becomes
		// possible.
		assertEquals(View.GONE, shown(R.id.rlout_ordermap));
		assertEquals(View.VISIBLE, shown(R.id.rlout_pay));
		assertEquals("120.00", text(R.id.tv_pay));
		assertEquals(View.VISIBLE, shown(R.id.tx_ordermap_cancel));

		server.paid(orderId);
		pollTitle("已付款，请与服务人员联系");
		assertEquals(View.GONE, shown(R.id.rlout_pay));
		assertEquals(View.VISIBLE, shown(R.id.rlout_serperson));
		assertEquals(View.VISIBLE, shown(R.id.tx_ordermap_cancel));

		server.startService(orderId);
		pollTitle("正在服务中..");
		// Once service has started, cancelling is no longer offered.
		assertEquals(View.INVISIBLE, shown(R.id.tx_ordermap_cancel));

		server.overtime(orderId, 35);
		pollTitle("请支付超时金额");
		assertEquals(View.VISIBLE, shown(R.id.rlout_pay2));
		assertEquals(View.GONE, shown(R.id.rlout_pay));
		// The overtime fee shows with two decimals in its own panel, which replaces the payment
		// panel.
		assertEquals("35.00", text(R.id.tv_pay2));
	}

	// A paid order is cancelled with the server's deduction; home comes back without an order.
	@Test
	public void cancelsAPaidOrderWithTheDeduction() throws Exception {
		openOrder("13600000503");
		server.accept(orderId, "李护工", "13600009001");
		server.paid(orderId);
		pollTitle("已付款，请与服务人员联系");

		screen.findViewById(R.id.tx_ordermap_cancel).performClick();
		waitFor(() -> latestDialog() != null && latestDialog().findViewById(R.id.btn_ok) != null);
		Dialog prompt = latestDialog();
		// A paid order warns of the deduction before cancelling.
		assertEquals("取消订单将要扣费20元",
				((TextView) prompt.findViewById(R.id.tv_doctor_address)).getText().toString());
		prompt.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> screen.isFinishing());
		// The refund is the 120.00 order less the 20 deduction: 100.00.
		assertEquals("订单已取消，退款100.00元", ShadowToast.getTextOfLatestToast());
		Intent home = shadowOf(screen).getNextStartedActivity();
		assertEquals(BdMapActivity.class.getName(), home.getComponent().getClassName());
		// Home is started with the "cacenl" extra set to 0.
		assertEquals(0, home.getIntExtra("cacenl", -1));
		assertTrue(noOpenOrder());
	}

	// Before payment: the plain prompt (from the panel and the title bar); backing out keeps the order.
	@Test
	public void cancelsAnUnpaidOrderAfterAPrompt() throws Exception {
		openOrder("13600000504");
		screen.findViewById(R.id.btn_order_cancel).performClick();
		Dialog prompt = latestDialog();
		assertEquals("您要取消订单？", ((TextView) prompt.findViewById(R.id.textView1)).getText().toString());
		// dialog_cancel only closes the prompt; the order stays open on the server.
		prompt.findViewById(R.id.dialog_cancel).performClick();
		assertFalse(prompt.isShowing());
		assertFalse(noOpenOrder());

		server.accept(orderId, "李护工", "13600009001");
		pollTitle("陪诊人员已接单");
		screen.findViewById(R.id.tx_ordermap_cancel).performClick();
		prompt = latestDialog();
		assertEquals("您要取消订单？", ((TextView) prompt.findViewById(R.id.textView1)).getText().toString());
		// dialog_complain confirms; the screen finishes, toasts and returns home.
		prompt.findViewById(R.id.dialog_complain).performClick();
		waitFor(() -> screen.isFinishing());
		assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
		assertEquals(BdMapActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(noOpenOrder());
	}

	// Paying the order with Alipay (unpaid, then paid) and with WeChat (missing, then installed).
	@Test
	public void paysTheOrderWithAlipayOrWeChat() throws Exception {
		openOrder("13600000505");
		server.accept(orderId, "李护工", "13600009001");
		pollTitle("陪诊人员已接单");

		screen.findViewById(R.id.btn_pay_alipay).performClick();
		// Without answerNextPaid the Alipay answer is not a paid one, so the screen reports
		// failure.
		waitForToast("支付失败");
		PayTask.answerNextPaid();
		screen.findViewById(R.id.btn_pay_alipay).performClick();
		waitForToast("支付成功");
		// A paid answer updates the title and hides the payment panel at once, without waiting for
		// a poll.
		assertEquals("请于服务人员联系..", text(R.id.tx_ordermap_title));
		assertEquals(View.GONE, shown(R.id.rlout_pay));

		screen.findViewById(R.id.btn_pay_wechat).performClick();
		assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
		installWeChat();
		List<PayReq> sent = recordWeChat();
		screen.findViewById(R.id.btn_pay_wechat).performClick();
		waitFor(() -> !sent.isEmpty());
		PayReq req = sent.get(0);
		assertEquals("YOUR_WECHAT_APP_ID", req.appId);
		assertEquals("1900000000", req.partnerId);
		assertTrue(req.prepayId.startsWith("wx") && req.prepayId.endsWith(orderId + "01"));
		assertEquals("Sign=WXPay", req.packageValue);
		// The sign must be 32 upper-case hexadecimal characters; nonce and timestamp must be
		// non-empty.
		assertTrue(req.sign.matches("[0-9A-F]{32}") && req.nonceStr.length() > 0 && req.timeStamp.length() > 0);
	}

	// The overtime fee: its own Alipay answer handling and WeChat check.
	@Test
	public void paysTheOvertimeFee() throws Exception {
		openOrder("13600000506");
		toOvertime();

		screen.findViewById(R.id.btn_pay_alipay2).performClick();
		waitForToast("支付失败");
		// A failed overtime payment keeps the overtime panel open.
		assertEquals(View.VISIBLE, shown(R.id.rlout_pay2));
		PayTask.answerNextPaid();
		screen.findViewById(R.id.btn_pay_alipay2).performClick();
		waitForToast("支付成功");
		// A paid overtime fee hides both the overtime panel and the escort panel.
		assertEquals(View.GONE, shown(R.id.rlout_pay2));
		assertEquals(View.GONE, shown(R.id.rlout_serperson));

		screen.findViewById(R.id.btn_pay_wechat2).performClick();
		assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
		installWeChat();
		List<PayReq> sent = recordWeChat();
		screen.findViewById(R.id.btn_pay_wechat2).performClick();
		waitFor(() -> !sent.isEmpty());
		assertTrue(sent.get(0).prepayId.endsWith(orderId + "02"));
	}

	// Rating the finished order: no stars is refused; stars complete it and home comes back.
	@Test
	public void ratesTheFinishedOrder() throws Exception {
		openOrder("13600000507");
		server.accept(orderId, "李护工", "13600009001");
		server.paid(orderId);
		server.startService(orderId);
		server.finish(orderId);
		pollTitle("服务完成，请评价");
		Dialog rate = latestDialog();

		// Without stars the rating is refused and the order stays open.
		rate.findViewById(R.id.btn_evaluate).performClick();
		assertEquals("请滑动星星进行评价哦", ShadowToast.getTextOfLatestToast());
		assertFalse(noOpenOrder());

		((RatingBar) rate.findViewById(R.id.order_ratingBar2)).setRating(4);
		rate.findViewById(R.id.btn_evaluate).performClick();
		// With four stars the rating is sent, the dialog closes and the screen finishes back to
		// home.
		waitFor(() -> screen.isFinishing());
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		assertFalse(rate.isShowing());
		assertEquals(BdMapActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		JSONObject done = post(Constant.URL_GetOrderlist, new JSONObject().put("userid", saved("id")))
				.getJSONObject("result").getJSONArray("orderlist").getJSONObject(0);
		// The server's order list now shows the order at status 8 with the rating given.
		assertEquals(8, done.getInt("status"));
		assertEquals("4", done.getString("userRating"));

		// the closed screen no longer asks for locations
		Field f = OrderMapActivity.class.getDeclaredField("mLocationClient");
		f.setAccessible(true);
		// The screen is destroyed here and controller cleared, so leave does not pause a destroyed
		// screen; the location client must then be stopped.
		controller.pause().stop().destroy();
		controller = null;
		assertFalse(((LocationClient) f.get(screen)).isStarted());
	}
}
