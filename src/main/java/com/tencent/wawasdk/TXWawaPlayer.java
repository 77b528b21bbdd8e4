/*
 * Runs a player's session with a remote claw machine over a WebSocket. startQueue resets
 * per-session state and opens the socket. onMessage dispatches the server's JSON messages by their
 * "type" field, and the PlayerListener and pending callbacks receive the results on the main
 * thread. startGame, controlClaw and getDelay do nothing until the socket is open, so callers wait
 * for the startQueue callback's success first. A ping heartbeat every 2 seconds detects a dead
 * link and drives reconnect. When a game result arrives, the connect time and average control
 * round trip are posted over HTTPS, and the session is closed unless autoQuit was turned off.
 */
package com.tencent.wawasdk;

import android.os.Handler;
import android.os.Looper;

import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.tencent.ilivesdk.core.ILiveRoomManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TXWawaPlayer {
	private static String logTag = "TXWawaPlayer";

	private TXWawaPlayerParam playerParam = null;

	private WebSocketClient webSocket = null;
	private PlayerListener listener = null;

	private TXWawaCallBack insertCoinCallback = null;
	private TXWawaCallBack delayCallback = null;

	private int roomId = 0;
	private Timer heartbeatTimer = null;
	private TimerTask heartbeatTask = null;
	/**
	 * Set true on open and on every pong, and cleared right after each ping; a heartbeat tick that
	 * finds it false means no pong came back within one 2-second interval.
	 */
	private boolean pongReceived = false;
	private String queueUrl = "";
	/**
	 * Counts consecutive reconnect calls; startQueue and a successful reconnect reset it to 0, and
	 * a failure after it passes 20 ends retrying.
	 */
	private int reconnectAttempts = 0;
	/**
	 * Limits OnReady to once per startQueue; reconnect does not reset it, so a Ready after
	 * reconnecting is not reported again.
	 */
	private boolean readyNotified = false;
	/**
	 * True from connect() until onOpen; onClose uses it to tell a failed connection attempt from a
	 * drop of an open link.
	 */
	private boolean connecting = false;
	/**
	 * Sent as the extra of each Control message and echoed back by the server's ACK; startQueue
	 * does not reset it, so numbers keep rising across sessions.
	 */
	private int controlSeq = 0;
	private String playerId = "";
	private long connectStartTime = 0;
	/**
	 * Milliseconds from connect() to onOpen, or to the close of a failed attempt; a reconnect
	 * overwrites it before it is reported as TimeCost.
	 */
	private int connectCostMs = 0;
	/**
	 * Raw map from boxed Integer sequence number to send time in ms; onAckRtt boxes its int key
	 * the same way, so lookups match.
	 */
	private HashMap controlSendTimes = new HashMap();
	private HashMap<Integer,Long> controlRttMap = new HashMap<Integer, Long>();//key 控制序列号  value 往返时延
	/**
	 * When true, quitGame runs on the main thread right after OnResult is delivered.
	 */
	private boolean autoQuit = true;
	/**
	 * Set by quitGame and stop so that reconnect opens no new socket after the caller has ended
	 * the session.
	 */
	private boolean stopped = false;

	/**
	 * The first OnClose argument: SERVER for a server close with code 4000 or above, NETWORK when
	 * reconnecting gives up.
	 */
	public static final int CLOSE_TYPE_LOCAL = -1000;
	public static final int CLOSE_TYPE_SERVER = -1001;
	public static final int CLOSE_TYPE_NETWORK = -1002;
	public static final int CLOSE_REASON_RECONNECT_FAIL = -1100;


	//机器状态:
	//WAIT 0,PLAY 1,WAITRESULT 2,RET 3,DROP 3
	public static final int MACHINE_STATE_WAIT = 0;
	public static final int MACHINE_STATE_PLAY = 1;
	public static final int MACHINE_STATE_WAITRESULT = 2;
	public static final int MACHINE_STATE_RET = 3;
	public static final int MACHINE_STATE_DROP = 3;
	public static final int MACHINE_STATE_NONE = -1;

	/**
	 * A server close with code 4000 or above reaches OnClose with the raw code, which can be
	 * compared against these values.
	 */
	public static final int CLOSE_REASON_DEVICE_NOT_READY = 4344;//设备不可用
	public static final int CLOSE_REASON_SESSION_TIMEOUT = 4246;//排队超时
	public static final int CLOSE_REASON_WAIT_QUEUE_FULLED = 4345;//房间排队已满
	public static final int CLOSE_REASON_FORCE_KICKOUT = 4348;//强制踢线
	public static final int CLOSE_REASON_USER_CHECK_FAIL = 4346;//用户检查失败
	public static final int CLOSE_REASON_NO_SUFFICIENT_FUNDS = 4342;//余额不足
	public static final int CLOSE_REASON_ROOM_NOT_FOUND = 4347;//房间未找到
	public static final int CLOSE_REASON_IDLE_TIMEOUT = 4243;//空闲超时
	public static final int CLOSE_REASON_ROOM_CLOSE = 4343;//房间已关闭
	public static final int CLOSE_REASON_USER_NOT_FOUND = 4245;//用户未找到

	/**
	 * Every method is called through mainHandler, so implementations run on the main thread.
	 */
	public static interface PlayerListener {
		//等待队伍更新
		void OnWait(int waitNumber);

		//进入准备状态
		void OnReady(int machineState);

		//机器状态变化
		void OnState(int machineState);

		//关闭链接
		void OnClose(int type, int code, String reason);

		//时间更新
		void OnTime(int time);

		//游戏结果
		void OnResult(boolean isWin);

		//控制往返时延统计
		void OnControlRTT(int rtt);
	}


	/**
	 * playerParam supplies the app id, identifier and signature for the quality report; without
	 * it, reportQuality reads them from the SDK's login manager.
	 */
	public TXWawaPlayer(TXWawaPlayerParam param, PlayerListener callback) {
		playerParam = param;
		listener = callback;
		TXWawaLog.i(logTag, "version:1.10");
	}

	public TXWawaPlayer(PlayerListener callback) {
		listener = callback;
		TXWawaLog.i(logTag, "version:1.10");
	}

	/**
	 * Bound to the main looper, so listener and callback code runs on the main thread whether the
	 * event came from the WebSocket thread or the heartbeat timer.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Only this overload sets roomId; the others keep the previous value, and reportQuality
	 * fetches it from the room manager while it is 0. cb gets success with null once the socket
	 * opens, or EER_URI_EXCEPTION or EER_CONNECT_ERR.
	 */
	public void startQueue(String playId, String url, int rmId, final TXWawaCallBack cb) {
		roomId = rmId;
		playerId = playId;
		reconnectAttempts = 0;
		controlRttMap.clear();
		connectCostMs = 0;
		queueUrl = url;
		readyNotified = false;
		autoQuit = true;
		stopped = false;
		connectWebSocket(queueUrl, cb);
	}

	public void startQueue(String playId, String url, final TXWawaCallBack cb) {
		playerId = playId;
		reconnectAttempts = 0;
		controlRttMap.clear();
		connectCostMs = 0;
		queueUrl = url;
		readyNotified = false;
		autoQuit = true;
		stopped = false;
		connectWebSocket(queueUrl, cb);
	}

	public void startQueue(String playId, String url, boolean autoQuit, final TXWawaCallBack cb) {
		playerId = playId;
		reconnectAttempts = 0;
		controlRttMap.clear();
		connectCostMs = 0;
		queueUrl = url;
		readyNotified = false;
		this.autoQuit = autoQuit;
		stopped = false;
		connectWebSocket(queueUrl, cb);
	}

	/**
	 * Returns without calling cb when the socket is not open. Otherwise cb later receives the data
	 * number from the server's Coin reply.
	 */
	public synchronized void startGame(final TXWawaCallBack<Integer> cb) {
		if (webSocket == null || !webSocket.isOpen())
			return;
		sendInsertCoin(playerId, cb);
	}

	public static final int CTL_LEFT_START = 0;
	public static final int CTL_LEFT_END = 1;
	public static final int CTL_RIGHT_START = 2;
	public static final int CTL_RIGHT_END = 3;
	public static final int CTL_FORWARD_START = 4;
	public static final int CTL_FORWARD_END = 5;
	public static final int CTL_BACKWARD_START = 6;
	public static final int CTL_BACKWARD_END = 7;
	public static final int CTL_CATCH = 8;

	/**
	 * A type outside 0 to 8 still sends a Control message with empty data and uses a sequence
	 * number.
	 */
	public void controlClaw(int type) {
		if (webSocket == null || !webSocket.isOpen())
			return;
		sendControl(type);
	}

	/**
	 * quitGame sends Close first so the server ends the session, while stop only drops the
	 * connection; both block reconnecting.
	 */
	public synchronized void quitGame() {
		stopped = true;
		closeSession();
	}

	public synchronized void stop() {
		stopped = true;
		closeSocket();
	}

	/**
	 * Sends the Close message before closing, so the server ends the session. closeSocket only
	 * drops the connection. Both stop the heartbeat even when the socket is not open, and both
	 * drop a client that is still connecting: it closes itself in onOpen.
	 */
	private void closeSession() {
		stopHeartbeat();
		if (webSocket == null || !webSocket.isOpen()) {
			webSocket = null;
			return;
		}
		sendCloseMessage();
	}

	/**
	 * Drops the connection without telling the server; used by stop and before every new
	 * connection.
	 */
	private void closeSocket() {
		stopHeartbeat();
		if (webSocket == null)
			return;
		try {
			webSocket.close();
		} catch (Exception e) {
			TXWawaLog.i(logTag, "" + e);
		} finally {
			webSocket = null;
		}
	}

	/**
	 * Only one pending callback is kept; a second call before the Delay reply replaces the first.
	 * The reply's data number is passed to cb.
	 */
	public synchronized void getDelay(final TXWawaCallBack<Integer> cb) {
		if (webSocket == null || !webSocket.isOpen())
			return;
		delayCallback = cb;
		sendDelayMessage();
	}

	private void sendDelayMessage() {
		String message = "{\"type\":\"Delay\"}";
		webSocket.send(message);
	}

	private void sendCloseMessage() {
		TXWawaLog.i(logTag, "close");
		try {
			String message = "{\"type\":\"Close\",\"data\":\"\",\"extra\":\"\"}";
			webSocket.send(message);
			webSocket.close();
		} catch (Exception e) {
			TXWawaLog.i(logTag, "" + e);
		} finally {
			webSocket = null;
		}
	}

	private void sendInsertCoin(final String extra, final TXWawaCallBack<Integer> cb) {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("type", "Insert");
			jobj.put("data", 1);
			jobj.put("extra", extra);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		TXWawaLog.i(logTag, "insertCoin");
		String message = jobj.toString();
		// Only one insert callback is kept. A second startGame before the Coin reply replaces the
		// first, and that first callback is never called. It is kept before sending: the reply
		// may arrive before send returns.
		insertCoinCallback = cb;
		webSocket.send(message);
	}

	/**
	 * A reply without data yields 0, because optInt returns 0 for a missing key.
	 */
	private void onInsertCoinResp(JSONObject inJobj) {
		TXWawaLog.i(logTag, "onInsertCoinResp");
		final int num = inJobj.optInt("data");
		postSuccess(insertCoinCallback, num);
		insertCoinCallback = null;
	}

	/**
	 * Maps each CTL_ constant to the one-letter command the server expects; start and end of a
	 * direction use different letters.
	 */
	private void sendControl(int type) {
		final String ctrlStr;
		switch (type) {
			case CTL_LEFT_START:
				ctrlStr = "l";
				break;
			case CTL_LEFT_END:
				ctrlStr = "A";
				break;
			case CTL_RIGHT_START:
				ctrlStr = "r";
				break;
			case CTL_RIGHT_END:
				ctrlStr = "D";
				break;
			case CTL_FORWARD_START:
				ctrlStr = "u";
				break;
			case CTL_FORWARD_END:
				ctrlStr = "W";
				break;
			case CTL_BACKWARD_START:
				ctrlStr = "d";
				break;
			case CTL_BACKWARD_END:
				ctrlStr = "S";
				break;
			case CTL_CATCH:
				ctrlStr = "b";
				break;
			default:
				ctrlStr = "";
				break;
		}

		JSONObject jobj = new JSONObject();
		try {
			jobj.put("type", "Control");
			jobj.put("data", ctrlStr);
			// The server echoes this sequence number in its ACK, and onAckRtt matches it to the
			// send time.
			jobj.put("extra", controlSeq);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		String message = jobj.toString();
		TXWawaLog.d(logTag, "Control: " + message);

		if (webSocket != null) {
			try {
				// The send time is stored before sending (the ACK may arrive before send returns);
				// the sequence number advances only after send returns, so a send that throws
				// reuses the same sequence number next time.
				controlSendTimes.put(controlSeq, System.currentTimeMillis());
				webSocket.send(message);
				controlSeq++;
			} catch (Exception e) {
			}
		}
	}

	public static final int EER_URI_EXCEPTION = -2;
	public static final int EER_HTTPS_EXCEPTION = -3;
	public static final int EER_PARSE_EXCEPTION = -4;
	public static final int EER_SRV = -5;
	public static final int EER_CONNECT_ERR = -6;

	public static final int ERR_OK = 0;
	public static final int ERR_INPROCESS = -1;

	/**
	 * Builds a JSON body with GroupId and one Interfaces entry carrying the connect cost and
	 * average control delay; the server's reply is only logged.
	 */
	private void reportQuality(int connect, int control) {
		if (roomId == 0) {
			roomId = ILiveRoomManager.getInstance().getRoomId();
		}

		String urlStr;

		// Credentials come from playerParam when the constructor received one, else from the SDK
		// singletons.
		if (playerParam == null) {
			urlStr = "https://yun.tim.qq.com/v4/ilvb_doll_catch/quality_report?sdkappid=" +
					ILiveSDK.getInstance().getAppId() +
					"&identifier=" +
					ILiveLoginManager.getInstance().getMyUserId() +
					"&usersig=" +
					ILiveLoginManager.getInstance().getLoginUserSig() +
					"&random=99999999&contenttype=json";
		} else {
			urlStr = "https://yun.tim.qq.com/v4/ilvb_doll_catch/quality_report?sdkappid=" +
					playerParam.getSdkappid() +
					"&identifier=" +
					playerParam.getIdentifier() +
					"&usersig=" +
					playerParam.getUsersig() +
					"&random=99999999&contenttype=json";
		}

		JSONObject jobj = new JSONObject();
		try {
			jobj.put("GroupId", roomId);
			JSONArray jarray = new JSONArray();
			{
				JSONObject sJobj = new JSONObject();
				sJobj.put("Cmd", "action");
				sJobj.put("ErrorCode", ERR_OK);
				sJobj.put("TimeCost", connect);
				sJobj.put("DollDelay", control);
				jarray.put(sJobj);
			}
			jobj.put("Interfaces", jarray);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		String postData = jobj.toString();
		TXWawaLog.i(logTag, postData);

		httpPost(urlStr, postData, new TXWawaCallBack<String>() {

			@Override
			public void onSuccess(String data) {
				logQualityReport(data);
			}

			public void logQualityReport(String data) {
				TXWawaLog.i(logTag, "qualityReport onSuccess: " + data);
			}

			@Override
			public void onError(int code, String err) {
				TXWawaLog.w(logTag, "qualityReport onError: ");
			}
		});
	}

	/**
	 * Each call starts its own thread, so cb runs on that background thread, not the main thread.
	 * Connect and read each time out after 3 seconds, and any exception gives EER_HTTPS_EXCEPTION.
	 */
	private static void httpPost(final String url, final String data, final TXWawaCallBack<String> cb) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				PrintWriter out = null;
				BufferedReader in = null;
				String resStr = "";
				try {
					URL realUrl = new URL(url);
					URLConnection conn = realUrl.openConnection();
					// The socket factory and hostname verifier are replaced only when SslConfig
					// provides a context; otherwise the platform defaults apply.
					if(conn instanceof HttpsURLConnection){
						SSLContext sslContext = SslConfig.getSslContext();
						if (sslContext != null) {
							SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
							((HttpsURLConnection) conn).setSSLSocketFactory(sslSocketFactory);
							((HttpsURLConnection) conn).setHostnameVerifier(SslConfig.hostnameVerifier);
						}
					}
					conn.setConnectTimeout(3000);
					conn.setReadTimeout(3000);
					conn.setRequestProperty("accept", "*/*");
					conn.setRequestProperty("connection", "Keep-Alive");
					conn.setRequestProperty("user-agent","Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
					conn.setDoOutput(true);
					conn.setDoInput(true);
					out = new PrintWriter(conn.getOutputStream());
					out.print(data);
					out.flush();
					in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					String line;
					while ((line = in.readLine()) != null) {
						// Each line gets a leading newline, so a one-line reply "ok" becomes
						// "\nok".
						resStr += "\n" + line;
					}
					callSuccess(cb, resStr);
				} catch (Exception e) {
					e.printStackTrace();
					callError(cb, EER_HTTPS_EXCEPTION, "https exception");
				} finally {
					try {
						if (out != null) {
							out.close();
						}
						if (in != null) {
							in.close();
						}
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * The anonymous client's callbacks run on the library's thread and share this object's fields
	 * with the heartbeat timer and main thread.
	 */
	private void connectWebSocket(String address, final TXWawaCallBack cb) {
		TXWawaLog.i(logTag, this + "startConnectMachine, url:" + address);

		URI uri;
		try {
			uri = new URI(address);
		} catch (URISyntaxException ex) {
			ex.printStackTrace();
			postError(cb, EER_URI_EXCEPTION, "uri invalid");
			return;
		}
		// The previous client is closed and nulled before the new one is assigned. One still
		// connecting closes itself when it opens.
		closeSocket();
		webSocket = new WebSocketClient(uri) {
			@Override
			public void onOpen(ServerHandshake handshakedata) {
				// Every callback first checks that it belongs to the current client. closeSocket
				// and reconnect replace or null the field, so late events from an older client
				// must not touch shared state or reach the listener; an older client that opens
				// late is closed.
				if (this != webSocket) {
					close();
					return;
				}
				TXWawaLog.i(logTag, "onOpen:" + handshakedata.getHttpStatusMessage() + " code:" + handshakedata.getHttpStatus());
				// With connect() at t=1000 ms and onOpen at t=1180 ms, connectCostMs is 180.
				connectCostMs = (int) (System.currentTimeMillis() - connectStartTime);
				webSocket.setTcpNoDelay(true);
				// A value of 0 disables the library's own lost-connection check, leaving the
				// heartbeat as the only detector.
				webSocket.setConnectionLostTimeout(0);

				postSuccess(cb, null);

				// Marked true so the first heartbeat tick, which runs immediately, sends a ping
				// instead of reconnecting.
				pongReceived = true;
				connecting = false;
				startHeartbeat();
			}

			@Override
			public void onWebsocketPong(WebSocket conn, Framedata f) {
				super.onWebsocketPong(conn, f);
				if (this != webSocket) {
					return;
				}
				pongReceived = true;
			}

			@Override
			public void onMessage(String message) {
				if (this != webSocket) {
					return;
				}

				TXWawaLog.d(logTag, "onMessage" + message);
				try {
					JSONObject jobj = new JSONObject(message);
					final String type = jobj.optString("type");
					if (type.equals("Wait")) {
						final int waitNumber = jobj.optInt("data");
						TXWawaLog.i(logTag, "OnWait:" + waitNumber);
						postToMain(new Runnable() {
							@Override
							public void run() {
								if (listener != null) {
									listener.OnWait(waitNumber);
								}
							}
						}, 0);
					} else if (type.equals("Ready")) {
						// price and account are read but only the parsed state reaches the
						// listener.
						JSONObject dataObj = jobj.optJSONObject("data");
						final int price = dataObj.optInt("price");
						final int account = dataObj.optInt("account");
						final String stateName = dataObj.optString("State");
						final int state = parseState(stateName);

						TXWawaLog.i(logTag, "Ready:");
						if (!readyNotified && listener != null) {
							readyNotified = true;
							postToMain(new Runnable() {
								@Override
								public void run() {
									if (listener != null) {
										listener.OnReady(state);
									}
								}
							}, 0);
						}
					} else if (type.equals("State")) {

						final String stateName = jobj.optString("data");
						final int state = parseState(stateName);

						postToMain(new Runnable() {
							@Override
							public void run() {
								// Skips MACHINE_STATE_NONE, so unknown state names never reach
								// OnState.
								if (listener != null && state >= 0) {
									listener.OnState(state);
								}
							}
						}, 0);
					} else if (type.equals("Coin")) {
						onInsertCoinResp(jobj);
					} else if (type.equals("Result")) {
						onResultPush(jobj);
					} else if (type.equals("Delay")) {
						onDelayResp(jobj);
					} else if (type.equals("Time")) {
						onTimePush(jobj);
					} else if (type.equals("ACK")) {
						onAckRtt(jobj);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
				if (this != webSocket) {
					return;
				}
				TXWawaLog.w(logTag, "onClose, code:" + code + ", reason:" + reason + ", remote:" + remote);
				// Closing before onOpen means the attempt failed. cb gets EER_CONNECT_ERR, and for
				// reconnect's callback that schedules the next try or gives up.
				if(connecting){
					TXWawaLog.e(logTag, "connect error");
					connectCostMs = (int) (System.currentTimeMillis() - connectStartTime);
					postError(cb, EER_CONNECT_ERR, reason);
				}else if (code < 4000) {
					// code < 4000 异常关闭，由心跳超时负责重连
				} else {
					// Stopping the heartbeat here prevents a reconnect, so a close with code 4000
					// or above ends the session.
					stopHeartbeat();
					final String msg = "code:" + code + "reason:" + reason;
					postToMain(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.OnClose(CLOSE_TYPE_SERVER, code, msg);
							}
						}
					}, 0);
				}
			}

			@Override
			public void onError(Exception ex) {
				if (this != webSocket) {
					return;
				}
				TXWawaLog.e(logTag, "onError: " + ex);
			}
		};
		// Both are set before connect() so onOpen and onClose measure the cost from this moment.
		connecting = true;
		connectStartTime = System.currentTimeMillis();
		webSocket.connect();
	}

	/**
	 * RET and DROP both map to 3, so listeners receive the same value for either; any other name,
	 * including an empty one, gives -1.
	 */
	private int parseState(String stateStr){
		switch (stateStr){
			case "WAIT":
				return MACHINE_STATE_WAIT;
			case "PLAY":
				return MACHINE_STATE_PLAY;
			case "WAITRESULT":
				return MACHINE_STATE_WAITRESULT;
			case "RET":
				return MACHINE_STATE_RET;
			case "DROP":
				return MACHINE_STATE_DROP;
			default:
				return MACHINE_STATE_NONE;
		}
	}

	/**
	 * Like the Coin reply, a missing data field yields 0 and the single pending callback is then
	 * cleared.
	 */
	private void onDelayResp(JSONObject jobj) {
		final int num = jobj.optInt("data");
		postSuccess(delayCallback, num);
		delayCallback = null;
	}

	/**
	 * Averages the stored RTTs with integer division: 40, 60 and 80 ms give 180/3 = 60, while 40
	 * and 45 give 42. With no ACKs the delay reported is 0.
	 */
	private void onResultPush(JSONObject jobj) {
		final boolean result = jobj.optBoolean("data");
		long avgControlRtt = 0;
		if(controlRttMap.size() > 0){
			long sum = 0;
			for(Long val : controlRttMap.values()){
				sum += val;
			}
			avgControlRtt = sum/controlRttMap.size();
		}
		reportQuality(connectCostMs, (int) avgControlRtt);
		TXWawaLog.i(logTag, "onSrvPushResult" + result);

		postToMain(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.OnResult(result);
				}
				// quitGame runs after OnResult in the same main-thread task, so the listener sees
				// the result before the Close message is sent.
				if (autoQuit) {
					quitGame();
				}
			}
		}, 0);
	}

	private void onTimePush(JSONObject jobj) {
		final int time = jobj.optInt("data");

		postToMain(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.OnTime(time);
				}
			}
		}, 0);
	}

	/**
	 * ACK echoes a control sequence number. A number that was never sent is ignored, and a
	 * repeated ACK overwrites the earlier RTT.
	 */
	private void onAckRtt(JSONObject jobj){
		// A missing data field reads as sequence 0.
		final int ackedSeq = jobj.optInt("data");
		Long startTime = (Long) controlSendTimes.get(ackedSeq);
		if(startTime != null){
			// Sent at t=1000 ms and acknowledged at t=1045 ms gives an RTT of 45.
			final long rtt = System.currentTimeMillis() - startTime;
			TXWawaLog.w(logTag, "rtt:" + rtt);

			controlRttMap.put(ackedSeq, rtt);

			postToMain(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.OnControlRTT((int) rtt);
					}
				}
			}, 0);
		}

	}

	/**
	 * Even with delay 0 the runnable is queued, so it runs after the main thread's current work
	 * rather than inline.
	 */
	private boolean postToMain(Runnable runnable, long delayMs) {
		return mainHandler.postDelayed(runnable, delayMs);
	}

	/**
	 * Runs cb on the calling thread; postSuccess and postError wrap it to reach the main thread.
	 */
	private static void callSuccess(final TXWawaCallBack cb, final Object data) {
		if (cb != null) {
			cb.onSuccess(data);
		}
	}
	private static void callError(final TXWawaCallBack cb, final int errCode, final String msg) {
		if (cb != null) {
			cb.onError(errCode, msg);
		}
	}

	/**
	 * A null cb posts nothing.
	 */
	private void postSuccess(final TXWawaCallBack cb, final Object data) {
		if (cb != null) {
			postToMain(new Runnable() {
				@Override
				public void run() {
					callSuccess(cb, data);
				}
			}, 0);
		}
	}

	private void postError(final TXWawaCallBack cb, final int errCode, final String msg) {
		if (cb != null) {
			postToMain(new Runnable() {
				@Override
				public void run() {
					callError(cb, errCode, msg);
				}
			}, 0);
		}
	}

	/**
	 * Nulling the field makes the old client's late callbacks fail their "this != webSocket"
	 * checks. The retry delay is 200 ms while attempts is below 4 (for example after attempt 2)
	 * and 1000 ms from attempt 4 on.
	 */
	private synchronized void reconnect() {
		reconnectAttempts += 1;
		try {
			webSocket.close();
		} catch (Exception e) {

		}
		webSocket = null;
		if (!stopped) {
			connectWebSocket(queueUrl, new TXWawaCallBack() {
				@Override
				public void onSuccess(Object data) {
					TXWawaLog.i(logTag, "reonnect success");
					// Resets the count so a later outage gets the full set of retries again.
					reconnectAttempts = 0;
				}

				@Override
				public void onError(int errCode, String msg) {
					// Retrying ends on the failure after the 21st attempt, when attempts first
					// exceeds 20.
					if (reconnectAttempts > 20) {
						postToMain(new Runnable() {
							@Override
							public void run() {
								if (listener != null) {
									listener.OnClose(CLOSE_TYPE_NETWORK, CLOSE_REASON_RECONNECT_FAIL, "reconnect fail");
								}
							}
						}, 0);
						try {
							webSocket.close();
						} catch (Exception e) {

						}
						webSocket = null;
					} else {
						mainHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								reconnect();
							}
						}, (reconnectAttempts < 4) ? 200 : 1000);
					}
				}
			});
		}
	}


	/**
	 * Schedules the task at once and then every 2000 ms on the Timer's own thread, so reconnect
	 * can be called from that thread. stopHeartbeat nulls both objects, so each start builds a new
	 * Timer; a cancelled Timer cannot be scheduled again.
	 */
	private void startHeartbeat() {
		if (heartbeatTimer == null) {
			heartbeatTimer = new Timer();
		}
		if (heartbeatTask == null) {
			heartbeatTask = new TimerTask() {
				@Override
				public void run() {
					// No pong arrived since the last ping, so the link is treated as dead and a
					// new connection is opened.
					if (!pongReceived) {
						TXWawaLog.e(logTag, "heartbeat time out");
						stopHeartbeat();
						reconnect();
					} else {
						try {
							webSocket.sendPing();
						} catch (Exception e) {
							stopHeartbeat();
							reconnect();
						}
						// Cleared after every ping so the next tick can tell whether a pong came
						// back within 2 seconds.
						pongReceived = false;
					}
				}
			};
		}
		if (heartbeatTimer != null && heartbeatTask != null) {
			heartbeatTimer.schedule(heartbeatTask, 0, 2000);
		}
	}

	/**
	 * Cancelling the Timer stops future runs and ends its thread; calling this with no heartbeat
	 * running does nothing.
	 */
	private void stopHeartbeat() {
		if (heartbeatTimer != null) {
			heartbeatTimer.cancel();
			heartbeatTimer = null;
		}

		if (heartbeatTask != null) {
			heartbeatTask.cancel();
			heartbeatTask = null;
		}
	}
}
