/*
 * Runs the whole app through AppRunner against a server state file in a per-test temporary folder;
 * a fresh app is launched before each test and stopped after it. One test drives the first-start
 * registration and checks what the server recorded for the new user. The other replaces that app
 * with one started for an already registered user, then checks the top screen and the shop and
 * user data left in RootActivityImpl's static fields.
 */
package jp.gartador.clover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 2 (first start: registration) and job 1 (a later start loads theme, app and user data), through the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private AppRunner app;

    @Before
    public void launch() throws Exception {
        // A new TemporaryFolder is made for each test, so no server state carries over from one
        // test to the next.
        app = new AppRunner(dir.getRoot().toPath().resolve("state.xml"));
        app.launch();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void firstStartRegistersTheUserWithTheInstallStampAndTimelineEntry() throws Exception {
        app.register();
        String uid = RootActivityImpl.user_data.getUser_ID();
        // Integer.valueOf throws unless the id is numeric, and the zero-padded form must be seven
        // characters long; for example "12" becomes "0000012".
        assertEquals(7, String.format("%07d", Integer.valueOf(uid)).length());
        // These go straight to the server by the new id; the answers are matched as raw XML text.
        assertTrue(app.api("stamp_request/", "users_id=" + uid).contains("<author>install</author>"));
        assertTrue(app.api("timeline_request/", "users_id=" + uid).contains("<author>user</author>"));
        assertTrue(app.screen(), app.screen().contains("GuideFragment"));
    }

    @Test
    public void laterStartLoadsTheUserAndShowsTheTopScreenWithTheShopName() throws Exception {
        // The field is about to be reassigned, and @After stops only the runner it then holds, so
        // the first one is stopped here.
        app.stop();
        app = AppRunner.registeredUser(dir.getRoot().toPath().resolve("state.xml"));
        assertTrue(app.screen(), app.screen().contains("TopFragment"));
        assertTrue(app.texts().contains("春のキャンペーン"));
        assertEquals("クローバー 本店", RootActivityImpl.info_list.getShop_Name());
        assertTrue(RootActivityImpl.user_data.getUser_ID().length() > 0);
    }
}
