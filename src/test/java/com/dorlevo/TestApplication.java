/*
 * Hosts the tests with BaseApplication's behavior, differing only in onTerminate.
 */
package com.dorlevo;

import com.dorlevo.base.BaseApplication;

/**
 * The app's BaseApplication as the tests' host. Robolectric calls onTerminate after every test, and
 * the app's onTerminate ends the process (System.exit), which would end the test run with it; here the
 * test's end ends nothing more. Everything else is BaseApplication's own.
 */
public class TestApplication extends BaseApplication {
	/**
	 * There is no super call, so none of BaseApplication's teardown runs either.
	 */
	@Override
	public void onTerminate() {
	}
}
