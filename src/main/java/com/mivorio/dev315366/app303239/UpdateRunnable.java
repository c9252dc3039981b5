/*
 * Calls update() and then refresh() on the holder's owner, in that order, each time it runs.
 */
package com.mivorio.dev315366.app303239;

final class UpdateRunnable
    implements Runnable
{

    UpdateRunnable(RadioHolder radioholder)
    {
        holder = radioholder;
    }

    final RadioHolder holder;

    @Override
    public final void run()
    {
        holder.owner.update();
        holder.owner.refresh();
    }
}
