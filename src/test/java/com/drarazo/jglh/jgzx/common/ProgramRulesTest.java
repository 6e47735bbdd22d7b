/*
 * Tests the programme choice of ProgramHelper and the sleep timer dropdown of
 * TrafficRadioPlayerUnify on their own, without the server. Programmes are given as minutes of the
 * day placed around the current minute, with the end minute passed to setInterval. The timer test
 * reads the application's play time after tapping entries of the popup list.
 */
package com.drarazo.jglh.jgzx.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.drarazo.fm.protocol.program.Program;
import com.drarazo.jglh.RadioApplication;

import java.time.LocalTime;
import java.util.Arrays;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules under the live radio: which programme is on air by the time of day, and the sleep
 * timer's header and "off" entries.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramRulesTest {

	@Test
	public void currentProgrammeIsTheOneCoveringNow() {
		// For example, at 10:00 now is 600, so the on-air programme runs from 570 to 630.
		int now = LocalTime.now().getHour() * 60 + LocalTime.now().getMinute();
		// Keeps every minute used below within the day.
		Assume.assumeTrue("too close to midnight", now >= 60 && now < 1380);
		Program before = program("before", now - 60, now - 30);
		Program onAir = program("on air", now - 30, now + 30);
		Program after = program("after", now + 30, now + 60);

		assertEquals("on air", ProgramHelper.getCurrentProgram(Arrays.asList(before, onAir, after)).getName());
		// none covers now: the first when all are later, else the last
		assertEquals("after", ProgramHelper.getCurrentProgram(Arrays.asList(after, program("late", now + 60, now + 90))).getName());
		assertEquals("before", ProgramHelper.getCurrentProgram(Arrays.asList(program("early", now - 60, now - 50), before)).getName());
		// the end minute itself belongs to the next programme
		assertEquals("next", ProgramHelper.getCurrentProgram(Arrays.asList(program("ended", now - 30, now), program("next", now, now + 30))).getName());
	}

	@Test
	public void timerOffEntryClearsTheChoiceAndHeaderKeepsIt() {
		RadioApplication app = (RadioApplication) RuntimeEnvironment.getApplication();
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// A choice is stored first, so the test can see which entries change it.
		app.setPlayTime(3);

		ListView entries = openTimer(activity);
		// Entry 0 is the header, and the stored 3 stays.
		entries.performItemClick(null, 0, 0);
		assertEquals(3, app.getPlayTime());

		entries = openTimer(activity);
		// There are eight entries, with the header at 0 and the off entry at 7.
		assertEquals(8, entries.getAdapter().getCount());
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The off entry sets play time to 0 and closes the popup.
		entries.performItemClick(null, 7, 7);
		assertEquals(0, app.getPlayTime());
		assertFalse(pop.isShowing());
	}

	static ListView openTimer(FragmentActivity activity) {
		// The decor view is a view attached to the window, enough to anchor the popup.
		View anchor = activity.getWindow().getDecorView();
		TrafficRadioPlayerUnify.setPlayDurationPop(activity, anchor);
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	static Program program(String name, int begin, int end) {
		Program p = new Program();
		p.setName(name);
		p.setBegin(begin);
		// The end minute goes to setInterval, as the server's programme entries carry it.
		p.setInterval(end);
		return p;
	}
}
