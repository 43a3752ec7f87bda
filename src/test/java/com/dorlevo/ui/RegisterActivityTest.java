/*
 * Tests RegisterActivity_ against the server, where setUp creates one taken account. Typing an
 * address sends an "exists" request whose answer switches an availability image. Signing up checks
 * the form locally before asking the server, and a successful registration stores uid, account and
 * a salted password hash in preferences, then shows a dialog leading either to profile editing or
 * to sign-in. server.received() lists requests as entries such as "account.php exists", which lets
 * the tests count what reached the server.
 */
package com.dorlevo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.dorlevo.TestSupport;
import com.dorlevo.ui.other.EditUserInfoActivity_;
import com.dorlevo.utils.PreferenceUtils;
import com.dorlevo.utils.StringUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.TreadmillServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
	static {
		TestSupport.server();
	}

	private TreadmillServer server;
	private RegisterActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetApp();
		server = TestSupport.server();
		server.addAccount("taken@example.com", StringUtils.md5("secret1"));
		// Built after the taken account exists, so every test starts from the same server state.
		activity = Robolectric.buildActivity(RegisterActivity_.class).setup().get();
	}

	/**
	 * Returns the resource id the drawable was created from, or 0 while no background is set, so
	 * polls can run before the image changes.
	 */
	private static int resId(Drawable d) {
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	private String signUp(String account, String password, String again) {
		activity.accountRegisterEdt.setText(account);
		activity.passwordRegisterEdt.setText(password);
		activity.rePasswordRegisterEdt.setText(again);
		activity.signUpRegiserBtn.performClick();
		// The toast is read at once: the local checks show theirs synchronously, while a server
		// answer must be awaited by the caller.
		return TestSupport.toast();
	}

	@Test
	public void typingAnAddressShowsWhetherItIsFree() {
		activity.accountRegisterEdt.setText("taken@example.com");
		TestSupport.waitFor(() -> resId(activity.isAvailableRegisterImg.getBackground()) == R.drawable.account_is_not_avaliable);
		activity.accountRegisterEdt.setText("free@example.com");
		TestSupport.waitFor(() -> resId(activity.isAvailableRegisterImg.getBackground()) == R.drawable.account_is_avaliable);
		// Exactly two exists requests, one for each text change.
		assertEquals(2, server.received().stream().filter(r -> r.equals("account.php exists")).count());
	}

	@Test
	public void refusesBadFormsAndTakenAddresses() {
		// The checks run in this order: empty account, empty password, the two passwords
		// differing, then a password that fails the format rule, which "abc" does and "secret1"
		// does not.
		assertEquals(activity.getString(R.string.accountNotNull), signUp("", "secret1", "secret1"));
		assertEquals(activity.getString(R.string.passwordNotNull), signUp("new@example.com", "", "secret1"));
		assertEquals(activity.getString(R.string.enterPasswordTwice), signUp("new@example.com", "secret1", "secret2"));
		assertEquals(activity.getString(R.string.pleaseInputRightPassword), signUp("new@example.com", "abc", "abc"));

		signUp("taken@example.com", "secret1", "secret1");
		String taken = activity.getString(R.string.emailHasBennRegs);
		TestSupport.waitFor(() -> taken.equals(TestSupport.toast()));
		// only the taken address reached the server's register
		assertEquals(1, server.received().stream().filter(r -> r.equals("account.php register")).count());
		// accountId gives -1 for an unknown account, so the new address was never created.
		assertEquals(-1, server.accountId("new@example.com"));
	}

	@Test
	public void registersStoresTheAccountAndOffersSignInOrProfile() {
		signUp("new@example.com", "secret1", "secret1");
		// Both the account on the server and the dialog must exist before the rest is checked.
		TestSupport.waitFor(() -> server.accountId("new@example.com") > 0 && ShadowDialog.getLatestDialog() != null);
		// The server holds the md5 of the chosen password.
		assertEquals(StringUtils.md5("secret1"), server.password("new@example.com"));
		Context app = activity.getApplicationContext();
		assertEquals(server.accountId("new@example.com"), PreferenceUtils.getPrefInt(app, "uid", 0));
		assertEquals("new@example.com", PreferenceUtils.getPrefString(app, "account", ""));
		// a salted hash is kept, not the md5 that the server takes in place of the password
		String kept = PreferenceUtils.getPrefString(app, "password", "");
		assertTrue(kept.length() > 0 && !kept.contains(StringUtils.md5("secret1")));

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.registerSuccess), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		dialog.findViewById(R.id.positiveButton).performClick();
		// getNextStartedActivity consumes the intent it returns, so the next call below sees only
		// the negative button's intent.
		assertEquals(EditUserInfoActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		dialog.findViewById(R.id.negativeButton).performClick();
		assertEquals(LoginActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
