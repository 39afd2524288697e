/*
 * Stand-in for the game's support chat server (a Pomelo server's socket.io connector) on
 * netty-socketio, at the setting's host and a free port. A request is one socket.io message: the
 * request id in 4 bytes and the route's length in 1 byte (one char each), the route, the JSON body;
 * the answer is {id, body}, a push {route, body}. Each device (uid) has its stored lines; enter
 * answers those not yet read (isRead 1), updateSupportDetailStatus marks them read (isRead 0), send
 * stores a line and pushes it as onChat to the device's channel; a line pushed to a connected device
 * is stored read, since the device has it. Tests run it in-process. netty-socketio 2.0.13 puts EIO4's 0x1e
 * between the packets of one polling answer for EIO3 clients too, so socket.io-client 1.x drops every packet
 * after the first (e.g. enter's answer behind the NOOP that ends a poll for the websocket upgrade): Eio3Encoder
 * writes them with EIO3's length headers only.
 */
package stubserver;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.BroadcastOperations;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.handler.EncoderHandler;
import com.corundumstudio.socketio.listener.DataListener;
import com.corundumstudio.socketio.namespace.NamespacesHub;
import com.corundumstudio.socketio.protocol.Packet;
import com.corundumstudio.socketio.protocol.PacketEncoder;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.channel.ChannelPipeline;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class SupportServer {
	private static SocketIOServer server;
	private static int port;
	private static int lastId;
	private static final Map<String, List<JSONObject>> lines = new HashMap<String, List<JSONObject>>();

	public static String host() {
		return System.getProperty("velverel.server", "127.0.0.1:18181").split(":")[0];
	}

	/** Starts the server once (again after stop()); gives its port. */
	public static synchronized int start() throws IOException {
		if (server != null) {
			return port;
		}
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
		Configuration config = new Configuration();
		config.setHostname(host());
		config.setPort(port);
		server = new SocketIOServer(config);
		server.setPipelineFactory(new SocketIOChannelInitializer() {
			private EncoderHandler encoder;

			@Override
			public void start(Configuration configuration, NamespacesHub namespacesHub) {
				super.start(configuration, namespacesHub);
				try {
					encoder = new EncoderHandler(configuration, new Eio3Encoder(configuration));
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}

			@Override
			protected void addSocketioHandlers(ChannelPipeline pipeline) {
				super.addSocketioHandlers(pipeline);
				pipeline.replace(SOCKETIO_ENCODER, SOCKETIO_ENCODER, encoder);
			}
		});
		server.addEventListener("message", String.class, new DataListener<String>() {
			@Override
			public void onData(SocketIOClient client, String data, AckRequest ackRequest) throws Exception {
				int id = data.charAt(0) << 24 | data.charAt(1) << 16 | data.charAt(2) << 8 | data.charAt(3);
				int routeEnd = 5 + data.charAt(4);
				String route = data.substring(5, routeEnd);
				JSONObject body = new JSONObject(data.substring(routeEnd));
				JSONObject answer;
				synchronized (lines) {
					answer = handle(client, route, body);
				}
				client.sendEvent("message", new JSONObject().put("id", id).put("body", answer).toString());
			}
		});
		server.start();
		System.out.println("support server at " + host() + ":" + port);
		return port;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	private static class Eio3Encoder extends PacketEncoder {
		Eio3Encoder(Configuration configuration) {
			super(configuration, configuration.getJsonSupport());
		}

		@Override
		public void encodePackets(Queue<Packet> queue, ByteBuf buffer, ByteBufAllocator allocator, int limit) throws IOException {
			for (int i = 0; i < limit && !queue.isEmpty(); i++) {
				encodePacket(queue.poll(), buffer, allocator, false);
			}
		}
	}

	private static JSONObject handle(SocketIOClient client, String route, JSONObject body) throws JSONException {
		JSONObject answer = new JSONObject();
		String uid = client.get("uid");
		if (route.equals("sio-connector.entryHandler.enter")) {
			uid = body.getString("uid");
			client.set("uid", uid);
			client.joinRoom(uid);
			JSONArray unread = new JSONArray();
			for (JSONObject line : lines(uid)) {
				if (line.getInt("isRead") == 1) {
					unread.put(line);
				}
			}
			answer.put("supportSession", new JSONObject().put("uid", uid).put("supportSessionDetailItems", unread));
		} else if (uid == null) {
			answer.put("error", "not entered");
		} else if (route.equals("support.supportHandler.updateSupportDetailStatus")) {
			List<String> ids = Arrays.asList(body.getString("supportSessionDetailIds").split(","));
			for (JSONObject line : lines(uid)) {
				if (ids.contains(String.valueOf(line.getInt("supportSessionDetailId")))) {
					line.put("isRead", 0);
				}
			}
			answer.put("code", 200);
		} else if (route.equals("support.supportHandler.send")) {
			say(uid, body.getString("speaker"), body.getString("replyContent"));
			answer.put("code", 200);
		} else {
			answer.put("error", "no route " + route);
		}
		return answer;
	}

	/** A line said to the device uid (by the device or the staff): pushed to the device, stored unread unless it is connected. */
	public static void say(String uid, String speaker, String content) throws JSONException {
		long time = System.currentTimeMillis();
		SocketIOServer running = server;
		BroadcastOperations room = running == null ? null : running.getRoomOperations(uid);
		boolean connected = room != null && !room.getClients().isEmpty();
		synchronized (lines) {
			lines(uid).add(new JSONObject().put("supportSessionDetailId", ++lastId).put("content", content).put("speaker", speaker).put("isRead", connected ? 0 : 1).put("time", time));
		}
		if (connected) {
			JSONObject chat = new JSONObject().put("from", speaker).put("content", content).put("time", time);
			room.sendEvent("message", new JSONObject().put("route", "onChat").put("body", chat).toString());
		}
	}

	/** The lines stored for uid. */
	public static List<JSONObject> lines(String uid) {
		synchronized (lines) {
			List<JSONObject> list = lines.get(uid);
			if (list == null) {
				list = new ArrayList<JSONObject>();
				lines.put(uid, list);
			}
			return list;
		}
	}
}
