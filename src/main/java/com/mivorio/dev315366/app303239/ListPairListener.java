/*
 * Callback that receives two raw, untyped lists through onItemsChanged.
 */
package com.mivorio.dev315366.app303239;

import java.util.List;

public interface ListPairListener
{

    public abstract void onItemsChanged(List first, List second);
}
