/*
 * Tests the owner's car jobs: listing, choosing and deleting cars, adding a car through the brand
 * chooser and the car info screen with plate and distance checks, changing the type from the brand
 * icon, the chooser's brand and series modes, and a view-only car screen. The carList,
 * addCarScreen and chooser helpers bring screens to a loaded state by waiting on adapter counts.
 * addCarScreen touches the A–Z bar and walks from brand to type to the car info screen. Screens
 * started for a result hand it back through Host.returnResult, and only then are the caller's list
 * or fields checked.
 */
package com.renratro.easy_car.car_owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.renratro.easy_car.car_owner.activity.CarInfoActivity;
import com.renratro.easy_car.car_owner.activity.ChooseCarBrandActivity;
import com.renratro.easy_car.car_owner.activity.MainActivity;
import com.renratro.easy_car.car_owner.activity.UserCarListActivity;
import com.renratro.easy_car.car_owner.model.CarBrand;
import com.renratro.easy_car.car_owner.model.CarInfo;
import com.renratro.easy_car.car_owner.model.CarType;
import com.renratro.easy_car.common.view.AzView;

import easycar.host.Host;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class CarJobsTest extends AppTestCase {

    @Test
    public void myCarsAreListedChosenAndDeletedExceptABusyOne() {
        loginOwner();
        MainActivity main = openMain();
        menu(main, R.string.user_car_list);
        UserCarListActivity cars = next(main, UserCarListActivity.class);
        ListView list = cars.findViewById(R.id.user_car_list);
        // A count of 3 means the two seeded cars plus the add row.
        waitFor("two cars", () -> list.getAdapter().getCount() == 3);
        assertFalse(cars.findViewById(R.id.text_add_car_commments).isShown());
        assertEquals("京A12345", text(row(list, 0), R.id.car_plate_number));
        // The first car is shown as busy and the second is not, which decides below which one can
        // be deleted.
        assertTrue(row(list, 0).findViewById(R.id.text_car_busy_state).isShown());
        assertFalse(row(list, 1).findViewById(R.id.text_car_busy_state).isShown());

        // Long-pressing the busy car opens no new dialog, so the latest dialog is still the one
        // from before; long-pressing the free car opens the confirmation whose positive button
        // deletes it.
        AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
        longPress(list, 0);
        assertSame(loading, ShadowAlertDialog.getLatestAlertDialog());
        longPress(list, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A count of 2 means one car plus the add row, and the remaining first row is still the
        // busy car.
        waitFor("one car left", () -> list.getAdapter().getCount() == 2);
        assertEquals("京A12345", text(row(list, 0), R.id.car_plate_number));

        // Tapping a car stores it as the app's chosen car and puts it in the result intent; once
        // the result is returned, the main map marks only the shop that matches that car.
        tap(list, 0);
        assertEquals("c2001", app.getChoosedCarInfo().getId());
        assertEquals("c2001", ((CarInfo) shadowOf(cars).getResultIntent().getParcelableExtra("car_info")).getId());
        Host.returnResult(cars);
        waitFor("奥迪 shop marked", () -> markers(main).equals(Arrays.asList("北京奥迪东四4S店")));
    }

    @Test
    public void aCarIsAddedThroughBrandAndTypeUnlessPlateOrDistanceIsRefused() {
        UserCarListActivity cars = carList();
        ListView list = cars.findViewById(R.id.user_car_list);
        CarInfoActivity info = addCarScreen(cars);
        assertEquals("2015款 1.8TSI DSG 尊荣版", text(info, R.id.car_brand_name));
        assertEquals("帕萨特", text(info, R.id.car_sub_brand_name));

        click(info, R.id.spinner_city);
        AlertDialog wheel = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) wheel.findViewById(R.id.whellView1)).setValue(2);
        ((NumberPicker) wheel.findViewById(R.id.whellView)).setValue(3);
        click(wheel.getButton(DialogInterface.BUTTON_POSITIVE));
        // The expected texts show how the pickers map: city wheel value 2 gives entry 1 of the
        // city_logogram array, and letter wheel value 3 gives C.
        assertEquals(app.getResources().getStringArray(R.array.city_logogram)[1], text(info, R.id.spinner_city));
        assertEquals("C", text(info, R.id.spinner_char));

        // Each check is tested on its own: "1234" is refused for its length, and then "d1234" with
        // an empty distance is refused for the distance, and the screen stays open.
        type(info, R.id.edit_plate_number, "1234");
        type(info, R.id.edit_travlled_distance, "800");
        click(info, R.id.done);
        waitForToast(string(R.string.plate_number_length_error));
        type(info, R.id.edit_plate_number, "d1234");
        type(info, R.id.edit_travlled_distance, "");
        click(info, R.id.done);
        waitForToast(string(R.string.travelled_distance_error));
        assertFalse(info.isFinishing());

        type(info, R.id.edit_travlled_distance, "800");
        click(info, R.id.done);
        waitFor("car added", info::isFinishing);
        Host.returnResult(info);
        // A count of 4 means three cars plus the add row; the new car sits in row 2, just above
        // the add row.
        waitFor("three cars", () -> list.getAdapter().getCount() == 4);
        // The saved plate is the city character plus the letter and the typed plate in upper case:
        // C with "d1234" gives "CD1234".
        String plate = text(info, R.id.spinner_city) + "CD1234";
        assertEquals(plate, text(row(list, 2), R.id.car_plate_number));
        assertEquals("2015款 1.8TSI DSG 尊荣版", text(row(list, 2), R.id.car_brand_name));
    }

    @Test
    public void theBrandIconChoosesAnotherTypeAndShowsIt() {
        UserCarListActivity cars = carList();
        CarInfoActivity info = addCarScreen(cars);

        click(info, R.id.car_brand_icon);
        ChooseCarBrandActivity chooser = next(info, ChooseCarBrandActivity.class);
        ListView brands = chooser.findViewById(R.id.choose_car_brand_list);
        // The brands were already loaded when addCarScreen opened the chooser, so this count needs
        // no wait.
        assertEquals("brands come from the cache", 5, brands.getAdapter().getCount());
        tap(brands, 0);
        tap(chooser.findViewById(R.id.choose_car_type_list), 2);
        assertTrue(chooser.isFinishing());
        Host.returnResult(chooser);
        assertEquals("2015款 TFSI 舒适型", text(info, R.id.car_brand_name));
        assertEquals("A6L", text(info, R.id.car_sub_brand_name));
    }

    @Test
    public void theChooserReturnsABrandOrASeriesAndACarCanBeViewedOnly() {
        // In brand mode, tapping a brand returns it as car_brand and closes the chooser.
        ChooseCarBrandActivity chooser = chooser(ChooseCarBrandActivity.EXTRA_GET_CAR_BRAND);
        tap(chooser.findViewById(R.id.choose_car_brand_list), brand(chooser, "宝马"));
        CarBrand brand = shadowOf(chooser).getResultIntent().getParcelableExtra("car_brand");
        assertEquals("宝马", brand.getName());
        assertTrue(chooser.isFinishing());

        // In series mode the chooser stays open and offers the brand's series in a dialog, and
        // item 1 becomes the car_brand_serise result.
        chooser = chooser(ChooseCarBrandActivity.EXTRA_GET_CAR_BRAND_SERISE);
        tap(chooser.findViewById(R.id.choose_car_brand_list), brand(chooser, "本田"));
        assertFalse(chooser.isFinishing());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("思域", shadowOf(chooser).getResultIntent().getStringExtra("car_brand_serise"));
        assertTrue(chooser.isFinishing());

        CarType type = new CarType("A4L", "2015款 35TFSI 自动标准型", new CarBrand("A", "奥迪", "1.png"));
        // viewCarIntent is called through ReflectionHelpers with explicit parameter types.
        Intent view = ReflectionHelpers.callStaticMethod(CarInfoActivity.class, "viewCarIntent",
                ReflectionHelpers.ClassParameter.from(Activity.class, chooser),
                ReflectionHelpers.ClassParameter.from(CarInfo.class, new CarInfo("c2001", type, "京A12345", 12000, true)));
        CarInfoActivity info = launch(view);
        // A view-only screen hides the done button and splits the plate "京A12345" into the city
        // character, the letter and the remaining "12345".
        assertFalse(info.findViewById(R.id.done).isShown());
        assertEquals("京", text(info, R.id.spinner_city));
        assertEquals("A", text(info, R.id.spinner_char));
        assertEquals("12345", text(info, R.id.edit_plate_number));
        assertEquals("12000", text(info, R.id.edit_travlled_distance));
        assertEquals("2015款 35TFSI 自动标准型", text(info, R.id.car_brand_name));
    }

    /** The seeded owner logged in, the car list with the add row under the two cars. */
    private UserCarListActivity carList() {
        loginOwner();
        UserCarListActivity cars = launch(UserCarListActivity.class);
        waitFor("cars", () -> ((ListView) cars.findViewById(R.id.user_car_list)).getAdapter().getCount() == 3);
        return cars;
    }

    /** The list's add button → brand chooser, its A–Z bar at D → 大众 → its first type (帕萨特) → car info. */
    private CarInfoActivity addCarScreen(UserCarListActivity cars) {
        ListView list = cars.findViewById(R.id.user_car_list);
        // The add button lives in the list's last row, under the cars.
        click(row(list, list.getAdapter().getCount() - 1).findViewById(R.id.btn_add_car));
        ChooseCarBrandActivity chooser = next(cars, ChooseCarBrandActivity.class);
        ListView brands = chooser.findViewById(R.id.choose_car_brand_list);
        waitFor("brands", () -> brands.getAdapter().getCount() == 5);
        AzView az = chooser.findViewById(R.id.choose_car_az_view);
        // The bar shows four letters, A, B, D and F, so D is the third of four bands.
        assertEquals("A,B,D,F", String.join(",", (String[]) ReflectionHelpers.getField(az, "mLetters")));
        // The middle of the third of four equal bands: for a height of 400 that is 2.5 × 400 / 4 =
        // 250, between 200 and 300.
        float letterD = 2.5f * az.getHeight() / 4;
        // Down and up at the same y make a plain tap on D with no move in between.
        touch(az, az.getWidth() / 2f, letterD, letterD);
        assertEquals("大众", text(brands.getSelectedView(), R.id.choose_brand_item_text));
        assertEquals("D", text(brands.getSelectedView(), R.id.list_item_city_header));
        tap(brands, brands.getSelectedItemPosition());
        ListView types = chooser.findViewById(R.id.choose_car_type_list);
        waitFor("type drawer", () -> types.isShown());
        // Types are grouped under a series header that shows only on a group's first row: row 0
        // starts one series, row 1 hides its header, and row 2 starts the next series.
        assertEquals("帕萨特", text(row(types, 0), R.id.list_item_city_header));
        assertFalse(row(types, 1).findViewById(R.id.list_item_city_header).isShown());
        assertEquals("迈腾", text(row(types, 2), R.id.list_item_city_header));
        tap(types, 0);
        return next(chooser, CarInfoActivity.class);
    }

    private ChooseCarBrandActivity chooser(String mode) {
        ChooseCarBrandActivity chooser = launch(new Intent(app, ChooseCarBrandActivity.class).putExtra(mode, true));
        ListView brands = chooser.findViewById(R.id.choose_car_brand_list);
        waitFor("brands", () -> brands.getAdapter().getCount() == 5);
        return chooser;
    }

    private static int brand(Activity chooser, String name) {
        ListView brands = chooser.findViewById(R.id.choose_car_brand_list);
        int i = 0;
        // Walks the adapter until a brand's name matches exactly and returns that position.
        while (!((CarBrand) brands.getAdapter().getItem(i)).getName().equals(name)) {
            i++;
        }
        return i;
    }

    private static void longPress(ListView list, int position) {
        // Calls the long-click listener directly with id 0 and then idles Host, so any dialog it
        // opens is in place before the caller checks.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, 0);
        Host.idle();
    }
}
