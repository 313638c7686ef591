/*
 * Gives typed access to the views of the item_app_card layout, whose root is a MaterialCardView
 * holding five required children. inflate builds the card and passes it to bind. bind looks each
 * child up by id and constructs the binding only if all five exist; otherwise it throws with the
 * missing view's resource name.
 */
package com.fensavo.appwatchpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fensavo.appwatchpro.R;
import com.google.android.material.card.MaterialCardView;

public final class ItemAppCardBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageButton btnUninstall;

  @NonNull
  public final ImageView imgAppIcon;

  @NonNull
  public final TextView tvAppName;

  @NonNull
  public final TextView tvLastUsed;

  @NonNull
  public final TextView tvPackageName;

  private ItemAppCardBinding(@NonNull MaterialCardView rootView, @NonNull ImageButton btnUninstall,
      @NonNull ImageView imgAppIcon, @NonNull TextView tvAppName, @NonNull TextView tvLastUsed,
      @NonNull TextView tvPackageName) {
    this.rootView = rootView;
    this.btnUninstall = btnUninstall;
    this.imgAppIcon = imgAppIcon;
    this.tvAppName = tvAppName;
    this.tvLastUsed = tvLastUsed;
    this.tvPackageName = tvPackageName;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAppCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAppCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only to derive layout parameters; attachment happens
    // through addView below. This means parent must be non-null whenever attachToParent is true,
    // and bind always receives the card root.
    View root = inflater.inflate(R.layout.item_app_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAppCardBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one breaks out with its id.
    int id;
    // A break skips the return and reaches the throw with id set to the failed lookup; since
    // btnUninstall is checked first, a card lacking every child reports btnUninstall.
    missingId: {
      id = R.id.btnUninstall;
      ImageButton btnUninstall = ViewBindings.findChildViewById(rootView, id);
      if (btnUninstall == null) {
        break missingId;
      }

      id = R.id.imgAppIcon;
      ImageView imgAppIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgAppIcon == null) {
        break missingId;
      }

      id = R.id.tvAppName;
      TextView tvAppName = ViewBindings.findChildViewById(rootView, id);
      if (tvAppName == null) {
        break missingId;
      }

      id = R.id.tvLastUsed;
      TextView tvLastUsed = ViewBindings.findChildViewById(rootView, id);
      if (tvLastUsed == null) {
        break missingId;
      }

      id = R.id.tvPackageName;
      TextView tvPackageName = ViewBindings.findChildViewById(rootView, id);
      if (tvPackageName == null) {
        break missingId;
      }

      // The root is cast to MaterialCardView only after all five lookups succeed, so a root of
      // another type fails here with ClassCastException rather than with the missing-view message.
      return new ItemAppCardBinding((MaterialCardView) rootView, btnUninstall, imgAppIcon,
          tvAppName, tvLastUsed, tvPackageName);
    }
    // Reached only through a break above; getResourceName maps the failing id to its resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
