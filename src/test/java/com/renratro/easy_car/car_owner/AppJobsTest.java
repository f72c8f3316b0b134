/*
 * Drives the whole app under Robolectric through the test base class to check app-wide jobs: the
 * new-version dialog, the apk download that ends in an install request or a failure notification,
 * the forced-upgrade screen, first-launch paging, the message center's tabs and pager, and the
 * side menu and register links. Each test first sets the server's replies, such as the version, a
 * refused path or a corrupted apk. It then drives views with the base class's click and next
 * helpers and waits on Host until the asynchronous result shows. The versionDialog helper leaves
 * the opened main screen in the main field, and the forced-upgrade tests follow it from there.
 */
package com.renratro.easy_car.car_owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.renratro.easy_car.car_owner.activity.AboutPageActivity;
import com.renratro.easy_car.car_owner.activity.DrivePriceActivity;
import com.renratro.easy_car.car_owner.activity.FirstLaunchActivity;
import com.renratro.easy_car.car_owner.activity.MainActivity;
import com.renratro.easy_car.car_owner.activity.MessageCenterActivity;
import com.renratro.easy_car.car_owner.activity.RegisterActivity;
import com.renratro.easy_car.car_owner.activity.ServiceProtocolActivity;
import com.renratro.easy_car.car_owner.activity.TestActivity;
import com.renratro.easy_car.car_owner.activity.WelcomActivity;
import com.renratro.easy_car.common.activity.SoftwareForceUpgradeActivity;
import com.renratro.easy_car.common.tools.FileDownloader;
import com.renratro.easy_car.common.tools.Md5Counter;

import easycar.host.Host;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Every test gets a freshly started server and cleared app singletons from AppTestCase, so version
 * and download state never carry over between tests.
 */
public class AppJobsTest extends AppTestCase {

    /**
     * Set by versionDialog and by the side-menu test, and null before that; the forced-upgrade
     * tests read it to pick up the activity the dialog started from this screen.
     */
    private MainActivity main;

