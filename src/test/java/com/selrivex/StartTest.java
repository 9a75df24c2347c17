/*
 * Tests where the launcher activity named in the manifest leads. launch resolves the package's
 * launch intent, builds that activity, waits until it starts another screen and returns that
 * intent. The tests then check three things: the first-run path through the three-page guide to
 * LoginActivity, that a saved phone leads straight to BdMapActivity, and that a splash paused and
 * resumed, plus a second splash closed with back, start exactly one screen.
 */
package com.selrivex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.lorsatec.bdys.R;
import com.selrivex.activity.GifActivity;
import com.selrivex.activity.GuideActivity;
import com.selrivex.activity.LoginActivity;
import com.selrivex.map.BdMapActivity;
import com.selrivex.server.SaveUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app's start: the launcher the manifest names, its splash, and the screen it leads to. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

	private Intent launch() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.lorsatec.bdys");
		// The class name is taken from the intent, so the test follows whatever the manifest
		// declares.
		Class<? extends Activity> splash = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		System.out.println("Screen: " + splash.getSimpleName());
		Robolectric.buildActivity(splash, launch).setup();
		// The splash starts its next screen through the main looper, which waitFor idles.
		waitFor(() -> started() != null);
		Intent next = started();
		System.out.println("Screen: " + next.getComponent().getShortClassName());
		return next;
	}

	@Test
	public void firstStartGoesThroughTheGuideToSignIn() throws Exception {
		Intent next = launch();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		Activity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		// The start button is on the last of the three pages.
		pager.setCurrentItem(2);
		pager.findViewById(R.id.iv_start_weibo).performClick();
		// Read from the guide's shadow, since the guide started it.
		Intent login = org.robolectric.Shadows.shadowOf(guide).getNextStartedActivity();
		assertNotNull(login);
		System.out.println("Screen: " + login.getComponent().getShortClassName());
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
	}

	@Test
	public void savedPhoneGoesStraightToTheMap() throws Exception {
		// A saved phone alone is enough for launch to skip the guide.
		SaveUserInfo.getInstance(RuntimeEnvironment.getApplication()).setUserInfo("phone", "13800000000");
		assertEquals(BdMapActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void splashLeftAndReturnedToOpensTheNextScreenOnceAndNoneAfterBack() throws Exception {
		ActivityController<GifActivity> left = Robolectric.buildActivity(GifActivity.class).setup();
		// Lets real time pass before the first splash is paused and brought back.
		Thread.sleep(500);
		left.pause().stop().restart().start().resume();
		// A second splash left with back must not add a screen of its own.
		Robolectric.buildActivity(GifActivity.class).setup().get().onBackPressed();
		waitFor(() -> started() != null);
		// Waits and idles again, so any delayed second start would be queued before the checks.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(GuideActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		// Exactly one screen was started: the queue is empty after taking it.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
