package com.velverel.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.velverel.dev.R;
import com.velverel.pomelo.DataEvent;
import com.velverel.pomelo.DataListener;
import com.velverel.pomelo.PomeloClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.socket.thread.EventThread;
import name.wwd.util.CommonUtil;
import stubserver.SupportServer;

@RunWith(RobolectricTestRunner.class)
public class SupportActivityTest {
	private String uid;

	@Before
	public void setUp() throws Exception {
		SupportContainer.getInstance().setHost(SupportServer.host());
		SupportContainer.getInstance().setPort(SupportServer.start());
		SupportContainer.getInstance().setPackageName("com.velverel.ww2.zhihuiguan");
		uid = "device-" + System.nanoTime();
		CommonUtil.myDiviceID = uid;
	}

	@Test
	public void showsAndSavesTheServersHistoryAndTheSentLineThatComesBackEachOnce() throws Exception {
		SupportServer.say(uid, "客服", "您好");
		// enter's answer comes on socket.io's thread (held until the screen is up); the list takes
		// its lines on the main thread
		CountDownLatch hold = holdSocketIo();
		SupportActivity activity = Robolectric.setupActivity(SupportActivity.class);
		ListView history = (ListView) activity.findViewById(R.id.history);
		hold.countDown();
		for (int i = 0; i < 500 && SupportServer.lines(uid).get(0).getInt("isRead") != 0; i++) {
			Thread.sleep(20);
		}
		Thread.sleep(200);
		assertEquals(0, history.getAdapter().getCount());
		waitFor(history, 1);
		TextView entry = (TextView) activity.findViewById(R.id.entry);
		entry.setText("在吗");
		activity.findViewById(R.id.send).performClick();
		assertEquals("", entry.getText().toString());
		waitFor(history, 2);

		// the staff's line on the left, this device's on the right
		assertEquals("您好", line(history, 0, R.id.ChatContentLeft));
		assertEquals(View.GONE, history.getAdapter().getView(0, null, history).findViewById(R.id.ChatContentRight).getVisibility());
		assertEquals("在吗", line(history, 1, R.id.ChatContentRight));
		// the server was told the history was read, and stored the sent line
		assertEquals(0, SupportServer.lines(uid).get(0).getInt("isRead"));
		assertEquals(uid, SupportServer.lines(uid).get(1).getString("speaker"));
		List<SupportSessionItem> saved = DbUtils.create(activity).findAll(Selector.from(SupportSessionItem.class));
		assertEquals(2, saved.size());
		assertEquals("您好", saved.get(0).getContent());
		assertEquals("在吗", saved.get(1).getContent());
		assertEquals(uid, saved.get(1).getSpeaker());

		// opened again: enter gives none of the lines already shown, so each is there once
		SupportActivity again = Robolectric.setupActivity(SupportActivity.class);
		ListView second = (ListView) again.findViewById(R.id.history);
		((TextView) again.findViewById(R.id.entry)).setText("再问");
		again.findViewById(R.id.send).performClick();
		waitFor(second, 3);
		assertEquals("您好", line(second, 0, R.id.ChatContentLeft));
		assertEquals("在吗", line(second, 1, R.id.ChatContentRight));
		assertEquals("再问", line(second, 2, R.id.ChatContentRight));
	}

	@Test
	public void queuesTextTypedBeforeEnterAndSendsItAfter() throws Exception {
		// socket.io's thread is held, so enter is not answered until the text is typed
		CountDownLatch hold = holdSocketIo();
		SupportActivity activity = Robolectric.setupActivity(SupportActivity.class);
		((TextView) activity.findViewById(R.id.entry)).setText("排队");
		activity.findViewById(R.id.send).performClick();
		assertEquals("网络服务正忙，请稍后再试", ShadowToast.getTextOfLatestToast());
		hold.countDown();

		ListView history = (ListView) activity.findViewById(R.id.history);
		waitFor(history, 1);
		assertEquals("排队", line(history, 0, R.id.ChatContentRight));
		assertEquals("排队", SupportServer.lines(uid).get(0).getString("content"));
	}

