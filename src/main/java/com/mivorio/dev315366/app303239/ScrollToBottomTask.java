/*
 * Scrolls the track info view vertically to the activity's trackInfoScrollY, read when the task
 * runs rather than when it was created.
 */
package com.mivorio.dev315366.app303239;

import android.widget.ScrollView;

final class ScrollToBottomTask implements Runnable {
   final Radio43826 radio;
   final ScrollView scrollView;

   ScrollToBottomTask(Radio43826 radio, ScrollView scrollView) {
      this.radio = radio;
      this.scrollView = scrollView;
   }

   @Override
   public final void run() {
      this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
   }
}
