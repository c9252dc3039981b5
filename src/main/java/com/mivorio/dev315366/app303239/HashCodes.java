/*
 * Folds values into a running hash by multiplying by 37 and adding each hash.
 */
package com.mivorio.dev315366.app303239;

import java.lang.reflect.Array;

public final class HashCodes {
  public static int combineHash(int current, Object value) {
    if (value == null) {
      return current * 37;
    } else if (value.getClass().isArray()) {
      for (int i = 0, n = Array.getLength(value); i < n; i++) {
        current = combineHash(current, Array.get(value, i));
      }
      return current;
    } else {
      return current * 37 + value.hashCode();
    }
  }
}
