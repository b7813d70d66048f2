/*
 * Sends messages to the plug-in through PluginManager, as the host does, and checks their answers
 * and the account they leave behind. Each test starts with a set-up host activity and a cleared
 * account. send captures an answer given while sendMsg runs. waitFor polls for work that finishes
 * on another thread, then runs the main looper's queue.
 */
package com.autonavi.user;

import android.os.Looper;

import com.autonavi.common.CC;
import com.autonavi.map.fragmentcontainer.HostActivity;
import com.autonavi.plugin.MsgCallback;
import com.autonavi.plugin.PluginManager;
import com.autonavi.plugin.PluginMsg;
import com.autonavi.user.network.data.Person;
import com.autonavi.user.network.data.SecurityPerson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The plug-in's messages, sent as the host sends them. */
@RunWith(RobolectricTestRunner.class)
public class ControllerTest {
    /**
     * Set by the callback in send; it stays null when the plug-in has not answered by the time
     * sendMsg returns.
     */
    private Map<String, Object> answer;

    @Before
    public void setUp() {
        Robolectric.buildActivity(HostActivity.class).setup();
        // The answer to this first message is dropped. The account is cleared after it, so each
        // test begins signed out, which initAccountMovesTheOldestProfile checks before sending
        // initAccount.
        send(new PluginMsg("com.autonavi.user", "test"));
        CC.getAccount().clear();
    }

    private Map<String, Object> send(PluginMsg msg) {
        answer = null;
        PluginManager.sendMsg(msg, new MsgCallback() {
            @Override
            public void callback(Map<String, Object> result) {
                answer = result;
            }

            @Override
            public void error(Throwable ex, boolean isCallbackError) {
                // An error from the plug-in fails the test at once instead of leaving answer null.
                throw new AssertionError(ex);
            }
        });
        // Only an answer given during sendMsg is returned, and a later one is lost; initAccount
        // gives no answer in that time, so its send returns null.
        return answer;
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls at most 100 times, 50 ms apart, so for about 5 seconds, and does not fail on
        // timeout; the assertions after the call do that.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
        }
        // Runs what was posted to the main thread, so results handed back there are in place
        // before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void messagesAnswerWithTheHandlersValues() {
        assertEquals(123, send(new PluginMsg("com.autonavi.user", "test")).get("test"));
        assertEquals(567, send(new PluginMsg("com.autonavi.user", "msgSync")).get("test"));
        PluginMsg foo = new PluginMsg("com.autonavi.user", "testFoo");
        foo.put("city", "Beijing");
        foo.put("test", "mine");
        Map<String, Object> expected = new HashMap<String, Object>();
        expected.put("city", "Beijing");
        // The answer keeps the sent city but replaces the sent test value with 789. Because the
        // two maps must be equal, it holds no other keys.
        expected.put("test", 789);
        assertEquals(expected, send(foo));
    }

    @Test
    public void initAccountMovesTheOldestProfile() throws Exception {
        final Person old = CC.getKeyValueStorage(Person.class);
        old.setUid("1001").setNick("Ann");
        assertFalse(CC.getAccount().isLogin());
        assertNull(send(new PluginMsg("com.autonavi.user", "initAccount")));
        // The move empties the old storage, so a null or empty uid marks it as done.
        waitFor(() -> old.getUid() == null || old.getUid().isEmpty());
        assertTrue(CC.getAccount().isLogin());
        assertEquals("1001", CC.getAccount().getUid());
        assertEquals("Ann", CC.getAccount().getNickname());
    }

    @Test
    public void initAccountMovesTheSecondProfile() throws Exception {
        SecurityPerson old = new SecurityPerson();
        old.setUid("1002");
        old.setNick("Bob");
        send(new PluginMsg("com.autonavi.user", "initAccount"));
        // Each check reads a new instance, so the wait sees what is stored rather than a field of
        // old.
        waitFor(() -> new SecurityPerson().getUid() == null || new SecurityPerson().getUid().isEmpty());
        assertEquals("1002", CC.getAccount().getUid());
        assertEquals("Bob", CC.getAccount().getNickname());
    }
}
