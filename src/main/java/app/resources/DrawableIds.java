/*
 * Holds integer identifiers, one per named drawable, as compile-time constants that other code
 * passes wherever a drawable must be named by number. Nothing here runs: there are no methods and
 * no mutable state, and each field is a static final int set once from a literal, so no
 * initialisation or call order applies. Every value lies between 0x7F080006 and 0x7F0800CE and
 * shares the upper half 0x7F08. Values rise strictly in the order the fields are declared, and no
 * two fields hold the same number.
 */
package app.resources;

/**
 * The class carries only static constants, read by field name. Each field is a constant
 * expression, so javac copies its value into every class that reads it; a changed number here
 * reaches those callers only after they are recompiled as well.
 */
public final class DrawableIds
{
	public static final int abc_ab_share_pack_mtrl_alpha = 0x7F080006;
	/**
	 * Decimal literals are mixed with hex ones but fit the same sequence. 2131230727 is 0x7F080000
	 * (2131230720) plus 7, which is 0x7F080007, directly between its neighbours 0x7F080006 and
	 * 0x7F080008. Converting any decimal value this way shows which slot it occupies.
	 */
	public static final int abc_action_bar_item_background_material = 2131230727;
	public static final int abc_btn_borderless_material = 0x7F080008;
	public static final int abc_btn_check_material = 0x7F080009;
	public static final int abc_btn_check_material_anim = 0x7F08000A;
	public static final int abc_btn_check_to_on_mtrl_000 = 2131230731;
	public static final int abc_btn_check_to_on_mtrl_015 = 2131230732;
	public static final int abc_btn_colored_material = 0x7F08000D;
	public static final int abc_btn_default_mtrl_shape = 0x7F08000E;
	public static final int abc_btn_radio_material = 0x7F08000F;
	public static final int abc_btn_radio_material_anim = 0x7F080010;
	public static final int abc_btn_radio_to_on_mtrl_000 = 2131230737;
	public static final int abc_btn_radio_to_on_mtrl_015 = 2131230738;
	public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230739;
	public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230740;
	public static final int abc_cab_background_internal_bg = 0x7F080015;
	public static final int abc_cab_background_top_material = 0x7F080016;
	public static final int abc_cab_background_top_mtrl_alpha = 0x7F080017;
	public static final int abc_control_background_material = 2131230744;
	public static final int abc_dialog_material_background = 0x7F080019;
	public static final int abc_edit_text_material = 0x7F08001A;
	public static final int abc_ic_ab_back_material = 0x7F08001B;
	public static final int abc_ic_arrow_drop_right_black_24dp = 2131230748;
	public static final int abc_ic_clear_material = 2131230749;
	public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7F08001E;
	public static final int abc_ic_go_search_api_material = 2131230751;
	public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7F080020;
	public static final int abc_ic_menu_cut_mtrl_alpha = 0x7F080021;
	public static final int abc_ic_menu_overflow_material = 2131230754;
	public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7F080023;
	public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7F080024;
	public static final int abc_ic_menu_share_mtrl_alpha = 0x7F080025;
	public static final int abc_ic_search_api_material = 2131230758;
	public static final int abc_ic_star_black_16dp = 2131230759;
	public static final int abc_ic_star_black_36dp = 2131230760;
	public static final int abc_ic_star_black_48dp = 2131230761;
	public static final int abc_ic_star_half_black_16dp = 2131230762;
	public static final int abc_ic_star_half_black_36dp = 2131230763;
	public static final int abc_ic_star_half_black_48dp = 2131230764;
	public static final int abc_ic_voice_search_api_material = 2131230765;
	public static final int abc_item_background_holo_dark = 2131230766;
	public static final int abc_item_background_holo_light = 2131230767;
	public static final int abc_list_divider_material = 2131230768;
	public static final int abc_list_divider_mtrl_alpha = 0x7F080031;
	public static final int abc_list_focused_holo = 2131230770;
	public static final int abc_list_longpressed_holo = 2131230771;
	public static final int abc_list_pressed_holo_dark = 2131230772;
	public static final int abc_list_pressed_holo_light = 2131230773;
	public static final int abc_list_selector_background_transition_holo_dark = 2131230774;
	public static final int abc_list_selector_background_transition_holo_light = 2131230775;
	public static final int abc_list_selector_disabled_holo_dark = 2131230776;
	public static final int abc_list_selector_disabled_holo_light = 2131230777;
	public static final int abc_list_selector_holo_dark = 2131230778;
	public static final int abc_list_selector_holo_light = 2131230779;
	/**
	 * The notation switches back to hex here without breaking the run. 0x7F08003C directly follows
	 * the previous field, 2131230779, which is 0x7F08003B.
	 */
	public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7F08003C;
	public static final int abc_popup_background_mtrl_mult = 0x7F08003D;
	public static final int abc_ratingbar_indicator_material = 0x7F08003E;
	public static final int abc_ratingbar_material = 0x7F08003F;
	public static final int abc_ratingbar_small_material = 0x7F080040;
	public static final int abc_scrubber_control_off_mtrl_alpha = 2131230785;
	public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230786;
	public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230787;
	public static final int abc_scrubber_primary_mtrl_alpha = 2131230788;
	public static final int abc_scrubber_track_mtrl_alpha = 2131230789;
	public static final int abc_seekbar_thumb_material = 0x7F080046;
	public static final int abc_seekbar_tick_mark_material = 0x7F080047;
	public static final int abc_seekbar_track_material = 0x7F080048;
	public static final int abc_spinner_mtrl_am_alpha = 0x7F080049;
	public static final int abc_spinner_textfield_background_material = 0x7F08004A;
	public static final int abc_switch_thumb_material = 0x7F08004B;
	public static final int abc_switch_track_mtrl_alpha = 0x7F08004C;
	public static final int abc_tab_indicator_material = 0x7F08004D;
	public static final int abc_tab_indicator_mtrl_alpha = 2131230798;
	public static final int abc_text_cursor_material = 0x7F08004F;
	public static final int abc_text_select_handle_left_mtrl_dark = 0x7F080050;
	public static final int abc_text_select_handle_left_mtrl_light = 0x7F080051;
	public static final int abc_text_select_handle_middle_mtrl_dark = 0x7F080052;
	public static final int abc_text_select_handle_middle_mtrl_light = 0x7F080053;
	public static final int abc_text_select_handle_right_mtrl_dark = 0x7F080054;
	public static final int abc_text_select_handle_right_mtrl_light = 0x7F080055;
	public static final int abc_textfield_activated_mtrl_alpha = 0x7F080056;
	public static final int abc_textfield_default_mtrl_alpha = 0x7F080057;
	public static final int abc_textfield_search_activated_mtrl_alpha = 0x7F080058;
	public static final int abc_textfield_search_default_mtrl_alpha = 0x7F080059;
	public static final int abc_textfield_search_material = 0x7F08005A;
	/**
	 * This field closes a contiguous run: every offset from 0x06 up to 0x5B above 0x7F080000 is
	 * taken by exactly one field above. The last of these is 2131230811, which is 0x7F08005B.
	 */
	public static final int abc_vector_test = 2131230811;
	/**
	 * The sequence skips here. 2131230814 is 0x7F08005E, so no field in this class holds 0x5C or
	 * 0x5D. Code that steps through consecutive values would meet numbers that have no name.
	 */
	public static final int btn_checkbox_checked_mtrl = 2131230814;
	public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230815;
	public static final int btn_checkbox_unchecked_mtrl = 2131230816;
	public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230817;
	public static final int btn_radio_off_mtrl = 2131230818;
	public static final int btn_radio_off_to_on_mtrl_animation = 2131230819;
	public static final int btn_radio_on_mtrl = 2131230820;
	public static final int btn_radio_on_to_off_mtrl_animation = 2131230821;
	/**
	 * Another jump: 2131230912 is 0x7F0800C0, so 0x66 through 0xBF have no field. The notification
	 * group then runs contiguously up to 2131230923, which is 0x7F0800CB.
	 */
	public static final int notification_action_background = 2131230912;
	public static final int notification_bg = 2131230913;
	public static final int notification_bg_low = 2131230914;
	public static final int notification_bg_low_normal = 2131230915;
	public static final int notification_bg_low_pressed = 2131230916;
	public static final int notification_bg_normal = 2131230917;
	public static final int notification_bg_normal_pressed = 2131230918;
	public static final int notification_icon_background = 2131230919;
	public static final int notification_template_icon_bg = 2131230920;
	public static final int notification_template_icon_low_bg = 2131230921;
	public static final int notification_tile_bg = 2131230922;
	public static final int notify_panel_notification_icon_bg = 2131230923;
	/**
	 * 2131230925 is 0x7F0800CD, one past 0xCC, which has no field. The next field, 0x7F0800CE, is
	 * the largest value in the class. A constant added after it keeps the ascending order only if
	 * its value is higher.
	 */
	public static final int tooltip_frame_dark = 2131230925;
	public static final int tooltip_frame_light = 2131230926;
}
