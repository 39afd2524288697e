package com.velverel.pomelo;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

/**
 * A client of a Pomelo server's socket.io connector (sio-connector). A request goes out as one
 * socket.io message: the request id in 4 bytes and the route's length in 1 byte (each byte one char),
 * then the route and the JSON body. The server's messages are JSON: {id, body} answers a request,
 * {route, body} is a push, handed to the listeners of that route. A request that the connection can't
 * answer any more (it failed or closed) is answered {error: reason}.
 */
public class PomeloClient {
	private static final String TAG = "PomeloClient";
	private String url;
	private Socket socket;
	private AtomicInteger reqId = new AtomicInteger(0);
	private Map<Integer, DataCallBack> callBacks = new ConcurrentHashMap<Integer, DataCallBack>();
	private Map<String, List<DataListener>> listeners = new ConcurrentHashMap<String, List<DataListener>>();

	public PomeloClient(String host, int port) {
		url = "http://" + host + ":" + port;
	}

	/** Connects; requests made before the connection is up are sent once it is. */
	public void init() {
		IO.Options opts = new IO.Options();
		opts.forceNew = true;
		// the caller reconnects itself (with a new client), so the socket does not
		opts.reconnection = false;
		try {
			socket = IO.socket(url, opts);
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(url, e);
		}
		socket.on(Socket.EVENT_MESSAGE, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				processMessage(String.valueOf(args[0]));
			}
		});
		socket.on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				failRequests(args[0]);
			}
		});
		socket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				failRequests(args[0]);
				JSONObject msg = new JSONObject();
				try {
					msg.put("route", "disconnect").put("body", new JSONObject().put("reason", args[0]));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				emit("disconnect", msg);
			}
		});
		socket.connect();
	}

	public void request(String route, JSONObject msg, DataCallBack callback) {
		int id = reqId.incrementAndGet();
		callBacks.put(id, callback);
		socket.send(encode(id, route, msg));
	}

	public void on(String route, DataListener listener) {
		List<DataListener> list = listeners.get(route);
		if (list == null) {
			list = new CopyOnWriteArrayList<DataListener>();
			listeners.put(route, list);
		}
		list.add(listener);
	}

	public void disconnect() {
		if (socket != null) {
			socket.disconnect();
		}
		// a socket closed before it connected sends no disconnect event
		failRequests("io client disconnect");
	}

	private static String encode(int id, String route, JSONObject msg) {
		StringBuilder sb = new StringBuilder();
		for (int shift = 24; shift >= 0; shift -= 8) {
			sb.append((char) ((id >> shift) & 0xFF));
		}
		sb.append((char) route.length());
		return sb.append(route).append(msg).toString();
	}

	private void processMessage(String data) {
		try {
			JSONObject msg = new JSONObject(data);
			if (msg.has("id")) {
				DataCallBack callBack = callBacks.remove(msg.getInt("id"));
				if (callBack != null) {
					callBack.responseData(msg.getJSONObject("body"));
				}
			} else {
				emit(msg.getString("route"), msg);
			}
		} catch (JSONException e) {
			Log.e(TAG, "bad message " + data, e);
		}
	}

	private void failRequests(Object reason) {
		for (Integer id : callBacks.keySet()) {
			DataCallBack callBack = callBacks.remove(id);
			if (callBack != null) {
				try {
					callBack.responseData(new JSONObject().put("error", String.valueOf(reason)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void emit(String route, JSONObject msg) {
		List<DataListener> list = listeners.get(route);
		if (list != null) {
			DataEvent event = new DataEvent(this, msg);
			for (DataListener listener : list) {
				listener.receiveData(event);
			}
		}
	}
}
