package com.fensavo.appwatchpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's part under Robolectric, shared by the tests and PhoneRun: installs apps with their
 * launcher entries, install times and usage stats in Robolectric's shadows, and waits for
 * MainActivity's loader threads as the app itself does, through the main looper.
 */
final class Phone {
    static final long MINUTE = 60_000L;
    static final long DAY = 24 * 60 * MINUTE;

    private Phone() {}

    /** lastUsed 0 records no use. */
    static void install(String packageName, String label, boolean launcher, int flags, long lastUsed,
            long installed) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        app.nonLocalizedLabel = label;
        app.flags = flags;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = app;
        info.firstInstallTime = installed;
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).installPackage(info);
        if (launcher) {
            ResolveInfo entry = new ResolveInfo();
            entry.activityInfo = new ActivityInfo();
            entry.activityInfo.packageName = packageName;
            entry.activityInfo.name = packageName + ".MainActivity";
            shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), entry);
        }
        if (lastUsed != 0) {
            UsageStatsManager usage = context.getSystemService(UsageStatsManager.class);
            shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_DAILY, usedAt(packageName, lastUsed));
        }
    }

    /** A daily bucket that holds a single use of the package at the given time. */
    static UsageStats usedAt(String packageName, long time) {
        return ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packageName)
                .setFirstTimeStamp(time).setLastTimeStamp(time).setLastTimeUsed(time).build();
    }

    static void denyUsageAccess() {
        AppOpsManager appOps = RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(),
                RuntimeEnvironment.getApplication().getPackageName(), AppOpsManager.MODE_IGNORED);
    }

    /** Each card that the list shows, as "name | package | last used". */
    static List<String> cards(MainActivity activity) {
        List<String> cards = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.recyclerViewApps);
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder card = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(card, i);
            cards.add(text(card.itemView, R.id.tvAppName) + " | " + text(card.itemView, R.id.tvPackageName)
                    + " | " + text(card.itemView, R.id.tvLastUsed));
        }
        return cards;
    }

    static CharSequence text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText();
    }

    /** Runs the main looper until no loader thread of MainActivity is left and its results are shown. */
    static void settle() throws InterruptedException {
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!loaderRunning()) break;
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean loaderRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(MainActivity.class.getName())
                        && frame.getMethodName().startsWith("lambda$loadInstalledApps")) {
                    return true;
                }
            }
        }
        return false;
    }
}
