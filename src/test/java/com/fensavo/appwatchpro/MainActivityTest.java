/*
 * Drives MainActivity under Robolectric as a user would and checks what it shows. Each test
 * installs apps through Phone and starts the activity with start, then taps views or menu items
 * through tap and menu. Each of these helpers ends with Phone.settle, which waits for the loader
 * threads and runs the main looper, so assertions see the finished list. The list is read back
 * through Phone.cards as "name | package | last used" strings. Two shadows replace the usage query
 * and the package lookup for tests that need exact times or a paused load.
 */
package com.fensavo.appwatchpro;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.fensavo.appwatchpro.Phone.DAY;
import static com.fensavo.appwatchpro.Phone.MINUTE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ApplicationPackageManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import com.fensavo.appwatchpro.databinding.ActivityMainBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Taken when the test instance is made, and install and use times are offsets from it. The
     * activity measures from its own later clock, so bounds are exact only under UsageBeforeQuery.
     */
    private final long now = System.currentTimeMillis();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ActivityMainBinding binding;

    /**
     * setup runs the activity through create, start and resume. The binding attaches to the
     * existing view tree by its root id, and settle waits out the first load.
     */
    private void start() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        binding = ActivityMainBinding.bind(activity.findViewById(R.id.main));
        Phone.settle();
    }

    private void tap(View view) throws Exception {
        view.performClick();
        Phone.settle();
    }

    private void menu(int id) throws Exception {
        binding.topAppBar.getMenu().performIdentifierAction(id, 0);
        Phone.settle();
    }

    private List<String> packages() {
        List<String> packages = new ArrayList<>();
        // The package is the middle field, e.g. "Chat | com.example.chat | ..." gives
        // com.example.chat.
        for (String card : Phone.cards(activity)) packages.add(card.split(" \\| ")[1]);
        return packages;
    }

    private String title() {
        return binding.topAppBar.getTitle().toString();
    }

    @Test
    public void startShowsToolbarChipsAndList() throws Exception {
        Phone.install("com.example.chat", "Chat", true, 0, now - MINUTE, now);
        start();
        assertEquals("AppWatchPro", title());
        assertEquals(3, binding.topAppBar.getMenu().size());
        assertEquals(9, binding.filterChipGroup.getChildCount());
        assertEquals(R.id.chipAll, binding.filterChipGroup.getCheckedChipId());
        assertEquals(List.of("com.example.chat"), packages());
    }

    @Test
    public void withoutUsageAccessEachResumeAsksAndButtonsOpenSettingsOrFinish() throws Exception {
        // Denied before start, so the first resume already finds no usage access.
        Phone.denyUsageAccess();
        Phone.install("com.example.chat", "Chat", true, 0, now - MINUTE, now);
        start();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // Not cancelable, so only its buttons close it; meanwhile nothing is loaded into the list.
        assertFalse(shadowOf(ask).isCancelable());
        assertEquals(0, binding.recyclerViewApps.getAdapter().getItemCount());
        tap(ask.getButton(BUTTON_POSITIVE));
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Each resume asks again with a new dialog instead of reshowing the old one.
        controller.pause().resume();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(ask, again);
        tap(again.getButton(BUTTON_NEGATIVE));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void listShowsUserAppsMostRecentFirstWithLastUse() throws Exception {
        Phone.install("com.example.maps", "Maps", true, 0, now - 90 * MINUTE, now);
        Phone.install("com.example.scanner", "Scanner", true, 0, 0, now);
        Phone.install("com.example.chat", "Chat", true, 0, now - 2 * MINUTE, now);
        // A system app and an updated system app both stay out of the list, leaving the three user
        // apps.
        Phone.install("com.android.settings", "Settings", true, ApplicationInfo.FLAG_SYSTEM, now, now);
        Phone.install("com.android.chrome", "Chrome", true, ApplicationInfo.FLAG_UPDATED_SYSTEM_APP, now, now);
        start();
        List<String> cards = Phone.cards(activity);
        assertEquals(3, cards.size());
        // The checks stop at the first digit of the time, so its wording and units are left free.
        // Scanner, with no usage record, sorts last with the fixed never-used text.
        assertTrue(cards.get(0), cards.get(0).startsWith("Chat | com.example.chat | آخر ظهور: 2"));
        assertTrue(cards.get(1), cards.get(1).startsWith("Maps | com.example.maps | آخر ظهور: 1"));
        assertEquals("Scanner | com.example.scanner | لم يستخدم مؤخراً", cards.get(2));
        ImageView icon = binding.recyclerViewApps.getChildAt(0).findViewById(R.id.imgAppIcon);
        // Polls at most 500 rounds of 10 ms, about five seconds.
        for (int wait = 0; wait < 500 && icon.getDrawable() == null; wait++) {
            Thread.sleep(10); // Glide loads on threads of its own, then posts to the main looper
            Phone.settle();
        }
        assertNotNull(icon.getDrawable());
    }

    /**
     * Usage stats counted back from the loader's own query time, so that a bound is hit exactly,
     * and returned in the order given.
     */
    @Implements(UsageStatsManager.class)
    public static class UsageBeforeQuery extends ShadowUsageStatsManager {
        /**
         * Pairs of package and millis before the query's end, held statically; the test clears the
         * list before filling it.
         */
        static final List<Map.Entry<String, Long>> AGO = new ArrayList<>();

        @Implementation
        @Override
        protected List<UsageStats> queryUsageStats(int interval, long begin, long end) {
            List<UsageStats> stats = new ArrayList<>();
            // Each use sits exactly its offset before the end the loader passed, so e.g. 5 *
            // MINUTE lands on the 5-minute bound whatever the clock reads.
            AGO.forEach(use -> stats.add(Phone.usedAt(use.getKey(), end - use.getValue())));
            return stats;
        }
    }

    @Test
    @Config(shadows = UsageBeforeQuery.class)
    public void filterKeepsUsesWithinItsWindowBoundIncluded() throws Exception {
        UsageBeforeQuery.AGO.clear();
        // edge is used exactly on the 5-minute bound, late one millisecond past it, and old
        // exactly on the 5-hour bound.
        UsageBeforeQuery.AGO.add(Map.entry("com.example.edge", 5 * MINUTE));
        UsageBeforeQuery.AGO.add(Map.entry("com.example.late", 5 * MINUTE + 1));
        UsageBeforeQuery.AGO.add(Map.entry("com.example.old", 5 * 60 * MINUTE));
        // A recent day's bucket followed by an older day's: the latest use counts.
        UsageBeforeQuery.AGO.add(Map.entry("com.example.twice", MINUTE));
        UsageBeforeQuery.AGO.add(Map.entry("com.example.twice", 3 * 60 * MINUTE));
        // lastUsed 0 makes install record no use, so all usage comes from the shadow and never has
        // none at all.
        for (String app : new String[] {"com.example.edge", "com.example.late", "com.example.old", "com.example.never", "com.example.twice"}) {
            Phone.install(app, app, true, 0, 0, now);
        }
        start();
        tap(binding.chip5Min);
        // twice counts at its 1-minute use and sorts before edge; late falls outside the 5-minute
        // window.
        assertEquals(List.of("com.example.twice", "com.example.edge"), packages());
        tap(binding.chip5Hours);
        // Five hours keeps late and old too, its bound again included; never only shows under All.
        assertEquals(List.of("com.example.twice", "com.example.edge", "com.example.late", "com.example.old"), packages());
        tap(binding.chipAll);
        assertEquals(5, packages().size());
    }

    @Test
    public void emptyResultsHideListAndShowTheirModesText() throws Exception {
        // Used 10 minutes ago, so the 5-minute chip finds nothing.
        Phone.install("com.example.chat", "Chat", true, 0, now - 10 * MINUTE, now);
        start();
        tap(binding.chip5Min);
        assertEquals(View.GONE, binding.recyclerViewApps.getVisibility());
        assertEquals(View.VISIBLE, binding.statusText.getVisibility());
        assertEquals("لا توجد تطبيقات نشطة في هذا الوقت.", binding.statusText.getText().toString());
        // Chat has a launcher entry, so hidden mode is empty too, with its own message.
        menu(R.id.action_hidden_apps);
        assertEquals(View.GONE, binding.recyclerViewApps.getVisibility());
        assertEquals("نظيف! لم يتم العثور على تطبيقات خارجية مخفية.", binding.statusText.getText().toString());
    }

    @Test
    public void hiddenModeListsAppsWithoutLauncherNewestInstallFirst() throws Exception {
        Phone.install("com.example.chat", "Chat", true, 0, now - MINUTE, now);
        // old and new have no launcher entry and the service is a system app, which is left out.
        // The two user apps sort by install time, new (a day ago) before old (30 days ago).
        Phone.install("com.example.old", "Old", false, 0, 0, now - 30 * DAY);
        Phone.install("com.example.new", "New", false, 0, 0, now - DAY);
        Phone.install("com.android.service", "Service", false, ApplicationInfo.FLAG_SYSTEM, 0, now);
        start();
        menu(R.id.action_hidden_apps);
        assertEquals(List.of("com.example.new", "com.example.old"), packages());
        assertEquals("تطبيقات مخفية ", title());
        assertEquals(View.NO_ID, binding.filterChipGroup.getCheckedChipId());

        // The same menu item again leaves hidden mode: All is checked and every non-system app is
        // listed, with or without a launcher entry.
        menu(R.id.action_hidden_apps);
        assertEquals("AppWatchPro", title());
        assertTrue(binding.chipAll.isChecked());
        assertEquals(3, packages().size());

        menu(R.id.action_hidden_apps);
        // A chip tap in hidden mode leaves it and applies the chip's window.
        tap(binding.chip5Min);
        assertEquals("AppWatchPro", title());
        assertEquals(List.of("com.example.chat"), packages());
    }

    /** Holds a loader in the hidden-mode sort, at com.example.tracker, until the test lets it go. */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class HeldSort extends ShadowApplicationPackageManager {
        /**
         * Static latches; release starts at zero, so nothing is held until a test swaps in fresh
         * ones.
         */
        static CountDownLatch held = new CountDownLatch(1);
        static CountDownLatch release = new CountDownLatch(0);

        @Implementation
        @Override
        protected PackageInfo getPackageInfo(String packageName, int flags) throws NameNotFoundException {
            // Holds only while release is still counted; after countDown, later lookups pass
            // straight through.
            if (packageName.equals("com.example.tracker") && release.getCount() > 0) {
                held.countDown();
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            return super.getPackageInfo(packageName, flags);
        }
    }

    @Test
    @Config(shadows = HeldSort.class)
    public void aChipTappedWhileHiddenModeLoadsKeepsTheChipsList() throws Exception {
        Phone.install("com.example.chat", "Chat", true, 0, now - MINUTE, now);
        Phone.install("com.example.tracker", "Tracker", false, 0, 0, now - DAY);
        Phone.install("com.example.agent", "Agent", false, 0, 0, now);
        start();
        // Swapped in after start, so the first load runs free and only the hidden-mode load is
        // held.
        HeldSort.held = new CountDownLatch(1);
        HeldSort.release = new CountDownLatch(1);
        // No settle here: it would wait on the held loader thread until release times out.
        binding.topAppBar.getMenu().performIdentifierAction(R.id.action_hidden_apps, 0);
        assertTrue(HeldSort.held.await(10, TimeUnit.SECONDS));
        binding.chip5Min.performClick();
        for (int wait = 0; wait < 500 && binding.recyclerViewApps.getVisibility() != View.VISIBLE; wait++) {
            Thread.sleep(10); // the chip's load, while the hidden-mode load is held
            // Only the main looper is run, since the held thread keeps settle from returning; the
            // loop ends once the chip's load has shown the list.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The held hidden-mode load finishes now; the assertions show that its result replaces
        // neither the chip's list nor the title.
        HeldSort.release.countDown();
        Phone.settle();
        assertEquals("AppWatchPro", title());
        assertEquals(List.of("com.example.chat"), packages());
    }

    @Test
    public void refreshLeavesHiddenModeChecksAllAndReloads() throws Exception {
        Phone.install("com.example.tracker", "Tracker", false, 0, 0, now);
        start();
        menu(R.id.action_hidden_apps);
        // Installed while hidden mode is shown, so only a reload can list it.
        Phone.install("com.example.chat", "Chat", true, 0, now - MINUTE, now);
        menu(R.id.action_refresh);
        assertTrue(binding.chipAll.isChecked());
        assertEquals("AppWatchPro", title());
        assertEquals("جاري تحديث البيانات...", ShadowToast.getTextOfLatestToast());
        // Refresh lists both under All: chat first, with its recent use, then tracker, with none.
        assertEquals(List.of("com.example.chat", "com.example.tracker"), packages());
    }

    @Test
    public void aboutOpensTheSiteOrToastsWhenNothingCan() throws Exception {
        start();
        menu(R.id.action_about);
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        // Read from the dialog's decor view, where the AppCompat dialog places its title and
        // message.
        assertEquals("حول التطبيق", Phone.text(about.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle));
        assertTrue(Phone.text(about.getWindow().getDecorView(), android.R.id.message).toString().startsWith("AppWatchPro v1.0"));
        assertNotNull(((ImageView) about.findViewById(android.R.id.icon)).getDrawable());
        tap(about.getButton(BUTTON_POSITIVE));
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://karim-dev.example/", site.getDataString());

        // With checkActivities on, Robolectric throws ActivityNotFoundException when no activity
        // resolves a started intent, so the site button takes the failure path and a toast shows
        // instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        menu(R.id.action_about);
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE));
        assertEquals("لا يمكن فتح الرابط", ShadowToast.getTextOfLatestToast());

        menu(R.id.action_about);
        AlertDialog closed = (AlertDialog) ShadowDialog.getLatestDialog();
        tap(closed.getButton(BUTTON_NEGATIVE));
        assertFalse(closed.isShowing());
    }

    @Test
    public void uninstallButtonStartsDeleteOfItsCardsPackage() throws Exception {
        Phone.install("com.example.chat", "Chat", true, 0, now - MINUTE, now);
        start();
        // The first card's button; its intent carries the package as a package: URI.
        binding.recyclerViewApps.getChildAt(0).findViewById(R.id.btnUninstall).performClick();
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.chat", delete.getDataString());
    }
}
