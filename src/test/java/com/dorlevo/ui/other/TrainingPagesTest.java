package com.dorlevo.ui.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dorlevo.TestSupport;
import com.dorlevo.model.TrainModeModel;
import com.dorlevo.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/** TrainingModeFragment and RaceModeFragment, which nothing in the app opens, in a plain host. */
@RunWith(RobolectricTestRunner.class)
public class TrainingPagesTest {

	private FragmentActivity host;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetApp();
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
	}

	@Test
	public void bothPagesOpenWithTheirLayouts() {
		TrainingModeFragment training = new TrainingModeFragment();
		host.getFragmentManager().beginTransaction().add(android.R.id.content, training).commitNow();
		GridView grid = (GridView) training.getView().findViewById(R.id.contentTrainFragGridView);
		assertEquals(6, grid.getAdapter().getCount());
		View item = grid.getAdapter().getView(5, null, grid);
		assertEquals("训练程式5", ((TextView) item.findViewById(R.id.trainNameTrFragTxt)).getText().toString());
		assertNotNull(item.findViewById(R.id.itemBgTrFragTxt));

		RaceModeFragment race = RaceModeFragment_.builder().build();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, race).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		ArrayList<View> title = new ArrayList<View>();
		race.getView().findViewsWithText(title, host.getString(R.string.raceMode), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, title.size());
	}

	@Test
	public void aTrainingModeWithItsPictureCanBeSerialized() throws Exception {
		TrainingModeFragment training = new TrainingModeFragment();
		host.getFragmentManager().beginTransaction().add(android.R.id.content, training).commitNow();
		GridView grid = (GridView) training.getView().findViewById(R.id.contentTrainFragGridView);
		TrainModeModel mode = (TrainModeModel) grid.getAdapter().getItem(0);
		mode.bgBtMap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(mode);
	}
}
