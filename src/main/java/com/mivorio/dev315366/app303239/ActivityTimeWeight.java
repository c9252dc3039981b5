/*
 * Immutable value pairing an activity's component name with a long time and a float weight.
 * Equality and hashing cover all three fields, so two instances match only when the component,
 * time and weight bits all agree.
 */
package com.mivorio.dev315366.app303239;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityTimeWeight {

	public ActivityTimeWeight(ComponentName activity, long time, float weight) {
		this.activity = activity;
		this.time = time;
		this.weight = weight;
	}

	/**
	 * Parses the flattened package/class form with ComponentName.unflattenFromString; a string
	 * with no slash yields a null activity, which equals, hashCode and toString all accept.
	 */
	public ActivityTimeWeight(String activity, long time, float weight) {
		this(ComponentName.unflattenFromString(activity), time, weight);
	}

	public final ComponentName activity;
	public final long time;
	public final float weight;

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ActivityTimeWeight other = (ActivityTimeWeight) obj;
		if (activity == null) {
			if (other.activity != null)
				return false;
		} else if (!activity.equals(other.activity))
			return false;
		if (time != other.time)
			return false;
		// Comparing raw float bits makes NaN equal to NaN and keeps 0.0f apart from -0.0f, which
		// is the same rule hashCode uses.
		if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((activity == null) ? 0 : activity.hashCode());
		result = prime * result + (int) (time ^ (time >>> 32));
		result = prime * result + Float.floatToIntBits(weight);
		return result;
	}

	@Override
	public String toString() {
		final StringBuilder tw = new StringBuilder();
		tw.append("[");
		tw.append("; activity:").append(activity);
		tw.append("; time:").append(time);
		// BigDecimal prints the float's exact binary value, so a weight of 0.1f appears as
		// 0.100000001490116119384765625.
		tw.append("; weight:").append(new BigDecimal(weight));
		tw.append("]");
		return tw.toString();
	}
}
