/*
 * Sends the claw-machine commands through Volley as form-encoded POST StringRequests. Each method
 * gets the shared RequestQueue from VolleyUtil and fills a parameter map. It subclasses
 * StringRequest so getParams returns that map, then tags and queues the request. The
 * ResponseListener serves as both the success and the error listener, so it receives the raw
 * response string or a VolleyError.
 */
package com.quaratra.wawaji.http.volley;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.quaratra.wawaji.App;

import java.util.HashMap;
import java.util.Map;

public class VHttpUtil {

	/**
	 * Tags set on each Volley request; RequestQueue.cancelAll(tag) can drop every pending request
	 * of one command kind.
	 */
	private static final String START_GAME = "start_game";
	private static final String MOVE_CLAW = "move_claw ";
	private static final String STOP_MOVE = "stop_move";
	private static final String CATCH_DOLL = "catch_doll ";
	private static final String GET_RESULT = "get_result";
	/**
	 * Direction values for moveClaw; each is used as the final path segment.
	 */
	public static final String FORWARD = "forward";
	public static final String BACKWARD = "backward";
	public static final String LEFT = "left";
	public static final String RIGHT = "right";

	/**
	 * 开始游戏
	 */
	public static void startGame(String deviceId, String coin, String amount, String duration,
								 String probability, String number, ResponseListener responseListener) {

		String url = App.getInstance().getYyyApiUrl() + "/doll/api/start";
		// One queue is shared by all calls, so every command runs through the same dispatcher.
		RequestQueue requestQueue = VolleyUtil.getInstance().getRequestQueue();
		// Declared final so the anonymous StringRequest can capture it; Volley reads it through
		// getParams when it builds the body.
		final HashMap<String, String> postMap = new HashMap<>();
		postMap.put("deviceId",deviceId);
		postMap.put("coin",coin);
		postMap.put("amount",amount);
		postMap.put("duration",duration);
		postMap.put("probability",probability);
		postMap.put("number",number);
		postMap.put("timestamp",String.valueOf(System.currentTimeMillis()));
		// Passing the same object twice routes both outcomes into ResponseListener, which forwards
		// them only if its weakly held targets are still alive.
		StringRequest arrayPostRequest = new StringRequest(Request.Method.POST,
				url, responseListener, responseListener) {
			@Override
			protected Map<String, String> getParams() {
				return postMap;
			}
		};
		// The tag must be set before add so that a later cancelAll by this tag can match the
		// request.
		arrayPostRequest.setTag(START_GAME);
		requestQueue.add(arrayPostRequest);
	}

	/**
	 * 移动爪子
	 * @param direction 移动方向，前forward，后backward，左left，右right
	 */
	public static void moveClaw(String deviceId, String gameId, String direction, ResponseListener responseListener) {
		// For example, RIGHT posts to base + "/doll/api/right".
		String url = App.getInstance().getYyyApiUrl() + "/doll/api/" + direction;
		RequestQueue requestQueue = VolleyUtil.getInstance().getRequestQueue();

		final HashMap<String, String> postMap = new HashMap<>();
		postMap.put("deviceId",deviceId);
		postMap.put("gameId",gameId);
		StringRequest arrayPostRequest = new StringRequest(Request.Method.POST,
				url, responseListener, responseListener) {
			@Override
			protected Map<String, String> getParams() {
				// Returns the captured map holding the device id and game id.
				return postMap;
			}
		};
		arrayPostRequest.setTag(MOVE_CLAW);
		requestQueue.add(arrayPostRequest);
	}

	/**
	 * 停止移动爪子
	 */
	public static void stopMove(String deviceId, String gameId, ResponseListener responseListener) {
		String url = App.getInstance().getYyyApiUrl() + "/doll/api/stop";
		RequestQueue requestQueue = VolleyUtil.getInstance().getRequestQueue();

		final HashMap<String, String> postMap = new HashMap<>();
		postMap.put("deviceId",deviceId);
		postMap.put("gameId",gameId);
		StringRequest arrayPostRequest = new StringRequest(Request.Method.POST,
				url, responseListener, responseListener) {
			@Override
			protected Map<String, String> getParams() {
				return postMap;
			}
		};
		arrayPostRequest.setTag(STOP_MOVE);
		requestQueue.add(arrayPostRequest);
	}

	/**
	 * 抓娃娃的爪子
	 */
	public static void catchDoll(String deviceId, String gameId, ResponseListener responseListener) {
		// Triggers the grab; whether a doll was caught is read later through getResult.
		String url = App.getInstance().getYyyApiUrl() + "/doll/api/grab";
		RequestQueue requestQueue = VolleyUtil.getInstance().getRequestQueue();

		final HashMap<String, String> postMap = new HashMap<>();
		postMap.put("deviceId",deviceId);
		postMap.put("gameId",gameId);
		StringRequest arrayPostRequest = new StringRequest(Request.Method.POST,
				url, responseListener, responseListener) {
			@Override
			protected Map<String, String> getParams() {
				return postMap;
			}
		};
		arrayPostRequest.setTag(CATCH_DOLL);
		requestQueue.add(arrayPostRequest);
	}

	/**
	 * 获取抓取结果
	 */
	public static void getResult(String gameId, ResponseListener responseListener) {
		// Only the game id is posted for the result query.
		String url = App.getInstance().getYyyApiUrl() + "/doll/api/result";
		RequestQueue requestQueue = VolleyUtil.getInstance().getRequestQueue();

		final HashMap<String, String> postMap = new HashMap<>();
		postMap.put("gameId",gameId);
		StringRequest arrayPostRequest = new StringRequest(Request.Method.POST,
				url, responseListener, responseListener) {
			@Override
			protected Map<String, String> getParams() {
				return postMap;
			}
		};
		arrayPostRequest.setTag(GET_RESULT);
		// Adding to the queue is asynchronous; the listener is called once the request completes
		// or fails.
		requestQueue.add(arrayPostRequest);

	}

}
