/*
 * Checks what Order reads from its order number: the direction from R or S, and maintenance from M
 * or O. Also checks how its time comparator sorts orders and that the collection-for-others flag
 * survives a Parcel round trip.
 */
package com.renratro.easy_car.car_owner.model;

import static com.renratro.easy_car.car_owner.model.Order.OrderType.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.renratro.easy_car.car_owner.AppTestCase;
import java.util.Comparator;

import org.junit.Test;

public class OrderTest extends AppTestCase {

    /**
     * Fills the long constructor with nulls and zeros; only the id, the order number and the time
     * used by the comparator vary.
     */
    private static Order order(String number, String startTime) {
        return new Order("o1", number, 0, null, null, null, null, startTime, null, 0, 0, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, 0, null);
    }

    @Test
    public void sendTypeIsReadFromRBeforeS() {
        assertEquals(TYPE_SEND_TO_4S, order("RO20150611093000001", null).getSendType());
        assertEquals(TYPE_SEND_TO_HOME, order("SO20150609100000003", null).getSendType());
        // A number holding both letters counts as going to the 4S shop, so R is tested before S. A
        // number with neither letter, or an empty one, is unknown.
        assertEquals(TYPE_SEND_TO_4S, order("SRO1", null).getSendType());
        assertEquals(TYPE_UNKNOWN, order("O1", null).getSendType());
        assertEquals(TYPE_UNKNOWN, order("", null).getSendType());
        assertTrue(Order.isSendTo4s("RO1"));
        assertFalse(Order.isSendTo4s("SO1"));
    }

    @Test
    public void maintainTypeIsReadFromMBeforeO() {
        assertEquals(TYPE_MAINTAIN, order("RM1", null).getMaintainType());
        // M wins over O in "RMO1". A number with neither letter, or a null number, gives unknown
        // without throwing.
        assertEquals(TYPE_MAINTAIN, order("RMO1", null).getMaintainType());
        assertEquals(TYPE_NORMAL, order("RO1", null).getMaintainType());
        assertEquals(TYPE_UNKNOWN, order("R1", null).getMaintainType());
        assertEquals(TYPE_UNKNOWN, order(null, null).getMaintainType());
    }

    @Test
    public void timeOrderPutsTheNewestFirstAndOrdersWithoutATimeLast() {
        Comparator<Order> byTime = new Order.OrderTimeComparator();
        Order newer = order("R1", "2015-06-11 09:30:00");
        Order older = order("R2", "2015-06-10 08:30:00");
        Order none = order("S3", "");
        assertTrue(byTime.compare(newer, older) < 0);
        assertTrue(byTime.compare(older, newer) > 0);
        // An empty or null time sorts after any real time, and empty and null compare as equal.
        assertTrue(byTime.compare(older, none) < 0);
        assertTrue(byTime.compare(none, older) > 0);
        assertEquals(0, byTime.compare(none, order("S4", "")));
        Order unknown = order("S5", null);
        assertTrue(byTime.compare(older, unknown) < 0);
        assertTrue(byTime.compare(unknown, older) > 0);
        assertEquals(0, byTime.compare(unknown, none));
    }

    @Test
    public void collectionForOthersFlagSurvivesAParcel() {
        Order order = order("S1", null);
        // The value 2 reads back as order4sConfirmed after the round trip. setDataPosition(0)
        // rewinds the parcel, because writing leaves the position at the end.
        order.setOrderIsCollectionForOthers(2);
        Parcel parcel = Parcel.obtain();
        order.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertTrue(Order.CREATOR.createFromParcel(parcel).order4sConfirmed());
    }
}
