/*
 * Equality helpers that treat two nulls as equal and compare longs by value.
 */
package com.mivorio.dev315366.app303239;

public final class Equality {
  /** Are the two objects equal? */
  public static boolean areEqual(Object o1, Object o2) {
    return o1 == null ? o2 == null : o1.equals(o2);
  }

  public static boolean areEqual(long i1, long i2) {
    return i1 == i2;
  }
}
