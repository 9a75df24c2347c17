/*
 * Exercises health records, messages, feedback, the about page, and the address and cash screens
 * under Robolectric, signing in first and driving views through touch events and item clicks.
 * Every gesture goes through drag, which sends a down, up to five moves and an up, and then lets
 * the main looper run 300 ms through layout(). pull, swipeDelete, tap, rowText and titleColour
 * each call layout() first, so a list's children match its adapter before they are read. Server
 * state is set up beforehand with placeOrder and the server's order steps. signInElsewhere makes
 * the server refuse later signed requests. List-reload tests switch the server with server.down to
 * check that a failed reload empties the list and shows a toast.
 */
package com.selrivex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsatec.bdys.R;
import com.selrivex.AppTest;
import com.selrivex.util.Constant;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Health records, messages, feedback, the about page and the screens no other screen starts. */
@RunWith(RobolectricTestRunner.class)
public class RecordsAndMessagesTest extends AppTest {

	// ---------- screens ----------

	@Test
	public void healthRecordsListFilterOpenComplainDeleteAndAdd() throws Exception {
		String phone = "13400000001";
		signInHere(phone);
		// The finished order gives one record written by the escort, so the list starts with one
		// row.
		servedOrder("王大伯");
		HealthActivity health = Robolectric.buildActivity(HealthActivity.class).setup().get();
		final ListView list = (ListView) health.findViewById(R.id.swipe_listView);
		final AdapterView<?> names = (AdapterView<?>) health.findViewById(R.id.add_gridview);
		// Both checks are needed, so the wait ends only once a loaded adapter holds the single
		// record.
		waitFor(() -> list.getAdapter() != null && list.getCount() == 1);

		click(health, R.id.tv_title_right);
		Intent add = shadowOf(health).getNextStartedActivity();
		assertEquals(NewHealthActivity.class.getName(), add.getComponent().getClassName());
		final NewHealthActivity form = Robolectric.buildActivity(NewHealthActivity.class, add).setup().get();
		// Submitting the empty form is refused with a toast.
		click(form, R.id.tv_title_right);
		assertEquals("请输入就诊人姓名", ShadowToast.getTextOfLatestToast());
		type(form, R.id.tx_newhealth_contacts, "李阿姨");
		type(form, R.id.tx_newhealth_hospital, "示例医院");
		type(form, R.id.tx_newhealth_time, "2024-05-01");
		type(form, R.id.edit_newhealth_advice, "多喝水");
		// With all four fields set, the save succeeds and the form finishes.
		click(form, R.id.tv_title_right);
		waitFor(form::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		// Pulling reloads the list: newest first, the added record is row 0 and the escort's
		// record is row 1.
		pull(health.findViewById(R.id.id_swipe_health));
		waitFor(() -> list.getCount() == 2);
		assertEquals("李阿姨", rowText(list, 0, R.id.order_name));
		assertEquals("2024-05-01", rowText(list, 0, R.id.order_date));
		assertEquals("王大伯", rowText(list, 1, R.id.order_name));
		assertEquals("李阿姨", ((TextView) names.getChildAt(1).findViewById(R.id.add_text)).getText().toString());
		// Tapping a name in the names grid filters the list to that patient's records.
		tap(names, 1);
		waitFor(() -> list.getCount() == 1);
		assertEquals("李阿姨", rowText(list, 0, R.id.order_name));
		server.down(true); // the list can't be reloaded: the rows it showed go
		click(health, R.id.tv_all);
		waitForToast("请检查网络设置");
		server.down(false);
		// Lets the emptied list lay out before its children are counted.
		layout();
		assertEquals(0, list.getChildCount());
		// tv_all shows every record again: two rows.
		click(health, R.id.tv_all);
		waitFor(() -> list.getCount() == 2);

		// Row 1 is the escort's record, which has a complaint button.
		tap(list, 1);
		Intent open = shadowOf(health).getNextStartedActivity();
		assertEquals(HealthInfoActivity.class.getName(), open.getComponent().getClassName());
		final HealthInfoActivity info = Robolectric.buildActivity(HealthInfoActivity.class, open).setup().get();
		// The fields fill in after the record loads, so the test polls for the name.
		waitFor(() -> text(info, R.id.healthInfo_contacts).equals("王大伯"));
		assertEquals("示例医院", text(info, R.id.healthInfo_hospital));
		assertEquals("无", text(info, R.id.healthInfo_advice));
		// Each of the three grids holds one item for this record.
		for (int grid : new int[] { R.id.info_gridView1, R.id.info_gridView2, R.id.info_gridView3 }) {
			assertEquals(1, ((AdapterView<?>) info.findViewById(grid)).getCount());
		}
		assertEquals("投诉", text(info, R.id.tv_title_right));
		click(info, R.id.tv_title_right);
		Dialog complaint = ShadowDialog.getLatestDialog();
		// An empty complaint is refused with a toast, and no loading dialog is left open.
		complaint.findViewById(R.id.btn_ok).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertFalse(loading());
		// With the server down, the complaint fails with a toast, and the loading dialog must be
		// closed again afterwards.
		server.down(true);
		((EditText) complaint.findViewById(R.id.ed_name)).setText("陪诊迟到了");
		complaint.findViewById(R.id.btn_ok).performClick();
		waitForToast("请检查网络设置");
		server.down(false);
		assertFalse(loading());
		// A new complaint dialog is opened and filled for the send that succeeds.
		click(info, R.id.tv_title_right);
		complaint = ShadowDialog.getLatestDialog();
		((EditText) complaint.findViewById(R.id.ed_name)).setText("陪诊迟到了");
		complaint.findViewById(R.id.btn_ok).performClick();
		waitFor(info::isFinishing);
		assertEquals("投诉已提交，我们会尽快处理", ShadowToast.getTextOfLatestToast());
		// sentBy(phone, true) here holds exactly the one complaint text this phone sent.
		assertEquals("[陪诊迟到了]", server.sentBy(phone, true).toString());

		// Row 0 is the added record. Its delete must also reach the server, which is checked by
		// polling the record list until it has one entry.
		swipeDelete(list, 0);
		waitFor(() -> list.getCount() == 1);
		assertEquals("王大伯", rowText(list, 0, R.id.order_name));
		waitFor(() -> post(Constant.URL_Healthlist, new JSONObject().put("userid", saved("id")))
				.getJSONObject("result").getJSONArray("recordlist").length() == 1);

		signInElsewhere(phone); // the server refuses the delete: the record stays
		swipeDelete(list, 0);
		// The refusal shows the sign-in dialog, and the row stays.
		waitFor(RecordsAndMessagesTest::askedToSignIn);
		assertEquals(1, list.getCount());
	}

	@Test
	public void messagesShowReadOnesGreyOpenAndDelete() throws Exception {
		String phone = "13400000002";
		signInHere(phone);
		int order = placeOrder("赵奶奶", "示例医院").getInt("id");
		// Placing and accepting an order leaves two messages, newest first.
		server.accept(order, "张护工", "13900000001");
		ActivityController<MessageActivity> c = Robolectric.buildActivity(MessageActivity.class).setup();
		final ListView list = (ListView) c.get().findViewById(R.id.message_swipe_listView);
		waitFor(() -> list.getAdapter() != null && list.getCount() == 2);
		assertEquals("陪诊人员已接单", rowText(list, 0, R.id.message_title));
		assertEquals("订单已发布", rowText(list, 1, R.id.message_title));
		// A message not yet opened is not shown grey.
		assertNotEquals(Color.GRAY, titleColour(list, 1));

		// The row text is captured before opening, so the detail can be compared with it.
		String content = rowText(list, 1, R.id.message_content), date = rowText(list, 1, R.id.message_date);
		tap(list, 1);
		waitFor(() -> started() != null);
		Intent detail = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(MessageDetailActivity.class.getName(), detail.getComponent().getClassName());
		Activity shown = Robolectric.buildActivity(MessageDetailActivity.class, detail).setup().get();
		assertEquals("订单已发布", text(shown, R.id.messagede_title));
		assertEquals(content, text(shown, R.id.messagede_content));
		assertEquals(date, text(shown, R.id.messagede_date));

		server.down(true); // the list can't be reloaded: the rows it showed go
		// Pausing then resuming makes the screen reload its messages; with the server down, that
		// reload fails.
		c.pause().resume();
		waitForToast("请检查网络设置");
		server.down(false);
		layout();
		assertEquals(0, list.getChildCount());
		c.pause().resume();
		// After the reload, the message opened earlier, still row 1, is grey and the newer one is
		// not.
		waitFor(() -> list.getCount() == 2 && titleColour(list, 1) == Color.GRAY);
		assertNotEquals(Color.GRAY, titleColour(list, 0));

		// Deletes the newest message. The server list is polled until it holds one entry, so the
		// delete was stored.
		swipeDelete(list, 0);
		waitFor(() -> list.getCount() == 1);
		assertEquals("订单已发布", rowText(list, 0, R.id.message_title));
		waitFor(() -> post(Constant.URL_GetMessage, new JSONObject().put("userid", saved("id")))
				.getJSONObject("result").getJSONArray("messagelist").length() == 1);

		// the newest message read and deleted: the unread one taking its row is not grey
		server.paid(order);
		// Payment and service start add two messages: three in all.
		server.startService(order);
		c.pause().resume();
		waitFor(() -> list.getCount() == 3);
		// Opening row 0 marks it read, and the next reload shows it grey.
		tap(list, 0);
		waitFor(() -> started() != null);
		// Discards the detail screen the tap started.
		shadowOf(c.get()).getNextStartedActivity();
		c.pause().resume();
		waitFor(() -> list.getCount() == 3 && titleColour(list, 0) == Color.GRAY);
		swipeDelete(list, 0);
		waitFor(() -> list.getCount() == 2);
		// The message that moves up to row 0 was never opened, so it is not grey.
		assertEquals("付款成功", rowText(list, 0, R.id.message_title));
		assertNotEquals(Color.GRAY, titleColour(list, 0));

		signInElsewhere(phone); // the server refuses the delete: the message stays
		swipeDelete(list, 0);
		waitFor(RecordsAndMessagesTest::askedToSignIn);
		assertEquals(2, list.getCount());
	}

	@Test
	public void suggestionShowsThePhoneRefusesEmptyAndSends() throws Exception {
		String phone = "13400000003";
		signInHere(phone);
		final SuggestionActivity s = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
		// The phone number appears after a load, so the test polls for it.
		waitFor(() -> text(s, R.id.tx_sugges_phone).equals("400-800-6120"));
		// The title is checked before the content: each empty field gets its own toast, and
		// nothing is sent.
		click(s, R.id.btn_commit);
		assertEquals("请输入您的反馈主题", ShadowToast.getTextOfLatestToast());
		type(s, R.id.suggestion_title, "建议");
		click(s, R.id.btn_commit);
		assertEquals("请输入您的反馈内容", ShadowToast.getTextOfLatestToast());
		type(s, R.id.suggestion_content, "希望增加夜间陪诊");
		click(s, R.id.btn_commit);
		waitFor(s::isFinishing);
		assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
		// sentBy(phone, false) holds the feedback content alone; the title is not part of it.
		assertEquals("[希望增加夜间陪诊]", server.sentBy(phone, false).toString());
	}

	@Test
	public void aboutShowsVersionQrShareAndPages() throws Exception {
		signInHere("13400000004");
		final AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("1.0", text(about, R.id.versionName));
		final ImageView qr = (ImageView) about.findViewById(R.id.ic_qrcord);
		waitFor(() -> { // the image loader hands its answers on after a short delay
			layout();
			// The loaded QR bitmap is 84 px wide; any other drawable keeps the wait going.
			return qr.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() == 84;
		});

		qr.performClick();
		// The share board dialog's content view holds one ViewGroup whose children are the share
		// buttons, WeChat first.
		ViewGroup board = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(SHARE_MEDIA.WEIXIN.getShowWord(), ((Button) board.getChildAt(0)).getText().toString());
		board.getChildAt(0).performClick();
		// Choosing WeChat shows a toast with that platform's name.
		waitForToast(SHARE_MEDIA.WEIXIN.toString());

		// rows, titles and pages are parallel: row i opens the agreement screen with titles[i] and
		// loads pages[i] in its web view.
		int[] rows = { R.id.banquan, R.id.xieyi, R.id.relative_about };
		String[] titles = { "版权信息", "软件许可协议", "关于我们" };
		String[] pages = { Constant.URL_CopyRight, Constant.URL_SoftwarePer, Constant.URL_About };
		for (int i = 0; i < 3; i++) {
			click(about, rows[i]);
			Intent intent = shadowOf(about).getNextStartedActivity();
			assertEquals(AgreementActivity.class.getName(), intent.getComponent().getClassName());
			Activity page = Robolectric.buildActivity(AgreementActivity.class, intent).setup().get();
			assertEquals(titles[i], text(page, R.id.title));
			assertEquals(pages[i], shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		}
	}

	@Test
	public void addressAndCashScreensAreDeclaredAndWork() throws Exception {
		// resolveActivity returns null for an activity the manifest does not declare, so each
		// screen must be declared.
		for (Class<?> screen : new Class<?>[] { AddressManageActivity.class, AddressAddActivity.class, CashActivity.class }) {
			Intent intent = new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), screen));
			assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
		}
		AddressManageActivity manage = Robolectric.buildActivity(AddressManageActivity.class).setup().get();
		ListView list = (ListView) manage.findViewById(R.id.addrlistView);
		layout();
		// The address list starts with one built-in row. Its delete is local, so the count drops
		// at once with no wait.
		assertEquals("示例市样板路演示大厦1单元", rowText(list, 0, R.id.address_detail));
		swipeDelete(list, 0);
		assertEquals(0, list.getCount());

