/*
 * Pairs an intent-resolution result with a float weight so chooser entries can be ranked. Equality
 * and the hash code depend only on the weight, so entries for different activities with the same
 * weight are equal. compareTo orders entries by descending weight.
 */
package com.mivorio.dev315366.app303239;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo implements Comparable {
    public float weight;
    final ChooserModel chooserModel;
    public final ResolveInfo resolveInfo;

    public WeightedResolveInfo(ChooserModel chooserModel, ResolveInfo resolveInfo) {
        this.chooserModel = chooserModel;
        this.resolveInfo = resolveInfo;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashing the float bits matches the bit comparison in equals, so NaN equals NaN but 0.0f
        // and -0.0f differ.
        result = prime * result + Float.floatToIntBits(weight);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        WeightedResolveInfo other = (WeightedResolveInfo) obj;
        if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight))
            return false;
        return true;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("resolveInfo:").append(resolveInfo.toString());
        // BigDecimal prints the float's exact binary value, so 0.1f appears as
        // 0.100000001490116119384765625.
        builder.append("; weight:").append(new BigDecimal(weight));
        builder.append("]");

        return builder.toString();
    }

    @Override
    public int compareTo(final Object o) {
        WeightedResolveInfo other = (WeightedResolveInfo) o;
        // Subtracting raw bits puts larger weights first for non-negative weights. Example: this
        // 2.0f against other 1.0f gives 0x3F800000 minus 0x40000000, which is negative, so 2.0f
        // sorts first.
        return Float.floatToIntBits(other.weight) - Float.floatToIntBits(this.weight);
    }
}
