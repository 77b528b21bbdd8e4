/*
 * Sends each claw-machine control command as an OkGo POST to a path under the API base URL that
 * App returns. Each call builds form parameters, tags the request with a per-command string and
 * hands the parsed WawaJsonBean to the given callback. startGame carries the game settings and a
 * timestamp. moveClaw, stopMove and catchDoll address a device and a game id. getResult sends only
 * the game id.
 */
package com.quaratra.wawaji.http;

import com.quaratra.wawaji.App;
import com.lzy.okgo.OkGo;

public class WawaHttpUtil {

	/**
	 * Request tags, one per command kind, so OkGo can group or cancel pending requests of that
	 * kind by tag.
	 */
	private static final String START_GAME = "start_game";
	private static final String MOVE_CLAW = "move_claw ";
	private static final String STOP_MOVE = "stop_move";
	private static final String CATCH_DOLL = "catch_doll ";
	private static final String GET_RESULT = "get_result";
	/**
	 * Public direction values for moveClaw; each becomes the last URL path segment.
	 */
	public static final String FORWARD = "forward";
	public static final String BACKWARD = "backward";
	public static final String LEFT = "left";
	public static final String RIGHT = "right";

	/**
	 * 开始游戏
	 */
	public static void startGame(String deviceId,String coin,String amount,String duration,
								 String probability,String number,WawaHttpCallback callback){
		// The timestamp is taken when the request is built, in milliseconds since the epoch.
		OkGo.<WawaJsonBean>post(App.getInstance().getYyyApiUrl() + "/doll/api/start")
				.params("deviceId", deviceId)
				.params("coin",coin)
				.params("amount", amount)
				.params("duration", duration)
				.params("probability", probability)
				.params("number", number)
				.params("timestamp", System.currentTimeMillis())
				.tag(START_GAME)
				.execute(callback);
	}

	/**
	 * 移动爪子
	 * @param direction 移动方向，前forward，后backward，左left，右right
	 */
	public static void moveClaw(String deviceId,String gameId,String direction,WawaHttpCallback callback){
		// The direction is appended as given, so LEFT yields base + "/doll/api/left"; any other
		// string addresses a different path.
		OkGo.<WawaJsonBean>post(App.getInstance().getYyyApiUrl() + "/doll/api/" + direction)
				.params("deviceId", deviceId)
				.params("gameId", gameId)
				.tag(MOVE_CLAW)
				.execute(callback);
	}

	/**
	 * 停止移动爪子
	 */
	public static void stopMove(String deviceId,String gameId,WawaHttpCallback callback){
		OkGo.<WawaJsonBean>post(App.getInstance().getYyyApiUrl() + "/doll/api/stop")
				.params("deviceId", deviceId)
				.params("gameId", gameId)
				.tag(STOP_MOVE)
				.execute(callback);
	}

	/**
	 * 抓娃娃的爪子
	 */
	public static void catchDoll(String deviceId,String gameId,WawaHttpCallback callback){
		OkGo.<WawaJsonBean>post(App.getInstance().getYyyApiUrl() + "/doll/api/grab")
				.params("deviceId", deviceId)
				.params("gameId", gameId)
				.tag(CATCH_DOLL)
				.execute(callback);
	}

	/**
	 * 获取抓取结果
	 */
	public static void getResult(String gameId,WawaHttpCallback callback){
		OkGo.<WawaJsonBean>post(App.getInstance().getYyyApiUrl() + "/doll/api/result")
				.params("gameId", gameId)
				.tag(GET_RESULT)
				.execute(callback);
	}

}
