package com.dorlevo.ui.other;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlevo.TestSupport;
import com.dorlevo.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import stubs.server.TreadmillServer;

@RunWith(RobolectricTestRunner.class)
public class VersionInfoActivityTest {
	static {
		TestSupport.server();
	}

	private TreadmillServer server;
	private VersionInfoActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetApp();
		server = TestSupport.server();
		activity = Robolectric.buildActivity(VersionInfoActivity_.class).setup().get();
	}

	@Test
	public void showsTheVersionAndInstallsTheNewerApkFromTheServer() throws Exception {
		assertEquals("1", activity.versionCodeVerInfoTxt.getText().toString());
		assertEquals("1.0", activity.softNameVerInfoTxt.getText().toString());

		activity.updateVerInfoTxt.performClick();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals(Arrays.asList("revision.php request"), server.received());
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("Version 2: a newer build offered by the stand-in server.",
				((TextView) offer.findViewById(R.id.message)).getText().toString());
		offer.findViewById(R.id.positiveButton).performClick();

		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(server.apkBytes(), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		ProgressBar progress = (ProgressBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.update_progress);
		assertEquals(100, progress.getProgress());
	}

	@Test
	public void saysItIsTheLatestWhenTheServerHasNothingNewer() {
		server.setRevision(1, "Version 1");
		activity.updateVerInfoTxt.performClick();
		String latest = activity.getString(R.string.latest_version);
		TestSupport.waitFor(() -> latest.equals(TestSupport.toast()));
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
