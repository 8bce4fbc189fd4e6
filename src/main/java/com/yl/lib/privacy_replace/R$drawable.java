/*
 * Holds a flat table of named int constants for drawables, with one public static final field per
 * entry and no methods or instance state. Each field is a compile-time constant, so the Java
 * compiler copies its number into every class that reads it, and editing a value here changes
 * nothing in those classes until they are recompiled as well. Every value shares the upper 16 bits
 * 0x7f07. The fields are listed alphabetically by name, and their values rise strictly in that
 * same order, which keeps every value distinct.
 */
package com.yl.lib.privacy_replace;

/** @noinspection ALL*/
public final class R$drawable {
  /**
   * As a decimal int, this first value is 0x7f070000 (2131165184) plus 6, which gives 2131165190.
   * The top byte 0x7f is below 0x80, so this value and every later one is a positive int, and a
   * check such as id > 0 holds for every field in the table.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070006;
  
  public static final int abc_action_bar_item_background_material = 0x7f070007;
  
  public static final int abc_btn_borderless_material = 0x7f070008;
  
  public static final int abc_btn_check_material = 0x7f070009;
  
  public static final int abc_btn_check_material_anim = 0x7f07000a;
  
  /**
   * The _000 and _015 fields are two separate constants that happen to have consecutive values.
   * Nothing in the class ties one to the other, so a new value should be copied from its own field
   * rather than worked out by adding an offset to a neighbour.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f07000b;
  
  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f07000c;
  
  public static final int abc_btn_colored_material = 0x7f07000d;
  
  public static final int abc_btn_default_mtrl_shape = 0x7f07000e;
  
  public static final int abc_btn_radio_material = 0x7f07000f;
  
  public static final int abc_btn_radio_material_anim = 0x7f070010;
  
  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f070011;
  
  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f070012;
  
  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f070013;
  
  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f070014;
  
  public static final int abc_cab_background_internal_bg = 0x7f070015;
  
  public static final int abc_cab_background_top_material = 0x7f070016;
  
  public static final int abc_cab_background_top_mtrl_alpha = 0x7f070017;
  
  public static final int abc_control_background_material = 0x7f070018;
  
  public static final int abc_dialog_material_background = 0x7f070019;
  
  public static final int abc_edit_text_material = 0x7f07001a;
  
  public static final int abc_ic_ab_back_material = 0x7f07001b;
  
  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f07001c;
  
  public static final int abc_ic_clear_material = 0x7f07001d;
  
  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f07001e;
  
  public static final int abc_ic_go_search_api_material = 0x7f07001f;
  
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070020;
  
  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f070021;
  
  public static final int abc_ic_menu_overflow_material = 0x7f070022;
  
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f070023;
  
  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f070024;
  
  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f070025;
  
  public static final int abc_ic_search_api_material = 0x7f070026;
  
  public static final int abc_ic_voice_search_api_material = 0x7f070027;
  
  public static final int abc_item_background_holo_dark = 0x7f070028;
  
  public static final int abc_item_background_holo_light = 0x7f070029;
  
  public static final int abc_list_divider_material = 0x7f07002a;
  
  public static final int abc_list_divider_mtrl_alpha = 0x7f07002b;
  
  public static final int abc_list_focused_holo = 0x7f07002c;
  
  public static final int abc_list_longpressed_holo = 0x7f07002d;
  
  public static final int abc_list_pressed_holo_dark = 0x7f07002e;
  
  public static final int abc_list_pressed_holo_light = 0x7f07002f;
  
  public static final int abc_list_selector_background_transition_holo_dark = 0x7f070030;
  
  public static final int abc_list_selector_background_transition_holo_light = 0x7f070031;
  
  public static final int abc_list_selector_disabled_holo_dark = 0x7f070032;
  
  public static final int abc_list_selector_disabled_holo_light = 0x7f070033;
  
  public static final int abc_list_selector_holo_dark = 0x7f070034;
  
  public static final int abc_list_selector_holo_light = 0x7f070035;
  
  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f070036;
  
  public static final int abc_popup_background_mtrl_mult = 0x7f070037;
  
  public static final int abc_ratingbar_indicator_material = 0x7f070038;
  
  public static final int abc_ratingbar_material = 0x7f070039;
  
  public static final int abc_ratingbar_small_material = 0x7f07003a;
  
  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f07003b;
  
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f07003c;
  
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f07003d;
  
  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f07003e;
  
  public static final int abc_scrubber_track_mtrl_alpha = 0x7f07003f;
  
  public static final int abc_seekbar_thumb_material = 0x7f070040;
  
  public static final int abc_seekbar_tick_mark_material = 0x7f070041;
  
  public static final int abc_seekbar_track_material = 0x7f070042;
  
  public static final int abc_spinner_mtrl_am_alpha = 0x7f070043;
  
  /**
   * The low 16 bits jump from 0x0044 here to 0x0047 on the next field, so the values are not
   * dense. A loop over the numeric range would visit numbers that match no field in this table.
   */
  public static final int abc_spinner_textfield_background_material = 0x7f070044;
  
  public static final int abc_switch_thumb_material = 0x7f070047;
  
  public static final int abc_switch_track_mtrl_alpha = 0x7f070048;
  
  public static final int abc_tab_indicator_material = 0x7f070049;
  
  public static final int abc_tab_indicator_mtrl_alpha = 0x7f07004a;
  
  public static final int abc_text_cursor_material = 0x7f07004b;
  
