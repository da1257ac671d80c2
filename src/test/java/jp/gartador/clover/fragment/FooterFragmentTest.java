/*
 * Hosts a FooterFragment in a newly created RootActivityImpl, with this class as its callback
 * listener, so move_page calls are recorded instead of changing screens. Clicking every button in
 * array order must give the five moves in that same order. Then set_selected and reset_state are
 * checked on the buttons' selected state.
 */
package jp.gartador.clover.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
 * The footer (jobs 12, 25, 27, 32): its buttons, in set_selected order, ask RootActivityImpl.move_page
 * for home, coupons, access, menu and settings as "FooterFragment"; set_selected marks one, reset_state none.
 */
@RunWith(RobolectricTestRunner.class)
public class FooterFragmentTest implements AbstractCommonFragment.OnCommonFragmentCallbackListener {

    /**
     * Every move_page call, in call order, as the sender and the target joined by a space; the
     * other callbacks are ignored.
     */
    private final List<String> moves = new ArrayList<String>();

    @Override public void move_page(String from, String to, Object val) { moves.add(from + " " + to); }
    @Override public void send_event(String type, String filter, Object val) { }
    @Override public void get_tw_token(String from) { }
    @Override public void active_page(String from) { }

    @Test
    public void buttonsMoveToTheirScreensAndShowTheSelection() {
        // The activity is only created and started, which is enough to give it the fragment
        // manager the footer is added to.
        RootActivityImpl activity = Robolectric.buildActivity(RootActivityImpl.class).create().start().get();
        FooterFragment footer = new FooterFragment();
        footer.setOnCommonFragmentCallbackListener(this);
        // commitNow attaches the footer at once, so its buttons exist before the loop clicks them;
        // it goes into the activity's R.id.footer container.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.footer, footer, "test_footer").commitNow();

        // Array index order is the order the expected list must match; index 1 is the coupon
        // button.
        for (int i = 0; i < footer.buttons.length; i++) {
            footer.buttons[i].performClick();
        }
        assertEquals(Arrays.asList("FooterFragment move_home", "FooterFragment move_coupon", "FooterFragment move_access",
                "FooterFragment move_menu_category", "FooterFragment move_setting"), moves);

        // Selecting index 1 must leave index 0 unselected, and reset_state must clear index 1
        // again.
        footer.set_selected(1);
        assertTrue(footer.buttons[1].isSelected());
        assertFalse(footer.buttons[0].isSelected());
        footer.reset_state();
        assertFalse(footer.buttons[1].isSelected());
    }
}