    /** The main screen's new-version dialog, once the portal's version detail has come. */
    private AlertDialog versionDialog(boolean force) {
        // Must be set before openMain so that the version check made at launch sees the newer
        // version; the force flag decides whether the dialog can be dismissed, which the forced
        // test checks through isCancelable.
        server.setVersion(4, force);
        main = openMain();
        // The dialog appears only once the asynchronous version check answers, and shownDialog
        // ignores progress dialogs, so a loading spinner cannot end the wait early.
        waitFor("new version dialog", () -> shownDialog() != null);
        AlertDialog dialog = shownDialog();
        assertEquals("全新的下单流程\n支持套餐券", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    /** Waits for the install request and checks it names the downloaded apk, whole. */
    private void assertInstallAsked() {
        // Both parts must hold: Host reports no pending activity start, and a system intent has
        // been recorded, so the install request went to the system and not to an app screen.
        waitFor("install intent", () -> Host.next(null) == null && Host.systemIntent != null);
        Intent install = Host.systemIntent;
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Hashes the file the intent points at and compares it with the server's apk hash, so a
        // truncated or partly written download fails here.
        assertEquals(server.apkMd5(), Md5Counter.getFileMD5(new File(install.getData().getPath())));
    }

    /**
     * Looks up the notification posted under id 1; the tests read null as no notification posted.
     */
    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    @Test
    public void upToDateShowsNoDialogAndANewVersionDownloadsAndAsksToInstall() {
        openMain();
        // The app unbinds NewVersionServiceConnection once its check is done, and only after that
        // does finding no dialog prove the app is up to date rather than still checking.
        waitFor("version check done", () -> shadowOf(app).getUnboundServiceConnections().stream()
                .anyMatch(c -> c.getClass().getSimpleName().equals("NewVersionServiceConnection")));
        assertNull(shownDialog());
        // The same server is now given a newer version and main is opened again, so the up-to-date
        // case above must run first.
        AlertDialog dialog = versionDialog(false);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertInstallAsked();
        // A successful non-forced download leaves no notification under id 1.
        assertNull(notification());
    }

    @Test
    public void forcedVersionOpensTheUpgradeScreenWhichAsksToInstall() {
        AlertDialog dialog = versionDialog(true);
        // The forced dialog cannot be cancelled, so the only way on is the upgrade.
        assertFalse(shadowOf(dialog).isCancelable());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        SoftwareForceUpgradeActivity upgrade = next(main, SoftwareForceUpgradeActivity.class);
        // The main screen finishes, so the upgrade screen replaces it and the user cannot go back
        // to it.
        assertTrue(main.isFinishing());
        assertEquals("2.1", text(upgrade, R.id.text_version_name));
        assertEquals("1. 优化地图显示\n2. 修复已知问题", text(upgrade, R.id.text_version_detail));
        assertInstallAsked();
        // Checked after the install request, when the download is complete, so the progress text
        // has reached its final value.
        assertEquals("正在下载 100%", text(upgrade, R.id.text_progress));
    }

    @Test
    public void aFailedDownloadIsShownOnTheUpgradeScreenAndReportedOnce() {
        // The refused apk path makes the download started by the upgrade screen fail.
        server.refuse("/upload/apk/owner.apk");
        click(versionDialog(true).getButton(DialogInterface.BUTTON_POSITIVE));
        SoftwareForceUpgradeActivity upgrade = next(main, SoftwareForceUpgradeActivity.class);
        waitFor("failure shown", () -> string(R.string.download_fail).equals(text(upgrade, R.id.text_progress)));

        // A thread-safe list, in case the listener is called from the downloader's thread while
        // the test thread reads it.
        List<FileDownloader.FailType> failures = new CopyOnWriteArrayList<>();
        // Calls the downloader directly with the same refused apk, so that the listener's failure
        // callbacks can be counted.
        FileDownloader.downloadFile(app, "http://www.app-portal.example/upload/apk/owner.apk", server.apkMd5(), 1,
                new FileDownloader.DownloadProgressListener() {
                    public void onStartDownload(String fileName, String path) {}
                    public void onProgressChanged(int progress) {}
                    public void onDownloadSuccess(String path) {}
                    public void onDownloadFailed(FileDownloader.FailType type) {
                        failures.add(type);
                    }
                });
        waitFor("failure", () -> !failures.isEmpty());
        // Lets Host run on so that a second, late failure report would have time to arrive; the
        // list must then hold exactly one DOWNLOAD_FAIL.
        Host.runFor(1000);
        assertEquals(Arrays.asList(FileDownloader.FailType.DOWNLOAD_FAIL), failures);
    }

    @Test
    public void aBadApkEndsInTheFailureNotification() {
        // With a corrupted apk served, the non-forced download must end in the failure
        // notification and never in an install request.
        server.corruptApk(true);
        click(versionDialog(false).getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor("failure notification", () -> notification() != null
                && string(R.string.download_fail).equals(notification().tickerText.toString()));
        // The notification text stays at its last progress, 99%, and does not reach 100%.
        assertEquals("99%", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Neither an app screen nor a system intent was started for the bad file.
        assertNull(Host.next(null));
        assertNull(Host.systemIntent);
    }

    @Test
    public void testActivityDownloadFromAnUnreachableHostEndsInTheFailureNotification() {
        // Launching TestActivity alone starts the download; the test asserts only the failure
        // notification.
        launch(TestActivity.class);
        waitFor("failure notification", () -> notification() != null
                && string(R.string.download_fail).equals(notification().tickerText.toString()));
    }

    @Test
    public void firstLaunchShowsThreePagesAndTheThirdOpensWelcomeOnce() {
        // Uses the launcher intent without the markAsUsed step that launchMain performs, so the
        // first-launch pager shows.
        FirstLaunchActivity first = launch(Host.launcherIntent());
        ViewPager pager = first.findViewById(R.id.container);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        Host.idle();
        // Clicks each laid-out pager child that has a click listener after moving to the third
        // page; exactly one WelcomActivity start is then expected.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                click(pager.getChildAt(i));
            }
        }
        next(first, WelcomActivity.class);
        assertTrue(first.isFinishing());
        // A second launcher start goes straight to the welcome screen, so the first-launch pages
        // show only once.
        next(launch(Host.launcherIntent()), WelcomActivity.class);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the tabs' pictures decoded
    public void messageCenterTabsAndPagerFollowEachOtherAndListsShowMessages() {
        MessageCenterActivity center = launch(MessageCenterActivity.class);
        ViewPager pager = center.findViewById(R.id.container);
        CheckBox left = center.findViewById(R.id.checkbox_left);
        CheckBox right = center.findViewById(R.id.checkbox_right);
        // Each tab's current picture must hold drawn content and not just a plain fill; see
        // showsAWord.
        assertTrue(showsAWord(left) && showsAWord(right));
        assertFalse(pixel(left) == pixel(right)); // the checked tab and the unchecked one
        // The tabs and the pager must follow each other both ways: clicking the right tab moves
        // the pager to page 1 and unchecks the left tab, and setting page 0 checks the left tab
        // again.
        click(right);
        assertEquals(1, pager.getCurrentItem());
        assertFalse(left.isChecked());
        pager.setCurrentItem(0);
        Host.idle();
        assertTrue(left.isChecked());
        assertFalse(right.isChecked());
        for (int i = 0; i < 2; i++) {
            // Each of the two pages is a ListView expected to hold 10 messages, the first titled
            // "message title 0".
            ListView list = (ListView) ((ViewGroup) pager).getChildAt(i);
            assertEquals(10, list.getCount());
            assertEquals("message title 0", text(list.getChildAt(0), R.id.text_message_title));
        }
    }

    @Test
    public void sideMenuAndRegisterOpenTheWebPagesAndTheMenuDialsTheService() {
        loginOwner();
        main = openMain();
        // The price page's address carries the province and city, so the chosen city must be
        // loaded before that menu item is used.
        waitFor("city", () -> main.getChoosedCity() != null);
        menu(main, R.string.about_us);
        assertPage(next(main, AboutPageActivity.class), "http://www.carservice.example/mobile/app/aboutus.do");
        menu(main, R.string.price);
        assertPage(next(main, DrivePriceActivity.class),
                "http://www.app-portal.example/mobile/app/initprice.do?province=北京市&city=北京");
        menu(main, R.string.contact_with_service);
        // The service item opens no app screen; it hands a dial intent with the service number to
        // the system.
        assertNull(Host.next(main));
        assertEquals(Intent.ACTION_DIAL, Host.systemIntent.getAction());
        assertEquals("tel:4000000000", Host.systemIntent.getDataString());
        RegisterActivity register = launch(RegisterActivity.class);
        click(register, R.id.text_protocol);
        assertPage(next(register, ServiceProtocolActivity.class),
                "http://www.vehicle-portal.example/mobile/app/registdeal.do");
    }

    /**
     * All three web screens use the same webview_about id, so one lookup checks the last address
     * each one loaded.
     */
    private void assertPage(Activity page, String url) {
        WebView web = page.findViewById(R.id.webview_about);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    /** A tab's picture as now drawn holds more than its plain colour across the middle. */
    private static boolean showsAWord(CheckBox tab) {
        // The background's current drawable follows the checked state, so the checked and
        // unchecked tabs give different bitmaps.
        Bitmap bitmap = ((BitmapDrawable) tab.getBackground().getCurrent()).getBitmap();
        int plain = pixel(tab);
        // Scans the middle row from x = 1, since x = 0 is the reference pixel; any differing pixel
        // counts as drawn content.
        for (int x = 1; x < bitmap.getWidth(); x++) {
            if (bitmap.getPixel(x, bitmap.getHeight() / 2) != plain) return true;
        }
        return false;
    }

    private static int pixel(CheckBox tab) {
        Bitmap bitmap = ((BitmapDrawable) tab.getBackground().getCurrent()).getBitmap();
        // The leftmost pixel of the middle row is taken as the tab's plain colour.
        return bitmap.getPixel(0, bitmap.getHeight() / 2);
    }
}
