/*
 * Robolectric tests that put RoomMessagesView inside a resumed activity and check its rows, its
 * size limit, the send flow, keyboard timing and listener wiring. setUp builds a fresh view, sets
 * it as the content and calls init before each test, then finds its list by the listview id.
 * Messages come from the message helper and are rendered by refresh or refreshSelectLast. The main
 * looper must be idled before rows are read. A shared listener records every callback as text in
 * calls, so tests can assert both which callbacks ran and their order.
 */
package lib.kuaizhan.sohu.com.livemodule.live.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lib.kuaizhan.sohu.com.livemodule.R;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.EMMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RoomMessagesViewTest {
    private Activity activity;
    private RoomMessagesView view;
    private RecyclerView list;
    private final List<String> calls = new ArrayList<>();
    /**
     * Each callback appends a tagged string, so a test can compare the whole sequence, such as
     * send then hide, as one list.
     */
    private final RoomMessagesView.MessageViewListener listener = new RoomMessagesView.MessageViewListener() {
        public void onMessageSend(String content) { calls.add("send " + content); }
        public void onItemClickListener(EMMessage message) { calls.add("click " + message.getContent()); }
        public void onHiderBottomBar() { calls.add("hide"); }
    };

    @Before
    public void setUp() {
        // setup moves the activity through create, start and resume, so the view gets an attached
        // window before any test runs.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new RoomMessagesView(activity);
        activity.setContentView(view);
        // init comes after setContentView here; the last test shows that a view without init still
        // tolerates clear and refresh.
        view.init();
        list = view.findViewById(R.id.listview);
    }

    private static EMMessage message(String type, String name, String content) {
        EMMessage m = new EMMessage();
        m.setLive_Message_Type(type);
        m.setLive_Message_Sender_Nickname(name);
        m.setContent(content);
        return m;
    }

    /**
     * Runs pending main-looper tasks so that work queued by refresh has been done before rows are
     * read.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads laid-out child i as name|content; only children that exist after layout can be read,
     * which is why callers idle first.
     */
    private String row(int i) {
        View item = list.getChildAt(i);
        return ((TextView) item.findViewById(R.id.name)).getText() + "|" + ((TextView) item.findViewById(R.id.content)).getText();
    }

    private ImageView like(int i) {
        return list.getChildAt(i).findViewById(R.id.like);
    }

    @Test
    public void showsOneRowPerMessageByType() {
        // Types 1 to 5 cover every code: type 1 shows name plus colon and the text, type 2 shows
        // the like string, and types 3 to 5 replace the text with fixed phrases.
        for (int t = 1; t <= 5; t++) {
            view.addMessage(message(String.valueOf(t), "u" + t, "hello"));
        }
        view.refreshSelectLast();
        idle();
        assertEquals(5, list.getChildCount());
        assertEquals("u1:|hello", row(0));
        assertEquals("u2|" + activity.getString(R.string.live_chat_room_like), row(1));
        assertEquals("u3|加入了直播间", row(2));
        assertEquals("u4|退出了直播间", row(3));
        assertEquals("u5|主播离开了直播间", row(4));
        assertEquals(View.VISIBLE, like(1).getVisibility());
        List<Integer> hearts = Arrays.asList(R.drawable.ic_live_heart_s1, R.drawable.ic_live_heart_s2,
                R.drawable.ic_live_heart_s3, R.drawable.ic_live_heart_s4, R.drawable.ic_live_heart_s5);
        // The heart drawable is one of five, so only membership in that set is checked, not a
        // specific image.
        assertTrue(hearts.contains(shadowOf(like(1).getDrawable()).getCreatedFromResId()));
        for (int i : new int[]{0, 2, 3, 4}) {
            assertEquals(View.INVISIBLE, like(i).getVisibility());
        }
    }

    @Test
    public void keepsTheNewest2000AndScrollsToTheLast() {
        // A null message is expected to be skipped, which leaves exactly one row after m0 is
        // added.
        view.addMessage(null);
        view.addMessage(message("1", "u", "m0"));
        view.refresh();
        idle();
        assertEquals(1, list.getChildCount());
        // Adding m1 to m2000 gives 2001 messages in total; the list keeps 2000 and drops the
        // oldest, so m0 goes and m1 sits at index 0.
        for (int i = 1; i <= 2000; i++) {
            view.addMessage(message("1", "u", "m" + i));
        }
        assertEquals(2000, view.messageList.size());
        assertEquals("m1", view.messageList.get(0).getContent());
        view.refreshSelectLast();
        // Ten seconds gives any scroll time to finish, after which the last index, 1999, must be
        // visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1999, ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition());
    }

    @Test
    public void sendsTheInputThenHidesTheBar() {
        view.setMessageViewListener(listener);
        view.getInputView().setText("hi");
        // The expected order is that the listener gets the text first, then the hide callback; the
        // input is cleared and the send bar becomes invisible.
        view.findViewById(R.id.btn_send).performClick();
        assertEquals(Arrays.asList("send hi", "hide"), calls);
        assertEquals("", view.getInputView().getText().toString());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.container_send).getVisibility());
    }

    @Test
    public void emptyInputToastsAndNoListenerDoesNothing() {
        // With no listener, a click shows no toast; once a listener is set, empty input shows the
        // toast and sends nothing.
        view.findViewById(R.id.btn_send).performClick();
        assertEquals(0, ShadowToast.shownToastCount());
        view.setMessageViewListener(listener);
        view.findViewById(R.id.btn_send).performClick();
        assertEquals(activity.getString(R.string.live_input_is_null), ShadowToast.getTextOfLatestToast());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void showsAndHidesTheInputBarWithTheKeyboard() {
        View container = view.findViewById(R.id.container_send);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Calling false and then true must leave the bar visible.
        view.setShowInputView(false);
        view.setShowInputView(true);
        assertEquals(View.VISIBLE, container.getVisibility());
        // With the keyboard up, hiding the bar is immediate, but the keyboard closes after a
        // delay: still up at 199 ms and gone at 200 ms.
        imm.showSoftInput(view.getInputView(), 0);
        view.setShowInputView(false);
        assertEquals(View.INVISIBLE, container.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(199));
        assertTrue(shadowOf(imm).isSoftInputVisible());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void clickOnRowGivesItsMessageToALaterListener() {
        view.addMessage(message("1", "a", "first"));
        view.addMessage(message("3", "b", "second"));
        view.refresh();
        idle();
        // The listener is set after the rows are bound, so a row click must find the current
        // listener at click time.
        view.setMessageViewListener(listener);
        list.getChildAt(1).performClick();
        assertEquals(Arrays.asList("click second"), calls);
    }

    @Test
    public void reboundRowChangesOnlyForAKnownType() {
        EMMessage m = message("1", "a", "old");
        view.addMessage(m);
        view.refresh();
        idle();
        // The codes "9" and null are unknown, so rebinding keeps the old text "old"; setting "2"
        // afterwards switches the row to the visible heart.
        for (String flag : new String[]{"9", null}) {
            m.setLive_Message_Type(flag);
            m.setContent("new");
            view.refresh();
            idle();
            assertEquals("a:|old", row(0));
        }
        m.setLive_Message_Type("2");
        view.refresh();
        idle();
        assertEquals(View.VISIBLE, like(0).getVisibility());
    }

    @Test
    public void clearLeavesNoRowsAndDoesNothingBeforeInit() {
        view.addMessage(message("1", "a", "x"));
        view.refresh();
        idle();
        view.clearMessage();
        view.refresh();
        idle();
        assertEquals(0, list.getChildCount());
        view.refreshSelectLast();
        idle();

        // A view that never had init must accept clear and both refresh calls without throwing.
        RoomMessagesView fresh = new RoomMessagesView(activity);
        fresh.clearMessage();
        fresh.refresh();
        fresh.refreshSelectLast();
    }
}
