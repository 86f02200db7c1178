/*
 * Holds integer identifiers, one per named layout, as static final int compile-time constants with
 * no methods or mutable state. All values share the upper half 0x7F0C and lie between 0x7F0C0000
 * and 0x7F0C0062, and no two fields are equal. Unlike the drawable constants, these are not
 * declared in ascending value order.
 */
package app.resources;

public final class LayoutIds
{
    public static final int abc_action_bar_title_item = 0x7F0C0000;
    public static final int abc_action_menu_item_layout = 2131492866;
    public static final int abc_action_menu_layout = 0x7F0C0003;
    public static final int abc_action_mode_close_item_material = 0x7F0C0005;
    /**
     * This field is out of order. 2131492865 is 0x7F0C0000 (2131492864) plus 1, so its value sits
     * between abc_action_bar_title_item and abc_action_menu_item_layout, yet it is declared after
     * 0x7F0C0005. Code must therefore look values up by name, not by field position.
     */
    public static final int abc_action_bar_up_container = 2131492865;
    public static final int abc_action_mode_bar = 2131492868;
    public static final int abc_activity_chooser_view = 2131492870;
    public static final int abc_activity_chooser_view_list_item = 2131492871;
    public static final int abc_alert_dialog_button_bar_material = 2131492872;
    public static final int abc_alert_dialog_material = 2131492873;
    public static final int abc_alert_dialog_title_material = 2131492874;
    public static final int abc_cascading_menu_item_layout = 0x7F0C000B;
    public static final int abc_dialog_title_material = 0x7F0C000C;
    public static final int abc_expanded_menu_layout = 0x7F0C000D;
    public static final int abc_list_menu_item_checkbox = 0x7F0C000E;
    public static final int abc_list_menu_item_icon = 0x7F0C000F;
    public static final int abc_list_menu_item_layout = 0x7F0C0010;
    public static final int abc_list_menu_item_radio = 0x7F0C0011;
    public static final int abc_popup_menu_header_item_layout = 0x7F0C0012;
    public static final int abc_popup_menu_item_layout = 0x7F0C0013;
    public static final int abc_screen_content_include = 2131492884;
    public static final int abc_screen_simple = 0x7F0C0015;
    public static final int abc_screen_simple_overlay_action_mode = 0x7F0C0016;
    public static final int abc_screen_toolbar = 0x7F0C0017;
    public static final int abc_search_dropdown_item_icons_2line = 0x7F0C0018;
    public static final int abc_search_view = 0x7F0C0019;
    public static final int abc_select_dialog_material = 2131492890;
    public static final int abc_tooltip = 0x7F0C001B;
    /**
     * From here the numbers jump. 2131492896 is 0x7F0C0020, so 0x1C to 0x1F carry no field. Later
     * entries skip further, up to 0x7F0C0062 at the end.
     */
    public static final int custom_dialog = 2131492896;
    public static final int notification_action = 0x7F0C0040;
    public static final int notification_action_tombstone = 0x7F0C0041;
    public static final int notification_template_custom_big = 0x7F0C0048;
    public static final int notification_template_icon_group = 0x7F0C0049;
    public static final int notification_template_part_chronometer = 0x7F0C004D;
    public static final int notification_template_part_time = 0x7F0C004E;
    public static final int select_dialog_item_material = 2131492959;
    public static final int select_dialog_multichoice_material = 2131492960;
    public static final int select_dialog_singlechoice_material = 2131492961;
    public static final int support_simple_spinner_dropdown_item = 0x7F0C0062;
}
