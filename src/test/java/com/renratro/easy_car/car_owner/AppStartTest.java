/*
 * Checks the app's start: named resources resolve to the expected values and the login layout
 * inflates, and a launcher start with first launch already used reaches the main screen with the
 * covered cities loaded, the first city shown and the login and register buttons set.
 */
package com.renratro.easy_car.car_owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.renratro.easy_car.car_owner.activity.MainActivity;

import java.util.Arrays;

import org.junit.Test;

public class AppStartTest extends AppTestCase {

    @Test
    public void resourcesResolveThroughTheirPinnedIds() {
        assertEquals("易车主", app.getString(R.string.app_name));
        assertEquals(11, app.getResources().getInteger(R.integer.phone_number_length));
        View view = android.view.LayoutInflater.from(app).inflate(R.layout.login_activity, null);
        assertTrue(view.findViewById(R.id.btn_login) != null);
    }

    @Test
    public void launcherReachesTheMainScreenWithCoveredCitiesWhenFirstLaunchIsUsed() {
        MainActivity main = openMain();
        // openMain waits until the covered cities are set, so the list can be read at once.
        assertEquals(Arrays.asList("北京", "上海", "广州"), AppApplication.getInServiceCity());
        assertEquals("北京", text(main, R.id.country_text));
        assertEquals(R.drawable.btn_main_login_bg, backgroundOf(main, R.id.button_main_left_action));
        assertEquals(R.drawable.btn_main_register_bg, backgroundOf(main, R.id.button_main_right_action));
    }
}
