package com.peldevo.baseapp.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jalbelio.healthapp.R;
import com.jalbelio.healthapp.wxapi.WXEntryActivity;
import com.peldevo.baseapp.AppTestBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The options picker of TestActivity, and the static screens nothing in the app opens. */
public class UnlinkedScreensTest extends AppTestBase {

	private static void collect(View v, Class<?> type, List<View> out) {
		if (type.isInstance(v)) {
			out.add(v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), type, out);
			}
		}
	}

	/** turns a wheel of the picker as a finger does */
	private static void turn(NumberPicker wheel, int to) {
		int from = wheel.getValue();
		wheel.setValue(to);
		shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, from, to);
	}

	@Test
	public void optionsPickerShowsTheLinkedProvinceCityAndDistrict() {
		TestActivity test = Robolectric.setupActivity(TestActivity.class);
		TextView tvOptions = test.findViewById(R.id.tvOptions);
		tvOptions.performClick();
		assertTrue(test.pwOptions.isShowing());
		List<View> wheels = new ArrayList<>();
		collect(test.pwOptions.getContentView(), NumberPicker.class, wheels);
		NumberPicker province = (NumberPicker) wheels.get(0);
		NumberPicker city = (NumberPicker) wheels.get(1);
		assertEquals("东莞", city.getDisplayedValues()[2]);

		turn(province, 1);
		assertEquals(1, city.getMaxValue()); // 长沙, 岳阳
		turn(city, 1);
		List<View> texts = new ArrayList<>();
		collect(test.pwOptions.getContentView(), TextView.class, texts);
		for (View t : texts) {
			if ("确定".contentEquals(((TextView) t).getText())) {
				t.performClick();
			}
		}

		assertEquals("湖南岳阳岳1", tvOptions.getText().toString());
		assertFalse(test.pwOptions.isShowing());
	}

	@Test
	public void staticScreensOpen() {
		assertTrue(screenText(Robolectric.setupActivity(HealthReportActivty.class)).contains("健康报告"));
		assertTrue(screenText(Robolectric.setupActivity(AbnormalDetailActivity.class)).contains("报警详情"));
		assertEquals("", screenText(Robolectric.setupActivity(HealthStatisticsActivity.class)));
		assertTrue(Robolectric.setupActivity(WXEntryActivity.class).isFinishing());
	}
}
