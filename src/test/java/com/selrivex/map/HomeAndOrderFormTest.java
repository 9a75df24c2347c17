/*
 * Robolectric tests for the home map (BdMapActivity), the place search (PoiSearchActivity), the
 * hospital list, the order form (DemandActivity) and publishing an order. Robolectric records
 * started activities instead of running them, so each flow takes the next started intent from the
 * application shadow, builds the target activity from it and hands its result back to the caller
 * with receiveResult. The device location is faked by granting fine location and setting a
 * last-known GPS fix at LAT/LNG, and the saved "city" field is written before the home is built
 * because the home reads it. The helpers build on one another: home signs in and locates, form
 * opens the order form from home, and pickHospital, chooseTime, pickShuttleAddress, fill and
 * publish complete it step by step.
 */
package com.selrivex.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.lorsatec.bdys.R;
import com.selrivex.AppTest;
import com.selrivex.activity.DemandActivity;
import com.selrivex.activity.ExplainActivity;
import com.selrivex.activity.MessageActivity;
import com.selrivex.activity.PersonActivity;
import com.selrivex.server.SaveUserInfo;
import com.selrivex.time.WheelView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home map, the place search, the order form and publishing an order. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndOrderFormTest extends AppTest {
	/**
	 * openHome waits for the map title to name the place at this point, so every home test depends
	 * on this fix.
	 */
	private static final double LAT = 30.2610, LNG = 120.2210; // at 杭州市江城医院

	// ---------- helpers ----------

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static Intent next() {
		// Takes the next intent from the application-wide queue of started activities, or null
		// when it is empty; each call consumes one intent.
		return shadowOf(app()).getNextStartedActivity();
	}

	private static void drain() {
		// Empties the queue, e.g. of the map intent signIn starts, so later checks see only
		// intents started by the test's own steps.
		while (next() != null) {
		}
	}

	private static <T extends View> T view(Activity a, int id) {
		// The view type is inferred from the caller, so a wrong type fails with a
		// ClassCastException at the call site.
		return a.findViewById(id);
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static ViewGroup markers(Activity home) {
		// The tests count the children of the MapView's first child as the markers shown: three
		// for hospitals, two for pharmacies.
		return (ViewGroup) ((MapView) home.findViewById(R.id.bmapView)).getChildAt(0);
	}

	private static MapStatus mapStatus(Activity home) {
		return ((MapView) home.findViewById(R.id.bmapView)).getMap().getMapStatus();
	}

	private static void pick(ListView list, int i) {
		// Builds the row view from the adapter and passes it with its position and id, so the
		// list's item listener fires as on a real tap.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
	}

	private static void assertStarted(Class<?> c, Intent i) {
		// Compares class names so that a missing intent fails the assertion instead of throwing a
		// NullPointerException.
		assertEquals(c.getName(), i == null ? null : i.getComponent().getClassName());
	}

	/** Signs in, puts the device at LAT/LNG, saves the chosen city (if any) and opens the home map. */
	private BdMapActivity home(String phone, String city) throws Exception {
		// signIn starts the map screen itself; draining that intent keeps it from being taken for
		// one the home starts.
		signIn(phone);
		drain();
		// The permission and the fix must be in place before the home is built, because the home
		// starts locating when it is created.
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(LAT);
		l.setLongitude(LNG);
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		return openHome(city);
	}

	/**
	 * Can be called again without a new sign-in; the earlier fix and permission stay in place.
	 */
	private BdMapActivity openHome(String city) throws Exception {
		// An empty city means no city chosen, which makes the home refuse its title and search
		// buttons.
		SaveUserInfo.getInstance(app()).setUserInfo("city", city);
		BdMapActivity home = Robolectric.buildActivity(BdMapActivity.class).setup().get();
		// Ready once the title names the place at LAT/LNG and the three hospital markers have
		// arrived.
		waitFor(() -> text(home, R.id.map_title).equals("杭州市江城医院") && markers(home).getChildCount() == 3);
		return home;
	}

	/** The order form as home's search button opens it (chosen city = located city 杭州市). */
	private DemandActivity form(String phone) throws Exception {
		// The chosen city equals the located one, so the search button opens the form straight
		// away without the city prompt.
		BdMapActivity home = home(phone, "杭州市");
		click(home, R.id.img_btn_search);
		Intent i = next();
		assertStarted(DemandActivity.class, i);
		// openForm waits until the first service type has come from the server and fills
		// tx_common.
		return openForm(i);
	}

	private DemandActivity openForm(Intent i) throws Exception {
		DemandActivity f = Robolectric.buildActivity(DemandActivity.class, i).setup().get();
		waitFor(() -> text(f, R.id.tx_common).startsWith("普通陪诊"));
		return f;
	}

	/** Picks the hospital at index i of HospitalActivity, as the form opens it. */
	private void pickHospital(DemandActivity f, int i) throws Exception {
		// The hospital row only starts HospitalActivity; the test builds it from that intent.
		click(f, R.id.rlt4);
		Intent req = next();
		assertStarted(HospitalActivity.class, req);
		HospitalActivity h = Robolectric.buildActivity(HospitalActivity.class, req).setup().get();
		ListView list = view(h, R.id.list_addr_search);
		// Waits for the four hospitals the server returns before picking one by index.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		pick(list, i);
		// Picking a hospital finishes the list; its result is handed to the form by hand, since
		// Robolectric does not deliver it.
		assertTrue(h.isFinishing());
		shadowOf(f).receiveResult(req, shadowOf(h).getResultCode(), shadowOf(h).getResultIntent());
	}

	/** Opens the time picker, turns its wheels to the time and presses 确定; returns the dialog. */
	private Dialog chooseTime(DemandActivity f, Calendar c) {
		click(f, R.id.rlt5);
		// The wheels are set by index: month index is Calendar.MONTH (0-based), day index is the
		// date less one, hour and minute indices equal their values.
		Dialog d = ShadowDialog.getLatestDialog();
		((WheelView) d.findViewById(R.id.year)).setCurrentItem(0);
		((WheelView) d.findViewById(R.id.month)).setCurrentItem(c.get(Calendar.MONTH));
		((WheelView) d.findViewById(R.id.day)).setCurrentItem(c.get(Calendar.DATE) - 1);
		((WheelView) d.findViewById(R.id.hour)).setCurrentItem(c.get(Calendar.HOUR_OF_DAY));
		((WheelView) d.findViewById(R.id.min)).setCurrentItem(c.get(Calendar.MINUTE));
		// The year wheel starts at the current year (index 0) and has the next year at index 1;
		// e.g. 31 Dec 23:50 plus 31 minutes gives 1 Jan 00:21, so year 1, month 0, day 0, hour 0,
		// minute 21.
		if (c.get(Calendar.YEAR) > Calendar.getInstance().get(Calendar.YEAR)) {
			((WheelView) d.findViewById(R.id.year)).setCurrentItem(1);
		}
		// btn_pos confirms; the dialog is returned so callers can check whether a refused time
		// kept it open.
		d.findViewById(R.id.btn_pos).performClick();
		return d;
	}

	/**
	 * Times are relative to the current clock, so the 30-minute rule is checked against the same
	 * now the picker uses.
	 */
	private static Calendar inMinutes(int minutes) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, minutes);
		return c;
	}

	/** The shuttle address row opens the place search; its first place comes back. */
	private void pickShuttleAddress(DemandActivity f) throws Exception {
		// rlt11 only opens the place search while the shuttle switch is on.
		click(f, R.id.rlt11);
		Intent req = next();
		PoiSearchActivity s = Robolectric.buildActivity(PoiSearchActivity.class, req).setup().get();
		ListView list = view(s, R.id.list_search);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		pick(list, 0);
		shadowOf(f).receiveResult(req, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
	}

	private void fill(DemandActivity f, String contacts, String phone) {
		((EditText) view(f, R.id.edit_contacts)).setText(contacts);
		((EditText) view(f, R.id.ed_phone)).setText(phone);
	}

	private static String publish(DemandActivity f) throws Exception {
		// Clearing old toasts makes the wait below end only on the toast this click produces.
		ShadowToast.reset();
		click(f, R.id.btn_publish);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	// ---------- home ----------

	@Test
	public void homeLocatesShowsPlacesSwitchesSearchChoosesCityAndOpensScreens() throws Exception {
		// An empty city: the home must still locate and centre the map on the fix.
		BdMapActivity home = home("13700000001", "");
		assertEquals(LAT, mapStatus(home).target.latitude, 1e-9);
		assertEquals(LNG, mapStatus(home).target.longitude, 1e-9);

		// a hospital without a phone (third nearest), then one with
		markers(home).getChildAt(2).performClick();
		// Waits for a dialog holding tv_doctor_name, the hospital detail dialog, since another
		// dialog may be the latest one.
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_doctor_name) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("杭州骨科医院", text(d, R.id.tv_doctor_name));
		assertEquals("杭州市江干区天城路88号", text(d, R.id.tv_doctor_address));
		// A hospital with no phone shows this fixed text in place of a number.
		assertEquals("暂无联系方式", text(d, R.id.tv_doctor_phone));
		d.findViewById(R.id.btn_ok).performClick();
		markers(home).getChildAt(0).performClick();
		// Each marker click builds a new dialog, so the wait is for one other than the closed
		// dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() != d);
		assertEquals("0571-55501001", text(ShadowDialog.getLatestDialog(), R.id.tv_doctor_phone));

		// btn_medical switches to pharmacies (two markers) and renames tv_doc; btn_doctor switches
		// back to hospitals.
		click(home, R.id.btn_medical);
		waitFor(() -> markers(home).getChildCount() == 2);
		assertEquals("附近药店", text(home, R.id.tv_doc));
		click(home, R.id.btn_doctor);
		waitFor(() -> markers(home).getChildCount() == 3);
		assertEquals("陪医导诊", text(home, R.id.tv_doc));

		// the cities come from the server; choosing one saves it and moves the map
		click(home, R.id.map_city);
		ListView cities = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_servertype);
		waitFor(() -> cities.getAdapter().getCount() == 4);
		// Choosing the city at index 1 shows and saves it and centres the map on that city's
		// point; the title then follows the new position.
		pick(cities, 1);
		assertEquals("宁波市", text(home, R.id.map_city));
		assertEquals("宁波市", saved("city"));
		assertEquals(29.885259, mapStatus(home).target.latitude, 1e-9);
		waitFor(() -> text(home, R.id.map_title).startsWith("宁波"));

		// The user and message icons only start PersonActivity and MessageActivity.
		click(home, R.id.img_user);
		assertStarted(PersonActivity.class, next());
		click(home, R.id.img_message);
		assertStarted(MessageActivity.class, next());
	}

	// ---------- place search ----------

	@Test
	public void placeSearchFromTheHomeTitleMovesTheHomeMap() throws Exception {
		BdMapActivity home = home("13700000002", "杭州市");
		// The title opens the place search with an intent the result is later matched against.
		click(home, R.id.map_title);
		Intent req = next();
		assertStarted(PoiSearchActivity.class, req);
		PoiSearchActivity s = Robolectric.buildActivity(PoiSearchActivity.class, req).setup().get();
		ListView list = view(s, R.id.list_search);
		// places near the point, nearest first
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("杭州市江城医院", ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.item_addr_tv1)).getText().toString());

		// An empty search box is refused with a toast and no request.
		click(s, R.id.btn_search);
		assertEquals("请输入搜索项", ShadowToast.getTextOfLatestToast());
		((EditText) view(s, R.id.edit_search)).setText("骨科");
		click(s, R.id.btn_search);
		// Waits until the list holds exactly the one place the keyword finds.
		waitFor(() -> list.getAdapter().getCount() == 1
				&& "杭州骨科医院".equals(((com.selrivex.bean.MapAddress) list.getAdapter().getItem(0)).getName()));
		pick(list, 0);
		assertTrue(s.isFinishing());
		// The chosen place comes back as a result; the home centres the map on its coordinates and
		// shows its name in the title.
		shadowOf(home).receiveResult(req, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		assertEquals(30.2900, mapStatus(home).target.latitude, 1e-9);
		assertEquals(120.2400, mapStatus(home).target.longitude, 1e-9);
		waitFor(() -> text(home, R.id.map_title).equals("杭州骨科医院"));
	}

	/** The home's title and search button need a chosen city; one other than the located city is asked about first. */
	@Test
	public void homeNeedsAChosenCityAndPromptsWhenItDiffersFromTheLocatedOne() throws Exception {
		BdMapActivity home = home("13700000003", "");
		// With no chosen city the title and the search button each toast their own message and
		// start nothing.
		click(home, R.id.map_title);
		assertEquals("请先选择城市", ShadowToast.getTextOfLatestToast());
		click(home, R.id.img_btn_search);
		assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
		assertNull(next());
		click(home, R.id.map_city);
		ListView cities = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_servertype);
		waitFor(() -> cities.getAdapter().getCount() == 4);
		pick(cities, 0); // 杭州市, where the device is: no prompt
		click(home, R.id.img_btn_search);
		assertEquals("杭州市", ((ArrayList<?>) next().getSerializableExtra("city")).get(0));

		BdMapActivity other = openHome("上海市");
		// Kept so the prompt can be told apart from any dialog shown earlier.
		Dialog before = ShadowDialog.getLatestDialog();
		click(other, R.id.img_btn_search);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt != before);
		// The prompt names both the chosen city and the located one.
		assertTrue(text(prompt, R.id.textView1).contains("上海市") && text(prompt, R.id.textView1).contains("杭州市"));
		// The dialog_complain button carries the chosen city; pressing it goes on to the form with
		// that city.
		assertEquals("上海市", text(prompt, R.id.dialog_complain));
		assertNull(next());
		prompt.findViewById(R.id.dialog_complain).performClick();
		Intent i = next();
		assertStarted(DemandActivity.class, i);
		assertEquals(Arrays.asList("上海市", String.valueOf(LAT), String.valueOf(LNG)),
				i.getSerializableExtra("city"));
	}

	/** The map zoomed and the home left before the first fix; a place search at a point without an address. */
	@Test
	public void homeBeforeTheFirstFixAndPlaceSearchWhereNothingIsFound() throws Exception {
		signIn("13700000009");
		// shown, the fix not yet in (it comes when the looper idles): the user zooms, then leaves
		ActivityController<BdMapActivity> c = Robolectric.buildActivity(BdMapActivity.class).create().start().resume();
		((MapView) c.get().findViewById(R.id.bmapView)).getMap().setMapStatus(MapStatusUpdateFactory.zoomTo(15f));
		// The location client is read by reflection to check that destroying the home stopped it,
		// even before any fix arrived.
		Field f = BdMapActivity.class.getDeclaredField("mLocationClient");
		f.setAccessible(true);
		c.pause().stop().destroy();
		assertFalse(((LocationClient) f.get(c.get())).isStarted());

		ShadowToast.reset();
		Intent i = new Intent(app(), PoiSearchActivity.class).putExtra("latlng",
				new ArrayList<String>(Arrays.asList("0", "23.13", "113.26", "广州市")));
		PoiSearchActivity s = Robolectric.buildActivity(PoiSearchActivity.class, i).setup().get();
		// No place is known at this point, so the search toasts that nothing was found.
		waitForToast("抱歉，未能找到结果");
		EditText box = view(s, R.id.edit_search);
		box.setText("医院");
		box.setText(""); // cleared before any place came
		// Clearing the box while no results have come must leave the screen open.
		assertFalse(s.isFinishing());
	}

	// ---------- the order form ----------

	@Test
	public void orderFormShowsTypesTakesNoteHospitalShuttleAndExplains() throws Exception {
		DemandActivity f = form("13700000004");
		// The default type is charged at 30 per half hour and shows three items in the grid.
		assertEquals("普通陪诊(30元/半小时)", text(f, R.id.tx_common));
		assertEquals("30元/半小时", text(f, R.id.tx_server_price));
		assertEquals(3, ((GridView) view(f, R.id.girdview1)).getAdapter().getCount());
		click(f, R.id.rlt7);
		ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_servertype);
		assertEquals(3, types.getAdapter().getCount());
		// The type at index 2 sets 80 per half hour, and its grid holds four items.
		pick(types, 2);
		assertEquals("专家陪诊(80元/半小时)", text(f, R.id.tx_common));
		assertEquals("80元/半小时", text(f, R.id.tx_server_price));
		assertEquals(4, ((GridView) view(f, R.id.girdview1)).getAdapter().getCount());

		// rlt6 opens a text dialog; its btn_ok copies the text into tx_note.
		click(f, R.id.rlt6);
		Dialog note = ShadowDialog.getLatestDialog();
		((EditText) note.findViewById(R.id.ed_name)).setText("带病历");
		note.findViewById(R.id.btn_ok).performClick();
		assertEquals("带病历", text(f, R.id.tx_note));

		pickHospital(f, 2);
		assertEquals("浙江省人民医院", text(f, R.id.tx_hospital));

		click(f, R.id.rlt11); // shuttle off: the address rows do nothing
		click(f, R.id.rlt12);
		assertNull(next());
		// The latest dialog is still the note dialog, so neither disabled row opened one.
		assertTrue(ShadowDialog.getLatestDialog() == note);
		// Turning the shuttle switch on enables both address rows.
		click(f, R.id.swit3);
		assertTrue(view(f, R.id.rlt11).isEnabled() && view(f, R.id.rlt12).isEnabled());
		click(f, R.id.rlt12);
		Dialog detail = ShadowDialog.getLatestDialog();
		// rlt12 reuses the text dialog with a hint for the detailed address; its text goes into
		// edit_addr.
		assertEquals("请输入详细地址", ((EditText) detail.findViewById(R.id.ed_name)).getHint().toString());
		((EditText) detail.findViewById(R.id.ed_name)).setText("3号楼2单元");
		detail.findViewById(R.id.btn_ok).performClick();
		assertEquals("3号楼2单元", text(f, R.id.edit_addr));
		// the shuttle address comes from the place search, opened from the form
		click(f, R.id.rlt11);
		Intent req = next();
		assertStarted(PoiSearchActivity.class, req);
		// The form sends "1", the located fix and the located city to the place search.
		assertEquals(Arrays.asList("1", String.valueOf(LAT), String.valueOf(LNG), "杭州市"),
				req.getSerializableExtra("latlng"));
		PoiSearchActivity s = Robolectric.buildActivity(PoiSearchActivity.class, req).setup().get();
		ListView list = view(s, R.id.list_search);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		pick(list, 1);
		shadowOf(f).receiveResult(req, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		// The name of the picked place is shown in tx_demand_city.
		assertEquals("民生大药房(庆春店)", text(f, R.id.tx_demand_city));
		click(f, R.id.swit3);
		// Turning the switch off disables both rows again.
		assertFalse(view(f, R.id.rlt11).isEnabled() || view(f, R.id.rlt12).isEnabled());

		assertEquals("服务说明", text(f, R.id.tv_title_right));
		click(f, R.id.tv_title_right);
		assertStarted(ExplainActivity.class, next());
	}

	/** Amount = price per half hour x hours x 2, hours in steps of 0.5 and never under 2; the server charges the same. */
	@Test
	public void amountFollowsTypeAndHoursAndTheServerChargesIt() throws Exception {
		DemandActivity f = form("13700000005");
		// At the default type, 30 per half hour x 2.0 hours x 2 = 120.00.
		assertEquals("2.0", text(f, R.id.tx_hours));
		assertEquals("120.00", text(f, R.id.tx_RMB));
		// Minus at 2.0 hours stays at 2.0, the lower bound.
		click(f, R.id.img_minus);
		assertEquals("2.0", text(f, R.id.tx_hours));
		assertEquals("120.00", text(f, R.id.tx_RMB));
		click(f, R.id.img_plus);
		click(f, R.id.img_plus);
		click(f, R.id.img_plus);
		// Three pluses from 2.0 give 3.5 hours: 30 x 3.5 x 2 = 210.00.
		assertEquals("3.5", text(f, R.id.tx_hours));
		assertEquals("210.00", text(f, R.id.tx_RMB));
		click(f, R.id.img_minus);
		assertEquals("3.0", text(f, R.id.tx_hours));
		assertEquals("180.00", text(f, R.id.tx_RMB));
		click(f, R.id.rlt7);
		pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_servertype), 1);
		// The type at index 1 at 3.0 hours gives 300.00, i.e. 50 per half hour (300 / 6 half
		// hours).
		assertEquals("300.00", text(f, R.id.tx_RMB));

		fill(f, "王芳", "13700000005");
		pickHospital(f, 0);
		// A day ahead passes the 30-minute rule of the time picker.
		chooseTime(f, inMinutes(24 * 60));
		assertEquals("订单发布成功", publish(f));
		Intent order = next();
		assertStarted(OrderMapActivity.class, order);
		// The ordermap extra is the order JSON the server returned; its money must equal the
		// amount the form showed.
		assertEquals("300.00", new JSONObject(order.getStringExtra("ordermap")).getString("money"));
	}

	/** The time picker refuses a time less than 30 minutes ahead and keeps itself open. */
	@Test
	public void timeMustBeAtLeast30MinutesAhead() throws Exception {
		DemandActivity f = form("13700000006");
		// Zero minutes ahead is refused with a toast; no time is filled in and the picker stays
		// open.
		Dialog d = chooseTime(f, inMinutes(0));
		assertEquals("请选择大于当前时间 30分钟", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(f, R.id.tx_servetime));
		assertTrue(d.isShowing());
		ShadowToast.reset();
		// 29 minutes is still refused, so the bound is at least 30 minutes.
		d = chooseTime(f, inMinutes(29));
		assertEquals("请选择大于当前时间 30分钟", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(f, R.id.tx_servetime));
		d.dismiss();
		ShadowToast.reset();
		// 31 minutes is accepted: no toast, the picker closes and the time shows as year-month-day
		// hour:minute.
		Calendar c = inMinutes(31);
		d = chooseTime(f, c);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(d.isShowing());
		assertEquals(String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM", c), text(f, R.id.tx_servetime));
	}

	// ---------- publish ----------

	/** Each missing field has its toast, the shuttle's two only when the shuttle is on; nothing is sent till then. */
	@Test
	public void publishChecksEachField() throws Exception {
		DemandActivity f = form("13700000007");
		// The fields are checked in a fixed order: contact name, phone, hospital, time, then the
		// two shuttle addresses.
		assertEquals("请输入联系人姓名", publish(f));
		fill(f, "李雷", "");
		assertEquals("请输入电话号码", publish(f));
		fill(f, "李雷", "13700000007");
		assertEquals("请选择医院", publish(f));
		pickHospital(f, 1);
		assertEquals("请选择时间", publish(f));
		chooseTime(f, inMinutes(120));
		click(f, R.id.swit3);
		// The shuttle address is only required once the shuttle switch is on.
		assertEquals("请选择接送地址", publish(f));
		pickShuttleAddress(f);
		assertEquals("请填写详细地址", publish(f));
		// None of the refused publishes reached the order screen.
		assertNull(next());
		click(f, R.id.swit3); // shuttle off: the address is no longer needed
		assertEquals("订单发布成功", publish(f));
		assertStarted(OrderMapActivity.class, next());
	}

	/** A complete form stores the order (home then shows the unread message and leads to it); a second is refused. */
	@Test
	public void publishStoresTheOrderAndRefusesASecondOpenOne() throws Exception {
		DemandActivity f = form("13700000008");
		fill(f, "韩梅梅", "13700000008");
		((EditText) view(f, R.id.ed_jiujiren)).setText("韩父");
		pickHospital(f, 3);
		chooseTime(f, inMinutes(90));
		click(f, R.id.swit3);
		click(f, R.id.rlt12);
		Dialog detail = ShadowDialog.getLatestDialog();
		((EditText) detail.findViewById(R.id.ed_name)).setText("5号楼");
		detail.findViewById(R.id.btn_ok).performClick();
		pickShuttleAddress(f);
		assertEquals("订单发布成功", publish(f));
		// A successful publish finishes the form as it opens the order screen.
		assertTrue(f.isFinishing());
		Intent i = next();
		assertStarted(OrderMapActivity.class, i);
		JSONObject order = new JSONObject(i.getStringExtra("ordermap"));
		assertEquals("杭州市第一人民医院", order.getString("hospitalName"));
		assertEquals("韩父", order.getString("patientName"));
		// Default type and hours, so the amount is 120.00 as in the amount test.
		assertEquals("120.00", order.getString("money"));

		// back home: the unread message's dot shows and the search button leads to the open order
		SaveUserInfo.getInstance(app()).setUserInfo("city", "");
		// No city is saved, which otherwise makes the search button refuse; with an open order it
		// must lead to OrderMapActivity instead.
		BdMapActivity home = Robolectric.buildActivity(BdMapActivity.class).setup().get();
		waitFor(() -> view(home, R.id.img_point).getVisibility() == View.VISIBLE);
		// The open order is only known after the home's request returns, so the click is repeated
		// until the right intent appears; next consumes each attempt's intent.
		waitFor(() -> {
			click(home, R.id.img_btn_search);
			Intent n = next();
			return n != null && n.getComponent().getClassName().equals(OrderMapActivity.class.getName());
		});

		// A fresh form from the first form's intent, filled completely, so that only the open
		// order can be the reason for refusal.
		DemandActivity again = openForm(f.getIntent());
		fill(again, "韩梅梅", "13700000008");
		pickHospital(again, 0);
		chooseTime(again, inMinutes(120));
		assertEquals("您有未完成的订单", publish(again));
		// The refused order starts no order screen.
		assertNull(next());
	}
}
