/*
 * Hosts a NavigationFragment in a newly created RootActivityImpl, with this class as the listener
 * that records each send_event call. The button look (set_left, set_right) and the number sent
 * (set_left_action, set_right_action) are set by separate calls. Each pair of settings is followed
 * by a click on both buttons, and the four recorded events must carry exactly the action numbers
 * set. Last, left look 3 and right look 4 must leave both buttons invisible.
 */
package jp.gartador.clover.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.common.fragment.AbstractCommonFragment;

/**
 * The header: its left and right buttons send navigation_left / navigation_right with the action numbers
 * the screens set (RootActivityImpl.send_event: left 0 drawer, 1/2 back; right 0 member card, 1 timeline
 * edit, 2 home, 3 save); left 3 and right 4 show no button.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationFragmentTest implements AbstractCommonFragment.OnCommonFragmentCallbackListener {

    private final List<String> events = new ArrayList<String>();

    @Override public void move_page(String from, String to, Object val) { }
    /**
     * val is added in its string form, so an event reads like "NavigationFragment navigation_left
     * 2".
     */
    @Override public void send_event(String type, String filter, Object val) { events.add(type + " " + filter + " " + val); }
    @Override public void get_tw_token(String from) { }
    @Override public void active_page(String from) { }

    @Test
    public void buttonsSendTheActionNumbersTheScreensSet() {
        RootActivityImpl activity = Robolectric.buildActivity(RootActivityImpl.class).create().start().get();
        NavigationFragment navigation = new NavigationFragment();
        navigation.setOnCommonFragmentCallbackListener(this);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.header, navigation, "test_navigation").commitNow();

        // Look and action are both set before each click; the event must carry the number given to
        // set_left_action or set_right_action.
        navigation.set_left(0);
        navigation.set_left_action(0);
        navigation.set_right(0);
        navigation.set_right_action(0);
        navigation.btn_left.performClick();
        navigation.btn_right.performClick();

        // Left action 2 and right action 3 are a second case, so that the recorded numbers cannot
        // come from a fixed value.
        navigation.set_left(2);
        navigation.set_left_action(2);
        navigation.set_right(3);
        navigation.set_right_action(3);
        navigation.btn_left.performClick();
        navigation.btn_right.performClick();

        assertEquals(Arrays.asList("NavigationFragment navigation_left 0", "NavigationFragment navigation_right 0",
                "NavigationFragment navigation_left 2", "NavigationFragment navigation_right 3"), events);

        // Only the looks change and there is no click; View.INVISIBLE, not GONE, is expected, so
        // the buttons still take up their space in the header.
        navigation.set_left(3);
        navigation.set_right(4);
        assertEquals(View.INVISIBLE, navigation.btn_left.getVisibility());
        assertEquals(View.INVISIBLE, navigation.btn_right.getVisibility());
    }
}
