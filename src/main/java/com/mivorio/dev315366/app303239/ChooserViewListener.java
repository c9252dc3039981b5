/*
 * Handles clicks, long clicks, list item clicks and popup dismissal for an ActivityChooserView,
 * turning them into activity launches, default-activity changes or a wider popup. A click on the
 * default button launches the default activity. A click on the expand button opens the popup, and
 * a long click on the default button opens it in default-selection mode. Item clicks then either
 * set the default or launch the chosen entry, and dismissal informs the view's dismiss listener
 * and action provider. A view other than these buttons raises IllegalArgumentException.
 */
package com.mivorio.dev315366.app303239;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

final class ChooserViewListener implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener,
      PopupWindow.OnDismissListener {
   final ActivityChooserView chooserView;

   private ChooserViewListener(ActivityChooserView chooserView) {
      this.chooserView = chooserView;
   }

   /**
    * The byte parameter is ignored; this constructor only gives non-private access to the private
    * one.
    */
   ChooserViewListener(ActivityChooserView chooserView, byte unused) {
      this(chooserView);
   }

   @Override
   public final void onClick(View view) {
      if(view == this.chooserView.defaultActivityButton) {
         this.chooserView.dismissPopup();
         // The default activity's index is looked up in the data model and passed to
         // chooseActivity. When that returns null, nothing is started.
         ResolveInfo defaultActivity = this.chooserView.adapter.getDefaultActivity();
         int index = this.chooserView.adapter.getDataModel().getActivityIndex(defaultActivity);
         Intent intent = this.chooserView.adapter.getDataModel().chooseActivity(index);
         if(intent != null) {
            this.chooserView.context.startActivity(intent);
         }
      } else {
         if(view != this.chooserView.expandActivitiesButton) {
            throw new IllegalArgumentException();
         }
         // Clears any default-selection mode so that a pick from this popup launches an activity
         // rather than setting the default.
         this.chooserView.selectingDefaultActivity = false;
         ActivityChooserView.showPopup(this.chooserView, this.chooserView.initialActivityCount);
      }
   }

   @Override
   public final void onDismiss() {
      if(this.chooserView.dismissListener != null) {
         this.chooserView.dismissListener.onDismiss();
      }

      if(this.chooserView.actionProvider != null) {
         this.chooserView.actionProvider.subUiVisibilityChanged(false);
      }

   }

   @Override
   public final void onItemClick(AdapterView parent, View view, int position, long id) {
      // View type 0 is an activity row. Type 1 reopens the popup with Integer.MAX_VALUE as the
      // count, and any other type throws.
      switch(((ActivityChooserAdapter)parent.getAdapter()).getItemViewType(position)) {
      case 0:
         this.chooserView.dismissPopup();
         if(this.chooserView.selectingDefaultActivity) {
            // In selection mode, position 0 is never set as the default; only later rows are.
            if(position > 0) {
               this.chooserView.adapter.getDataModel().setDefaultActivity(position);
            }
            break;
         }
         // Without a default activity row the list starts one entry later
         int activityIndex = !this.chooserView.adapter.isShowingDefaultActivity() ? position + 1 : position;
         Intent intent = this.chooserView.adapter.getDataModel().chooseActivity(activityIndex);
         if(intent != null) {
            this.chooserView.context.startActivity(intent);
         }
         break;
      case 1:
         ActivityChooserView.showPopup(this.chooserView, Integer.MAX_VALUE);
         break;
      default:
         throw new IllegalArgumentException();
      }
   }

   @Override
   public final boolean onLongClick(View view) {
      if(view != this.chooserView.defaultActivityButton) {
         throw new IllegalArgumentException();
      }
      // With an empty adapter no popup opens, yet the method still returns true, so the long click
      // is consumed either way.
      if(this.chooserView.adapter.getCount() > 0) {
         this.chooserView.selectingDefaultActivity = true;
         ActivityChooserView.showPopup(this.chooserView, this.chooserView.initialActivityCount);
      }

      return true;
   }
}