  /**
   * This is another break, from 0x004b on the previous field to 0x004f. Counting fields therefore
   * gives no way to work out a value, and the reverse is also true.
   */
  public static final int abc_textfield_activated_mtrl_alpha = 0x7f07004f;
  
  public static final int abc_textfield_default_mtrl_alpha = 0x7f070050;
  
  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f070051;
  
  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f070052;
  
  public static final int abc_textfield_search_material = 0x7f070053;
  
  public static final int abc_vector_test = 0x7f070054;
  
  /**
   * After the abc_ group, the values leap from 0x0054 to 0x006f, and the ascending order carries
   * on across the break. A field added between two names has to receive a value between its
   * neighbours' values, or the rule that order by name matches order by value stops holding.
   */
  public static final int avd_hide_password = 0x7f07006f;
  
  public static final int avd_show_password = 0x7f070070;
  
  public static final int btn_checkbox_checked_mtrl = 0x7f07008b;
  
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f07008c;
  
  public static final int btn_checkbox_unchecked_mtrl = 0x7f07008d;
  
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f07008e;
  
  public static final int btn_radio_off_mtrl = 0x7f07008f;
  
  public static final int btn_radio_off_to_on_mtrl_animation = 0x7f070090;
  
  public static final int btn_radio_on_mtrl = 0x7f070091;
  
  public static final int btn_radio_on_to_off_mtrl_animation = 0x7f070092;
  
  /**
   * From here on, the low half is above 0x00ff, starting at 0x0110, while the upper 0x7f07 stays
   * the same through the last field. Masking any constant here with 0xffff0000 therefore yields
   * 0x7f070000.
   */
  public static final int design_fab_background = 0x7f070110;
  
  public static final int design_ic_visibility = 0x7f070111;
  
  public static final int design_ic_visibility_off = 0x7f070112;
  
  public static final int design_password_eye = 0x7f070113;
  
  public static final int design_snackbar_background = 0x7f070114;
  
  public static final int ic_clock_black_24dp = 0x7f070153;
  
  /**
   * The low half goes from 0x0153 on the previous field to 0x0155 here. Only the increase between
   * neighbours holds, not a step of exactly one.
   */
  public static final int ic_keyboard_black_24dp = 0x7f070155;
  
  public static final int ic_mtrl_checked_circle = 0x7f07015a;
  
  public static final int ic_mtrl_chip_checked_black = 0x7f07015b;
  
  public static final int ic_mtrl_chip_checked_circle = 0x7f07015c;
  
  public static final int ic_mtrl_chip_close_circle = 0x7f07015d;
  
  public static final int material_cursor_drawable = 0x7f0701a7;
  
  public static final int material_ic_calendar_black_24dp = 0x7f0701a8;
  
  public static final int material_ic_clear_black_24dp = 0x7f0701a9;
  
  public static final int material_ic_edit_black_24dp = 0x7f0701aa;
  
  public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f0701ab;
  
  public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f0701ac;
  
  public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f0701ad;
  
  public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f0701ae;
  
  public static final int material_ic_menu_arrow_down_black_24dp = 0x7f0701af;
  
  public static final int material_ic_menu_arrow_up_black_24dp = 0x7f0701b0;
  
  public static final int mtrl_dialog_background = 0x7f0701ba;
  
  public static final int mtrl_dropdown_arrow = 0x7f0701bb;
  
  public static final int mtrl_ic_arrow_drop_down = 0x7f0701bc;
  
  public static final int mtrl_ic_arrow_drop_up = 0x7f0701bd;
  
  public static final int mtrl_ic_cancel = 0x7f0701be;
  
  public static final int mtrl_ic_error = 0x7f0701bf;
  
  public static final int mtrl_navigation_bar_item_background = 0x7f0701c0;
  
  public static final int mtrl_popupmenu_background = 0x7f0701c1;
  
  public static final int mtrl_tabs_default_indicator = 0x7f0701c3;
  
  /**
   * The single field 0x01c5 sits between runs, with 0x01c3 before it and 0x01cb after it. It still
   * fits the ordering rule because each neighbour is on the correct side of it.
   */
  public static final int navigation_empty_icon = 0x7f0701c5;
  
  public static final int notification_action_background = 0x7f0701cb;
  
  public static final int notification_bg = 0x7f0701cc;
  
  public static final int notification_bg_low = 0x7f0701cd;
  
  public static final int notification_bg_low_normal = 0x7f0701ce;
  
  public static final int notification_bg_low_pressed = 0x7f0701cf;
  
  public static final int notification_bg_normal = 0x7f0701d0;
  
  public static final int notification_bg_normal_pressed = 0x7f0701d1;
  
  public static final int notification_icon_background = 0x7f0701d2;
  
  public static final int notification_template_icon_bg = 0x7f0701d3;
  
  public static final int notification_template_icon_low_bg = 0x7f0701d4;
  
  public static final int notification_tile_bg = 0x7f0701d5;
  
  public static final int notify_panel_notification_icon_bg = 0x7f0701d6;
  
  /**
   * This is the largest jump in the table, from 0x01d6 on the previous field up to 0x028d. The
   * name is kept as written, and its value follows the same ordering rule as all the others.
   */
  public static final int test_custom_background = 0x7f07028d;
  
  public static final int tooltip_frame_dark = 0x7f070294;
  
  /**
   * This last field has the largest value, 0x7f070295, which is 2131165184 plus 661, or
   * 2131165845. Every constant in the class lies between 2131165190 and 2131165845 inclusive. A
   * range check against those two bounds accepts every field, but it also accepts many numbers
   * that belong to no field.
   */
  public static final int tooltip_frame_light = 0x7f070295;
}
