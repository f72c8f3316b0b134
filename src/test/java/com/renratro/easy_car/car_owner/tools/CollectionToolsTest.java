/*
 * Tests the two CollectionTools groupers. Car types are sorted and grouped by series, with each
 * group sorted by type name. Brands are split into runs of equal start letters, in the order
 * given, without sorting. Both return an empty list for empty input.
 */
package com.renratro.easy_car.car_owner.tools;

import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.renratro.easy_car.car_owner.AppTestCase;
import com.renratro.easy_car.car_owner.model.CarBrand;
import com.renratro.easy_car.car_owner.model.CarType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CollectionToolsTest extends AppTestCase {
    private static final CarBrand AUDI = new CarBrand("A", "奥迪", "1.png");

    @Test
    public void carTypesAreSortedAndGroupedBySeries() {
        // The input is unsorted: the output orders the series as A4L then Q5, and A4L's types as
        // 35TFSI before 45TFSI.
        List<CarType> types = new ArrayList<>(Arrays.asList(new CarType("Q5", "技术型", AUDI),
                new CarType("A4L", "45TFSI", AUDI), new CarType("Q5", "舒适型", AUDI), new CarType("A4L", "35TFSI", AUDI)));
        List<Pair<String, List<CarType>>> groups = CollectionTools.parseCarTypePairs(types);
        assertEquals(Arrays.asList("A4L", "Q5"), groups.stream().map(p -> p.first).collect(toList()));
        assertEquals(Arrays.asList("35TFSI", "45TFSI"), groups.get(0).second.stream().map(CarType::getTypeName).collect(toList()));
        assertEquals(2, groups.get(1).second.size());
        assertTrue(CollectionTools.parseCarTypePairs(new ArrayList<>()).isEmpty());
    }

    @Test
    public void brandsAreGroupedByRunsOfTheirStartLetterAsGiven() {
        // Two brands start with A but are not adjacent, so they form two separate groups, giving
        // the letters A, B, D, A.
        List<CarBrand> brands = Arrays.asList(AUDI, new CarBrand("B", "宝马", "2.png"), new CarBrand("B", "本田", "3.png"),
                new CarBrand("D", "大众", "4.png"), new CarBrand("A", "阿尔法", "6.png"));
        List<Pair<String, List<CarBrand>>> groups = CollectionTools.parsePairs(brands);
        assertArrayEquals(new String[] {"A", "B", "D", "A"}, CollectionTools.getPiarLetters(groups));
        // The B group holds 宝马 and 本田 in their input order.
        assertEquals(brands.subList(1, 3), groups.get(1).second);
        assertTrue(CollectionTools.parsePairs(new ArrayList<>()).isEmpty());
    }
}
