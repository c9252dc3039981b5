/*
 * Parcelable view state holding one int position, written after the superclass state and read back
 * in that same order.
 */
package com.mivorio.dev315366.app303239;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends View.BaseSavedState
{
    int position;

    /**
     * Raw Creator type; SavedStateCreator is expected to call the package-level constructor that
     * takes the extra byte.
     */
    public static final Parcelable.Creator CREATOR = new SavedStateCreator();

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        super.writeToParcel(parcel, flags);
        // The position must follow the superclass data, because the constructor reads it only
        // after super(parcel).
        parcel.writeInt(this.position);
    }

    private SlidingPanel$SavedState(Parcel parcel)
    {
        super(parcel);
        position = parcel.readInt();
    }

    // Accessor used by the creator to reach the private constructor.
    SlidingPanel$SavedState(Parcel parcel, byte marker)
    {
        this(parcel);
    }
}
