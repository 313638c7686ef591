/*
 * Lists user-installed apps either by recent use or, in hidden mode, those without a launcher
 * activity, and lets the user start the uninstall of any listed app. Resume, refresh and mode
 * toggle go through the usage-access check, and filter chips call loadInstalledApps directly. That
 * method snapshots the mode and time filter, builds the list on a background thread from
 * PackageManager and UsageStatsManager, and posts it back to the main thread. Loads may overlap;
 * the latestLoad counter lets only the most recently started one update the views.
 */
package com.fensavo.appwatchpro;

import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.fensavo.appwatchpro.databinding.ActivityMainBinding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class MainActivity extends AppCompatActivity implements AppsAdapter.OnAppActionListener {

    private ActivityMainBinding binding;
    private AppsAdapter adapter;
    /**
     * Window in milliseconds that an app's last use must fall within; -1 means no time filter, so
     * every user app is listed, including ones with no usage record.
     */
    private long currentFilterDuration = -1;
    /**
     * When true the list shows user apps lacking a launcher activity, and the time filter is
     * ignored.
     */
    private boolean isHiddenMode = false;
    /** Counts the loads started on the main thread. Only the latest one shows its result. */
    private int latestLoad = 0;

    // ثوابت زمنية
    private static final long TIME_1_MIN = 60 * 1000L;
    /**
     * Each window is minutes or hours times 60 000 ms; for example TIME_2_HOURS is 2 × 60 × 60 ×
     * 1000 = 7 200 000 ms.
     */
    private static final long TIME_5_MIN = 5 * 60 * 1000L;
    private static final long TIME_30_MIN = 30 * 60 * 1000L;
    private static final long TIME_1_HOUR = 60 * 60 * 1000L;
    private static final long TIME_2_HOURS = 2 * 60 * 60 * 1000L;
    private static final long TIME_3_HOURS = 3 * 60 * 60 * 1000L;
    private static final long TIME_4_HOURS = 4 * 60 * 60 * 1000L;
    private static final long TIME_5_HOURS = 5 * 60 * 60 * 1000L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // With edge-to-edge drawing the content can sit under the system bars, so the root view
        // pads itself by the bar insets each time they are applied.
        ViewCompat.setOnApplyWindowInsetsListener(binding.main, (view, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        setupUI();
        // No load starts here; onResume follows onCreate and does the first permission check and
        // load.
        setupFilters();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the usage-access settings or an uninstall
        // prompt re-checks access and reloads.
        checkPermissionAndLoadApps();
    }

    private void setupUI() {
        binding.recyclerViewApps.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AppsAdapter(this);
        binding.recyclerViewApps.setAdapter(adapter);

        binding.topAppBar.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if (id == R.id.action_refresh) {
                // Refresh returns to normal mode with All; if checking chipAll changes the
                // selection, the chip listener starts a load too, and the load started below then
                // supersedes it.
                isHiddenMode = false;
                binding.chipAll.setChecked(true);

                // 1. إشعار بأن التحديث بدأ
                Toast.makeText(this, "جاري تحديث البيانات...", Toast.LENGTH_SHORT).show();

                // 2. استدعاء تحميل التطبيقات (والذي يظهر مؤشر التحميل)
                checkPermissionAndLoadApps();

                return true;
            }
            else if (id == R.id.action_hidden_apps) {
                toggleHiddenMode();
                return true;
            }
            else if (id == R.id.action_about) {
                showAboutDialog();
                return true;
            }
            // Unhandled items return false so default menu handling can still apply.
            return false;
        });
    }

    private void showAboutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("حول التطبيق");
        builder.setIcon(R.mipmap.ic_launcher_round);
        builder.setMessage(
                "AppWatchPro v1.0\n\n" +
                        "أداة احترافية لكشف وإزالة التطبيقات الخبيثة والمخفية.\n\n" +
                        "تصميم وتطوير: Karim Mansour\n" +
                        "جميع الحقوق محفوظة © 2025"
        );

        // Opens the page through an ACTION_VIEW intent; the catch turns a failure to start it,
        // such as no app to handle the link, into a toast.
        builder.setPositiveButton("زيارة موقعي الرسمي", (dialog, which) -> {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://karim-dev.example/"));
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(this, "لا يمكن فتح الرابط", Toast.LENGTH_SHORT).show();
            }
        });

        builder.setNegativeButton("إغلاق", (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    private void toggleHiddenMode() {
        isHiddenMode = !isHiddenMode;
        if (isHiddenMode) {
            Toast.makeText(this, "وضع كشف التطبيقات المخفية", Toast.LENGTH_LONG).show();
            // clearCheck empties the chip group; the chip listener returns early on an empty
            // selection, so it neither resets isHiddenMode nor starts its own load.
            binding.filterChipGroup.clearCheck();
            binding.topAppBar.setTitle("تطبيقات مخفية ");
        } else {
            Toast.makeText(this, "الوضع العادي (نشاط التطبيقات)", Toast.LENGTH_SHORT).show();
            // Re-checking All resets the time filter to none; the listener may start a load here,
            // which the load at the end of this method supersedes.
            binding.chipAll.setChecked(true);
            binding.topAppBar.setTitle(R.string.app_name);
        }
        // Reloads through the permission check so the list matches the new mode.
        checkPermissionAndLoadApps();
    }

    private void setupFilters() {
        // Checked before the listener is attached, so this initial selection starts no load.
        binding.chipAll.setChecked(true);
        binding.filterChipGroup.setOnCheckedStateChangeListener((group, checkedIds) -> {
            // Choosing any chip leaves hidden mode, since chips filter by activity time; an empty
            // selection comes from clearCheck in toggleHiddenMode and must not undo hidden mode.
            if (!checkedIds.isEmpty()) {
                isHiddenMode = false;
                binding.topAppBar.setTitle(R.string.app_name);
            }
            if (checkedIds.isEmpty()) return;
            // Only the first id is read, so the group is treated as single-selection; an id
            // matched by none of the branches keeps the previous duration.
            int checkedId = checkedIds.get(0);
            if (checkedId == R.id.chipAll) currentFilterDuration = -1;
            else if (checkedId == R.id.chip1Min) currentFilterDuration = TIME_1_MIN;
            else if (checkedId == R.id.chip5Min) currentFilterDuration = TIME_5_MIN;
            else if (checkedId == R.id.chip30Min) currentFilterDuration = TIME_30_MIN;
            else if (checkedId == R.id.chip1Hour) currentFilterDuration = TIME_1_HOUR;
            else if (checkedId == R.id.chip2Hours) currentFilterDuration = TIME_2_HOURS;
            else if (checkedId == R.id.chip3Hours) currentFilterDuration = TIME_3_HOURS;
            else if (checkedId == R.id.chip4Hours) currentFilterDuration = TIME_4_HOURS;
            else if (checkedId == R.id.chip5Hours) currentFilterDuration = TIME_5_HOURS;
            // Loads directly, without going through checkPermissionAndLoadApps.
            loadInstalledApps();
        });
    }

    private void checkPermissionAndLoadApps() {
        // Without usage access only the dialog is shown and no load starts; onResume calls this
        // again when the user returns from settings.
        if (!hasUsageStatsPermission()) {
            showPermissionDialog();
        } else {
            loadInstalledApps();
        }
    }

    private void loadInstalledApps() {
        // Shows the progress state and hides the list before the work starts, so the list never
        // shows stale rows while a new load runs.
        binding.progressBar.setVisibility(View.VISIBLE);

        if (isHiddenMode) {
            binding.statusText.setText("جاري تحليل التطبيقات وعزل المخفي...");
        } else {
            binding.statusText.setText("جاري فحص سجل النشاط...");
        }

        binding.recyclerViewApps.setVisibility(View.GONE);

        // The worker reads the mode and filter as they were when this load started.
        final int load = ++latestLoad;
        final boolean hiddenMode = isHiddenMode;
        final long filterDuration = currentFilterDuration;
        // The worker touches no views and posts its result with runOnUiThread; latestLoad is
        // incremented and compared only on the main thread, so it needs no locking.
        new Thread(() -> {
            PackageManager pm = getPackageManager();
            List<AppInfo> tempAppList = new ArrayList<>();

            // 1. جلب قائمة التطبيقات القابلة للتشغيل
            Intent intentLauncher = new Intent(Intent.ACTION_MAIN, null);
            intentLauncher.addCategory(Intent.CATEGORY_LAUNCHER);
            // Packages with a MAIN/LAUNCHER activity are the ones with a launcher icon; the set
            // removes duplicates when a package has several such activities.
            List<ResolveInfo> launchableApps = pm.queryIntentActivities(intentLauncher, 0);
            Set<String> launchablePackages = new HashSet<>();
            for (ResolveInfo info : launchableApps) {
                launchablePackages.add(info.activityInfo.packageName);
            }

            // 2. جلب إحصائيات النشاط مرة واحدة فقط لطلب فعال
            UsageStatsManager usm = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
            long endTime = System.currentTimeMillis();
            // The window reaches 365 days back from endTime, and endTime is also the reference
            // point for the time filter below.
            long beginTime = endTime - (1000L * 60 * 60 * 24 * 365); // سنة كاملة

            // Daily buckets give one UsageStats per package per day, so a package can appear many
            // times; the null check below treats a null result as no usage at all.
            List<UsageStats> usageStatsList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, beginTime, endTime);
            // One entry per package. When several daily buckets share a package, the one with the
            // latest use is kept.
            Map<String, UsageStats> usageStatsMap = new TreeMap<>();
            if (usageStatsList != null) {
                for (UsageStats usageStats : usageStatsList) {
                    UsageStats kept = usageStatsMap.get(usageStats.getPackageName());
                    // For example, buckets for one package with last use 1 000 and 5 000 ms leave
                    // the 5 000 one; with equal times the first one seen stays.
                    if (kept == null || usageStats.getLastTimeUsed() > kept.getLastTimeUsed()) {
                        usageStatsMap.put(usageStats.getPackageName(), usageStats);
                    }
                }
            }

            // 3. المرور على كل التطبيقات المثبتة (باستثناء تطبيقنا)
            List<ApplicationInfo> installedApps = pm.getInstalledApplications(PackageManager.GET_META_DATA);

            for (ApplicationInfo packageInfo : installedApps) {
                // Skips this app itself.
                if (packageInfo.packageName.equals(getPackageName())) continue;

                boolean isSystem = (packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                boolean isUpdatedSystem = (packageInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
                // Preinstalled system apps and updated system apps are both left out, so only
                // user-installed apps reach the list in either mode.
                if (isSystem || isUpdatedSystem) continue;

                boolean shouldAdd = false;
                // Stays 0 when the package has no usage entry, which the adapter shows as not used
                // recently.
                long lastTimeUsed = 0;

                // Hidden mode ignores usage and the time filter: any user app outside
                // launchablePackages is added.
                if (hiddenMode) {
                    if (!launchablePackages.contains(packageInfo.packageName)) {
                        shouldAdd = true;
                    }
                } else {
                    if (usageStatsMap.containsKey(packageInfo.packageName)) {
                        lastTimeUsed = usageStatsMap.get(packageInfo.packageName).getLastTimeUsed();
                    }

                    // With -1 (All) every user app is added, including those with lastTimeUsed 0.
                    if (filterDuration == -1) {
                        shouldAdd = true;
                    } else {
                        // الشرط: وقت الاستخدام لا يكون 0 ويجب أن يكون ضمن المدى الزمني المحدد
                        if (lastTimeUsed != 0 && (endTime - lastTimeUsed) <= filterDuration) {
                            // With the 5-minute filter (300 000 ms), an app used 240 000 ms before
                            // endTime passes, one used 400 000 ms before does not, and one with no
                            // record (0) never passes.
                            shouldAdd = true;
                        }
                    }
                }

                if (shouldAdd) {
                    // In hidden mode lastTimeUsed is still 0 here, so this is where hidden apps
                    // get their usage time for display.
                    if (usageStatsMap.containsKey(packageInfo.packageName)) {
                        lastTimeUsed = usageStatsMap.get(packageInfo.packageName).getLastTimeUsed();
                    }

                    // The label and icon are loaded from PackageManager for each added app, on
                    // this worker thread rather than the main thread.
                    AppInfo appInfo = new AppInfo(
                            packageInfo.loadLabel(pm).toString(),
                            packageInfo.packageName,
                            packageInfo.loadIcon(pm),
                            lastTimeUsed
                    );
                    tempAppList.add(appInfo);
                }
            }

            // 4. الترتيب
            if (hiddenMode) {
                // Hidden apps are ordered by first install time, newest first; getPackageInfo runs
                // for both items on every comparison, and a package no longer found compares as
                // equal.
                Collections.sort(tempAppList, (o1, o2) -> {
                    try {
                        long time1 = pm.getPackageInfo(o1.getPackageName(), 0).firstInstallTime;
                        long time2 = pm.getPackageInfo(o2.getPackageName(), 0).firstInstallTime;
                        return Long.compare(time2, time1);
                    } catch (PackageManager.NameNotFoundException e) {
                        return 0;
                    }
                });
            } else {
                // Normal mode orders by last use, most recent first, so apps with 0 end up last.
                Collections.sort(tempAppList, (o1, o2) -> Long.compare(o2.getLastTimeUsed(), o1.getLastTimeUsed()));
            }

            runOnUiThread(() -> {
                // A load that a later one has overtaken shows nothing.
                if (load != latestLoad) return;
                // Only the current load hides the progress bar; an overtaken load returns above
                // and leaves it to the newer one, which also showed it.
                binding.progressBar.setVisibility(View.GONE);
                // An empty result shows a mode-specific message and keeps the list hidden instead
                // of showing an empty list.
                if (tempAppList.isEmpty()) {
                    if (hiddenMode) {
                        binding.statusText.setText("نظيف! لم يتم العثور على تطبيقات خارجية مخفية.");
                    } else {
                        binding.statusText.setText("لا توجد تطبيقات نشطة في هذا الوقت.");
                    }
                    binding.statusText.setVisibility(View.VISIBLE);
                    binding.recyclerViewApps.setVisibility(View.GONE);
                } else {
                    binding.statusText.setVisibility(View.GONE);
                    binding.recyclerViewApps.setVisibility(View.VISIBLE);
                    // The worker no longer touches tempAppList after posting, so the adapter can
                    // hold this instance.
                    adapter.updateList(tempAppList);
                }
            });

        }).start();
    }

    private boolean hasUsageStatsPermission() {
        AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), getPackageName());
        // Only MODE_ALLOWED counts as access; any other mode for this uid and package, such as
        // MODE_DEFAULT or MODE_IGNORED, returns false.
        return (mode == AppOpsManager.MODE_ALLOWED);
    }

    private void showPermissionDialog() {
        // Not cancelable, so the user must either open the usage-access settings or close the
        // activity through finish(); after access is granted, onResume loads the list.
        new AlertDialog.Builder(this)
                .setTitle("صلاحية مطلوبة")
                .setMessage("يحتاج التطبيق لإذن الوصول لبيانات الاستخدام ليعمل بكفاءة.")
                .setPositiveButton("منح الصلاحية", (dialog, which) -> startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)))
                .setNegativeButton("إغلاق", (dialog, which) -> finish())
                .setCancelable(false)
                .show();
    }

    @Override
    public void onUninstallClick(AppInfo appInfo) {
        Uri packageUri = Uri.parse("package:" + appInfo.getPackageName());
        // ACTION_DELETE with a package: URI asks the system to show its uninstall prompt for that
        // package; the list is rebuilt in onResume when this activity comes back.
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
        startActivity(uninstallIntent);
    }
}
