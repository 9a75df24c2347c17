package com.selrivex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.lorsatec.bdys.R;
import com.selrivex.activity.LoginActivity;
import com.selrivex.server.SaveUserInfo;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.StandInServer;

/**
 * Runs the app under Robolectric against the stand-in server, started once per JVM on a free
 * port; the app is pointed at it through the bdys.url setting before Constant is first read.
 */
public abstract class AppTest {
	protected static final StandInServer server = startServer();

	private static StandInServer startServer() {
		StandInServer s = StandInServer.start(0);
		System.setProperty("bdys.url", "http://127.0.0.1:" + s.getPort());
		return s;
	}

	/** Each test has a new Application: forget the user kept by the previous one. */
	@Before
	public void forgetSavedUser() throws Exception {
		Field f = SaveUserInfo.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Idles the main looper until the condition holds (server answers come on it). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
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
		waitFor(() -> server.codeOf(phone) != null);
		((EditText) login.findViewById(R.id.et_paword)).setText(server.codeOf(phone));
		login.findViewById(R.id.btn_register).performClick();
		waitFor(() -> !saved("access_key").equals(""));
		return login;
	}

	protected static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		v.performClick();
	}
}
