/*
 * Shows the audio service's position on the seek bar and as formatted time, then reposts
 * radio.progressUpdater one second later while playback continues. Nothing happens without a
 * service.
 */
package com.mivorio.dev315366.app303239;

final class ProgressUpdateRunnable2
    implements Runnable
{

    final Radio43794 radio;

    ProgressUpdateRunnable2(Radio43794 radio43794)
    {
        radio = radio43794;
    }

    @Override
    public final void run()
    {
        if(radio.audioService != null)
            if(radio.seekBar != null)
            {
                int i = radio.audioService.getPosition();
                // A position of -1 shows 0:00, and the seek bar is given the same -1.
                if(i != -1)
                {
                    radio.seekBar.setProgress(i);
                    radio.setCurrentTime(TimeFormatter.format(i));
                } else
                {
                    radio.seekBar.setProgress(i);
                    radio.setCurrentTime("0:00");
                }
                // Once playback stops, no repost is made and the updates end.
                if(radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
            } else
            {
                // Without a seek bar, the delay is posted on currentTimeView, which must then be
                // non-null.
                int j = radio.audioService.getPosition();
                if(j != -1)
                    radio.setCurrentTime(TimeFormatter.format(j));
                else
                    radio.setCurrentTime("0:00");
                if(radio.audioService.isPlaying())
                    radio.currentTimeView.postDelayed(radio.progressUpdater, 1000L);
            }
    }
}
