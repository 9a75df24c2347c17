/*
 * Drives the personal centre screens under Robolectric against the test server from AppTest. Each
 * test signs in, builds an activity, lets the main looper and the network answers run, and then
 * checks views, started screens and toasts. Small helpers turn the application's queue of started
 * activities into a single latest intent, build touch sequences for swipe menus and
 * pull-to-refresh, and poll until images or list rows appear. Orders are pushed through their
 * states with server calls before a screen loads, so each list shows a known set of rows. Started
 * intents pile up across a test, so next() is called to clear them before checking the one a click
 * starts.
 */
package com.selrivex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lorsatec.bdys.R;
import com.selrivex.AppTest;
import com.selrivex.server.UploadUtil;
import com.selrivex.util.Constant;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The personal centre: the user, the profile editor, the account entries and the orders. */
@RunWith(RobolectricTestRunner.class)
public class PersonCentreTest extends AppTest {

	/** The last screen started since the previous call (the record is emptied). */
	private static Intent next() {
		// Keeps only the last intent, so when one action starts several screens the latest wins;
		// null when the queue was already empty.
		Intent last = null;
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			last = i;
		}
		return last;
	}

	private static String screen(Intent i) {
		// Null-safe, so a click that started nothing fails as a mismatch against null rather than
		// with an exception.
		return i == null ? null : i.getComponent().getClassName();
	}

	/** Places an order for 2 hours of service type 1 (30 a half hour: 120.00) as DemandActivity does. */
	private static int order(String patient) throws Exception {
		// placeOrder answers with the created order as JSON; only its id is kept, for the server
		// calls that move the order through its states.
		return placeOrder(patient, "第一医院").getInt("id");
	}

	private static void touch(View v, int action, float x, float y) {
		// Down time and event time are both now; the event is recycled once dispatched because
		// obtain hands it out from a shared pool.
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Swipes the row left as a finger does, then taps where its menu's (first) item shows. */
	private static void swipeAndTapMenu(ListView list, int position) throws Exception {
		// The child index is the adapter position minus the first visible one, since a ListView
		// holds views only for rows on screen.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f, w = list.getWidth();
		// Starts 20 px inside the right edge and moves left in 40 px steps: dx runs 20, 60, … 300,
		// eight moves, then the lift at w - 320 makes a 300 px drag in all.
		touch(list, MotionEvent.ACTION_DOWN, w - 20, y);
		for (int dx = 20; dx <= 300; dx += 40) {
			touch(list, MotionEvent.ACTION_MOVE, w - 20 - dx, y);
		}
		touch(list, MotionEvent.ACTION_UP, w - 320, y);
		// A second down and up at w - 10 lands on the right edge, where the opened menu now sits,
		// so it clicks the menu item rather than the row.
		touch(list, MotionEvent.ACTION_DOWN, w - 10, y);
		touch(list, MotionEvent.ACTION_UP, w - 10, y);
		// Runs the posted click and delete work before the caller checks the list.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pulls the refresh layout down as far as a refresh needs. */
	private static void pull(View refresh) {
		// Starts 5 px from the top and moves down in 25 px steps to 400, sixteen moves, then lifts
		// at 400, all at x 100.
		touch(refresh, MotionEvent.ACTION_DOWN, 100, 5);
		for (int y = 25; y <= 400; y += 25) {
			touch(refresh, MotionEvent.ACTION_MOVE, 100, y);
		}
		touch(refresh, MotionEvent.ACTION_UP, 100, 400);
	}

	private static int imageWidth(ImageView v) {
		Drawable d = v.getDrawable();
		// -1 when the drawable is not a BitmapDrawable, so a wait for a given width keeps polling;
		// the width, 13 in these tests, tells the loaded picture apart from any other bitmap.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	/** Waits for an image to show: Volley's ImageLoader hands answers on after 100 ms. */
	private static void waitForImage(ImageView v, int width) throws Exception {
		waitFor(() -> {
			// Each poll advances the main looper 120 ms, past the 100 ms delay, so one step is
			// enough for a ready answer to reach the view.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(120));
			return imageWidth(v) == width;
		});
	}

	private static List<String> texts(ListView list, int id) {
		// Reads only attached children, so the rows being checked must already be laid out;
		// element i is the i-th row from the top.
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			l.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
		}
		return l;
	}

	@Test
	public void personCentreShowsTheSavedUserAndOpensEachScreen() throws Exception {
		signIn("13500000001");
		// Clears the screens the sign-in itself started, so the loop below sees only what the
		// centre opens.
		next();
		PersonActivity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
		assertEquals("用户0001", ((TextView) person.findViewById(R.id.my_name)).getText().toString());
		assertEquals("13500000001", ((TextView) person.findViewById(R.id.my_phone)).getText().toString());
		// With no uploaded photo, the centre shows the resource drawable photo.
		assertEquals(R.drawable.photo, shadowOf(((ImageView) person.findViewById(R.id.my_photo)).getDrawable())
				.getCreatedFromResId());

		GridView grid = (GridView) person.findViewById(R.id.gview);
		// Lets the grid lay out its items before getChildAt reads them; without this step the
		// children are absent.
		shadowOf(Looper.getMainLooper()).idle();
		Class<?>[] screens = { AccountActivity.class, OrderActivity.class, HealthActivity.class,
				AboutActivity.class, SuggestionActivity.class };
		String[] labels = { "我的账户", "历史订单", "健康档案", "关于", "反馈" };
		// screens and labels are parallel: grid item i must carry labels[i], and its click must
		// start screens[i].
		for (int i = 0; i < screens.length; i++) {
			View item = grid.getChildAt(i);
			assertEquals(labels[i], ((TextView) item.findViewById(R.id.text)).getText().toString());
			grid.performItemClick(item, i, grid.getItemIdAtPosition(i));
			assertEquals(screens[i].getName(), screen(next()));
		}
		click(person, R.id.my_message);
		assertEquals(MessageActivity.class.getName(), screen(next()));
		// Both the photo and the info row lead to the profile editor.
		for (int id : new int[] { R.id.my_photo, R.id.my_info }) {
			click(person, id);
			assertEquals(PersonInfoActivity.class.getName(), screen(next()));
		}
	}

	@Test
	public void personInfoChangesNameAndUploadedPhotoAndTheCentreShowsThem() throws Exception {
		signIn("13500000002");
		next();
		PersonActivity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
		click(person, R.id.my_info);
		Intent open = next();
		// Built from the intent the centre started, as the system would build it.
		PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class, open).setup().get();
		assertEquals("用户0002", ((EditText) info.findViewById(R.id.info_name)).getText().toString());
		assertEquals("13500000002", ((TextView) info.findViewById(R.id.info_phone)).getText().toString());

		click(info, R.id.info_photo);
		Intent pick = next();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A 13 x 7 PNG: its width of 13 is what waitForImage looks for.
		BufferedImage image = new BufferedImage(13, 7, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		Uri picked = Uri.parse("content://media/external/images/media/42");
		// Opening the picked content Uri through the resolver now yields these PNG bytes.
		shadowOf(info.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		// Delivers the pick result to the editor as if the gallery had returned that Uri.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		waitForImage((ImageView) info.findViewById(R.id.info_photo), 13);

		// uploadPhoto is called directly on photo.jpg in the cache directory. While
		// server.down(true) holds, it must return false, and down(false) restores the server for
		// the save.
		File photo = new File(info.getCacheDir(), "photo.jpg");
		server.down(true);
		assertFalse(UploadUtil.uploadPhoto(info, photo.getAbsolutePath(), Constant.URL_UploadPhoto));
		server.down(false);

		((EditText) info.findViewById(R.id.info_name)).setText("王小明");
		// The editor must finish with RESULT_OK. Its result intent is then fed to the centre under
		// the intent that opened the editor, which is how the centre gets the new name and photo.
		click(info, R.id.tx_user_save);
		waitFor(info::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
		shadowOf(person).receiveResult(open, Activity.RESULT_OK, shadowOf(info).getResultIntent());
		assertEquals("王小明", ((TextView) person.findViewById(R.id.my_name)).getText().toString());
		waitForImage((ImageView) person.findViewById(R.id.my_photo), 13);

		// saved: the centre opened again shows them too
		PersonActivity again = Robolectric.buildActivity(PersonActivity.class).setup().get();
		assertEquals("王小明", ((TextView) again.findViewById(R.id.my_name)).getText().toString());
		waitForImage((ImageView) again.findViewById(R.id.my_photo), 13);
	}

	@Test
	public void accountShowsIncomeAndSpendingDeletesASwipedEntryAndReloads() throws Exception {
		signIn("13500000003");
		// A fresh user has no entries, so the empty message becomes visible once the load answers.
		AccountActivity empty = Robolectric.buildActivity(AccountActivity.class).setup().get();
		TextView none = (TextView) empty.findViewById(R.id.tv_msg);
		waitFor(() -> none.getVisibility() == View.VISIBLE);
		assertEquals("暂无账户明细", none.getText().toString());

		// One order is accepted, paid and then cancelled, giving two entries: a payment of 120.0
		// and a refund of 100.0.
		int first = order("张三");
		server.accept(first, "李护工", "13600000000");
		server.paid(first); // 支出 120.00
		post(Constant.URL_Cancelorder, new JSONObject().put("userid", saved("id")).put("orderid", first)); // 退款 100.00
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		ListView list = (ListView) account.findViewById(R.id.listView);
		// Newest first: the refund in row 0 is income, +100.0 in green; the payment in row 1 is
		// spending, -120.0 in red.
		waitFor(() -> list.getChildCount() == 2);
		assertEquals(View.GONE, account.findViewById(R.id.tv_msg).getVisibility());
		assertEquals(Arrays.asList("+100.0", "-120.0"), texts(list, R.id.reduce_money));
		assertEquals(Arrays.asList("收入", "支出"), texts(list, R.id.tv3));
		int green = account.getResources().getColor(R.color.green), red = account.getResources().getColor(R.color.red);
		assertEquals(green, ((TextView) list.getChildAt(0).findViewById(R.id.reduce_money)).getCurrentTextColor());
		assertEquals(red, ((TextView) list.getChildAt(1).findViewById(R.id.reduce_money)).getCurrentTextColor());

		swipeAndTapMenu(list, 0); // the refund
		// After the delete only the payment is left. A second paid order then adds another -120.0
		// entry on the server, not yet on screen.
		waitFor(() -> list.getChildCount() == 1);
		int second = order("张三");
		server.accept(second, "李护工", "13600000000");
		server.paid(second);

		View refresh = account.findViewById(R.id.account_swipe);
		// The same gesture as pull: sixteen moves from y 25 to 400, then a lift.
		touch(refresh, MotionEvent.ACTION_DOWN, 100, 5);
		for (int y = 25; y <= 400; y += 25) {
			touch(refresh, MotionEvent.ACTION_MOVE, 100, y);
		}
		touch(refresh, MotionEvent.ACTION_UP, 100, 400);
		// the list lays out anew (its size changes) while the reload is under way
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() - 1);
		// After the reload both rows are payments, so the deleted refund stays gone.
		waitFor(() -> list.getChildCount() == 2);
		assertEquals(Arrays.asList("-120.0", "-120.0"), texts(list, R.id.reduce_money));
	}

	@Test
	public void orderListMarksStatesOpensDetailsAndDeletesASwipedOrder() throws Exception {
		signIn("13500000004");
		// Three orders end in different states: done and rated 4, cancelled, and left open.
		int done = order("甲");
		server.accept(done, "李护工", "13600000000");
		server.paid(done);
		server.startService(done);
		server.finish(done);
		post(Constant.URL_evaluate, new JSONObject().put("userid", saved("id")).put("orderid", done).put("userrating", 4));
		int cancelled = order("乙");
		post(Constant.URL_Cancelorder, new JSONObject().put("userid", saved("id")).put("orderid", cancelled));
		order("丙");
		// Drops the screens started while ordering.
		next();

		OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
		ListView list = (ListView) orders.findViewById(R.id.listView);
		waitFor(() -> list.getChildCount() == 3);
		// Rows are newest first, and each row shows exactly one of the on, off and cancel marks.
		int[][] marks = { { View.VISIBLE, View.GONE, View.GONE }, { View.GONE, View.GONE, View.VISIBLE },
				{ View.GONE, View.VISIBLE, View.GONE } }; // 丙 open, 乙 cancelled, 甲 done
		for (int i = 0; i < 3; i++) {
			View row = list.getChildAt(i);
			assertEquals(marks[i][0], row.findViewById(R.id.bg_status_on).getVisibility());
			assertEquals(marks[i][1], row.findViewById(R.id.bg_status_off).getVisibility());
			assertEquals(marks[i][2], row.findViewById(R.id.bg_status_cancel).getVisibility());
		}

		// Row 2 is the finished order, the only one whose detail shows a rating and a health
		// record link.
		list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
		Intent open = next();
		assertEquals(OrderDetailActivity.class.getName(), screen(open));
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, open).setup().get();
		assertEquals("订单完成", ((TextView) detail.findViewById(R.id.tx_status)).getText().toString());
		assertEquals(4f, ((RatingBar) detail.findViewById(R.id.order_ratingBar)).getRating(), 0f);
		assertEquals("4", ((TextView) detail.findViewById(R.id.order_score)).getText().toString());
		assertEquals("甲", ((TextView) detail.findViewById(R.id.order_name)).getText().toString());
		click(detail, R.id.order_health);
		// The health screen may start after the click returns, so the test polls for it.
		waitFor(() -> started() != null);
		Intent health = next();
		assertEquals(HealthInfoActivity.class.getName(), screen(health));
		// The intent carries the record id; -1 is the default when the extra is missing.
		assertTrue(health.getIntExtra("healthid", -1) > 0);

		server.down(true); // the list can't be reloaded: the rows it showed go
		pull(orders.findViewById(R.id.id_swipe_ly));
		waitForToast("请检查您的网络设置");
		server.down(false);
		// Lets the cleared list lay out before its children are counted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(0, list.getChildCount());
		pull(orders.findViewById(R.id.id_swipe_ly));
		// getCount rather than getChildCount, because the adapter fills before the rows are laid
		// out; the idle below then lays them out for the swipe.
		waitFor(() -> list.getCount() == 3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		swipeAndTapMenu(list, 0); // 丙, open: the server refuses and the order stays
		waitForToast("订单进行中，无法删除");
		assertEquals(3, list.getChildCount());
		swipeAndTapMenu(list, 1); // 乙, cancelled
		waitFor(() -> list.getChildCount() == 2);
		// A new screen loads from the server, so two rows there means the delete was stored; row 1
		// is the finished order.
		OrderActivity again = Robolectric.buildActivity(OrderActivity.class).setup().get();
		ListView reloaded = (ListView) again.findViewById(R.id.listView);
		waitFor(() -> reloaded.getChildCount() == 2);
		assertEquals(View.VISIBLE, reloaded.getChildAt(1).findViewById(R.id.bg_status_off).getVisibility());
	}

	@Test
	public void orderDetailGivesEachStatusItsTextAndOnlyADoneOrderItsRecordAndRating() throws Exception {
		// texts[status - 1] is the text for a status: status 1 maps to texts[0], status 8 to
		// texts[7].
		String[] texts = { "刚发布", "已接单", "已付款", "已开始服务", "服务结束", "等待结账", "等待评价", "订单完成",
				"订单取消", "未在规定时间内付款", "等待接单超时" };
		for (int status = 1; status <= 11; status++) {
			// Every field the detail reads is an empty string, so only status varies between runs.
			Map<String, Object> item = new HashMap<String, Object>();
			for (String k : new String[] { "hospital", "name", "phone", "money", "servicetypename", "patientname",
					"startTime", "endtime", "healthRecord" }) {
				item.put(k, "");
			}
			item.put("status", status);
			item.put("userRating", "");
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
					.putExtra("orderdetail", new ArrayList<Map<String, Object>>(Collections.singletonList(item)));
			OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
			assertEquals(texts[status - 1], ((TextView) d.findViewById(R.id.tx_status)).getText().toString());
			// Only status 8 shows the health record link and the rating block.
			assertEquals(status == 8, d.findViewById(R.id.order_health).getVisibility() == View.VISIBLE);
			assertEquals(status == 8, d.findViewById(R.id.relative_order).getVisibility() == View.VISIBLE);
			// An empty userRating shows a score of 0 for every status.
			assertEquals("0", ((TextView) d.findViewById(R.id.order_score)).getText().toString());
		}
	}

	@Test
	public void signedRequestAfterASignInElsewhereAsksToSignInAgain() throws Exception {
		signIn("13500000005");
		next();
		// The same phone signs in from elsewhere, so the server no longer accepts the session this
		// test holds.
		signInElsewhere("13500000005");
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		// The dialog may show before its content is set; the check for btn_ok waits until its
		// layout is in place.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// No screen starts until the user confirms.
		assertNull(next());
		dialog.findViewById(R.id.btn_ok).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(AgainLogin.class.getName(), screen(next()));
		// The refused request leaves the list empty.
		assertEquals(0, ((ListView) account.findViewById(R.id.listView)).getChildCount());
	}
}