	@Test
	public void reconnectingGivesUpAfterFiveTriesWithATip() throws Exception {
		SupportServer.say(uid, "客服", "您好");
		SupportActivity activity = Robolectric.setupActivity(SupportActivity.class);
		ListView history = (ListView) activity.findViewById(R.id.history);
		waitFor(history, 1);
		PomeloClient entered = SupportContainer.getInstance().getClient();
		CountDownLatch disconnected = disconnected(entered);
		SupportServer.stop();
		assertTrue(disconnected.await(10, TimeUnit.SECONDS));

		((TextView) activity.findViewById(R.id.entry)).setText("还在吗");
		activity.findViewById(R.id.send).performClick();
		waitFor(history, 2);
		assertEquals("连接服务器失败，请稍后再试.", line(history, 1, R.id.ChatContentLeft));
		assertNotSame(entered, SupportContainer.getInstance().getClient());
	}

	@Test
	public void aFailedEnterLetsSendReconnectWhichWaitsForTheAnswerAndSendsTheQueuedText() throws Exception {
		SupportServer.stop();
		SupportActivity activity = Robolectric.setupActivity(SupportActivity.class);
		ListView history = (ListView) activity.findViewById(R.id.history);
		Thread.sleep(500);
		SupportContainer.getInstance().setPort(SupportServer.start());
		((TextView) activity.findViewById(R.id.entry)).setText("有人吗");
		activity.findViewById(R.id.send).performClick();
		waitFor(history, 1);
		assertEquals("有人吗", line(history, 0, R.id.ChatContentRight));
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, history.getAdapter().getCount());
		assertEquals(1, SupportServer.lines(uid).size());
	}

	@Test
	public void twoChatLinesPushedBeforeTheMainThreadRunsAreEachShown() throws Exception {
		SupportServer.say(uid, "客服", "您好");
		SupportActivity activity = Robolectric.setupActivity(SupportActivity.class);
		ListView history = (ListView) activity.findViewById(R.id.history);
		waitFor(history, 1);
		final CountDownLatch pushed = new CountDownLatch(2);
		SupportContainer.getInstance().getClient().on("onChat", new DataListener() {
			public void receiveData(DataEvent event) {
				pushed.countDown();
			}
		});
		SupportServer.say(uid, "客服", "第一");
		SupportServer.say(uid, "客服", "第二");
		assertTrue(pushed.await(10, TimeUnit.SECONDS));
		waitFor(history, 3);
		assertEquals("第一", line(history, 1, R.id.ChatContentLeft));
		assertEquals("第二", line(history, 2, R.id.ChatContentLeft));
	}

	@Test
	public void closingTheChatDisconnectsItsClient() throws Exception {
		SupportServer.say(uid, "客服", "您好");
		ActivityController<SupportActivity> controller = Robolectric.buildActivity(SupportActivity.class).setup();
		waitFor((ListView) controller.get().findViewById(R.id.history), 1);
		CountDownLatch disconnected = disconnected(SupportContainer.getInstance().getClient());
		controller.destroy();
		assertTrue(disconnected.await(10, TimeUnit.SECONDS));
	}

	@Test
	public void showsTheNewest100LocalLinesOldestFirst() throws Exception {
		DbUtils db = DbUtils.create(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 105; i++) {
			SupportSessionItem item = new SupportSessionItem();
			item.setContent("line " + i);
			db.save(item);
		}
		SupportActivity activity = Robolectric.setupActivity(SupportActivity.class);
		ListAdapter adapter = ((ListView) activity.findViewById(R.id.history)).getAdapter();
		assertEquals(100, adapter.getCount());
		assertEquals("line 5", ((SupportSessionItem) adapter.getItem(0)).getContent());
		assertEquals("line 104", ((SupportSessionItem) adapter.getItem(99)).getContent());
	}

	private static CountDownLatch disconnected(PomeloClient client) {
		final CountDownLatch disconnected = new CountDownLatch(1);
		client.on("disconnect", new DataListener() {
			public void receiveData(DataEvent event) {
				disconnected.countDown();
			}
		});
		return disconnected;
	}

	private static CountDownLatch holdSocketIo() {
		final CountDownLatch hold = new CountDownLatch(1);
		EventThread.exec(new Runnable() {
			public void run() {
				try {
					hold.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
		});
		return hold;
	}

	private static String line(ListView history, int position, int id) {
		return ((TextView) history.getAdapter().getView(position, null, history).findViewById(id)).getText().toString();
	}

	private static void waitFor(ListView history, int count) throws InterruptedException {
		for (int i = 0; i < 500 && history.getAdapter().getCount() < count; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(count, history.getAdapter().getCount());
	}
}
