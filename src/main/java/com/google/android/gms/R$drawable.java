/*
 * Holds integer identifiers for drawable resources, so callers can hand a named constant to
 * Android resource lookups instead of a bare number. The class has no methods and no mutable
 * state, and every field is a compile-time constant that Java copies into any class referencing
 * it, so changing a value needs those callers recompiled.
 */
package com.google.android.gms;

/**
 * The class is final and holds only static fields, so it is used through its fields and never
 * extended.
 */
public final class R$drawable
{
  /**
   * Values rise by one from here through the pressed-light text entry, 24 fields for 24
   * identifiers.
   */
  public static final int common_signin_btn_icon_dark = 2130837650;
  public static final int common_signin_btn_icon_disabled_dark = 2130837651;
  public static final int common_signin_btn_icon_disabled_focus_dark = 2130837652;
  public static final int common_signin_btn_icon_disabled_focus_light = 2130837653;
  public static final int common_signin_btn_icon_disabled_light = 2130837654;
  public static final int common_signin_btn_icon_focus_dark = 2130837655;
  public static final int common_signin_btn_icon_focus_light = 2130837656;
  public static final int common_signin_btn_icon_light = 2130837657;
  public static final int common_signin_btn_icon_normal_dark = 2130837658;
  public static final int common_signin_btn_icon_normal_light = 2130837659;
  public static final int common_signin_btn_icon_pressed_dark = 2130837660;
  public static final int common_signin_btn_icon_pressed_light = 2130837661;
  public static final int common_signin_btn_text_dark = 2130837662;
  public static final int common_signin_btn_text_disabled_dark = 2130837663;
  public static final int common_signin_btn_text_disabled_focus_dark = 2130837664;
  public static final int common_signin_btn_text_disabled_focus_light = 2130837665;
  public static final int common_signin_btn_text_disabled_light = 2130837666;
  public static final int common_signin_btn_text_focus_dark = 2130837667;
  public static final int common_signin_btn_text_focus_light = 2130837668;
  public static final int common_signin_btn_text_light = 2130837669;
  public static final int common_signin_btn_text_normal_dark = 2130837670;
  public static final int common_signin_btn_text_normal_light = 2130837671;
  public static final int common_signin_btn_text_pressed_dark = 2130837672;
  public static final int common_signin_btn_text_pressed_light = 2130837673;
  /**
   * This block restarts at 2130837750 and runs consecutively to 2130837753.
   */
  public static final int ic_plusone_medium_off_client = 2130837750;
  public static final int ic_plusone_small_off_client = 2130837751;
  public static final int ic_plusone_standard_off_client = 2130837752;
  public static final int ic_plusone_tall_off_client = 2130837753;
  /**
   * The dark and light variants take adjacent identifiers, 2130837784 and 2130837785.
   */
  public static final int powered_by_google_dark = 2130837784;
  public static final int powered_by_google_light = 2130837785;
}
