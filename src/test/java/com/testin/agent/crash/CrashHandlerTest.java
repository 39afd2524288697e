package com.testin.agent.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.testin.agent.data.CrashCache;
import com.testin.agent.util.RecordUtil;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
	private Application app;
	private Thread.UncaughtExceptionHandler before;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
		before = Thread.getDefaultUncaughtExceptionHandler();
	}

	@After
	public void tearDown() {
		Thread.setDefaultUncaughtExceptionHandler(before);
	}

	/** A new handler: the singleton of an earlier test is dropped. */
	private CrashHandler handler() throws Exception {
		Field instance = CrashHandler.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		return CrashHandler.getInstance(app);
	}

	private void keep(String trace) {
		RecordUtil.save(app, RecordUtil.createRecord(app, 0, 10, "", trace, ""));
	}

	private JSONArray kept() {
		return new CrashCache(app).read();
	}

	@Test
	public void onlineCrashIsPostedWithTheKeptOneAndNothingStaysKept() throws Exception {
		keep("earlier");
		handler().submitAndWait(0, "trace", "");
		assertEquals(0, kept().length());
	}

	@Test
	public void offlineCrashIsKeptAndSubmitAndWaitReturns() throws Exception {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		handler().submitAndWait(0, "trace", "");
		assertEquals(1, kept().length());
		assertEquals("submit", kept().getJSONObject(0).getString("action"));
		assertEquals("trace", kept().getJSONObject(0).getJSONObject("data").getString("et"));
	}

	@Test
	public void refusedReportIsKeptAndTheKeptOneMarkedFailed() throws Exception {
		keep("earlier");
		CrashHandler handler = handler();
		// type 12 is neither submit nor exception: posted without an action, which the server refuses
		handler.report(RecordUtil.createRecord(app, 0, 12, "", "trace", ""));
		assertTrue(handler.reported);
		JSONArray kept = kept();
		assertEquals(2, kept.length());
		assertEquals(1, kept.getJSONObject(0).getInt("fails"));
		assertEquals("trace", kept.getJSONObject(1).getJSONObject("data").getString("et"));
	}

	@Test
	public void uncaughtExceptionIsReportedThenHandedToTheHandlerBefore() throws Exception {
		final List<Throwable> handedOn = new ArrayList<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
		CrashHandler handler = handler();
		assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
		final RuntimeException boom = new RuntimeException("boom");
		Thread thread = new Thread(() -> {
			throw boom;
		});
		thread.start();
		thread.join();
		assertTrue(handler.reported);
		assertEquals(0, kept().length());
		assertEquals(1, handedOn.size());
		assertSame(boom, handedOn.get(0));
	}

	@Test
	public void submitAsyncPostsTheException() throws Exception {
		CrashHandler handler = handler();
		handler.submitAsync(1, "trace", "info");
		for (int i = 0; i < 1000 && !handler.infoReported; i++) {
			Thread.sleep(10);
		}
		assertTrue(handler.infoReported);
		assertEquals(0, kept().length());
	}
}
