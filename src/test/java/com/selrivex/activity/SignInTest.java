/*
 * Robolectric tests that drive the two sign-in screens, LoginActivity and AgainLogin, by typing
 * into their views and clicking, then check toasts, saved user fields, started intents and the
 * codes the test server recorded. Inherited helpers from AppTest do the typing, the polling
 * (waitFor, waitForToast), the reading of saved fields (saved) and a full sign-in (signIn). Three
 * tests loop over both screens, which answer to the same view ids. Tests that need a signed-in
 * user call signIn first, because the exit dialog and the double-back sign-out act on saved state.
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
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorsatec.bdys.R;
import com.selrivex.AppTest;
import com.selrivex.map.BdMapActivity;
import com.selrivex.util.Constant;
import com.tencent.android.tpush.XGPushConfig;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Asking for a code, signing in, being signed in elsewhere, and the agreement link. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTest {

	@Test
	public void codeIsRefusedForAShortPhoneAndSentForAFullOne() throws Exception {
		// Each pass builds a fresh screen, so nothing typed on the first screen carries over to
		// the second.
		for (Class<? extends Activity> screen : new Class[] {LoginActivity.class, AgainLogin.class}) {
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			// Seven digits is short of a full phone number, so the screen must toast at once
			// without asking the server for a code.
			type(activity, R.id.et_user, "1380000");
			click(activity, R.id.get_sms);
			assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
			// A different number per screen keeps the code the server records for one pass from
			// being read by the other.
			String phone = screen == LoginActivity.class ? "13800000101" : "13800000102";
			type(activity, R.id.et_user, phone);
			click(activity, R.id.get_sms);
			// The toast only appears after the request returns, so it is polled for rather than
			// read straight away.
			waitForToast("验证码已发送");
			// codeOf gives the code the server issued for that phone; it must be exactly six
			// digits.
			assertTrue(server.codeOf(phone).matches("\\d{6}"));
		}
	}

	@Test
	public void wrongCodeStaysAndRightCodeSavesTheUserAndOpensTheMap() throws Exception {
		String phone = "13800000103";
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_user, phone);
		click(login, R.id.get_sms);
		waitFor(() -> server.codeOf(phone) != null);
		// Chooses a code that cannot match the issued one: if the server happened to issue 000000,
		// 111111 is typed instead.
		type(login, R.id.et_paword, "000000".equals(server.codeOf(phone)) ? "111111" : "000000");
		click(login, R.id.btn_register);
		waitForToast("验证码错误");
		// A wrong code must neither leave the screen nor store a key; saved reads an unset field
		// as "".
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", saved("access_key"));

		type(login, R.id.et_paword, server.codeOf(phone));
		click(login, R.id.btn_register);
		// Saving happens after the reply, so the test waits for a non-empty key before reading the
		// other fields.
		waitFor(() -> !saved("access_key").equals(""));
		assertEquals(phone, saved("account"));
		assertEquals(phone, saved("phone"));
		assertFalse(saved("id").equals(""));
		assertEquals(16, saved("access_key").length());
		// The saved token must equal the push token the push library reports for this application.
		assertEquals(XGPushConfig.getToken(RuntimeEnvironment.getApplication()), saved("token"));
		assertEquals(BdMapActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aFailedSignInRequestClosesTheLoadingDialogAndSaysSo() throws Exception {
		for (Class<? extends Activity> screen : new Class[] {LoginActivity.class, AgainLogin.class}) {
			ShadowToast.reset();
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			type(activity, R.id.et_user, "13800000106");
			type(activity, R.id.et_paword, "123456");
			// With the server down the sign-in request fails; it is brought back up right after
			// the toast so later steps can reach it.
			server.down(true);
			click(activity, R.id.btn_register);
			waitForToast("服务器连接失败");
			server.down(false);
			// The latest dialog is the loading dialog opened by the click; a failed request must
			// leave it closed.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertNull(shadowOf(activity).getNextStartedActivity());
		}
	}

	/**
	 * Returns null until a showing dialog with a btn_ok view exists, which lets waitFor poll it.
	 */
	private static Dialog exitDialog() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(R.id.btn_ok) != null) {
				return dialog;
			}
		}
		return null;
	}

	@Test
	public void signedInElsewhereShowsTheExitDialogAndSigningInAgainWorks() throws Exception {
		String phone = "13800000104";
		signIn(phone);
		// Kept so the last wait only passes once the sign-in on AgainLogin has stored a different
		// key.
		String firstKey = saved("access_key");
		signInElsewhere(phone);

		// Opening MessageActivity after the second sign-in elsewhere is what brings up the exit
		// dialog, so the test waits for it.
		Robolectric.buildActivity(MessageActivity.class).setup();
		waitFor(() -> exitDialog() != null);
		exitDialog().findViewById(R.id.btn_ok).performClick();
		// Pressing the dialog's button must lead to AgainLogin; its intent is then used to build
		// that screen.
		Intent again = started();
		assertEquals(AgainLogin.class.getName(), again.getComponent().getClassName());

		AgainLogin screen = Robolectric.buildActivity(AgainLogin.class, again).setup().get();
		type(screen, R.id.et_user, phone);
		click(screen, R.id.get_sms);
		waitForToast("验证码已发送");
		type(screen, R.id.et_paword, server.codeOf(phone));
		click(screen, R.id.btn_register);
		waitFor(() -> !saved("access_key").equals(firstKey));
		assertEquals(BdMapActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void doubleBackOnAgainLoginSignsOutAndClosesTheScreens() throws Exception {
		signIn("13800000105");
		// GuideActivity is opened first so the second back press can be shown to finish it as well
		// as AgainLogin.
		Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		AgainLogin screen = Robolectric.buildActivity(AgainLogin.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only warns and keeps the screen open.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("再次点击退出"));
		assertFalse(screen.isFinishing());
		// The second press clears the saved phone and finishes both screens.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("", saved("phone"));
		assertTrue(screen.isFinishing());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void agreementLinkOpensTheUserAgreement() throws Exception {
		for (Class<? extends Activity> screen : new Class[] {LoginActivity.class, AgainLogin.class}) {
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			click(activity, R.id.tx_xieyi_web);
			// The agreement link only starts an intent; the test builds AgreementActivity from it
			// to check the title and the URL its WebView loaded.
			Intent intent = shadowOf(activity).getNextStartedActivity();
			Activity agreement = Robolectric.buildActivity(AgreementActivity.class, intent).setup().get();
			assertEquals("用户协议", ((TextView) agreement.findViewById(R.id.title)).getText().toString());
			assertEquals(Constant.URL_Agreement,
					shadowOf((WebView) agreement.findViewById(R.id.webview)).getLastLoadedUrl());
		}
	}
}
