/*
 * Serves as the base class for Robolectric tests that drive the app against a local HTTP server.
 * The server starts once, when the class loads, and its address is put in a system property;
 * before each test the user store is reset and the server is brought up. waitFor idles the main
 * looper until a condition holds. signIn walks LoginActivity through the SMS code flow. post,
 * placeOrder and signInElsewhere talk to the server directly, with the same headers the app sends.
 */
package com.selrivex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsatec.bdys.R;
import com.selrivex.activity.LoginActivity;
import com.selrivex.server.SaveUserInfo;

import com.selrivex.util.Constant;
import com.selrivex.util.URLencrypt;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.StandInServer;

/**
 * Runs the app under Robolectric against the stand-in server, started once per JVM on a free
 * port; the app is pointed at it through the bdys.url setting before Constant is first read.
 */
public abstract class AppTest {
	/**
	 * Static, so all tests in one JVM share a single server and its state.
	 */
	protected static final StandInServer server = startServer();

	private static StandInServer startServer() {
		// Port 0 asks for any free port; getPort reports the one chosen.
		StandInServer s = StandInServer.start(0);
		System.setProperty("bdys.url", "http://127.0.0.1:" + s.getPort());
		return s;
	}

	/** Each test has a new Application: forget the user kept by the previous one; the server is up. */
	@Before
	public void forgetSavedUser() throws Exception {
		// Undoes a test that left the server down.
		server.down(false);
		// Clears the private static instance by reflection, so that getInstance builds a new store
		// for this test's Application.
		Field f = SaveUserInfo.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Idles the main looper until the condition holds (server answers come on it). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Gives up after ten seconds; the 20 ms sleeps between checks give the server's threads
		// time to reply.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs the posted main-thread work, where the app handles responses, before each
			// check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** The screen the activity started last, without taking it off the record. */
	protected static Intent started() {
		// Peeking leaves the intent queued, so a test can still take it with
		// getNextStartedActivity.
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
	}

	protected static String saved(String key) {
		return SaveUserInfo.getInstance(RuntimeEnvironment.getApplication()).getUserInfo(key);
	}

	/** Signs in through LoginActivity with the code the server sent. */
	protected static LoginActivity signIn(String phone) throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_user)).setText(phone);
		login.findViewById(R.id.get_sms).performClick();
		// The server records the code it sent, so the test reads it from the server instead of an
		// SMS.
		waitFor(() -> server.codeOf(phone) != null);
		((EditText) login.findViewById(R.id.et_paword)).setText(server.codeOf(phone));
		login.findViewById(R.id.btn_register).performClick();
		// Signed in once a non-empty access_key has been saved.
		waitFor(() -> !saved("access_key").equals(""));
		return login;
	}

	/** POSTs to the server with the headers VolleyInfo.RequestPosts sends (u, t, a). */
	protected static JSONObject post(String url, JSONObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		// Header u is the saved account, t is fixed at 1, and a is what URLencrypt.Url gives for
		// this URL.
		c.setRequestProperty("u", saved("account"));
		c.setRequestProperty("t", "1");
		c.setRequestProperty("a", URLencrypt.Url(url, RuntimeEnvironment.getApplication()));
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
	}

	/** Places 2 hours of service type 1 (120.00) for the signed-in user, as DemandActivity sends it. */
	protected static JSONObject placeOrder(String patient, String hospital) throws Exception {
		// Returns the order object nested under result in the response.
		return post(Constant.URL_Addorder, new JSONObject().put("userid", saved("id")).put("servicetypeid", 1)
				.put("patientname", patient).put("contactsname", "联系人").put("contactsphone", saved("phone"))
				.put("hospitalname", hospital).put("hospitalid", 1).put("starttime", "2030-01-02 09:00")
				.put("duration", 2).put("description", "").put("shuttle", 0).put("shuttleplace", "")
				.put("shuttledetail", "")).getJSONObject("result").getJSONObject("order");
	}

	/** Another device signs in with the same phone: the server gives it a new key. */
	protected static void signInElsewhere(String phone) throws Exception {
		// Requests a code and registers with it under token "other", as a second device would.
		post(Constant.URL_GetCode, new JSONObject().put("phone", phone).put("type", 1));
		post(Constant.URL_Register, new JSONObject().put("phone", phone).put("verifycode", server.codeOf(phone))
				.put("type", 1).put("ptype", 1).put("token", "other"));
	}

	protected static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		v.performClick();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Checks only the latest toast, so an earlier matching toast does not satisfy it.
	 */
	protected static void waitForToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
