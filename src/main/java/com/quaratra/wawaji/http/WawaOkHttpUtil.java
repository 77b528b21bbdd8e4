/*
 * Sends the same claw-machine commands as the OkGo helper, but through the plain OkHttpClient that
 * App provides. Each method builds a form body, posts it to its path under the API base URL and
 * enqueues the call asynchronously. The WawaOkHttpCallback then interprets the response off the
 * calling thread. Each command's request carries a tag, and every request forbids cache use.
 */
package com.quaratra.wawaji.http;

import com.quaratra.wawaji.App;

import okhttp3.CacheControl;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class WawaOkHttpUtil {

	/**
	 * Tags attached to each Request; OkHttp exposes them through the request's tag for matching
	 * calls.
	 */
	private static final String START_GAME = "start_game";
	private static final String MOVE_CLAW = "move_claw ";
	private static final String STOP_MOVE = "stop_move";
	private static final String CATCH_DOLL = "catch_doll ";
	private static final String GET_RESULT = "get_result";
	/**
	 * Direction values for moveClaw; each is used directly as the endpoint name.
	 */
	public static final String FORWARD = "forward";
	public static final String BACKWARD = "backward";
	public static final String LEFT = "left";
	public static final String RIGHT = "right";

	/**
	 * 开始游戏
	 */
	public static void startGame(String deviceId, String coin, String amount, String duration,
								 String probability, String number, WawaOkHttpCallback callback) {
		// FormBody url-encodes these pairs as an application/x-www-form-urlencoded POST body.
		RequestBody requestBody = new FormBody.Builder()
				.add("deviceId",deviceId)
				.add("coin",coin)
				.add("amount",amount)
				.add("duration",duration)
				.add("probability",probability)
				.add("number",number)
				.add("timestamp",String.valueOf(System.currentTimeMillis()))
				.build();
		// FORCE_NETWORK keeps any cached reply from standing in for a game command, so each call
		// reaches the server.
		Request request = new Request.Builder()
				.url(App.getInstance().getYyyApiUrl() + "/doll/api/start")
				.cacheControl(CacheControl.FORCE_NETWORK)
				.post(requestBody)
				.tag(START_GAME)
				.build();
		// enqueue returns at once; the outcome arrives only through the callback.
		App.getInstance().getOkHttpClient().newCall(request).enqueue(callback);
	}

	/**
	 * 移动爪子
	 * @param direction 移动方向，前forward，后backward，左left，右right
	 */
	public static void moveClaw(String deviceId, String gameId, String direction, WawaOkHttpCallback callback) {
		RequestBody requestBody = new FormBody.Builder()
				.add("deviceId",deviceId)
				.add("gameId",gameId)
				.build();
		// For example, BACKWARD posts to base + "/doll/api/backward".
		Request request = new Request.Builder()
				.url(App.getInstance().getYyyApiUrl() + "/doll/api/" + direction)
				.cacheControl(CacheControl.FORCE_NETWORK)
				.post(requestBody)
				.tag(MOVE_CLAW)
				.build();
		App.getInstance().getOkHttpClient().newCall(request).enqueue(callback);
	}

	/**
	 * 停止移动爪子
	 */
	public static void stopMove(String deviceId, String gameId, WawaOkHttpCallback callback) {
		RequestBody requestBody = new FormBody.Builder()
				.add("deviceId",deviceId)
				.add("gameId",gameId)
				.build();
		Request request = new Request.Builder()
				.url(App.getInstance().getYyyApiUrl() + "/doll/api/stop")
				.cacheControl(CacheControl.FORCE_NETWORK)
				.post(requestBody)
				.tag(STOP_MOVE)
				.build();
		// Stops the motion started by moveClaw for the same device and game.
		App.getInstance().getOkHttpClient().newCall(request).enqueue(callback);

	}

	/**
	 * 抓娃娃的爪子
	 */
	public static void catchDoll(String deviceId, String gameId, WawaOkHttpCallback callback) {
		RequestBody requestBody = new FormBody.Builder()
				.add("deviceId",deviceId)
				.add("gameId",gameId)
				.build();
		Request request = new Request.Builder()
				.url(App.getInstance().getYyyApiUrl() + "/doll/api/grab")
				.cacheControl(CacheControl.FORCE_NETWORK)
				.post(requestBody)
				.tag(CATCH_DOLL)
				.build();
		// The grab result is not in this reply; it is fetched separately through getResult.
		App.getInstance().getOkHttpClient().newCall(request).enqueue(callback);
	}

	/**
	 * 获取抓取结果
	 */
	public static void getResult(String gameId, WawaOkHttpCallback callback) {
		// Only the game id is sent; no device id is needed to fetch the result.
		RequestBody requestBody = new FormBody.Builder()
				.add("gameId",gameId)
				.build();
		Request request = new Request.Builder()
				.url(App.getInstance().getYyyApiUrl() + "/doll/api/result")
				.cacheControl(CacheControl.FORCE_NETWORK)
				.post(requestBody)
				.tag(GET_RESULT)
				.build();
		App.getInstance().getOkHttpClient().newCall(request).enqueue(callback);
	}

}
