/*
 * Holds a fixed table of named int constants, one per drawable name, as static final fields of a
 * final class that cannot be instantiated, so they are only ever read statically. There is no
 * mutable state and no call order to respect. Each field has a literal initializer, which makes it
 * a compile-time constant. The Java compiler copies such a value into every class that reads it,
 * so changing a number here has no effect on already compiled callers until they are rebuilt. The
 * values are distinct, all share the high 16 bits 0x7f08, and rise in the same order as the
 * alphabetically sorted names, though not in one unbroken run.
 */
package com.hjq.permissions;

/**
 * Final and without instance members, so it cannot be subclassed or used as an object. Fields are
 * reached as R$drawable.name; the dollar sign is a legal identifier character and stays part of
 * the name. Because every value is a distinct constant expression, the fields can serve together
 * as case labels in one switch without a duplicate-label error.
 */
public final class R$drawable {

  /**
   * The abc_ block is one unbroken run of 79 fields from 0x7f08030c to 0x7f08035a, each one above
   * the previous. Only inside this run does a field's position equal its value minus 0x7f08030c.
   * For example, abc_btn_check_material is 0x7f08030f, the fourth field, at offset 3.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f08030c;
  public static final int abc_action_bar_item_background_material = 0x7f08030d;
  public static final int abc_btn_borderless_material = 0x7f08030e;
  public static final int abc_btn_check_material = 0x7f08030f;
  public static final int abc_btn_check_material_anim = 0x7f080310;
  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f080311;
  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f080312;
  public static final int abc_btn_colored_material = 0x7f080313;
  public static final int abc_btn_default_mtrl_shape = 0x7f080314;
  public static final int abc_btn_radio_material = 0x7f080315;
  public static final int abc_btn_radio_material_anim = 0x7f080316;
  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080317;
  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080318;
  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080319;
  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f08031a;
  public static final int abc_cab_background_internal_bg = 0x7f08031b;
  public static final int abc_cab_background_top_material = 0x7f08031c;
  public static final int abc_cab_background_top_mtrl_alpha = 0x7f08031d;
  public static final int abc_control_background_material = 0x7f08031e;
  public static final int abc_dialog_material_background = 0x7f08031f;
  public static final int abc_edit_text_material = 0x7f080320;
  public static final int abc_ic_ab_back_material = 0x7f080321;
  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f080322;
  public static final int abc_ic_clear_material = 0x7f080323;
  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f080324;
  public static final int abc_ic_go_search_api_material = 0x7f080325;
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080326;
  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080327;
  public static final int abc_ic_menu_overflow_material = 0x7f080328;
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080329;
  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f08032a;
  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f08032b;
  public static final int abc_ic_search_api_material = 0x7f08032c;
  public static final int abc_ic_voice_search_api_material = 0x7f08032d;
  public static final int abc_item_background_holo_dark = 0x7f08032e;
  public static final int abc_item_background_holo_light = 0x7f08032f;
  public static final int abc_list_divider_material = 0x7f080330;
  public static final int abc_list_divider_mtrl_alpha = 0x7f080331;
  public static final int abc_list_focused_holo = 0x7f080332;
  public static final int abc_list_longpressed_holo = 0x7f080333;
  public static final int abc_list_pressed_holo_dark = 0x7f080334;
  public static final int abc_list_pressed_holo_light = 0x7f080335;
  public static final int abc_list_selector_background_transition_holo_dark = 0x7f080336;
  public static final int abc_list_selector_background_transition_holo_light = 0x7f080337;
  public static final int abc_list_selector_disabled_holo_dark = 0x7f080338;
  public static final int abc_list_selector_disabled_holo_light = 0x7f080339;
  public static final int abc_list_selector_holo_dark = 0x7f08033a;
  public static final int abc_list_selector_holo_light = 0x7f08033b;
  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f08033c;
  public static final int abc_popup_background_mtrl_mult = 0x7f08033d;
  public static final int abc_ratingbar_indicator_material = 0x7f08033e;
  public static final int abc_ratingbar_material = 0x7f08033f;
  public static final int abc_ratingbar_small_material = 0x7f080340;
  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f080341;
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080342;
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080343;
  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080344;
  public static final int abc_scrubber_track_mtrl_alpha = 0x7f080345;
  public static final int abc_seekbar_thumb_material = 0x7f080346;
  public static final int abc_seekbar_tick_mark_material = 0x7f080347;
  public static final int abc_seekbar_track_material = 0x7f080348;
  public static final int abc_spinner_mtrl_am_alpha = 0x7f080349;
  public static final int abc_spinner_textfield_background_material = 0x7f08034a;
  public static final int abc_star_black_48dp = 0x7f08034b;
  public static final int abc_star_half_black_48dp = 0x7f08034c;
  public static final int abc_switch_thumb_material = 0x7f08034d;
  public static final int abc_switch_track_mtrl_alpha = 0x7f08034e;
  public static final int abc_tab_indicator_material = 0x7f08034f;
  public static final int abc_tab_indicator_mtrl_alpha = 0x7f080350;
  public static final int abc_text_cursor_material = 0x7f080351;
  public static final int abc_text_select_handle_left_mtrl = 0x7f080352;
  public static final int abc_text_select_handle_middle_mtrl = 0x7f080353;
  public static final int abc_text_select_handle_right_mtrl = 0x7f080354;
  public static final int abc_textfield_activated_mtrl_alpha = 0x7f080355;
  public static final int abc_textfield_default_mtrl_alpha = 0x7f080356;
  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080357;
  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080358;
  public static final int abc_textfield_search_material = 0x7f080359;
  /**
   * abc_vector_test ends the unbroken run. The next field is 0x7f08061c, a jump of 0x2c2, so code
   * must never find a neighbouring constant by adding one to a value. Use the named field instead.
   */
  public static final int abc_vector_test = 0x7f08035a;
  /**
   * The two avd_ fields sit next to each other, 0x7f08061c and 0x7f08061d. Then the values jump
   * again to the btn_ group, so the gap after a pair says nothing about what lies between.
   */
  public static final int avd_hide_password = 0x7f08061c;
  public static final int avd_show_password = 0x7f08061d;
  /**
   * The btn_ checkbox fields take four consecutive values, 0x7f080637 to 0x7f08063a, while the
   * radio fields below take 0x7f080646 to 0x7f080649. That leaves a difference of 0x0c between the
   * last checkbox value and the first radio value.
   */
  public static final int btn_checkbox_checked_mtrl = 0x7f080637;
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f080638;
  public static final int btn_checkbox_unchecked_mtrl = 0x7f080639;
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f08063a;
  public static final int btn_radio_off_mtrl = 0x7f080646;
  public static final int btn_radio_off_to_on_mtrl_animation = 0x7f080647;
  public static final int btn_radio_on_mtrl = 0x7f080648;
  public static final int btn_radio_on_to_off_mtrl_animation = 0x7f080649;
  /**
   * The five design_ fields run consecutively from 0x7f08066d to 0x7f080671. No value in this
   * class equals zero, so a zero read elsewhere cannot match any of these fields.
   */
  public static final int design_fab_background = 0x7f08066d;
  public static final int design_ic_visibility = 0x7f08066e;
  public static final int design_ic_visibility_off = 0x7f08066f;
  public static final int design_password_eye = 0x7f080670;
  public static final int design_snackbar_background = 0x7f080671;
  /**
   * The ic_ values are scattered rather than packed. For example, ic_clear_black_24 is 0x7f08069a
   * and ic_clock_black_24dp is 0x7f08069c, skipping 0x7f08069b, and ic_keyboard_black_24dp then
   * leaps to 0x7f0806be.
   */
  public static final int ic_arrow_back_black_24 = 0x7f080682;
  /**
   * The six ic_call_ fields are consecutive, 0x7f080690 to 0x7f080695. Each base name is directly
   * followed by its _low variant, so a base name and its _low form differ by exactly one inside
   * this group only.
   */
  public static final int ic_call_answer = 0x7f080690;
  public static final int ic_call_answer_low = 0x7f080691;
  public static final int ic_call_answer_video = 0x7f080692;
  public static final int ic_call_answer_video_low = 0x7f080693;
  public static final int ic_call_decline = 0x7f080694;
  public static final int ic_call_decline_low = 0x7f080695;
  public static final int ic_clear_black_24 = 0x7f08069a;
  public static final int ic_clock_black_24dp = 0x7f08069c;
  public static final int ic_keyboard_black_24dp = 0x7f0806be;
  public static final int ic_m3_chip_check = 0x7f0806c2;
  public static final int ic_m3_chip_checked_circle = 0x7f0806c3;
  public static final int ic_m3_chip_close = 0x7f0806c4;
  public static final int ic_mtrl_checked_circle = 0x7f0806ca;
  public static final int ic_mtrl_chip_checked_black = 0x7f0806cb;
  public static final int ic_mtrl_chip_checked_circle = 0x7f0806cc;
  public static final int ic_mtrl_chip_close_circle = 0x7f0806cd;
  public static final int ic_search_black_24 = 0x7f0806e2;
  /**
   * The m3_ fields are not fully contiguous. m3_avd_show_password is 0x7f08073f and
   * m3_password_eye is 0x7f080741, so 0x7f080740 is used by none of the fields in this class.
   */
  public static final int m3_avd_hide_password = 0x7f08073e;
  public static final int m3_avd_show_password = 0x7f08073f;
  public static final int m3_password_eye = 0x7f080741;
  public static final int m3_popupmenu_background_overlay = 0x7f080742;
  public static final int m3_radiobutton_ripple = 0x7f080743;
  public static final int m3_selection_control_ripple = 0x7f080744;
  public static final int m3_tabs_background = 0x7f080745;
  public static final int m3_tabs_line_indicator = 0x7f080746;
  public static final int m3_tabs_rounded_line_indicator = 0x7f080747;
  public static final int m3_tabs_transparent_background = 0x7f080748;
  /**
   * The ten material_ fields continue directly after m3_tabs_transparent_background. They run
   * without gaps from 0x7f080749 to 0x7f080752, so the combined m3_ and material_ run from
   * 0x7f080741 holds 18 consecutive values.
   */
  public static final int material_cursor_drawable = 0x7f080749;
  public static final int material_ic_calendar_black_24dp = 0x7f08074a;
  public static final int material_ic_clear_black_24dp = 0x7f08074b;
  public static final int material_ic_edit_black_24dp = 0x7f08074c;
  public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f08074d;
  public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f08074e;
  public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f08074f;
  public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f080750;
  public static final int material_ic_menu_arrow_down_black_24dp = 0x7f080751;
  public static final int material_ic_menu_arrow_up_black_24dp = 0x7f080752;
  /**
   * The mtrl_ block is an unbroken run of 37 fields from 0x7f080765 to 0x7f080789, since 0x789
   * minus 0x765 is 0x24, or 36, plus the first entry. It is the longest run after the abc_ block.
   */
  public static final int mtrl_bottomsheet_drag_handle = 0x7f080765;
  public static final int mtrl_checkbox_button = 0x7f080766;
  public static final int mtrl_checkbox_button_checked_unchecked = 0x7f080767;
  public static final int mtrl_checkbox_button_icon = 0x7f080768;
  public static final int mtrl_checkbox_button_icon_checked_indeterminate = 0x7f080769;
  public static final int mtrl_checkbox_button_icon_checked_unchecked = 0x7f08076a;
  public static final int mtrl_checkbox_button_icon_indeterminate_checked = 0x7f08076b;
  public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 0x7f08076c;
  public static final int mtrl_checkbox_button_icon_unchecked_checked = 0x7f08076d;
  public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 0x7f08076e;
  public static final int mtrl_checkbox_button_unchecked_checked = 0x7f08076f;
  public static final int mtrl_dialog_background = 0x7f080770;
  public static final int mtrl_dropdown_arrow = 0x7f080771;
  public static final int mtrl_ic_arrow_drop_down = 0x7f080772;
  public static final int mtrl_ic_arrow_drop_up = 0x7f080773;
  public static final int mtrl_ic_cancel = 0x7f080774;
  public static final int mtrl_ic_check_mark = 0x7f080775;
  public static final int mtrl_ic_checkbox_checked = 0x7f080776;
  public static final int mtrl_ic_checkbox_unchecked = 0x7f080777;
  public static final int mtrl_ic_error = 0x7f080778;
  public static final int mtrl_ic_indeterminate = 0x7f080779;
  public static final int mtrl_navigation_bar_item_background = 0x7f08077a;
  public static final int mtrl_popupmenu_background = 0x7f08077b;
  public static final int mtrl_popupmenu_background_overlay = 0x7f08077c;
  /**
   * The ten mtrl_switch_thumb fields occupy 0x7f08077d to 0x7f080786 in alphabetical order of
   * their suffixes. A state name's position among them therefore follows its spelling, not any
   * state order.
   */
  public static final int mtrl_switch_thumb = 0x7f08077d;
  public static final int mtrl_switch_thumb_checked = 0x7f08077e;
  public static final int mtrl_switch_thumb_checked_pressed = 0x7f08077f;
  public static final int mtrl_switch_thumb_checked_unchecked = 0x7f080780;
  public static final int mtrl_switch_thumb_pressed = 0x7f080781;
  public static final int mtrl_switch_thumb_pressed_checked = 0x7f080782;
  public static final int mtrl_switch_thumb_pressed_unchecked = 0x7f080783;
  public static final int mtrl_switch_thumb_unchecked = 0x7f080784;
  public static final int mtrl_switch_thumb_unchecked_checked = 0x7f080785;
  public static final int mtrl_switch_thumb_unchecked_pressed = 0x7f080786;
  public static final int mtrl_switch_track = 0x7f080787;
  public static final int mtrl_switch_track_decoration = 0x7f080788;
  public static final int mtrl_tabs_default_indicator = 0x7f080789;
  /**
   * navigation_empty_icon at 0x7f08078c starts a run that the notification_ fields continue up to
   * 0x7f080794. notification_template_icon_bg then takes 0x7f080796, so 0x7f080795 is skipped in
   * the middle of that prefix.
   */
  public static final int navigation_empty_icon = 0x7f08078c;
  public static final int notification_action_background = 0x7f08078d;
  public static final int notification_bg = 0x7f08078e;
  public static final int notification_bg_low = 0x7f08078f;
  public static final int notification_bg_low_normal = 0x7f080790;
  public static final int notification_bg_low_pressed = 0x7f080791;
  public static final int notification_bg_normal = 0x7f080792;
  public static final int notification_bg_normal_pressed = 0x7f080793;
  public static final int notification_icon_background = 0x7f080794;
  public static final int notification_template_icon_bg = 0x7f080796;
  public static final int notification_template_icon_low_bg = 0x7f080797;
  public static final int notification_tile_bg = 0x7f080798;
  public static final int notify_panel_notification_icon_bg = 0x7f080799;
  /**
   * test_level_drawable jumps to 0x7f0807ff, the largest gap in the tail of the table. The two
   * tooltip_ fields that follow, 0x7f080803 and 0x7f080804, hold the highest values in the class.
   */
  public static final int test_level_drawable = 0x7f0807ff;
  public static final int tooltip_frame_dark = 0x7f080803;
  public static final int tooltip_frame_light = 0x7f080804;

  /**
   * The only constructor is private and the class never calls it. Together with the final
   * modifier, this means no instance can exist, and the class works purely as a namespace for the
   * constants above.
   */
  private R$drawable() {}
}
