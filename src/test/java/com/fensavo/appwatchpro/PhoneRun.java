/*
 * Builds a phone from a text file, starts MainActivity on it and prints the screen after the start
 * and after each tap named in the taps property. run installs one app per line, optionally denies
 * usage access, then plays the taps in order. show settles the loaders before it reads anything,
 * so each print reflects the finished load, along with any open dialog, new toast and started
 * intents.
 */
package com.fensavo.appwatchpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the app on the stand-in phone and prints what its screen shows, first after the start,
 * then after each tap. Not a test: run it as README says, with
 * -Dphone=FILE (default stubs/phone.txt), -Dusage=denied, and -Dtaps="chip5Min action_about positive":
 * view or menu item ids, btnUninstall (of the first card), positive or negative (the open dialog).
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneRun {
    private MainActivity activity;
    private Toast shownToast;

    @Test
    public void run() throws Exception {
        long now = System.currentTimeMillis();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("phone", "stubs/phone.txt")))) {
            if (line.isBlank() || line.startsWith("#")) continue;
            // The fields are package | label | launcher yes/no | system yes/no | minutes since
            // last use or - | days since install. E.g. "com.example.chat | Chat | yes | no | 2.5 |
            // 3" is used 150000 ms before now and installed 3 days ago.
            String[] app = line.trim().split("\\s*\\|\\s*");
            Phone.install(app[0], app[1], app[2].equals("yes"),
                    app[3].equals("yes") ? ApplicationInfo.FLAG_SYSTEM : 0,
                    app[4].equals("-") ? 0 : now - (long) (Double.parseDouble(app[4]) * Phone.MINUTE),
                    now - Long.parseLong(app[5]) * Phone.DAY);
        }
        // Denied before the activity starts, so its first resume already sees it.
        if ("denied".equals(System.getProperty("usage"))) Phone.denyUsageAccess();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        show("start");
        // An empty taps property splits into one empty string, which the loop skips.
        for (String tap : System.getProperty("taps", "").trim().split("\\s+")) {
            if (tap.isEmpty()) continue;
            if (tap.equals("positive") || tap.equals("negative")) {
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(tap.equals("positive")
                        ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
            } else {
                // The tap name is looked up as an id in the app's resources. Names starting with
                // action_ run as toolbar menu items, and all others are clicked as views.
                int id = activity.getResources().getIdentifier(tap, "id", activity.getPackageName());
                if (tap.startsWith("action_")) {
                    ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.topAppBar)).getMenu()
                            .performIdentifierAction(id, 0);
                } else {
                    activity.findViewById(id).performClick();
                }
            }
            show(tap);
        }
    }

    private void show(String step) throws Exception {
        // Settling first lets any load started by the tap finish before the screen is read.
        Phone.settle();
        StringBuilder screen = new StringBuilder("== after " + step + "\n");
        screen.append("title: ").append(((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.topAppBar)).getTitle()).append('\n');
        TextView status = activity.findViewById(R.id.statusText);
        if (status.getVisibility() == View.VISIBLE) screen.append("status: ").append(status.getText()).append('\n');
        for (String card : Phone.cards(activity)) screen.append("card: ").append(card).append('\n');
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            screen.append("dialog: ").append(Phone.text(dialog.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle))
                    .append(" | ").append(Phone.text(dialog.getWindow().getDecorView(), android.R.id.message)).append('\n');
        }
        // Each toast prints only once, since shownToast remembers the last one printed by
        // identity.
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != shownToast) {
            shownToast = ShadowToast.getLatestToast();
            screen.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        // Draining the started intents prints each one once.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            screen.append("started: ").append(started.getAction()).append(' ').append(started.getData()).append('\n');
        }
        // E.g. after negative on the usage-access dialog.
        if (activity.isFinishing()) screen.append("finished\n");
        System.out.print(screen);
    }
}
