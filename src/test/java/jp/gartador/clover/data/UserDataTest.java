/*
 * Checks UserData the way RootActivityImpl uses it, feeding it USER_REQUEST answers built as XML
 * strings by two helpers. user builds one from tag and value pairs; stored builds one from a
 * URL-style update body, so an update string can be read back as if the server had kept it.
 * requested resets the unread fields before parsing. The tests cover unread news and coupon
 * bookkeeping, an id kept across new UserData instances on the same application, the transfer
 * code, and the version suffix round trip.
 */
package jp.gartador.clover.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user's unread bookkeeping, transfer code, stored id and version suffix, used as RootActivityImpl uses them. */
@RunWith(RobolectricTestRunner.class)
public class UserDataTest {

    /**
     * The Robolectric application context; each UserData built on it sees the same stored data,
     * which the restart test relies on.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** A USER_REQUEST answer holding the given tag/value pairs. */
    private static String user(String... tagValue) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><resource>");
        // The arguments must come in pairs: an odd count makes tagValue[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < tagValue.length; i += 2) {
            xml.append('<').append(tagValue[i]).append('>').append(tagValue[i + 1]).append("</").append(tagValue[i]).append('>');
        }
        return xml.append("</resource></root>").toString();
    }

    /** The answer a server gives after storing a USER_UPDATE_REQUEST body such as "A=1&B=2". */
    private static String stored(String params) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><resource>");
        for (String pair : params.split("&")) {
            // The limit of 2 keeps any later '=' inside the value; a pair without '=' makes kv[1]
            // throw.
            String[] kv = pair.split("=", 2);
            xml.append('<').append(kv[0]).append('>').append(kv[1]).append("</").append(kv[0]).append('>');
        }
        return xml.append("</resource></root>").toString();
    }

    /** USER_REQUEST branch of setData: init_unread_params, then Parse. */
    private UserData requested(String xml) throws Exception {
        UserData user = new UserData(app);
        user.init_unread_params();
        user.Parse(xml);
        return user;
    }

    @Test
    public void aNewsReadOnceLeavesTheUnreadListAndTheUpdateCarriesTheRest() throws Exception {
        UserData user = requested(user("id", "12", "UNREAD_NEWS_LIST", "3,5", "UNREAD_NEWS_ADDNUM", "5"));
        assertTrue(user.check_unread_news(3));

        // Reading 3 out of "3,5" leaves "5", and ADDNUM stays 5 because reading does not lower it.
        assertEquals("UNREAD_NEWS_LIST=5&UNREAD_NEWS_ADDNUM=5", user.update_unread_news(3));
        assertFalse(user.check_unread_news(3));
        assertEquals(1, user.getUnread_News_List().size());
    }

    @Test
    public void onlyNewsAboveTheCheckedIdBecomeUnreadAndOnlyOnce() throws Exception {
        // List "3" and ADDNUM 5; the news ids 7, 2, 5 and 6 then arrive in that order.
        UserData user = requested(user("UNREAD_NEWS_LIST", "3", "UNREAD_NEWS_ADDNUM", "5"));
        ShopNewsDataList news = new ShopNewsDataList();
        news.init_param();
        news.Parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>"
                + "<resource><id>7</id></resource><resource><id>2</id></resource><resource><id>5</id></resource>"
                + "<resource><id>6</id></resource></root>");

        user.set_unread_news(news);
        user.set_unread_news(news);

        // Only ids above ADDNUM 5 are added, kept in answer order after 3: 7, then 6. The second
        // set_unread_news adds nothing because ADDNUM has become 7.
        assertEquals("[3, 7, 6]", user.getUnread_News_List().toString());
        assertEquals(7, user.getUnread_News_Addnum());
    }

    @Test
    public void aReadCouponStaysReadAfterTheServerStoresTheUpdate() throws Exception {
        UserData user = requested(user("UNREAD_COUPON_LIST", "21,22", "UNREAD_COUPON_ADDNUM", "22"));
        String update = user.update_unread_coupon(21);

        // The update string is echoed back through stored, together with an id, as the server's
        // answer to the next USER_REQUEST.
        UserData again = requested(stored("id=12&" + update));
        assertFalse(again.check_unread_coupon(21));
        assertTrue(again.check_unread_coupon(22));
    }

    @Test
    public void theRegisteredIdSurvivesARestartAndAnotherUsersLookupDoesNotReplaceIt() throws Exception {
        // Each new UserData stands for a restart. The first parsed id is the one that persists; a
        // later answer with id 34 must leave "12" in place.
        new UserData(app).Parse(user("id", "12"));
        assertEquals("12", new UserData(app).getUser_ID());

        new UserData(app).Parse(user("id", "34"));
        assertEquals("12", new UserData(app).getUser_ID());
    }

    @Test
    public void theTransferCodeIsSixLettersOrDigits() {
        UserData user = new UserData(app);
        user.generate_code();
        assertTrue(user.getTransfer_Code(), user.getTransfer_Code().matches("[0-9A-Za-z]{6}"));
    }

    @Test
    public void theBirthdayCouponIdComesBackThroughAppVersion() throws Exception {
        UserData user = new UserData(app);
        // With no version set, the suffix reads -1; set_App_Version returns the value it stored,
        // 15.
        assertEquals(-1, user.get_App_Suffix());
        assertEquals(15, user.set_App_Version(15));

        UserData again = requested(user("APP_VERSION", user.getApp_Version()));
        assertEquals(15, again.get_App_Suffix());
    }
}
