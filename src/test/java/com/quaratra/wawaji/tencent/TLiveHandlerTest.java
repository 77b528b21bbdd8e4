/*
 * Tests TLiveHandler's join, switch, leave and camera swap through the iLive room manager. A View
 * records every Livable callback as a string in arrival order. initRoom must run first: it logs
 * in, fetches room 1's LiveBean through HttpUtil.checkLive and shows an AVRootView in a
 * Robolectric activity. It then hands both to the handler and waits for the two video events this
 * produces. The tests compare the whole event list, so a missing or repeated callback fails them.
 * Room ids are read back from ILiveRoomManager to check what the handler really joined.
 */
package com.quaratra.wawaji.tencent;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.quaratra.wawaji.AppTestBase;
import com.quaratra.wawaji.bean.LiveBean;
import com.quaratra.wawaji.http.HttpCallback;
import com.quaratra.wawaji.http.HttpUtil;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.view.AVRootView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** J29 TLiveHandler through the iLive stand-in, reporting to a Livable. */
public class TLiveHandlerTest extends AppTestBase {

    /** A caller's view: records what the handler reports. */
    private static class View implements Livable {
        /**
         * Events in arrival order, for example "video0true" when stream index 0 loaded, or "error"
         * plus the LiveException type.
         */
        final List<String> ev = new ArrayList<>();
        public void onJoinChannel() { ev.add("join"); }
        public void onSwitchChannel() { ev.add("switch"); }
        public void onLeaveChannel() { ev.add("leave"); }
        public void onVideoLoaded(int index, boolean ok, int type) { ev.add("video" + index + ok); }
        public void onError(LiveException e) { ev.add("error" + e.type); }
    }

    private final View mView = new View();
    /**
     * JUnit makes a new test instance for each test, so every test gets a fresh handler and view.
     */
    private final TLiveHandler mHandler = new TLiveHandler();
    private LiveBean mBean;
    private AVRootView mRoot;

    /** Room 1 as Live.checkLive gives it, its video root shown in an activity. */
    private void initRoom() throws Exception {
        login("10001");
        HttpUtil.checkLive("1", new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // info[0] holds the room's JSON. The callback arrives later, so idleUntil below
                // waits for mBean.
                mBean = JSON.parseObject(info[0], LiveBean.class);
            }
        });
        idleUntil(() -> mBean != null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mRoot = new AVRootView(activity);
        activity.setContentView(mRoot);
        mHandler.init(mView, mBean);
        mHandler.setAVRootView(mRoot);
        // Init plus the root view yields exactly the two video events, which every test's expected
        // list starts with.
        idleUntil(() -> mView.ev.size() == 2);
    }

    @Test
    public void joinsSwitchesAndLeavesARoom() throws Exception {
        initRoom();
        // joinRoom returns 0 once the request is made, while "join" arrives later through the
        // view. The test therefore waits for it before reading the room id, which is 1001 for this
        // bean.
        assertEquals(0, mHandler.joinRoom(mBean.getRoom_id()));
        idleUntil(() -> mView.ev.contains("join"));
        assertEquals(1001, ILiveRoomManager.getInstance().getRoomId());
        assertEquals(0, mHandler.switchRoom("1002"));
        idleUntil(() -> mView.ev.contains("switch"));
        assertEquals(1002, ILiveRoomManager.getInstance().getRoomId());
        assertEquals(0, mHandler.leaveRoom("1002"));
        idleUntil(() -> mView.ev.contains("leave"));
        // After leaving, the manager reports room 0.
        assertEquals(0, ILiveRoomManager.getInstance().getRoomId());
        // The full list proves each callback fired once and in call order.
        assertEquals("[video0true, video1true, join, switch, leave]", mView.ev.toString());
    }

    @Test
    public void releaseWhileJoinAndSwitchArePendingReportsNothing() throws Exception {
        initRoom();
        assertEquals(0, mHandler.joinRoom(mBean.getRoom_id()));
        assertEquals(0, mHandler.switchRoom("1002"));
        // Released before the looper runs, the handler drops both pending callbacks. Even after
        // 100 ms of idling, nothing past the video events is reported.
        mHandler.release();
        idleFor(100);
        assertEquals("[video0true, video1true]", mView.ev.toString());
    }

    @Test
    public void aRoomNumberThatIsNoNumberReportsAJoinError() throws Exception {
        initRoom();
        // An id that does not parse as a number gives -1 and an error event at once. The list is
        // checked without idling, and an empty id does the same for switchRoom.
        assertEquals(-1, mHandler.joinRoom("room1"));
        assertEquals(-1, mHandler.switchRoom(""));
        String err = "error" + LiveException.ERR_JOIN_ROOM;
        assertEquals("[video0true, video1true, " + err + ", " + err + "]", mView.ev.toString());
    }

    @Test
    public void toggleRightCameraSwapsTheTwoStreams() throws Exception {
        initRoom();
        // Each toggle flips isRightCamera and swaps the stream identifiers at view index 0 and 1.
        // Toggling twice puts stream_one back at index 0.
        mHandler.toggleRightCamera();
        assertEquals(true, mHandler.isRightCamera());
        assertEquals(mBean.getStream_two(), mRoot.getViewByIndex(0).getIdentifier());
        assertEquals(mBean.getStream_one(), mRoot.getViewByIndex(1).getIdentifier());
        mHandler.toggleRightCamera();
        assertEquals(false, mHandler.isRightCamera());
        assertEquals(mBean.getStream_one(), mRoot.getViewByIndex(0).getIdentifier());
    }
}
