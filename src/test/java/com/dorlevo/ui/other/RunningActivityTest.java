package com.dorlevo.ui.other;

import static org.junit.Assert.*;

import com.dorlevo.TestSupport;
import com.dorlevo.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RunningActivityTest {
	static {
		TestSupport.server();
	}

	@Test
	public void probe() throws Exception {
		RunningScreen s = new RunningScreen();
		s.data(0x58, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		s.touchStartStop();
		System.out.println("SENT " + s.ble.sentCommands);
		RunningScreen.later(350);
		System.out.println("SENT " + s.ble.sentCommands);
	}
}
