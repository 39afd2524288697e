/*
 * Runs a customer-support chat screen over a Pomelo client. It shows up to 100 stored items from
 * the local database, sends an enter request, then adds the server's session items to the list and
 * the database and marks them on the server by id. Typed text is sent at once while connected, or
 * held in sendQueue and sent by sendCacheMsg after a successful enter. Client callbacks and the
 * reconnect thread reach the list view only through handlers built on the main thread.
 * assembleEvent must run before client.init and the enter request, since it creates the client and
 * binds its disconnect and onChat listeners.
 */
package com.velverel.support;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velverel.dev.R;
import com.velverel.pomelo.DataCallBack;
import com.velverel.pomelo.DataEvent;
import com.velverel.pomelo.DataListener;
import com.velverel.pomelo.PomeloClient;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportActivity extends Activity implements View.OnClickListener {
	/**
	 * Upper bound on enter attempts per reconnect run: the counter starts at 0, passes at 0 to 4
	 * each send an enter and raise it to 1 to 5, and the next pass sees 5 >= 5 and gives up, so at
	 * most five attempts are made.
	 */
	public static final int RETRY_COUNT = 5;
	private static final Logger logger = Logger.getLogger("com.velverel.supportsessionclient");
	/**
	 * Shared by the main thread, client callbacks and the reconnect thread; isRetrying keeps a
	 * second reconnect from starting and ends the reconnect loop, and isConnectSucc decides
	 * whether onClick sends or queues.
	 */
	private AtomicInteger retryCountIndex = new AtomicInteger(0);
	private volatile boolean isRetrying = false;
	private volatile boolean isConnectSucc = false;
	private boolean isJustNowTry = false;
	/**
	 * time, from and content hold the fields of the last pushed chat message; getDate() formats
	 * this time, so an item built by addMessage carries the server's time, not the local clock.
	 */
	private long time;
	private PomeloClient client;
	private ListView historyLv;
	private EditText entryTxt;
	private Button sendBtn;
	private ChatAdapter chatAdapter;
	private String content; // 信息内容
	private String from; // 说话人
	private DbUtils dbUtils; // 本地db
	/**
	 * Text typed while disconnected; a copy-on-write list lets the main thread add while a
	 * callback thread drains it.
	 */
	private List<String> sendQueue = new CopyOnWriteArrayList<String>();
	private SupportContainer supportContainer;
	TextView dk_titlebar_text;
	/**
	 * Posted when a reconnect run reaches RETRY_COUNT, so the failure notice reaches the chat list
	 * on the main thread.
	 */
	Handler tipHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SupportSessionItem supportSessionItem = new SupportSessionItem();
			supportSessionItem.setContent("连接服务器失败，请稍后再试.");
			chatAdapter.addItem(supportSessionItem);
			chatAdapter.notifyDataSetChanged();
		}
	};
	/**
	 * Unpacks an onChat push whose body object has from, content and time into the fields before
	 * addMessage reads them; a missing key leaves the earlier values in place.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			JSONObject message = (JSONObject) msg.obj;
			try {
				JSONObject data = message.getJSONObject("body");
				from = data.getString("from");
				content = data.getString("content");
				time = data.getLong("time");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			addMessage(content);
		}
	};

	/**
	 * Builds the views, loads stored history, then creates the client with its listeners and sends
	 * the first enter request.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_main);
		supportContainer = SupportContainer.getInstance();

		historyLv = (ListView) findViewById(R.id.history);
		entryTxt = (EditText) findViewById(R.id.entry);
		sendBtn = (Button) findViewById(R.id.send);
		sendBtn.setOnClickListener(this);
		dk_titlebar_text = (TextView) findViewById(R.id.dk_tv_title);
		dk_titlebar_text.setText(R.string.dk1_kefu_center);
		chatAdapter = new ChatAdapter(this);

		View titlebar_close = findViewById(R.id.dk_close);
		if (titlebar_close != null) {
			titlebar_close.setVisibility(View.VISIBLE);
			titlebar_close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View paramView) {
					finish();
				}
			});
		}

		dbUtils = DbUtils.create(this);
		List<SupportSessionItem> supportSessionItemList = null;
		try {
			// Loads the newest 100 stored items by descending id; Collections.reverse below turns them so
			// the list shows oldest first.
			supportSessionItemList = dbUtils.findAll(Selector.from(SupportSessionItem.class).orderBy("id", true).limit(100).offset(0));
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (supportSessionItemList != null) {
			Collections.reverse(supportSessionItemList);
			chatAdapter.addAllItem(supportSessionItemList);
		}
		historyLv.setAdapter(chatAdapter);

		assembleEvent();
		connecterServer();
	}

	public void onClick(View v) {
		content = entryTxt.getText().toString();
		if (!content.equals("")) {
			// While disconnected, the text is queued and cleared from the entry box; it is sent
			// once the client is entered. Reconnecting waits for each reply, so it runs off the main thread.
			if (!isConnectSucc) {
				sendQueue.add(content);
				entryTxt.setText("");
				Toast.makeText(this, "网络服务正忙，请稍后再试", Toast.LENGTH_SHORT).show();
				// isRetrying is also true while the first enter from onCreate is pending, so no
				// second attempt starts then.
				if (!isRetrying) {
					new Thread() {
						public void run() {
							reconnect();
						}
					}.start();
				}
			} else {
				entryTxt.setText("");
				sendMsg(content);
			}
		}
	}

	/**
	 * Sends the first enter with the device id and package name. An error reply clears isRetrying
	 * without setting isConnectSucc, so the next send queues its text and starts reconnect.
	 */
	private void connecterServer() {
		isRetrying = true;
		logger.info("connecterServer....");
		JSONObject msg = new JSONObject();
		try {
			msg.put("uid", SupportContainer.getInstance().getDeviceId());
			msg.put("packageName", SupportContainer.getInstance().getPackageName());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		client.init();
		client.request("sio-connector.entryHandler.enter", msg, new DataCallBack() {
			@Override
			public void responseData(JSONObject msg) {
				if (msg.has("error")) {
					Log.e("connector.entryHandler.enter", msg.toString());
					isRetrying = false;
				} else {
					List<SupportSessionItem> supportSessionItemList = new ArrayList<SupportSessionItem>();
					List<Integer> supportSessionItemIds = new ArrayList<Integer>();
					// A parse failure stops the loop, but items read before it are still shown,
					// saved and marked by id.
					try {
						JSONArray jsonArray = msg.getJSONObject("supportSession").getJSONArray("supportSessionDetailItems");
						for (int x = 0; x < jsonArray.length(); x++) {
							JSONObject jsonObject = jsonArray.getJSONObject(x);
							SupportSessionItem supportSessionItem = new SupportSessionItem();
							supportSessionItem.setContent(jsonObject.getString("content"));
							supportSessionItem.setSpeaker(jsonObject.getString("speaker"));
							// setRead receives true when the server's isRead is 0 and false
							// otherwise.
							supportSessionItem.setRead(jsonObject.getInt("isRead") == 0 ? true : false);
							supportSessionItem.setTime(getDate(jsonObject.getLong("time")));
							// 并更新服务器上记录为已读取

							supportSessionItemIds.add(jsonObject.getInt("supportSessionDetailId"));
							supportSessionItemList.add(supportSessionItem);
							// 保存到本地
							try {
								dbUtils.save(supportSessionItem);
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					updateSupportDetailListStatus(supportSessionItemIds);
					// The items are added and the adapter refreshed through a handler, so both run on
					// the main thread rather than inside the network callback.
					notifyAdaptDataChangedHandler.sendMessage(notifyAdaptDataChangedHandler.obtainMessage(0, supportSessionItemList));
					// The container gets this client before queued text goes out through it.
					supportContainer.setClient(client);
					sendCacheMsg();
					isRetrying = false;
					isConnectSucc = true;
				}
			}
		});

	}

	/**
	 * 更新服务器的SupportSessionDetailItem的
	 * 
	 * @param supportSessionItemIds
	 */
	private void updateSupportDetailListStatus(List<Integer> supportSessionItemIds) {
		JSONObject msg = new JSONObject();
		try {
			StringBuilder stringBuilder = new StringBuilder();
			int length = supportSessionItemIds.size();
			for (int x = 0; x < length; x++) {
				stringBuilder.append(supportSessionItemIds.get(x));
				if (x != length - 1) {
					stringBuilder.append(",");
				}
			}
			msg.put("supportSessionDetailIds", stringBuilder.toString());
			client.request("support.supportHandler.updateSupportDetailStatus", msg, new DataCallBack() {
				@Override
				public void responseData(JSONObject msg) {
					Log.d("Support:", "发送消息 " + msg.toString());
				}
			});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * The copy-on-write iterator walks a snapshot, so removing each item after its send does not
	 * disturb the loop; text added meanwhile waits for the next flush. Items go out in queue
	 * order.
	 */
	private void sendCacheMsg() {
		try {
			Iterator<String> iterator = sendQueue.iterator();
			while (iterator.hasNext()) {
				String next = iterator.next();
				sendMsg(next);
				sendQueue.remove(next);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on a background thread because each attempt blocks on a latch until its enter reply
	 * arrives.
	 */
	private void reconnect() {
		if (!isRetrying) {
			isJustNowTry = true;
			isRetrying = true;
			// Each pass drops the old client, builds a new one, sends enter again and waits for its
			// reply. The loop ends when the enter callback clears isRetrying or the attempt limit is reached.
			while (isRetrying) {
				if (retryCountIndex.get() >= RETRY_COUNT) {
					logger.info("重连超过最大尝试次数:" + RETRY_COUNT + "请稍后再试.");
					tipHandler.sendEmptyMessage(0);
					isRetrying = false;
					isConnectSucc = false;
					// Resetting the counter lets a later click start a fresh run of up to five
					// attempts.
					retryCountIndex.set(0);
					break;
				} else {
					isConnectSucc = false;
					retryCountIndex.getAndIncrement();
					Log.d("reconnect", "reconnect:" + RETRY_COUNT);
					try {
						client.disconnect();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Each attempt gets a new client with its own disconnect and onChat listeners,
					// and the container is pointed at it before enter.
					assembleEvent();
					client.init();
					JSONObject msg = new JSONObject();
					try {
						msg.put("uid", SupportContainer.getInstance().getDeviceId());
						msg.put("packageName", SupportContainer.getInstance().getPackageName());
					} catch (JSONException e) {
						e.printStackTrace();
					}

					final CountDownLatch replied = new CountDownLatch(1);
					client.request("sio-connector.entryHandler.enter", msg, new DataCallBack() {
						@Override
						public void responseData(JSONObject msg) {
							System.out.println("--------------------------------");
							System.out.println("msg:" + msg.toString());
							System.out.println("--------------------------------");
							// An error reply leaves isRetrying true, so the loop tries again once
							// the latch opens.
							if (msg.has("error")) {
								System.out.println("........reenter fail......");
							} else {
								// On a successful re-enter the counter returns to 0, the
								// container gets the new client and the queued text is sent.
								isRetrying = false;
								isConnectSucc = true;
								isJustNowTry = false;
								retryCountIndex.set(0);
								supportContainer.setClient(client);
								sendCacheMsg();
							}
							// The latch opens on either reply so the loop can check isRetrying
							// again.
							replied.countDown();
						}
					});
					try {
						replied.await();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}
		}
	}

	/**
	 * Creates a client for the container's host and port, makes it the container's client, and
	 * binds the two push routes this screen uses.
	 */
	private void assembleEvent() {
		client = new PomeloClient(supportContainer.getHost(), supportContainer.getPort());
		supportContainer.setClient(client);
		client.on("disconnect", new DataListener() {
			@Override
			public void receiveData(DataEvent dataEvent) {
				System.out.println("-----------------------------------------");
				System.out.println("dataEvent = " + dataEvent);
				System.out.println("disconnect**************** ");
				System.out.println("-----------------------------------------");
				// Clearing this makes the next click queue its text and start reconnect.
				isConnectSucc = false;
			}
		});

		client.on("onChat", new DataListener() {
			public void receiveData(DataEvent event) {
				// The message is posted to myHandler with the push, so the content, from and time
				// fields are set from it and addMessage() runs on the thread that created the handler,
				// which is the activity's main thread.
				myHandler.sendMessage(myHandler.obtainMessage(0, event.getMessage()));
			}
		});
	}

	// 发送消息到服务器
	private void sendMsg(String tContent) {
		// Sends the text with the device id as speaker; the reply is only logged, and the text is
		// not added to the chat list or the database here.
		JSONObject msg = new JSONObject();
		try {
			msg.put("replyContent", tContent);
			msg.put("SupportSessionItem", null);
			msg.put("speaker", SupportContainer.getInstance().getDeviceId());
			msg.put("packageName", SupportContainer.getInstance().getPackageName());
			client.request("support.supportHandler.send", msg, new DataCallBack() {
				@Override
				public void responseData(JSONObject msg) {
					Log.d("Support:", "发送消息 " + msg.toString());
				}
			});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Takes the list built in the enter callback and appends it to the adapter on the main thread.
	 */
	Handler notifyAdaptDataChangedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			chatAdapter.addAllItem((List<SupportSessionItem>) msg.obj);
			chatAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Builds an item from the last push's speaker and time, shows it, saves it to the local
	 * database, then refreshes the list; a failed save is only logged and the item stays on
	 * screen.
	 */
	private void addMessage(String content) {
		SupportSessionItem supportSessionItem = new SupportSessionItem();
		supportSessionItem.setContent(content);
		supportSessionItem.setTime(getDate());
		supportSessionItem.setSpeaker(from);
		chatAdapter.addItem(supportSessionItem);
		// 保存到本地
		try {
			dbUtils.save(supportSessionItem);
		} catch (Exception e) {
			e.printStackTrace();
		}
		chatAdapter.notifyDataSetChanged();
	}

	private String getDate() {
		Date now = new Date(time);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String nowStr = format.format(now);
		return nowStr;
	}

	/**
	 * Formats epoch milliseconds in the device's default time zone, e.g. 0 gives 1970-01-01
	 * 00:00:00 when that zone is UTC.
	 */
	private String getDate(long time) {
		Date now = new Date(time);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String nowStr = format.format(now);
		return nowStr;
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	};

	protected void onDestroy() {
		super.onDestroy();
		// Clearing isRetrying ends a running reconnect loop after its current wait.
		isRetrying = false;
		client.disconnect();
	}
}
