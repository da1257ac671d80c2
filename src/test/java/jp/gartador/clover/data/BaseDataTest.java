/*
 * Parses a small theme and button answer into BaseData and checks that names are looked up by
 * resource id, not by position. An empty string comes back for an id that is absent or empty.
 */
package jp.gartador.clover.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The BASE_REQUEST answer as RootActivityImpl.setData reads it: theme and button names by the ids that APPS names. */
@RunWith(RobolectricTestRunner.class)
public class BaseDataTest {

    @Test
    public void themeAndButtonNamesAreFoundByTheirIds() throws Exception {
        BaseData base = new BaseData();
        base.init_param();
        base.Parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>"
                + "<themes><resource><id>1</id><name>pink</name></resource><resource><id>2</id><name>blue</name></resource></themes>"
                + "<buttons><resource><id>5</id><name>Payment</name></resource></buttons></root>");
        assertEquals("blue", base.getThema_Name("2"));
        // Id 9 is in neither list and the empty id matches none, so both lookups must give ""
        // rather than null or an exception.
        assertEquals("", base.getThema_Name("9"));
        assertEquals("", base.getThema_Name(""));
        assertEquals("Payment", base.getButton_Thema_Name("5"));
    }
}