		click(manage, R.id.add_address);
		Intent add = shadowOf(manage).getNextStartedActivity();
		assertEquals(AddressAddActivity.class.getName(), add.getComponent().getClassName());
		Activity form = Robolectric.buildActivity(AddressAddActivity.class, add).setup().get();
		type(form, R.id.address_name, "钱女士");
		type(form, R.id.address_phone, "13400009999");
		type(form, R.id.address_area, "示例市");
		type(form, R.id.address_area_detail, "样板小区");
		type(form, R.id.address_unit, "3号楼");
		click(form, R.id.address_save);
		// The save echoes every field in a toast, with the default sex.
		assertEquals("你输入名字是:钱女士; 性别是先生; 电话是：13400009999; 地区：示例市; 小区名是:样板小区; 楼号是:3号楼",
				ShadowToast.getTextOfLatestToast());

		Activity cash = Robolectric.buildActivity(CashActivity.class).setup().get();
		click(cash, R.id.pay_alipay);
		assertEquals("你选择了支付宝支付", ShadowToast.getTextOfLatestToast());
		click(cash, R.id.pay_wechat);
		assertEquals("你选择了微信支付", ShadowToast.getTextOfLatestToast());
	}

	// ---------- rules ----------

	/** The swipe menu opens only on a sideways drag past half its width; a touch elsewhere closes it; a tap is a row click. */
	@Test
	public void swipeMenuOpensOnlyOnASidewaysDragAndTapsStayRowClicks() throws Exception {
		signInHere("13400000005");
		server.accept(placeOrder("孙爷爷", "示例医院").getInt("id"), "张护工", "13900000002");
		ActivityController<MessageActivity> c = Robolectric.buildActivity(MessageActivity.class).setup();
		final ListView list = (ListView) c.get().findViewById(R.id.message_swipe_listView);
		waitFor(() -> list.getAdapter() != null && list.getCount() == 2);
		layout();
		ViewGroup row = (ViewGroup) list.getChildAt(0);
		// menu is the width of the row's second child, the swipe menu; the first child is the
		// content that slides.
		int w = row.getWidth(), y = row.getTop() + row.getHeight() / 2, menu = row.getChildAt(1).getWidth();
		assertTrue(menu > 0);

		// Mostly vertical, 20 px left but 150 px down, so the menu stays shut.
		drag(list, w - 10, y, w - 30, y + 150);
		assertEquals(0, row.getChildAt(0).getLeft());
		// Sideways, but only a third of the menu's width: still shut.
		drag(list, w - 10, y, w - 10 - menu / 3, y);
		assertEquals(0, row.getChildAt(0).getLeft());
		// Dragging the full menu width opens it, leaving the content at -menu.
		drag(list, w - 10, y, w - 10 - menu, y);
		assertEquals(-menu, row.getChildAt(0).getLeft());

		View second = list.getChildAt(1);
		int y2 = second.getTop() + second.getHeight() / 2;
		// A tap on the second row closes the open menu, deletes nothing and still counts as a row
		// click.
		drag(list, w / 2, y2, w / 2, y2);
		assertEquals(0, row.getChildAt(0).getLeft());
		assertEquals(2, list.getCount());
		waitFor(() -> started() != null);
		// The started detail carries the tapped message's fields, its title first.
		ArrayList<?> message = (ArrayList<?>) shadowOf(c.get()).getNextStartedActivity().getSerializableExtra("message");
		assertEquals("订单已发布", message.get(0));
	}

	/** A record the user added has no complaint button and shows its doctor's advice. */
	@Test
	public void aRecordTheUserAddedShowsItsAdviceAndNoComplaint() throws Exception {
		signInHere("13400000006");
		// Healthupdate creates a record for the user, and its id comes back at result.record.id.
		int id = post(Constant.URL_Healthupdate, new JSONObject().put("userid", saved("id")).put("patientname", "周先生")
				.put("hospitalname", "示例医院").put("visittime", "2024-06-01").put("doctoradvice", "按时服药"))
				.getJSONObject("result").getJSONObject("record").getInt("id");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HealthInfoActivity.class).putExtra("healthid", id);
		final HealthInfoActivity info = Robolectric.buildActivity(HealthInfoActivity.class, intent).setup().get();
		waitFor(() -> text(info, R.id.healthInfo_contacts).equals("周先生"));
		assertEquals("按时服药", text(info, R.id.healthInfo_advice));
		// The complaint button is hidden with INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, info.findViewById(R.id.tv_title_right).getVisibility());
	}

	/** When the server can't be reached the message list and a record's detail close their loading dialog and say so. */
	@Test
	public void aFailedRequestClosesTheLoadingDialogAndSaysSo() throws Exception {
		signInHere("13400000007");
		// The toast count starts from zero, so each screen must add exactly one toast.
		ShadowToast.reset();
		server.down(true);
		Robolectric.buildActivity(MessageActivity.class).setup();
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		// With the server down no record can load, so the id only has to be present.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HealthInfoActivity.class).putExtra("healthid", 1);
		Robolectric.buildActivity(HealthInfoActivity.class, intent).setup();
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("请检查网络设置", ShadowToast.getTextOfLatestToast());
		// Both screens must have closed their loading dialogs.
		assertFalse(loading());
	}

	// ---------- helpers ----------

	/** Whether a loading dialog is showing. */
	private static boolean loading() {
		// Checks every shown dialog, not only the latest, since another dialog may sit above a
		// loading one.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.tv_loading) != null) {
				return true;
			}
		}
		return false;
	}

	/** Whether the dialog asking to sign in again shows. */
	private static boolean askedToSignIn() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && d.findViewById(R.id.btn_ok) != null;
	}

	/** Signs in and forgets the screens the sign-in started. */
	private static void signInHere(String phone) throws Exception {
		signIn(phone);
		// The empty loop body drains the queue of started intents.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	/** An order taken, paid, served and finished: the escort writes its health record (fromType 2). */
	private static int servedOrder(String patient) throws Exception {
		int id = placeOrder(patient, "示例医院").getInt("id");
		// && stops at the first step that fails, and the assertion then fails without running the
		// later steps.
		assertTrue(server.accept(id, "张护工", "13900000000") && server.paid(id) && server.startService(id)
				&& server.finish(id));
		return id;
	}

	/** Lets the pending layout passes and the list's pressed-state delays run. */
	private static void layout() {
		// Advances the clock as well as running due tasks, so work delayed up to 300 ms runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** A finger down at (x0, y0), moved to (x1, y1) and lifted; then the looper runs on. */
	private static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// Five moves split the path evenly, 10 ms apart: from x 100 to 50 they fall at 90, 80, 70,
		// 60 and 50. No moves are sent when start equals end, so that gesture is a tap.
		for (int i = 1; i <= 5 && (x0 != x1 || y0 != y1); i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
		}
		// The up comes at t + 60, after the last move at t + 50.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, y1, 0));
		layout();
	}

	/** Pulls the list down as far as a refresh needs. */
	private static void pull(View swipe) {
		layout();
		// Drags from 5 px below the top to 5 px above the bottom, centred across.
		drag(swipe, swipe.getWidth() / 2, 5, swipe.getWidth() / 2, swipe.getHeight() - 5);
	}

	/** Swipes the row open and taps its delete item. */
	private static void swipeDelete(ListView list, int position) {
		layout();
		ViewGroup row = (ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition());
		int w = row.getWidth(), y = row.getTop() + row.getHeight() / 2;
		// Drags from 5 px inside the right edge to 5 px from the left, wider than the menu, so the
		// menu opens fully.
		drag(list, w - 5, y, 5, y);
		View item = row.getChildAt(1);
		// Then taps the centre of the row's second child, the menu item, at the same height.
		drag(list, item.getLeft() + item.getWidth() / 2, y, item.getLeft() + item.getWidth() / 2, y);
	}

	/** A tap on an adapter view's item: the view the item shows is clicked with its id. */
	private static void tap(AdapterView<?> view, int position) {
		layout();
		// Children start at the first visible row, so the child index is position minus that row.
		view.performItemClick(view.getChildAt(position - view.getFirstVisiblePosition()), position,
				view.getItemIdAtPosition(position));
	}

	private static String rowText(ListView list, int position, int id) {
		layout();
		return ((TextView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id)).getText().toString();
	}

	private static int titleColour(ListView list, int position) {
		layout();
		// Indexes children directly, so position matches the adapter only while the first visible
		// row is 0.
		return ((TextView) list.getChildAt(position).findViewById(R.id.message_title)).getCurrentTextColor();
	}
}
