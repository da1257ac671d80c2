package jp.gartador.clover.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The coupon list as RootActivityImpl.setData builds it from the APPS and COUPON_REQUEST answers. */
@RunWith(RobolectricTestRunner.class)
public class CouponDataListTest {

    private static String base(int id, String category, String term, String title) {
        return "<resource><id>" + id + "</id><category>" + category + "</category><expiration_date_start>2020-01-01 00:00:00</expiration_date_start>"
                + "<expiration_date_end>2099-12-31 23:59:59</expiration_date_end><expiration_term>" + term + "</expiration_term><title>" + title + "</title>"
                + "<content>c</content><created>2020-01-01 00:00:00</created></resource>";
    }

    private static String coupon(int id, int base, String created, int used) {
        return "<resource><id>" + id + "</id><coupons_id>" + base + "</coupons_id><created>" + created + "</created><scratched_flag>0</scratched_flag>"
                + "<used_flag>" + used + "</used_flag><current_time>2026-12-17 10:00:00</current_time></resource>";
    }

    @Test
    public void usedAndExpiredCouponsAreDroppedAndTheRestSortedNewestFirst() throws Exception {
        CouponDataList list = new CouponDataList();
        list.init_base();
        list.Parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><coupons>" + base(1, "normal", "", "通常")
                + base(2, "download", "1", "インストール") + base(3, "sales", "", "セール") + "</coupons></root>");
        list.remove_duplicate_stamp_coupon();
        list.init_param();
        list.Parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>" + coupon(10, 1, "2026-12-01 09:00:00", 0)
                + coupon(11, 3, "2026-12-02 09:00:00", 1) + coupon(12, 2, "2020-01-01 09:00:00", 0)
                + coupon(13, 2, "2026-12-10 09:00:00", 0) + "</root>");
        list.remove_not_exist_coupon();
        list.remove_duplicate_coupon();
        list.remove_illegal_coupon();
        list.do_coupon_sort();

        List<CouponDataList.CouponData> shown = list.getCoupon_Data_List();
        assertEquals(2, shown.size());
        assertEquals(13, shown.get(0).getCoupon_Id());
        assertEquals("インストール", shown.get(0).getCoupon_Base().getCoupon_Title());
        assertEquals(CouponDataList.COUPON_TYPE.COUPON_INSTALL, shown.get(0).getCoupon_Base().getCoupon_Type());
        assertTrue(shown.get(0).getCoupon_End_Date().after(shown.get(0).getCoupon_Date_Sever()));
        assertEquals(10, shown.get(1).getCoupon_Id());
    }
}
