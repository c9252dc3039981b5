/*
 * Refreshes the elapsed-time text, and the seek bar when there is one, from the audio service's
 * position. While the service is playing it reposts radio.positionUpdater one second later, so the
 * updates form a chain that ends once playback stops or the service is null.
 */
package com.mivorio.dev315366.app303239;

final class PositionUpdater2
    implements Runnable
{

    PositionUpdater2(Radio43813 radio)
    {
        this.radio = radio;
    }

    final Radio43813 radio;

    @Override
    public final void run()
    {
        if (radio.audioService != null)
        {
            if (radio.seekBar != null)
            {
                int i = radio.audioService.getPosition();
                // A position of -1 shows "0:00" instead of a formatted time.
                if (i != -1)
                {
                    radio.seekBar.setProgress(i);
                    radio.setTimeText(TimeFormatter.format(i));
                } else
                {
                    radio.seekBar.setProgress(i);
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
            } else
            {
                // Without a seek bar, the chain is posted on timeView instead.
                int j = radio.audioService.getPosition();
                if (j != -1)
                    radio.setTimeText(TimeFormatter.format(j));
                else
                    radio.setTimeText("0:00");
                if (radio.audioService.isPlaying())
                    radio.timeView.postDelayed(radio.positionUpdater, 1000L);
            }
        }
    }
}
