/*
 * Tests LoginDB's saved sign-ins against a freshly reset app in each test. The test saves two
 * accounts, saves the first again with a later time, then checks lookup by account, the latest
 * sign-in and deletion by uid.
 */
package com.dorlevo.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorlevo.TestSupport;
import com.dorlevo.model.LoginModel;
import com.dorlevo.model.UserModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginDBTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.resetApp();
	}

	/**
	 * Only uid, account and lastLoginTime are set; all other fields keep their defaults.
	 */
	private static LoginModel login(int uid, String account, long time) {
		LoginModel lm = new LoginModel();
		lm.ueser = new UserModel();
		lm.ueser.uid = uid;
		lm.ueser.account = account;
		lm.lastLoginTime = time;
		return lm;
	}

	@Test
	public void keepsTheLastSignInAndDeletesIt() {
		// No sign-in is stored before the first save.
		assertNull(LoginDB.getLastLoginInfo());
		assertTrue(LoginDB.saveUser(login(7, "a@example.com", 1000000000000L)));
		assertTrue(LoginDB.saveUser(login(8, "b@example.com", 1000000000500L)));
		// saving the same account again updates its row
		assertTrue(LoginDB.saveUser(login(7, "a@example.com", 1000000000900L)));

		assertEquals(7, LoginDB.getUserLoginInfo("a@example.com").ueser.uid);
		LoginModel last = LoginDB.getLastLoginInfo();
		assertEquals("a@example.com", last.ueser.account);
		// The time 1000000000900 is later than 1000000000500, so the updated first account is the
		// latest sign-in.
		assertEquals(1000000000900L, last.lastLoginTime);

		assertTrue(LoginDB.deleteUser(7));
		assertNull(LoginDB.getUserLoginInfo("a@example.com"));
		// A second delete finds no row and returns false.
		assertFalse(LoginDB.deleteUser(7));
		// With the first account gone, the second account's row is now the latest.
		assertEquals("b@example.com", LoginDB.getLastLoginInfo().ueser.account);
	}
}
