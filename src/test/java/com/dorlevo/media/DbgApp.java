package com.dorlevo.media;

/** TEMPORARY (debug only, to be removed): BaseApplication without System.exit at teardown. */
public class DbgApp extends com.dorlevo.base.BaseApplication {
	@Override
	public void onTerminate() {
	}
}
