/*
 * Declares int ids under fixed names. Each value identifies a resource rather than holding the
 * text it names, so reading a field gives a number to pass to a resource lookup.
 */
package com.renlalix.scanner;

/**
 * All members are static final ints, so the compiler copies each value into the classes that read
 * it, and a changed value needs those classes recompiled. Values rise with declaration order from
 * 2131820546 to 2131820966, and each is distinct.
 */
public final class StringResources {
    /**
     * The abc_ entries from here to abc_toolbar_collapse_description form one unbroken run: 27
     * names holding 2131820546 through 2131820572, each one above the last.
     */
    public static final int abc_action_bar_home_description = 2131820546;
    public static final int abc_action_bar_up_description = 2131820547;
    public static final int abc_action_menu_overflow_description = 2131820548;
    public static final int abc_action_mode_done = 2131820549;
    public static final int abc_activity_chooser_view_see_all = 2131820550;
    public static final int abc_activitychooserview_choose_application = 2131820551;
    public static final int abc_capital_off = 2131820552;
    public static final int abc_capital_on = 2131820553;
    public static final int abc_menu_alt_shortcut_label = 2131820554;
    public static final int abc_menu_ctrl_shortcut_label = 2131820555;
    public static final int abc_menu_delete_shortcut_label = 2131820556;
    public static final int abc_menu_enter_shortcut_label = 2131820557;
    public static final int abc_menu_function_shortcut_label = 2131820558;
    public static final int abc_menu_meta_shortcut_label = 2131820559;
    public static final int abc_menu_shift_shortcut_label = 2131820560;
    public static final int abc_menu_space_shortcut_label = 2131820561;
    public static final int abc_menu_sym_shortcut_label = 2131820562;
    public static final int abc_prepend_shortcut_label = 2131820563;
    public static final int abc_search_hint = 2131820564;
    public static final int abc_searchview_description_clear = 2131820565;
    public static final int abc_searchview_description_query = 2131820566;
    public static final int abc_searchview_description_search = 2131820567;
    public static final int abc_searchview_description_submit = 2131820568;
    public static final int abc_searchview_description_voice = 2131820569;
    public static final int abc_shareactionprovider_share_with = 2131820570;
    public static final int abc_shareactionprovider_share_with_application = 2131820571;
    public static final int abc_toolbar_collapse_description = 2131820572;
    /**
     * The run breaks here, jumping from 2131820572 to 2131820582, so ids in this class cannot be
     * found by adding an offset to a neighbour.
     */
    public static final int appbar_scrolling_view_behavior = 2131820582;
    public static final int bottom_sheet_behavior = 2131820588;
    public static final int character_counter_content_description = 2131820665;
    public static final int character_counter_pattern = 2131820667;
    public static final int copy = 2131820684;
    public static final int expand_button_title = 2131820698;
    public static final int fab_transformation_scrim_behavior = 2131820700;
    public static final int fab_transformation_sheet_behavior = 2131820701;
    public static final int hide_bottom_view_on_scroll_behavior = 2131820726;
    public static final int msg_camera_framework_bug = 2131820756;
    public static final int msg_default_status = 2131820760;
    public static final int mtrl_chip_close_icon_content_description = 2131820782;
    public static final int not_set = 2131820818;
    public static final int password_toggle_content_description = 2131820828;
    public static final int path_password_eye = 2131820829;
    public static final int path_password_eye_mask_strike_through = 2131820830;
    public static final int path_password_eye_mask_visible = 2131820831;
    public static final int path_password_strike_through = 2131820832;
    public static final int preference_copied = 2131820838;
    public static final int preferences_actions_title = 2131820839;
    public static final int preferences_auto_focus_title = 2131820840;
    /**
     * The value steps from 2131820840 to 2131820842 here, and no constant in this class holds
     * 2131820841, so a gap says nothing about a particular name.
     */
    public static final int preferences_bulk_mode_summary = 2131820842;
    public static final int preferences_bulk_mode_title = 2131820843;
    public static final int preferences_copy_to_clipboard_title = 2131820844;
    /**
     * The six preferences_decode_ titles hold the consecutive values 2131820845 to 2131820850, in
     * the text order of their suffixes, where 1D sorts before Aztec.
     */
    public static final int preferences_decode_1D_industrial_title = 2131820845;
    public static final int preferences_decode_1D_product_title = 2131820846;
    public static final int preferences_decode_Aztec_title = 2131820847;
    public static final int preferences_decode_Data_Matrix_title = 2131820848;
    public static final int preferences_decode_PDF417_title = 2131820849;
    public static final int preferences_decode_QR_title = 2131820850;
    public static final int preferences_device_bug_workarounds_title = 2131820852;
    public static final int preferences_disable_barcode_scene_mode_title = 2131820853;
    public static final int preferences_disable_continuous_focus_summary = 2131820854;
    public static final int preferences_disable_continuous_focus_title = 2131820855;
    public static final int preferences_disable_exposure_title = 2131820856;
    public static final int preferences_disable_metering_title = 2131820857;
    /**
     * The three front light entries, auto, off and on, take 2131820858 to 2131820860 in
     * alphabetical order of their suffixes.
     */
    public static final int preferences_front_light_auto = 2131820858;
    public static final int preferences_front_light_off = 2131820859;
    public static final int preferences_front_light_on = 2131820860;
    public static final int preferences_front_light_summary = 2131820861;
    public static final int preferences_front_light_title = 2131820862;
    public static final int preferences_general_title = 2131820863;
    /**
     * Here the value steps by three, from 2131820863 for preferences_general_title to 2131820866,
     * another point where neighbours differ by more than one.
     */
    public static final int preferences_invert_scan_summary = 2131820866;
    public static final int preferences_invert_scan_title = 2131820867;
    public static final int preferences_play_beep_title = 2131820870;
    public static final int preferences_scanning_title = 2131820874;
    public static final int preferences_vibrate_title = 2131820879;
    public static final int search_menu_title = 2131820918;
    public static final int status_bar_notification_info_overflow = 2131820940;
    public static final int summary_collapsed_preference_list = 2131820946;
    public static final int v7_preference_off = 2131820965;
    /**
     * This is the last and highest value, 2131820966, one above v7_preference_off. A new entry
     * needs a name and a value not used above.
     */
    public static final int v7_preference_on = 2131820966;
}
