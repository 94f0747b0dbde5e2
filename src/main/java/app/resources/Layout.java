/*
 * Declares only named int constants, built like the drawable table in this package but with every
 * value under the upper half 0x7f0b. That table's values all start with 0x7f07, so no value here
 * can equal one there. Values are distinct, rise in declaration order from 0x7f0b0000 and are
 * compile-time constants that other classes read as static fields.
 */
package app.resources;

/**
 * Wrapper for resource Ids.
 */
public final class Layout {
	/**
	 * This run starts at a lower half of zero and steps by one through abc_tooltip at 0x7f0b001b,
	 * 28 fields in all.
	 */
	public static final int abc_action_bar_title_item=0x7f0b0000;
	public static final int abc_action_bar_up_container=0x7f0b0001;
	public static final int abc_action_menu_item_layout=0x7f0b0002;
	public static final int abc_action_menu_layout=0x7f0b0003;
	public static final int abc_action_mode_bar=0x7f0b0004;
	public static final int abc_action_mode_close_item_material=0x7f0b0005;
	public static final int abc_activity_chooser_view=0x7f0b0006;
	public static final int abc_activity_chooser_view_list_item=0x7f0b0007;
	public static final int abc_alert_dialog_button_bar_material=0x7f0b0008;
	public static final int abc_alert_dialog_material=0x7f0b0009;
	public static final int abc_alert_dialog_title_material=0x7f0b000a;
	public static final int abc_cascading_menu_item_layout=0x7f0b000b;
	public static final int abc_dialog_title_material=0x7f0b000c;
	public static final int abc_expanded_menu_layout=0x7f0b000d;
	public static final int abc_list_menu_item_checkbox=0x7f0b000e;
	public static final int abc_list_menu_item_icon=0x7f0b000f;
	public static final int abc_list_menu_item_layout=0x7f0b0010;
	public static final int abc_list_menu_item_radio=0x7f0b0011;
	public static final int abc_popup_menu_header_item_layout=0x7f0b0012;
	public static final int abc_popup_menu_item_layout=0x7f0b0013;
	public static final int abc_screen_content_include=0x7f0b0014;
	public static final int abc_screen_simple=0x7f0b0015;
	public static final int abc_screen_simple_overlay_action_mode=0x7f0b0016;
	public static final int abc_screen_toolbar=0x7f0b0017;
	public static final int abc_search_dropdown_item_icons_2line=0x7f0b0018;
	public static final int abc_search_view=0x7f0b0019;
	public static final int abc_select_dialog_material=0x7f0b001a;
	public static final int abc_tooltip=0x7f0b001b;
	/**
	 * Four values, 0x7f0b001c through 0x7f0b001f, are skipped before this lone field at
	 * 0x7f0b0020.
	 */
	public static final int custom_dialog=0x7f0b0020;
	/**
	 * After 0x7f0b0020 the next value is 0x7f0b005a, skipping 57 ids, and the six fields from here
	 * step by one up to 0x7f0b005f.
	 */
	public static final int notification_action=0x7f0b005a;
	public static final int notification_action_tombstone=0x7f0b005b;
	public static final int notification_template_custom_big=0x7f0b005c;
	public static final int notification_template_icon_group=0x7f0b005d;
	public static final int notification_template_part_chronometer=0x7f0b005e;
	public static final int notification_template_part_time=0x7f0b005f;
	/**
	 * Only 0x7f0b0060 is skipped here; the last four fields then run by one to 0x7f0b0064.
	 */
	public static final int select_dialog_item_material=0x7f0b0061;
	public static final int select_dialog_multichoice_material=0x7f0b0062;
	public static final int select_dialog_singlechoice_material=0x7f0b0063;
	public static final int support_simple_spinner_dropdown_item=0x7f0b0064;
}
