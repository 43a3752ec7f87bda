/*
 * Lets the user set a workout goal of time, distance, calories or pulse, encodes it as a hex
 * command string, sends it over Bluetooth through the running activity and records it in
 * preferences. onCreateView binds the views and keypads, selects time mode and loads the
 * age-to-HRC tables, then wires the mode and confirm buttons. Three keypad listeners build digit
 * buffers held in shared fields. The numeric one feeds getWheelValue, which clamps and displays
 * the value, and the age one looks up a pulse by age in the HRC table picked by hrcFlag. Each
 * confirm reads the displayed text, encodes and sends it, saves a prefixed target string and then
 * replaces this fragment with DefaultSettingFragment.
 */
package com.dorlevo.ui.other;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorlevo.ui.R;
import com.dorlevo.ui.RunningMainActivity;
import com.dorlevo.utils.Constant;
import com.dorlevo.utils.PreferenceUtils;
import com.dorlevo.utils.StringUtils;
import com.dorlevo.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class GoalModeFragment extends Fragment {

	/**
	 * 1时间; 2距离; 3卡路里; 4脉率
	 */
	private int flagTargetGoal;

	// 目标类型参数
	private String mMidFix;
	/**
	 * Target string saved to preferences on confirm. It is the mode number, "X" and the displayed
	 * value, e.g. "2X12.5"; pulse mode adds "Y" with the HRC number and "Z" with the pulse.
	 */
	private String mTarget = "";
	// 数据头
	private String headPostFix = "24584d";
	// 数据尾部
	private String tailPostFix = "2a2a0d0a";
	private TextView noticeGoalModeTxt;
	private RadioButton tarTimeSetFragRBtn;
	private RadioButton tarDistanceSetFragRBtn;
	private RadioButton tarCaloriesSetFragRBtn;
	private RadioButton tarPulseSetFragRBtn;
	private RadioButton tarHrc1SetFragRBtn;
	private RadioButton tarHrc2SetFragRBtn;
	private RadioButton tarHrc3SetFragRBtn;
	private LinearLayout one;
	private LinearLayout two;
	private Button okTargetFragBtn;
	private Button numTargetTxt;
	private Button unitTargetTxt;
	private Button pulseAgeTargetTxt;
	private Button pulseTargetTxt;
	private Button okPulseTargetFragBtn;
	private Button pulseTimeTargetTxt;
	private FragmentManager mFrManager;
	private Button zeroBtn;
	private Button oneBtn;
	private Button twoBtn;
	private Button threeBtn;
	private Button fourBtn;
	private Button fiveBtn;
	private Button sixBtn;
	private Button sevenBtn;
	private Button eightBtn;
	private Button nineBtn;
	private Button deleteBtn;

	private Button ageZeroBtn;
	private Button ageOneBtn;
	private Button ageTwoBtn;
	private Button ageThreeBtn;
	private Button ageFourBtn;
	private Button ageFiveBtn;
	private Button ageSixBtn;
	private Button ageSevenBtn;
	private Button ageEightBtn;
	private Button ageNineBtn;
	private Button ageDeleteBtn;

	private Button timeZeroBtn;
	private Button timeOneBtn;
	private Button timeTwoBtn;
	private Button timeThreeBtn;
	private Button timeFourBtn;
	private Button timeFiveBtn;
	private Button timeSixBtn;
	private Button timeSevenBtn;
	private Button timeEightBtn;
	private Button timeNineBtn;
	private Button timeDeleteBtn;

	/**
	 * Starts at 1, so HRC1 applies until another HRC button is clicked.
	 */
	private int hrcFlag = 1;
	/**
	 * Age-key to pulse-value tables, filled once by setHrcValues from string arrays; getHrcValues
	 * reads the one that hrcFlag selects.
	 */
	private Map<String, String> hrc1Maps = new HashMap<String, String>();
	private Map<String, String> hrc2Maps = new HashMap<String, String>();
	private Map<String, String> hrc3Maps = new HashMap<String, String>();
	private String[] ageKeys;
	private String[] hrc1Values;
	private String[] hrc2Values;
	private String[] hrc3Values;
	/**
	 * Raw digit buffers for the age, pulse-time and numeric keypads; clearTextValue empties all
	 * three along with the displays.
	 */
	private String AgeDigitnum = "";
	private String TimeDigitnum = "";
	private String TDCDigitnum = "";
	/**
	 * Buffer caps: the numeric keypad takes at most 3 digits, and the age and time keypads take 2
	 * each.
	 */
	private int TDCLength = 3;
	private int AgeTimeLength = 2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView must run first, because initDate and setListener use the views it binds.
		// setListener's handler on okTargetFragBtn then replaces the keypad listener that initView
		// gave it.
		View view = inflater.inflate(R.layout.fragment_goal_mode_page,
				container, false);
		// 初始化控件
		initView(view);

		// 初始化数据
		initDate();

		// 添加监听器
		setListener();

		// 初始化碎片管理类
		mFrManager = getActivity().getFragmentManager();

		return view;
	}

	/**
	 * Binds each view by id and attaches one shared listener per keypad; each listener switches on
	 * the clicked view's id.
	 */
	private void initView(View view) {
		noticeGoalModeTxt = (TextView) view
				.findViewById(R.id.noticeGoalModeTxt);
		pulseAgeTargetTxt = (Button) view.findViewById(R.id.pulseAgeTargetTxt);
		pulseTimeTargetTxt = (Button) view
				.findViewById(R.id.pulseTimeTargetTxt);
		pulseTargetTxt = (Button) view.findViewById(R.id.pulseTargetTxt);
		okPulseTargetFragBtn = (Button) view
				.findViewById(R.id.okPulseTargetFragBtn);

		tarTimeSetFragRBtn = (RadioButton) view
				.findViewById(R.id.tarTimeSetFragRBtn);
		tarDistanceSetFragRBtn = (RadioButton) view
				.findViewById(R.id.tarDistanceSetFragRBtn);
		tarCaloriesSetFragRBtn = (RadioButton) view
				.findViewById(R.id.tarCaloriesSetFragRBtn);
		tarPulseSetFragRBtn = (RadioButton) view
				.findViewById(R.id.tarPulseSetFragRBtn);
		tarHrc1SetFragRBtn = (RadioButton) view
				.findViewById(R.id.tarHrc1SetFragRBtn);
		tarHrc2SetFragRBtn = (RadioButton) view
				.findViewById(R.id.tarHrc2SetFragRBtn);
		tarHrc3SetFragRBtn = (RadioButton) view
				.findViewById(R.id.tarHrc3SetFragRBtn);
		one = (LinearLayout) view.findViewById(R.id.one);
		two = (LinearLayout) view.findViewById(R.id.two);
		zeroBtn = (Button) view.findViewById(R.id.zeroBtn);
		oneBtn = (Button) view.findViewById(R.id.oneBtn);
		twoBtn = (Button) view.findViewById(R.id.twoBtn);
		threeBtn = (Button) view.findViewById(R.id.threeBtn);
		fourBtn = (Button) view.findViewById(R.id.fourBtn);
		fiveBtn = (Button) view.findViewById(R.id.fiveBtn);
		sixBtn = (Button) view.findViewById(R.id.sixBtn);
		sevenBtn = (Button) view.findViewById(R.id.sevenBtn);
		eightBtn = (Button) view.findViewById(R.id.eightBtn);
		nineBtn = (Button) view.findViewById(R.id.nineBtn);
		numTargetTxt = (Button) view.findViewById(R.id.numTargetTxt);
		unitTargetTxt = (Button) view.findViewById(R.id.unitTargetTxt);
		okTargetFragBtn = (Button) view.findViewById(R.id.okTargetFragBtn);
		deleteBtn = (Button) view.findViewById(R.id.deleteBtn);

		// okTargetFragBtn is also given this listener here, but setListener later replaces it with
		// the confirm handler.
		TDCNumberListener mNumberListener = new TDCNumberListener();
		zeroBtn.setOnClickListener(mNumberListener);
		oneBtn.setOnClickListener(mNumberListener);
		twoBtn.setOnClickListener(mNumberListener);
		threeBtn.setOnClickListener(mNumberListener);
		fourBtn.setOnClickListener(mNumberListener);
		fiveBtn.setOnClickListener(mNumberListener);
		sixBtn.setOnClickListener(mNumberListener);
		sevenBtn.setOnClickListener(mNumberListener);
		eightBtn.setOnClickListener(mNumberListener);
		nineBtn.setOnClickListener(mNumberListener);
		okTargetFragBtn.setOnClickListener(mNumberListener);
		deleteBtn.setOnClickListener(mNumberListener);

		ageZeroBtn = (Button) view.findViewById(R.id.ageZeroBtn);
		ageOneBtn = (Button) view.findViewById(R.id.ageOneBtn);
		ageTwoBtn = (Button) view.findViewById(R.id.ageTwoBtn);
		ageThreeBtn = (Button) view.findViewById(R.id.ageThreeBtn);
		ageFourBtn = (Button) view.findViewById(R.id.ageFourBtn);
		ageFiveBtn = (Button) view.findViewById(R.id.ageFiveBtn);
		ageSixBtn = (Button) view.findViewById(R.id.ageSixBtn);
		ageSevenBtn = (Button) view.findViewById(R.id.ageSevenBtn);
		ageEightBtn = (Button) view.findViewById(R.id.ageEightBtn);
		ageNineBtn = (Button) view.findViewById(R.id.ageNineBtn);
		ageDeleteBtn = (Button) view.findViewById(R.id.ageDeleteBtn);
		AgeNumberListener mAgeNumberListener = new AgeNumberListener();
		ageZeroBtn.setOnClickListener(mAgeNumberListener);
		ageOneBtn.setOnClickListener(mAgeNumberListener);
		ageTwoBtn.setOnClickListener(mAgeNumberListener);
		ageThreeBtn.setOnClickListener(mAgeNumberListener);
		ageFourBtn.setOnClickListener(mAgeNumberListener);
		ageFiveBtn.setOnClickListener(mAgeNumberListener);
		ageSixBtn.setOnClickListener(mAgeNumberListener);
		ageSevenBtn.setOnClickListener(mAgeNumberListener);
		ageEightBtn.setOnClickListener(mAgeNumberListener);
		ageNineBtn.setOnClickListener(mAgeNumberListener);
		ageDeleteBtn.setOnClickListener(mAgeNumberListener);

		timeZeroBtn = (Button) view.findViewById(R.id.timeZeroBtn);
		timeOneBtn = (Button) view.findViewById(R.id.timeOneBtn);
		timeTwoBtn = (Button) view.findViewById(R.id.timeTwoBtn);
		timeThreeBtn = (Button) view.findViewById(R.id.timeThreeBtn);
		timeFourBtn = (Button) view.findViewById(R.id.timeFourBtn);
		timeFiveBtn = (Button) view.findViewById(R.id.timeFiveBtn);
		timeSixBtn = (Button) view.findViewById(R.id.timeSixBtn);
		timeSevenBtn = (Button) view.findViewById(R.id.timeSevenBtn);
		timeEightBtn = (Button) view.findViewById(R.id.timeEightBtn);
		timeNineBtn = (Button) view.findViewById(R.id.timeNineBtn);
		timeDeleteBtn = (Button) view.findViewById(R.id.timeDeleteBtn);
		TimeNumberListener mTimeNumberListener = new TimeNumberListener();
		timeZeroBtn.setOnClickListener(mTimeNumberListener);
		timeOneBtn.setOnClickListener(mTimeNumberListener);
		timeTwoBtn.setOnClickListener(mTimeNumberListener);
		timeThreeBtn.setOnClickListener(mTimeNumberListener);
		timeFourBtn.setOnClickListener(mTimeNumberListener);
		timeFiveBtn.setOnClickListener(mTimeNumberListener);
		timeSixBtn.setOnClickListener(mTimeNumberListener);
		timeSevenBtn.setOnClickListener(mTimeNumberListener);
		timeEightBtn.setOnClickListener(mTimeNumberListener);
		timeNineBtn.setOnClickListener(mTimeNumberListener);
		timeDeleteBtn.setOnClickListener(mTimeNumberListener);

	}

	/**
	 * Clamps the keypad value for the current mode and shows it. Time is kept in 5..99. Distance
	 * is kept in 5..500 and shown with one decimal place, so 125 shows "12.5" and 7 shows "0.7".
	 * In both, any value below 6 becomes 5. Every other mode only has a lower bound of 20.
	 */
	public int getWheelValue(String mValue) {
		// Keypad input is at most three digits, so parsing cannot overflow. Only the display is
		// clamped: in time mode "123" shows 99 while TDCDigitnum keeps "123".
		int value = Integer.valueOf(mValue);
		if (flagTargetGoal == 1) {
			if (value < 6) {
				value = 5;
			} else if (value > 99) {
				value = 99;
			}
			numTargetTxt.setText(String.valueOf(value));
		} else if (flagTargetGoal == 2) {
			if (value < 6) {
				value = 5;
			} else if (value > 500) {
				value = 500;
			}
			String values = String.valueOf(value);
			// The value is 5..500 here, so the string has one to three characters; for example, 50
			// shows "5.0".
			switch (values.length()) {
			case 1:
				/** 5~9 */
				numTargetTxt.setText("0." + value);
				break;
			case 2:
				numTargetTxt.setText(values.subSequence(0, 1) + "."
						+ values.substring(1, values.length()));
				break;
			case 3:
				// 100~500
				numTargetTxt.setText(values.subSequence(0, 2) + "."
						+ values.substring(2, values.length()));
				break;

			default:
				break;
			}
		} else {
			// Covers calories and pulse; the "0" passed for an empty buffer shows 20.
			if (value < 20) {
				value = 20;
			}
			numTargetTxt.setText(String.valueOf(value));
		}
		return value;

	}

	/**
	 * 添加监听器
	 */
	private void setListener() {

		// 时间点击事件
		tarTimeSetFragRBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Time, distance and calories use layout one; pulse uses layout two.
				// clearTextValue runs after judgeSelectBtn, so the number display is empty and no
				// digits carry over to the new mode.
				one.setVisibility(View.VISIBLE);
				two.setVisibility(View.GONE);
				judgeSelectBtn(1);
				clearTextValue();
			}
		});

		// 距离点击事件
		tarDistanceSetFragRBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				one.setVisibility(View.VISIBLE);
				two.setVisibility(View.GONE);
				judgeSelectBtn(2);
				clearTextValue();

			}
		});

		// 卡路里点击事件
		tarCaloriesSetFragRBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				one.setVisibility(View.VISIBLE);
				two.setVisibility(View.GONE);
				judgeSelectBtn(3);
				clearTextValue();
			}
		});

		// 脉搏点击事件
		tarPulseSetFragRBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// judgeSelectBtn(4) only sets the flag, so mMidFix, the unit and the notice keep
				// the previous mode's values; the pulse confirm does not use mMidFix.
				one.setVisibility(View.GONE);
				two.setVisibility(View.VISIBLE);
				judgeSelectBtn(4);
				clearTextValue();
			}
		});

		// HRC1事件
		tarHrc1SetFragRBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Picks the HRC table used for lookups and the mode byte sent on pulse confirm;
				// the HRC2 and HRC3 buttons set 2 and 3.
				hrcFlag = 1;
				clearTextValue();
			}
		});

		/**
		 * 脉搏确认按钮
		 */
		okPulseTargetFragBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The age shown is already clamped to 15..80 by the age keypad, while time holds
				// the raw 0..99 digits.
				String mMode = "";
				String age = pulseAgeTargetTxt.getText().toString();
				String time = pulseTimeTargetTxt.getText().toString();
				String pulse = pulseTargetTxt.getText().toString();
				// Blank fields become "0", so the emptiness check below always passes, and the
				// commonNum ("0") check after it refuses a blank age or time.
				if (time.equals("")) {
					time = "0";
				}
				if (age.equals("")) {
					age = "0";
				}
				if (pulse.equals("")) {
					pulse = "0";
				}
				// mTarget takes the decimal time before it is turned into hex below.
				mTarget = time;
				if (StringUtils.isNotEmpty(age)
						&& StringUtils.isNotEmpty(time)) {
					// On a match a toast is shown and nothing is sent or saved, yet
					// turn2DefaultFragment still runs below.
					if (getString(R.string.commonNum).equals(age)
							|| getString(R.string.commonNum).equals(time)) {
						ToastUtil.showShort(getString(R.string.inputErrorParam));
					} else {
						// 设置年龄
						if (Integer.parseInt(age) < 16) {
							// Pads to two hex characters: age 9 gives "09" and 30 gives "1e". Age
							// is at most 80 and time at most 99, so two characters are enough.
							age = "0" + Integer.toHexString(Integer.parseInt(age));
						} else {
							age = Integer.toHexString(Integer.parseInt(age));
						}
						// 设置时间
						if (Integer.parseInt(time) < 16) {
							time = "0" + Integer.toHexString(Integer.parseInt(time));
						} else {
							time = Integer.toHexString(Integer.parseInt(time));

						}
						// 设置HRC
						switch (hrcFlag) {
						case 1:
							mMode = "61";
							break;
						case 2:
							mMode = "62";
							break;
						case 3:
							mMode = "63";
							break;
						}
						// The command is the head, "34", time, age, the mode byte and its own
						// tail. For example, time 20, age 30 and HRC1 give "34" "14" "1e" "61"
						// between head and tail.
						RunningMainActivity.mainActivity.sendOrderDataForBT(headPostFix + "34" + time + age + mMode + "2a0d0a");
						// With flagTargetGoal 4, time 20, HRC1 and a looked-up pulse p, this
						// stores "4X20Y1Zp".
						mTarget = flagTargetGoal + "X" + mTarget + "Y" + hrcFlag + "Z" + pulse;
						PreferenceUtils.setPrefString(GoalModeFragment.this.getActivity(), Constant.GOAL_PROGRAM_MODE_TARGET_TIME, mTarget);
						PreferenceUtils.setPrefInt(GoalModeFragment.this.getActivity(), Constant.GOAL_PROGRAM_MANUAL_MODE, 10010);
					}

				}
				// Runs on every path, so the page closes even when the input was refused.
				turn2DefaultFragment();

			}
		});

		tarHrc3SetFragRBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hrcFlag = 3;

				clearTextValue();

			}
		});
		tarHrc2SetFragRBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hrcFlag = 2;

				clearTextValue();

			}
		});

		// 确认目标
		okTargetFragBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The display is empty only before the first keypad press after a mode change.
				// Once any key is pressed it holds a clamped value, even after every digit is
				// deleted, so the send below is skipped only in that first case.
				String tarData = numTargetTxt.getText().toString();
				mTarget = tarData;
				if (StringUtils.isNotEmpty(tarData)) {
					// Encodes the value as four hex characters and frames it as head, mMidFix (31,
					// 32 or 33), data and tail. For example, time 45 sends "31" followed by
					// "2d00".
					tarData = ten2Sixtenn(tarData);
					RunningMainActivity.mainActivity.sendOrderDataForBT(headPostFix + mMidFix + tarData + tailPostFix);
					// Cases 1..3 all prefix the mode number; any other flag stores the display
					// text alone.
					switch (flagTargetGoal) {
					case 1:
						mTarget = flagTargetGoal + "X" + mTarget;
						break;
					case 2:
						mTarget = flagTargetGoal + "X" + mTarget;
						break;
					case 3:
						mTarget = flagTargetGoal + "X" + mTarget;
						break;
					}

					PreferenceUtils.setPrefString(GoalModeFragment.this.getActivity(), Constant.GOAL_PROGRAM_MODE_TARGET_TIME, mTarget);
					PreferenceUtils.setPrefInt(GoalModeFragment.this.getActivity(), Constant.GOAL_PROGRAM_MANUAL_MODE, 10010);
					turn2DefaultFragment();

				}
			}
		});

	}

	/**
	 * Called on every mode and HRC switch, so the next keypad press starts from empty buffers.
	 */
	private void clearTextValue() {
		pulseAgeTargetTxt.setText("");
		pulseTimeTargetTxt.setText("");
		pulseTargetTxt.setText("");
		numTargetTxt.setText("");
		TDCDigitnum = "";
		AgeDigitnum = "";
		TimeDigitnum = "";
	}

	/**
	 * 跳转到默认设置页面
	 */
	private void turn2DefaultFragment() {
		// 开始事务
		FragmentTransaction fTransaction = mFrManager.beginTransaction();
		// commit is asynchronous, so the swap takes place after the click handler returns.
		DefaultSettingFragment dFragment = new DefaultSettingFragment();
		fTransaction.replace(R.id.runningRunContentFaLat, dFragment);
		fTransaction.commit();

	}

	/**
	 * 初始化数据
	 */
	private void initDate() {
		// Starts in time mode, so mMidFix is "31" and the flag is 1 before any radio button is
		// clicked.
		one.setVisibility(View.VISIBLE);
		judgeSelectBtn(1);
		initAgeMaps();
	}

	/**
	 * 初始化map对象
	 */
	private void initAgeMaps() {
		// The four arrays are paired by index; each value array must be at least as long as
		// ageKeys, or setHrcValues throws.
		ageKeys = getResources().getStringArray(R.array.targetAgeKeyArray);
		hrc1Values = getResources().getStringArray(R.array.targetHrc1ValueArray);
		hrc2Values = getResources().getStringArray(R.array.targetHrc2ValueArray);
		hrc3Values = getResources().getStringArray(R.array.targetHrc3ValueArray);
		setHrcValues();
	}

	/**
	 * 设置HRCmap的值
	 */
	private void setHrcValues() {
		// A repeated age key keeps the value from its last index.
		for (int i = 0; i < ageKeys.length; i++) {
			hrc1Maps.put(ageKeys[i], hrc1Values[i]);
			hrc2Maps.put(ageKeys[i], hrc2Values[i]);
			hrc3Maps.put(ageKeys[i], hrc3Values[i]);
		}
	}

	/**
	 * 判断点击事件，并设置相应的显示内容
	 */
	private int judgeSelectBtn(int tag) {
		// Sets the mode flag and, for tags 1..3, the command code and the unit and notice texts;
		// any other tag changes only the number display.
		switch (tag) {

		// 时间Modex
		case 1:
			mMidFix = "31";
			flagTargetGoal = 1;
			unitTargetTxt.setText(getString(R.string.goalModeTime));
			noticeGoalModeTxt.setText(getString(R.string.goalModeTimeNotice));
			break;
		// 距离
		case 2:
			flagTargetGoal = 2;
			mMidFix = "32";
			unitTargetTxt.setText(getString(R.string.kilometre));
			noticeGoalModeTxt
					.setText(getString(R.string.goalModeDistanceNotice));
			break;
		// 卡路里Modex
		case 3:
			flagTargetGoal = 3;
			mMidFix = "33";
			unitTargetTxt.setText(getString(R.string.goalModeCalorie));
			noticeGoalModeTxt
					.setText(getString(R.string.goalModeCalorieNotice));
			break;
		// 脉搏Modex
		case 4:
			flagTargetGoal = 4;

			break;
		}
		numTargetTxt.setText("");
		return flagTargetGoal;
	}

	/**
	 * Turns the displayed number into four hex characters. Time puts the minutes first and then
	 * "00", so "7" gives "0700" and "45" gives "2d00". Calories put the zero padding first, so
	 * "45" gives "002d". Distance is handed to sendDistanceData.
	 */
	private String ten2Sixtenn(String data) {
		if (StringUtils.isNotEmpty(data)) {
			if (flagTargetGoal == 2) {
				data = sendDistanceData(data);

			} else {

				switch (data.length()) {
				case 1:

					if (flagTargetGoal == 1) {
						// Only time arrives here with one digit (5..9), since the calorie display
						// never goes below 20.
						data = "0" + Integer.toHexString(Integer.parseInt(data)) + "00";
					} else {

						data = "000" + Integer.toHexString(Integer.parseInt(data));
					}

					break;
				case 2:
					data = Integer.toHexString(Integer.parseInt(data));
					// Values 10..15 hex to a single character and are padded, so "12" gives "0c".
					if (data.length() == 1) {
						data = "0" + data;
					}

					if (flagTargetGoal == 1) {
						data = data + "00";
					} else {
						data = "00" + data;
					}

					break;
				// Only calories reach this case, because time is at most 99. The hundreds digit
				// and the last two digits become one byte each: "250" gives "02" + "32", and "999"
				// gives "09" + "63".
				case 3:
					String data1 = Integer.toHexString(Integer.parseInt(data
							.substring(0, 1)));

					if (data1.length() == 1) {
						data1 = "0" + data1;
					}

					String data2 = Integer.toHexString(Integer.parseInt(data
							.substring(1, data.length())));
					if (data2.length() == 1) {
						data2 = "0" + data2;
					}
					data = data1 + data2;
					break;
				}
			}

		}
		return data;
	}

	/**
	 * Splits "a.b" at the dot and sends the whole part and ten times the tenth as one hex byte
	 * each. "12.5" gives "0c" + "32", and "0.7" gives "00" + "46". getWheelValue always writes the
	 * distance with one decimal digit, so the dot is there.
	 */
	private String sendDistanceData(String data) {
		String data1 = data.substring(0, data.indexOf("."));
		String data2 = data.substring(data.indexOf(".") + 1, data.length()) + "0";
		int num1 = Integer.parseInt(data1);
		int num2 = Integer.parseInt(data2);
		String dataNum1 = Integer.toHexString(num1);
		String dataNum2 = Integer.toHexString(num2);
		if (dataNum1.length() < 2) {
			dataNum1 = "0" + dataNum1;
		}
		if (dataNum2.length() < 2) {
			dataNum2 = "0" + dataNum2;
		}

		return dataNum1 + dataNum2;
	}

	/**
	 * 获取HRC值
	 */
	public String getHrcValues(String key) {
		// Returns "" when the selected table has no entry for the age, which leaves the pulse
		// display blank.
		String hrcValue = "";
		switch (hrcFlag) {
		case 1:
			if (hrc1Maps.containsKey(key)) {
				hrcValue = hrc1Maps.get(key);
			}
			break;
		case 2:
			if (hrc2Maps.containsKey(key)) {

				hrcValue = hrc2Maps.get(key);
			}
			break;
		case 3:
			if (hrc3Maps.containsKey(key)) {
				hrcValue = hrc3Maps.get(key);
			}
			break;

		default:
			break;
		}
		return hrcValue;
	}

	private void setTimeWheelValue(String mValue) {
		pulseTimeTargetTxt.setText(mValue);
	}

	/**
	 * Clamps age to 15..80: an empty buffer arrives as "0" and shows 15, and "95" shows 80.
	 */
	private int getAgeValue(String mValue) {
		int value = Integer.parseInt(mValue);
		if (value >= 0 && value < 15) {
			value = 15;
		} else if (value > 80) {
			value = 80;
		}
		return value;
	}

	/**
	 * 年龄转换HRC
	 */
	private void setAgeValue(String mValue) {
		// Both lines clamp the same way, so the pulse shown always belongs to the age shown.
		pulseAgeTargetTxt.setText(String.valueOf(getAgeValue(mValue)));
		pulseTargetTxt.setText(getHrcValues(String.valueOf(getAgeValue(mValue))));
	}

	/**
	 * 只能输入两位数的监听器
	 */
	private class TimeNumberListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// Appends the pressed digit until the buffer holds two. A press on a full buffer
			// returns before the display is touched. Time is shown unclamped, and an empty buffer
			// shows as blank.
			int viewId = view.getId();
			switch (viewId) {
			case R.id.timeOneBtn:
				if (TimeDigitnum.length() != AgeTimeLength) {
					TimeDigitnum = TimeDigitnum + 1;
				} else {
					return;
				}
				break;
			case R.id.timeTwoBtn:
				if (TimeDigitnum.length() != AgeTimeLength) {
					TimeDigitnum = TimeDigitnum + 2;
				} else {
					return;
				}
				break;
			case R.id.timeThreeBtn:
				if (TimeDigitnum.length() != AgeTimeLength) {
					TimeDigitnum = TimeDigitnum + 3;
				} else {
					return;
				}
				break;
			case R.id.timeFourBtn:
				if (TimeDigitnum.length() != AgeTimeLength) {
					TimeDigitnum = TimeDigitnum + 4;
				} else {
					return;
				}
				break;
			case R.id.timeFiveBtn:
				if (TimeDigitnum.length() != AgeTimeLength) {
					TimeDigitnum = TimeDigitnum + 5;
				} else {
					return;
				}
				break;
			case R.id.timeSixBtn:
				if (TimeDigitnum.length() != AgeTimeLength) {
					TimeDigitnum = TimeDigitnum + 6;
				} else {
					return;
				}
				break;
			case R.id.timeSevenBtn:
				if (TimeDigitnum.length() != AgeTimeLength) {
					TimeDigitnum = TimeDigitnum + 7;
				} else {
					return;
				}
				break;
			case R.id.timeEightBtn:
				if (TimeDigitnum.length() != AgeTimeLength) {
					TimeDigitnum = TimeDigitnum + 8;
				} else {
					return;
				}
				break;
			case R.id.timeNineBtn:
				if (TimeDigitnum.length() != AgeTimeLength) {
					TimeDigitnum = TimeDigitnum + 9;
				} else {
					return;
				}
				break;
			case R.id.timeZeroBtn:
				if (TimeDigitnum.length() != AgeTimeLength) {
					// Adding the int 0 to the string appends the character "0", so leading zeros
					// stay, e.g. "05".
					TimeDigitnum = TimeDigitnum + 0;
				} else {
					return;
				}
				break;
			case R.id.timeDeleteBtn:
				// Delete on an empty buffer does nothing except refresh the display.
				if (TimeDigitnum.length() > 0) {
					TimeDigitnum = TimeDigitnum.substring(0,
							TimeDigitnum.length() - 1);
				}
				break;
			}

			setTimeWheelValue(TimeDigitnum);

		}

	}

	/**
	 * 只能输入两位数的监听器
	 */
	private class AgeNumberListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// Uses the same two-digit rule as the time keypad, but each accepted press also clamps
			// the age and looks up the pulse.
			int viewId = view.getId();
			switch (viewId) {
			case R.id.ageOneBtn:
				if (AgeDigitnum.length() != AgeTimeLength) {
					AgeDigitnum = AgeDigitnum + 1;
				} else {
					return;
				}
				break;
			case R.id.ageTwoBtn:
				if (AgeDigitnum.length() != AgeTimeLength) {
					AgeDigitnum = AgeDigitnum + 2;
				} else {
					return;
				}
				break;
			case R.id.ageThreeBtn:
				if (AgeDigitnum.length() != AgeTimeLength) {
					AgeDigitnum = AgeDigitnum + 3;
				} else {
					return;
				}
				break;
			case R.id.ageFourBtn:
				if (AgeDigitnum.length() != AgeTimeLength) {
					AgeDigitnum = AgeDigitnum + 4;
				} else {
					return;
				}
				break;
			case R.id.ageFiveBtn:
				if (AgeDigitnum.length() != AgeTimeLength) {
					AgeDigitnum = AgeDigitnum + 5;
				} else {
					return;
				}
				break;
			case R.id.ageSixBtn:
				if (AgeDigitnum.length() != AgeTimeLength) {
					AgeDigitnum = AgeDigitnum + 6;
				} else {
					return;
				}
				break;
			case R.id.ageSevenBtn:
				if (AgeDigitnum.length() != AgeTimeLength) {
					AgeDigitnum = AgeDigitnum + 7;
				} else {
					return;
				}
				break;
			case R.id.ageEightBtn:
				if (AgeDigitnum.length() != AgeTimeLength) {
					AgeDigitnum = AgeDigitnum + 8;
				} else {
					return;
				}
				break;
			case R.id.ageNineBtn:
				if (AgeDigitnum.length() != AgeTimeLength) {
					AgeDigitnum = AgeDigitnum + 9;
				} else {
					return;
				}
				break;
			case R.id.ageZeroBtn:
				if (AgeDigitnum.length() != AgeTimeLength) {
					AgeDigitnum = AgeDigitnum + 0;
				} else {
					return;
				}
				break;
			case R.id.ageDeleteBtn:
				if (AgeDigitnum.length() > 0) {
					AgeDigitnum = AgeDigitnum.substring(0,
							AgeDigitnum.length() - 1);
				}
				break;
			}
			// An empty buffer is passed as "0", so after every digit is deleted the age shows 15
			// rather than blank.
			if (AgeDigitnum.equals("") || AgeDigitnum == "") {
				setAgeValue("0");
			} else {
				setAgeValue(AgeDigitnum);
			}

		}

	}

	/**
	 * 只能输入三位数的监听器
	 */
	private class TDCNumberListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// Caps the buffer at three digits and passes it to getWheelValue, which clamps only
			// what is shown. In time mode, "123" shows 99, and a delete takes the buffer back to
			// "12".
			int viewId = view.getId();
			switch (viewId) {
			case R.id.oneBtn:
				if (TDCDigitnum.length() != TDCLength) {
					TDCDigitnum = TDCDigitnum + 1;
				} else {
					return;
				}
				break;
			case R.id.twoBtn:
				if (TDCDigitnum.length() != TDCLength) {
					TDCDigitnum = TDCDigitnum + 2;
				} else {
					return;
				}
				break;
			case R.id.threeBtn:
				if (TDCDigitnum.length() != TDCLength) {
					TDCDigitnum = TDCDigitnum + 3;
				} else {
					return;
				}
				break;
			case R.id.fourBtn:
				if (TDCDigitnum.length() != TDCLength) {
					TDCDigitnum = TDCDigitnum + 4;
				} else {
					return;
				}
				break;
			case R.id.fiveBtn:
				if (TDCDigitnum.length() != TDCLength) {
					TDCDigitnum = TDCDigitnum + 5;
				} else {
					return;
				}
				break;
			case R.id.sixBtn:
				if (TDCDigitnum.length() != TDCLength) {
					TDCDigitnum = TDCDigitnum + 6;
				} else {
					return;
				}
				break;
			case R.id.sevenBtn:
				if (TDCDigitnum.length() != TDCLength) {
					TDCDigitnum = TDCDigitnum + 7;
				} else {
					return;
				}
				break;
			case R.id.eightBtn:
				if (TDCDigitnum.length() != TDCLength) {
					TDCDigitnum = TDCDigitnum + 8;
				} else {
					return;
				}
				break;
			case R.id.nineBtn:
				if (TDCDigitnum.length() != TDCLength) {
					TDCDigitnum = TDCDigitnum + 9;
				} else {
					return;
				}
				break;
			case R.id.zeroBtn:
				if (TDCDigitnum.length() != TDCLength) {
					TDCDigitnum = TDCDigitnum + 0;
				} else {
					return;
				}
				break;
			case R.id.deleteBtn:
				if (TDCDigitnum.length() > 0) {
					TDCDigitnum = TDCDigitnum.substring(0,
							TDCDigitnum.length() - 1);
				}
				break;
			}
			// An empty buffer shows the mode's minimum: 5 for time, "0.5" for distance and 20
			// otherwise.
			if (TDCDigitnum == "" || TDCDigitnum.equals("")) {
				getWheelValue("0");
			} else {
				getWheelValue(TDCDigitnum);
			}

		}

	}

}
