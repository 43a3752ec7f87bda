/*
 * Tests password recovery. The screen asks for an address, the server issues a reset token, and
 * the second child of the view flipper takes the token and a new password entered twice. setUp
 * gives the server one account; requestCode covers the empty-address refusal and the switch to the
 * second child, and reset fills that child and submits it. server.resetToken reads the token the
 * server issued, so both the right code and a wrong one can be tried.
 */
package com.dorlevo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorlevo.TestSupport;
import com.dorlevo.utils.AppConfig;
import com.dorlevo.utils.StringUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.TreadmillServer;

@RunWith(RobolectricTestRunner.class)
public class RetrievePasswordActivityTest {
	static {
		TestSupport.server();
	}

	private TreadmillServer server;
	private RetrievePasswordActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetApp();
		server = TestSupport.server();
		server.addAccount("runner@example.com", StringUtils.md5("secret1"));
		activity = Robolectric.buildActivity(RetrievePasswordActivity_.class).setup().get();
	}

	private void requestCode() {
		activity.sendVerificationCodeRePsdBtn.performClick();
		assertEquals(activity.getString(R.string.accountNotNull), TestSupport.toast());
		// the first field has the focus when the screen opens, as on a phone
		assertEquals(activity.emailRePsdEdt, activity.getCurrentFocus());
		activity.emailRePsdEdt.setText("runner@example.com");
		activity.sendVerificationCodeRePsdBtn.performClick();
		// Child 1 appears only after the server answers, hence the wait.
		TestSupport.waitFor(() -> activity.viewFlipperRePsd.getDisplayedChild() == 1);
	}

	private void reset(String token, String password) {
		activity.verificationCodeRePsdEdt.setText(token);
		activity.newPasswordRePsdEdt.setText(password);
		activity.confirmNewPasswordRePsdEdt.setText(password);
		activity.okRePsdBtn.performClick();
	}

	@Test
	public void theIssuedCodeResetsThePasswordAndTheNewOneSignsIn() {
		requestCode();
		reset(server.resetToken("runner@example.com"), "newpass1");
		TestSupport.waitFor(activity::isFinishing);
		// The server now holds the md5 of the new password.
		assertEquals(StringUtils.md5("newpass1"), server.password("runner@example.com"));

		// The screen opened next is the sign-in, where the new password must work.
		LoginActivity login = TestSupport.startNext(activity);
		LoginActivityTest.signIn(login, "runner@example.com", "newpass1");
		TestSupport.waitFor(() -> AppConfig.isLogined);
	}

	@Test
	public void aWrongCodeIsRefused() {
		requestCode();
		// Appending a digit yields a code that differs from the one issued.
		reset(server.resetToken("runner@example.com") + "9", "newpass1");
		String wrong = activity.getString(R.string.activateError);
		TestSupport.waitFor(() -> wrong.equals(TestSupport.toast()));
		// The old password hash is untouched and the screen stays open.
		assertEquals(StringUtils.md5("secret1"), server.password("runner@example.com"));
		assertTrue(!activity.isFinishing());
	}
}
