/*
 * Binds a list of AppInfo entries to card rows in a RecyclerView, showing name, package, a
 * relative last-use time and the icon. The whole list is replaced through updateList, which makes
 * every row rebind, and each row's uninstall button passes its entry to the listener given at
 * construction.
 */
package com.fensavo.appwatchpro;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.AppViewHolder> {

    /**
     * Starts empty so getItemCount returns 0 until the first updateList call.
     */
    private List<AppInfo> appsList = new ArrayList<>();
    private final OnAppActionListener actionListener;

    public interface OnAppActionListener {
        void onUninstallClick(AppInfo appInfo);
    }

    public AppsAdapter(OnAppActionListener listener) {
        this.actionListener = listener;
    }

    public void updateList(List<AppInfo> newList) {
        // Keeps the given list reference rather than a copy; notifyDataSetChanged then makes every
        // visible row bind again.
        this.appsList = newList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_app_card, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {
        AppInfo app = appsList.get(position);

        holder.tvAppName.setText(app.getAppName());
        holder.tvPackageName.setText(app.getPackageName());

        // --- منطق عرض الوقت المطور ---
        if (app.getLastTimeUsed() > 0) {
            // استخدام الدالة الرسمية لإضافة "منذ" تلقائياً وترجمة الأرقام
            CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(
                    app.getLastTimeUsed(),
                    System.currentTimeMillis(),
                    DateUtils.MINUTE_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_RELATIVE
            );
            // The text is relative to the current time at minute resolution with abbreviated
            // units, so a use under a minute ago is reported in minutes, not seconds; it is
            // computed at bind time and does not refresh while the row stays on screen.
            holder.tvLastUsed.setText("آخر ظهور: " + timeAgo);
        } else {
            // في حالة عدم تسجيل أي نشاط
            holder.tvLastUsed.setText("لم يستخدم مؤخراً");
        }
        // ---------------------------

        Glide.with(holder.itemView.getContext())
                .load(app.getIcon())
                .into(holder.imgIcon);

        // The listener is set on every bind, so a recycled holder reports the entry now at its
        // position and not the one it showed before; with a null listener the click does nothing.
        holder.btnUninstall.setOnClickListener(v -> {
            if (actionListener != null) actionListener.onUninstallClick(app);
        });
    }

    @Override
    public int getItemCount() { return appsList.size(); }

    /**
     * Looks up the card's views once per inflated row so each bind reuses them instead of
     * searching the layout again.
     */
    static class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView imgIcon;
        TextView tvAppName, tvPackageName, tvLastUsed;
        ImageButton btnUninstall;
        public AppViewHolder(@NonNull View itemView) {
            super(itemView);
            imgIcon = itemView.findViewById(R.id.imgAppIcon);
            tvAppName = itemView.findViewById(R.id.tvAppName);
            tvPackageName = itemView.findViewById(R.id.tvPackageName);
            tvLastUsed = itemView.findViewById(R.id.tvLastUsed);
            btnUninstall = itemView.findViewById(R.id.btnUninstall);
        }
    }
}
