/*
 * Holds typed references to the views of the activity_main layout, so callers reach them without
 * their own lookups. Either inflate overload builds the view tree and hands it to bind. bind
 * resolves every required child by id and passes them all to the private constructor. bind can
 * also be called directly on a tree inflated elsewhere. The fields are final, so a binding stays
 * tied to the one view tree it was built from, and a missing child makes bind throw rather than
 * return a partly filled binding.
 */
package com.fensavo.appwatchpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fensavo.appwatchpro.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.progressindicator.CircularProgressIndicator;

/**
 * Instances come only from bind, because the constructor is private; every public field is
 * non-null because bind constructs nothing while any looked-up view is absent.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final Chip chip1Hour;

  @NonNull
  public final Chip chip1Min;

  @NonNull
  public final Chip chip2Hours;

  @NonNull
  public final Chip chip30Min;

  @NonNull
  public final Chip chip3Hours;

  @NonNull
  public final Chip chip4Hours;

  @NonNull
  public final Chip chip5Hours;

  @NonNull
  public final Chip chip5Min;

  @NonNull
  public final Chip chipAll;

  @NonNull
  public final ChipGroup filterChipGroup;

  @NonNull
  public final HorizontalScrollView filtersScrollView;

  /**
   * Not looked up by id: bind fills it by casting the root view itself, so it always refers to the
   * same object as rootView.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final CircularProgressIndicator progressBar;

  @NonNull
  public final RecyclerView recyclerViewApps;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final MaterialToolbar topAppBar;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull AppBarLayout appBarLayout,
      @NonNull Chip chip1Hour, @NonNull Chip chip1Min, @NonNull Chip chip2Hours,
      @NonNull Chip chip30Min, @NonNull Chip chip3Hours, @NonNull Chip chip4Hours,
      @NonNull Chip chip5Hours, @NonNull Chip chip5Min, @NonNull Chip chipAll,
      @NonNull ChipGroup filterChipGroup, @NonNull HorizontalScrollView filtersScrollView,
      @NonNull ConstraintLayout main, @NonNull CircularProgressIndicator progressBar,
      @NonNull RecyclerView recyclerViewApps, @NonNull TextView statusText,
      @NonNull MaterialToolbar topAppBar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.chip1Hour = chip1Hour;
    this.chip1Min = chip1Min;
    this.chip2Hours = chip2Hours;
    this.chip30Min = chip30Min;
    this.chip3Hours = chip3Hours;
    this.chip4Hours = chip4Hours;
    this.chip5Hours = chip5Hours;
    this.chip5Min = chip5Min;
    this.chipAll = chipAll;
    this.filterChipGroup = filterChipGroup;
    this.filtersScrollView = filtersScrollView;
    this.main = main;
    this.progressBar = progressBar;
    this.recyclerViewApps = recyclerViewApps;
    this.statusText = statusText;
    this.topAppBar = topAppBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed but attachment is always declined, so the inflater can build layout
    // parameters suited to that parent and still returns the inflated root rather than the parent;
    // bind therefore runs on the layout root either way.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one breaks out with its id.
    int id;
    // Every break out of this labelled block skips the return and reaches the throw below, with id
    // holding the last id tried. The checks run in this fixed order, so when several views are
    // missing only the first in this order is reported; for example, if both progressBar and
    // statusText are absent, the message names progressBar.
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.chip1Hour;
      Chip chip1Hour = ViewBindings.findChildViewById(rootView, id);
      if (chip1Hour == null) {
        break missingId;
      }

      id = R.id.chip1Min;
      Chip chip1Min = ViewBindings.findChildViewById(rootView, id);
      if (chip1Min == null) {
        break missingId;
      }

      id = R.id.chip2Hours;
      Chip chip2Hours = ViewBindings.findChildViewById(rootView, id);
      if (chip2Hours == null) {
        break missingId;
      }

      id = R.id.chip30Min;
      Chip chip30Min = ViewBindings.findChildViewById(rootView, id);
      if (chip30Min == null) {
        break missingId;
      }

      id = R.id.chip3Hours;
      Chip chip3Hours = ViewBindings.findChildViewById(rootView, id);
      if (chip3Hours == null) {
        break missingId;
      }

      id = R.id.chip4Hours;
      Chip chip4Hours = ViewBindings.findChildViewById(rootView, id);
      if (chip4Hours == null) {
        break missingId;
      }

      id = R.id.chip5Hours;
      Chip chip5Hours = ViewBindings.findChildViewById(rootView, id);
      if (chip5Hours == null) {
        break missingId;
      }

      id = R.id.chip5Min;
      Chip chip5Min = ViewBindings.findChildViewById(rootView, id);
      if (chip5Min == null) {
        break missingId;
      }

      id = R.id.chipAll;
      Chip chipAll = ViewBindings.findChildViewById(rootView, id);
      if (chipAll == null) {
        break missingId;
      }

      id = R.id.filterChipGroup;
      ChipGroup filterChipGroup = ViewBindings.findChildViewById(rootView, id);
      if (filterChipGroup == null) {
        break missingId;
      }

      id = R.id.filtersScrollView;
      HorizontalScrollView filtersScrollView = ViewBindings.findChildViewById(rootView, id);
      if (filtersScrollView == null) {
        break missingId;
      }

      // The root is used as the main view without a lookup, so no null check is needed; a root
      // that is not a ConstraintLayout fails this cast with ClassCastException before the
      // remaining lookups run.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.progressBar;
      CircularProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerViewApps;
      RecyclerView recyclerViewApps = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewApps == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.topAppBar;
      MaterialToolbar topAppBar = ViewBindings.findChildViewById(rootView, id);
      if (topAppBar == null) {
        break missingId;
      }

      // rootView is cast again here to fill the private root field, so getRoot and main return the
      // same view.
      return new ActivityMainBinding((ConstraintLayout) rootView, appBarLayout, chip1Hour, chip1Min,
          chip2Hours, chip30Min, chip3Hours, chip4Hours, chip5Hours, chip5Min, chipAll,
          filterChipGroup, filtersScrollView, main, progressBar, recyclerViewApps, statusText,
          topAppBar);
    }
    // getResourceName turns the numeric id into its full resource name so the exception message is
    // readable; this line runs only after some lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
