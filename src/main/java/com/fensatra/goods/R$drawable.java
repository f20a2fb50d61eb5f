/*
 * Holds integer handles for the app's drawable resources, one public static final int per drawable
 * name, so code can refer to an image or shape by constant instead of by string. Each value
 * follows the platform's resource id layout: the top byte 0x7f is the package id, the next byte
 * 0x08 is the type id shared by every constant here, and the low 16 bits are the entry index. The
 * entries run from 0x0007 to 0x01e6 in steps of one, in the alphabetical order of the names, so
 * the 480 constants are pairwise distinct. Nothing here loads an image; callers pass a constant to
 * the platform's Resources or ContextCompat drawable lookup to get the actual Drawable.
 */
package com.fensatra.goods;

/**
 * Final with only a private constructor, so the class can be neither subclassed nor instantiated
 * and is used purely as a namespace for static constants.
 */
public final class R$drawable {
  /**
   * Worked split of the first id, 0x7f080007: (id >>> 24) gives 0x7f, ((id >>> 16) & 0xff) gives
   * 0x08, and (id & 0xffff) gives 7, the lowest entry index in this class. Because these are
   * compile-time constant ints, the Java compiler copies the literal into every class that reads
   * them, so a changed value reaches callers only once they are recompiled as well.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080007;

  public static final int abc_action_bar_item_background_material = 0x7f080008;

  public static final int abc_btn_borderless_material = 0x7f080009;

  public static final int abc_btn_check_material = 0x7f08000a;

  public static final int abc_btn_check_material_anim = 0x7f08000b;

  /**
   * Names ending in a number, such as _000 and _015 here, are still separate entries with
   * consecutive ids; the suffix is part of the name and plays no part in the value.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08000c;

  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f08000d;

  public static final int abc_btn_colored_material = 0x7f08000e;

  public static final int abc_btn_default_mtrl_shape = 0x7f08000f;

  public static final int abc_btn_radio_material = 0x7f080010;

  public static final int abc_btn_radio_material_anim = 0x7f080011;

  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080012;

  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080013;

  /**
   * Ids keep rising by exactly one per line even across name groups, so 0x7f080013 on the line
   * above is followed by 0x7f080014 here; code that compares or stores these values must not
   * assume any gap between groups.
   */
  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080014;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080015;

  public static final int abc_cab_background_internal_bg = 0x7f080016;

  public static final int abc_cab_background_top_material = 0x7f080017;

  public static final int abc_cab_background_top_mtrl_alpha = 0x7f080018;

  public static final int abc_control_background_material = 0x7f080019;

  public static final int abc_dialog_material_background = 0x7f08001a;

  public static final int abc_edit_text_material = 0x7f08001b;

  public static final int abc_ic_ab_back_material = 0x7f08001c;

  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f08001d;

  public static final int abc_ic_clear_material = 0x7f08001e;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f08001f;

  public static final int abc_ic_go_search_api_material = 0x7f080020;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080021;

  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080022;

  public static final int abc_ic_menu_overflow_material = 0x7f080023;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080024;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080025;

  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080026;

  public static final int abc_ic_search_api_material = 0x7f080027;

  public static final int abc_ic_star_black_16dp = 0x7f080028;

  public static final int abc_ic_star_black_36dp = 0x7f080029;

  public static final int abc_ic_star_black_48dp = 0x7f08002a;

  public static final int abc_ic_star_half_black_16dp = 0x7f08002b;

  public static final int abc_ic_star_half_black_36dp = 0x7f08002c;

  public static final int abc_ic_star_half_black_48dp = 0x7f08002d;

  public static final int abc_ic_voice_search_api_material = 0x7f08002e;

  public static final int abc_item_background_holo_dark = 0x7f08002f;

  public static final int abc_item_background_holo_light = 0x7f080030;

  /**
   * Two names that differ only in a suffix, like _material and _mtrl_alpha, are different entries
   * with different ids (0x7f080031 and 0x7f080032), not variants of one resource.
   */
  public static final int abc_list_divider_material = 0x7f080031;

  public static final int abc_list_divider_mtrl_alpha = 0x7f080032;

  public static final int abc_list_focused_holo = 0x7f080033;

  public static final int abc_list_longpressed_holo = 0x7f080034;

  public static final int abc_list_pressed_holo_dark = 0x7f080035;

  public static final int abc_list_pressed_holo_light = 0x7f080036;

  public static final int abc_list_selector_background_transition_holo_dark = 0x7f080037;

  public static final int abc_list_selector_background_transition_holo_light = 0x7f080038;

  public static final int abc_list_selector_disabled_holo_dark = 0x7f080039;

  public static final int abc_list_selector_disabled_holo_light = 0x7f08003a;

  public static final int abc_list_selector_holo_dark = 0x7f08003b;

  public static final int abc_list_selector_holo_light = 0x7f08003c;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f08003d;

  public static final int abc_popup_background_mtrl_mult = 0x7f08003e;

  public static final int abc_ratingbar_indicator_material = 0x7f08003f;

  public static final int abc_ratingbar_material = 0x7f080040;

  public static final int abc_ratingbar_small_material = 0x7f080041;

  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f080042;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080043;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080044;

  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080045;

  public static final int abc_scrubber_track_mtrl_alpha = 0x7f080046;

  public static final int abc_seekbar_thumb_material = 0x7f080047;

  public static final int abc_seekbar_tick_mark_material = 0x7f080048;

  public static final int abc_seekbar_track_material = 0x7f080049;

  public static final int abc_spinner_mtrl_am_alpha = 0x7f08004a;

  public static final int abc_spinner_textfield_background_material = 0x7f08004b;

  public static final int abc_switch_thumb_material = 0x7f08004c;

  public static final int abc_switch_track_mtrl_alpha = 0x7f08004d;

  public static final int abc_tab_indicator_material = 0x7f08004e;

  public static final int abc_tab_indicator_mtrl_alpha = 0x7f08004f;

  public static final int abc_text_cursor_material = 0x7f080050;

  public static final int abc_text_select_handle_left_mtrl_dark = 0x7f080051;

  public static final int abc_text_select_handle_left_mtrl_light = 0x7f080052;

  public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f080053;

  public static final int abc_text_select_handle_middle_mtrl_light = 0x7f080054;

  public static final int abc_text_select_handle_right_mtrl_dark = 0x7f080055;

  public static final int abc_text_select_handle_right_mtrl_light = 0x7f080056;

  public static final int abc_textfield_activated_mtrl_alpha = 0x7f080057;

  public static final int abc_textfield_default_mtrl_alpha = 0x7f080058;

  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080059;

  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f08005a;

  public static final int abc_textfield_search_material = 0x7f08005b;

  /**
   * The abc_ prefix run ends here at entry 0x5c (92); the next constant starts a new name and
   * continues at 0x5d, showing that the order follows the names alphabetically rather than
   * grouping by prefix.
   */
  public static final int abc_vector_test = 0x7f08005c;

  public static final int achartengine = 0x7f08005d;

  public static final int actionsettings = 0x7f08005e;

  public static final int actionshare = 0x7f08005f;

  public static final int add = 0x7f080060;

  public static final int addgoods = 0x7f080061;

  public static final int adjscx = 0x7f080062;

  public static final int animeloading = 0x7f080063;

  public static final int arrow_button_disable = 0x7f080064;

  public static final int arrow_button_nomal = 0x7f080065;

  public static final int arrow_carrot_down = 0x7f080066;

  public static final int arrow_carrot_up = 0x7f080067;

  /**
   * Alphabetical ordering puts arrowdown (0x7f080068) just before arrowup (0x7f080069), so numeric
   * comparison of two ids reflects only name order, never any link between the drawables.
   */
  public static final int arrowdown = 0x7f080068;

  public static final int arrowup = 0x7f080069;

  public static final int avd_hide_password = 0x7f08006a;

  public static final int avd_show_password = 0x7f08006b;

  public static final int back_defult = 0x7f08006c;

  public static final int bankicon = 0x7f08006d;

  public static final int basic_item_bg = 0x7f08006e;

  public static final int bb = 0x7f08006f;

  public static final int bg_circle_fill = 0x7f080070;

  public static final int blue_bottom_line = 0x7f080071;

  public static final int blue_choose_buttun_layout = 0x7f080072;

  public static final int blue_line_bottom = 0x7f080073;

  public static final int blue_line_box_focus = 0x7f080074;

  public static final int blue_line_box_layout = 0x7f080075;

  public static final int blue_line_box_normal = 0x7f080076;

  public static final int border = 0x7f080077;

  /**
   * Normal and on pairs for the same name sit next to each other because the suffixes sort that
   * way, for example 0x7f080078 for _normal then 0x7f080079 for _on; any code that derives one id
   * from the other by adding one relies on this ordering.
   */
  public static final int bottom_audit_normal = 0x7f080078;

  public static final int bottom_audit_on = 0x7f080079;

  public static final int bottom_bill_normal = 0x7f08007a;

  public static final int bottom_bill_on = 0x7f08007b;

  public static final int bottom_home_normal = 0x7f08007c;

  public static final int bottom_home_on = 0x7f08007d;

  public static final int bottom_line = 0x7f08007e;

  public static final int bottom_line_userinfo = 0x7f08007f;

  public static final int bottom_reportform_normal = 0x7f080080;

  public static final int bottom_reportform_on = 0x7f080081;

  public static final int bottom_set_normal = 0x7f080082;

  public static final int bottom_set_on = 0x7f080083;

  public static final int bottombtn = 0x7f080084;

  public static final int btn_checkbox_checked_mtrl = 0x7f080085;

  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f080086;

  public static final int btn_checkbox_unchecked_mtrl = 0x7f080087;

  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f080088;

  public static final int btn_radio_off_mtrl = 0x7f080089;

  public static final int btn_radio_off_to_on_mtrl_animation = 0x7f08008a;

  public static final int btn_radio_on_mtrl = 0x7f08008b;

  public static final int btn_radio_on_to_off_mtrl_animation = 0x7f08008c;

  public static final int cashicon = 0x7f08008d;

  public static final int check_bg = 0x7f08008e;

  public static final int checkbox_select = 0x7f08008f;

  public static final int choose_icon = 0x7f080090;

  public static final int circle = 0x7f080091;

  public static final int circlebg = 0x7f080092;

  public static final int ckyhd = 0x7f080093;

  public static final int clear = 0x7f080094;

  public static final int clearinput = 0x7f080095;

  public static final int clked = 0x7f080096;

  public static final int common_ic_naviglist = 0x7f080097;

  public static final int connectset = 0x7f080098;

  /**
   * From here the daily_ names alternate between a plain entry and its _selected partner, each
   * partner exactly one above, such as daily_cost 0x7f08009a and daily_cost_selected 0x7f08009b.
   */
  public static final int daily_btn = 0x7f080099;

  public static final int daily_cost = 0x7f08009a;

  public static final int daily_cost_selected = 0x7f08009b;

  public static final int daily_in = 0x7f08009c;

  public static final int daily_in_selected = 0x7f08009d;

  public static final int daily_income = 0x7f08009e;

  public static final int daily_income_selected = 0x7f08009f;

  public static final int daily_money = 0x7f0800a0;

  public static final int daily_money_selected = 0x7f0800a1;

  public static final int daily_pay = 0x7f0800a2;

  public static final int daily_pay_selected = 0x7f0800a3;

  public static final int daily_purchase = 0x7f0800a4;

  public static final int daily_purchase_selected = 0x7f0800a5;

  public static final int daily_sales = 0x7f0800a6;

  public static final int daily_sales_selected = 0x7f0800a7;

  public static final int daily_self = 0x7f0800a8;

  public static final int daily_self_selected = 0x7f0800a9;

  public static final int daily_vanes = 0x7f0800aa;

  public static final int daily_vanes_selected = 0x7f0800ab;

  public static final int ddjh = 0x7f0800ac;

  public static final int ddqd = 0x7f0800ad;

  public static final int ddxs = 0x7f0800ae;

  public static final int del_image = 0x7f0800af;

  public static final int delbtn = 0x7f0800b0;

  public static final int delete = 0x7f0800b1;

  public static final int demobg = 0x7f0800b2;

  public static final int design_bottom_navigation_item_background = 0x7f0800b3;

  public static final int design_fab_background = 0x7f0800b4;

  public static final int design_ic_visibility = 0x7f0800b5;

  public static final int design_ic_visibility_off = 0x7f0800b6;

  public static final int design_password_eye = 0x7f0800b7;

  public static final int design_snackbar_background = 0x7f0800b8;

  public static final int downarrow = 0x7f0800b9;

  public static final int dwysyf = 0x7f0800ba;

  /**
   * Underscore sorts before lowercase letters in the ordering used here, so edit_default,
   * edit_image and edit_press (0xbb to 0xbd) come ahead of editok at 0xbe.
   */
  public static final int edit_default = 0x7f0800bb;

  public static final int edit_image = 0x7f0800bc;

  public static final int edit_press = 0x7f0800bd;

  public static final int editok = 0x7f0800be;

  public static final int filter = 0x7f0800bf;

  public static final int fkd = 0x7f0800c0;

  public static final int flyhd = 0x7f0800c1;

  public static final int goods_cb_checked = 0x7f0800c2;

  public static final int goods_cb_default = 0x7f0800c3;

  public static final int goods_menu_icon = 0x7f0800c4;

  public static final int goods_menu_icon_focus = 0x7f0800c5;

  public static final int guhua = 0x7f0800c6;

  public static final int handle = 0x7f0800c7;

  public static final int head = 0x7f0800c8;

  public static final int help = 0x7f0800c9;

  public static final int helpicon = 0x7f0800ca;

  public static final int home_add = 0x7f0800cb;

  public static final int home_logo = 0x7f0800cc;

  public static final int home_setting = 0x7f0800cd;

  public static final int ic_actionbar_logo = 0x7f0800ce;

  public static final int ic_add_black_24dp = 0x7f0800cf;

  public static final int ic_add_circle_outline_grey600_36dp = 0x7f0800d0;

  public static final int ic_add_to_photos_black_24dp = 0x7f0800d1;

  public static final int ic_arrow_back_black_24dp = 0x7f0800d2;

  public static final int ic_arrow_down_24dp = 0x7f0800d3;

  public static final int ic_arrow_drop_down_circle_white_24dp = 0x7f0800d4;

  public static final int ic_arrow_drop_down_white_18dp = 0x7f0800d5;

  public static final int ic_calendar_black_24dp = 0x7f0800d6;

  public static final int ic_check_box_black_24dp = 0x7f0800d7;

  public static final int ic_check_box_outline_blank_black_24dp = 0x7f0800d8;

  public static final int ic_checkicon = 0x7f0800d9;

  public static final int ic_chevron_left_white_24dp = 0x7f0800da;

  public static final int ic_chevron_right_black_36dp = 0x7f0800db;

  public static final int ic_chevron_right_white_24dp = 0x7f0800dc;

  public static final int ic_clear_black_24dp = 0x7f0800dd;

  public static final int ic_close_white_24dp = 0x7f0800de;

  public static final int ic_delete_white_24dp = 0x7f0800df;

  public static final int ic_edit_black_24dp = 0x7f0800e0;

  public static final int ic_exit_to_app_black_24dp = 0x7f0800e1;

  public static final int ic_goodsdel = 0x7f0800e2;

  public static final int ic_keyboard_arrow_left_black_24dp = 0x7f0800e3;

  public static final int ic_keyboard_arrow_right_black_24dp = 0x7f0800e4;

  public static final int ic_keyboard_arrow_right_white_36pt = 0x7f0800e5;

  /**
   * Entry index 0xe6 (230) sits 223 entries after the first constant, which matches 7 + 223 and
   * confirms that the run has no skipped values up to this point.
   */
  public static final int ic_launcher = 0x7f0800e6;

  public static final int ic_launcher_background = 0x7f0800e7;

  public static final int ic_launcher_foreground = 0x7f0800e8;

  public static final int ic_menu_add = 0x7f0800e9;

  public static final int ic_menu_arrow_down_black_24dp = 0x7f0800ea;

  public static final int ic_menu_arrow_up_black_24dp = 0x7f0800eb;

  public static final int ic_more_horiz_black_36dp = 0x7f0800ec;

  public static final int ic_more_vert_black_36dp = 0x7f0800ed;

  public static final int ic_mtrl_checked_circle = 0x7f0800ee;

  public static final int ic_mtrl_chip_checked_black = 0x7f0800ef;

  public static final int ic_mtrl_chip_checked_circle = 0x7f0800f0;

  public static final int ic_mtrl_chip_close_circle = 0x7f0800f1;

  public static final int ic_playlist_add_black_36dp = 0x7f0800f2;

  public static final int ic_print = 0x7f0800f3;

  public static final int ic_print_black_24dp = 0x7f0800f4;

  public static final int ic_print_smail = 0x7f0800f5;

  public static final int ic_settings_overscan_black_24dp = 0x7f0800f6;

  public static final int ic_settings_white_48dp = 0x7f0800f7;

  public static final int imdd = 0x7f0800f8;

  public static final int itemtransparent = 0x7f0800f9;

  public static final int jgfhd = 0x7f0800fa;

  public static final int jgfhmxtj = 0x7f0800fb;

  public static final int jgfhphb = 0x7f0800fc;

  public static final int jgfhthd = 0x7f0800fd;

  public static final int jgfkd = 0x7f0800fe;

  /**
   * Entry 0xff (255) is the last index whose high entry byte is zero; the next constant is
   * 0x7f080100, entry 256, where the increment carries into the upper byte of the entry field
   * while the type byte stays 0x08.
   */
  public static final int jgkcfb = 0x7f0800ff;

  /**
   * The carry from 0x7f0800ff to 0x7f080100 shows why code must mask with 0xffff rather than 0xff
   * to recover the entry index: for this value, masking with 0xff would give 0 instead of 256.
   */
  public static final int jgshd = 0x7f080100;

  public static final int jgshmxtj = 0x7f080101;

  public static final int jgshthd = 0x7f080102;

  public static final int jgskd = 0x7f080103;

  public static final int jgwldz = 0x7f080104;

  public static final int jgxsfb = 0x7f080105;

  public static final int jgyhd = 0x7f080106;

  public static final int jgyhdcx = 0x7f080107;

  public static final int jgyhqrdcl = 0x7f080108;

  public static final int jgyhqrdcx = 0x7f080109;

  public static final int jgyhqrdzxqk = 0x7f08010a;

  public static final int jgyhzxqk = 0x7f08010b;

  public static final int jgysyfcx = 0x7f08010c;

  public static final int jgzdxshzb = 0x7f08010d;

  public static final int jhd = 0x7f08010e;

  public static final int jhthd = 0x7f08010f;

  public static final int kc = 0x7f080110;

  public static final int kh = 0x7f080111;

  public static final int left_arrow_button_disable = 0x7f080112;

  public static final int left_arrow_button_nomal = 0x7f080113;

  public static final int left_arrow_button_press = 0x7f080114;

  public static final int linebox = 0x7f080115;

  public static final int lineboxfocus = 0x7f080116;

  public static final int lineboxnofocus = 0x7f080117;

  public static final int listmenubg = 0x7f080118;

  public static final int loading = 0x7f080119;

  public static final int login_bg = 0x7f08011a;

  public static final int login_book = 0x7f08011b;

  public static final int login_log = 0x7f08011c;

  public static final int login_login = 0x7f08011d;

  public static final int login_password = 0x7f08011e;

  public static final int login_portal_btn_nomal = 0x7f08011f;

  public static final int login_portal_btn_press = 0x7f080120;

  public static final int login_psd_icon = 0x7f080121;

  public static final int login_user = 0x7f080122;

  public static final int login_user_icon = 0x7f080123;

  public static final int loginbtn = 0x7f080124;

  public static final int lowsale = 0x7f080125;

  public static final int lx = 0x7f080126;

  public static final int main_new = 0x7f080127;

  public static final int main_settings = 0x7f080128;

  public static final int membersale = 0x7f080129;

  public static final int minus = 0x7f08012a;

  public static final int mms = 0x7f08012b;

  public static final int money = 0x7f08012c;

  public static final int money_click = 0x7f08012d;

  public static final int month = 0x7f08012e;

  public static final int more = 0x7f08012f;

  public static final int moreaction = 0x7f080130;

  /**
   * Names from several prefixes (mtrl_, notification_, popover_, popup_) are interleaved only by
   * spelling; their ids carry no group marker, so telling groups apart needs the constant names
   * themselves.
   */
  public static final int mtrl_dialog_background = 0x7f080131;

  public static final int mtrl_dropdown_arrow = 0x7f080132;

  public static final int mtrl_ic_arrow_drop_down = 0x7f080133;

  public static final int mtrl_ic_arrow_drop_up = 0x7f080134;

  public static final int mtrl_ic_cancel = 0x7f080135;

  public static final int mtrl_ic_error = 0x7f080136;

  public static final int mtrl_popupmenu_background = 0x7f080137;

  public static final int mtrl_popupmenu_background_dark = 0x7f080138;

  public static final int mtrl_tabs_default_indicator = 0x7f080139;

  public static final int multchoose = 0x7f08013a;

  public static final int multscan = 0x7f08013b;

  public static final int navigation_empty_icon = 0x7f08013c;

  public static final int nearlypurchase = 0x7f08013d;

  public static final int nearlysale = 0x7f08013e;

  public static final int netloading = 0x7f08013f;

  public static final int noclk = 0x7f080140;

  public static final int noimg = 0x7f080141;

  public static final int notification_action_background = 0x7f080142;

  public static final int notification_bg = 0x7f080143;

  public static final int notification_bg_low = 0x7f080144;

  public static final int notification_bg_low_normal = 0x7f080145;

  public static final int notification_bg_low_pressed = 0x7f080146;

  public static final int notification_bg_normal = 0x7f080147;

  public static final int notification_bg_normal_pressed = 0x7f080148;

  public static final int notification_icon_background = 0x7f080149;

  public static final int notification_template_icon_bg = 0x7f08014a;

  public static final int notification_template_icon_low_bg = 0x7f08014b;

  public static final int notification_tile_bg = 0x7f08014c;

  public static final int notify_panel_notification_icon_bg = 0x7f08014d;

  public static final int orange_choose_buttun_layout = 0x7f08014e;

  public static final int order_editbtn = 0x7f08014f;

  public static final int order_goods_num_icon = 0x7f080150;

  public static final int order_goods_num_icon_more = 0x7f080151;

  public static final int order_goods_num_icon_three = 0x7f080152;

  public static final int orders_man = 0x7f080153;

  public static final int page1 = 0x7f080154;

  public static final int page2 = 0x7f080155;

  public static final int pdcjd = 0x7f080156;

  public static final int ph = 0x7f080157;

  public static final int phone = 0x7f080158;

  public static final int point = 0x7f080159;

  public static final int pop = 0x7f08015a;

  public static final int pop_window_bg = 0x7f08015b;

  public static final int popdown = 0x7f08015c;

  public static final int popover_background = 0x7f08015d;

  public static final int popover_background_highlighted = 0x7f08015e;

  public static final int popover_background_left = 0x7f08015f;

  public static final int popover_background_right = 0x7f080160;

  public static final int popover_background_selected = 0x7f080161;

  public static final int popover_button = 0x7f080162;

  public static final int popover_button_highlighted = 0x7f080163;

  public static final int popup_icon_approve_all = 0x7f080164;

  public static final int popup_icon_approve_client = 0x7f080165;

  public static final int popup_icon_approve_curmonth = 0x7f080166;

  public static final int popup_icon_approve_curweek = 0x7f080167;

  public static final int popup_icon_approve_date = 0x7f080168;

  public static final int popup_icon_edit = 0x7f080169;

  public static final int popup_icon_msg = 0x7f08016a;

  public static final int popup_icon_network_url_set = 0x7f08016b;

  public static final int popup_icon_new_account = 0x7f08016c;

  public static final int popup_icon_new_contact = 0x7f08016d;

  public static final int popup_icon_new_goods = 0x7f08016e;

  public static final int popup_icon_new_order = 0x7f08016f;

  public static final int popup_icon_phone = 0x7f080170;

  public static final int popup_icon_receivable = 0x7f080171;

  public static final int popup_icon_reference_order = 0x7f080172;

  public static final int popup_icon_runshop_change_state = 0x7f080173;

  public static final int popup_icon_runshop_leave = 0x7f080174;

  public static final int popup_icon_runshop_map_view = 0x7f080175;

  public static final int popup_icon_runshop_report_address = 0x7f080176;

  public static final int popup_icon_runshop_search_nearest = 0x7f080177;

  public static final int popup_icon_runshop_take_photo = 0x7f080178;

  public static final int popup_icon_scan = 0x7f080179;

  public static final int popup_icon_set = 0x7f08017a;

  public static final int popup_icon_share = 0x7f08017b;

  public static final int popvanes = 0x7f08017c;

  public static final int popwindow_dotted_line = 0x7f08017d;

  public static final int popwindowsbg = 0x7f08017e;

  public static final int preference_list_divider_material = 0x7f08017f;

  public static final int produce_la = 0x7f080180;

  public static final int product_moreinfo = 0x7f080181;

  public static final int product_new = 0x7f080182;

  /**
   * Spot check near the end of the run: this line lies 380 entries after the first constant, and 7
   * + 380 = 387 = 0x183, matching its value.
   */
  public static final int pzgl = 0x7f080183;

  public static final int rangingbg = 0x7f080184;

  public static final int ranking = 0x7f080185;

  public static final int rb = 0x7f080186;

  public static final int recyleview = 0x7f080187;

  public static final int recyleview_bg = 0x7f080188;

  public static final int recyleview_focus = 0x7f080189;

  public static final int refresh = 0x7f08018a;

  public static final int relocation_icon = 0x7f08018b;

  public static final int rember_pwd_checkbox = 0x7f08018c;

  public static final int remember_pwd_checkd = 0x7f08018d;

  public static final int remember_pwd_default = 0x7f08018e;

  public static final int remove = 0x7f08018f;

  public static final int report_delete_icon2 = 0x7f080190;

  public static final int runshop_company_icon = 0x7f080191;

  public static final int sales = 0x7f080192;

  public static final int scan = 0x7f080193;

  public static final int scanset = 0x7f080194;

  public static final int search = 0x7f080195;

  public static final int searchbar_textfield_down_icon = 0x7f080196;

  public static final int searchbar_textfield_search_icon = 0x7f080197;

  public static final int sele_item_icon_audit = 0x7f080198;

  public static final int sele_item_icon_bill = 0x7f080199;

  public static final int sele_item_icon_home = 0x7f08019a;

  public static final int sele_item_icon_reportform = 0x7f08019b;

  public static final int sele_item_icon_set = 0x7f08019c;

  public static final int sele_item_name = 0x7f08019d;

  public static final int selectboxbg = 0x7f08019e;

  public static final int setting_bottom = 0x7f08019f;

  public static final int setting_bottombg = 0x7f0801a0;

  public static final int setting_bottomfocus = 0x7f0801a1;

  public static final int setting_icon_about = 0x7f0801a2;

  public static final int setting_icon_auto_sync_customers = 0x7f0801a3;

  public static final int setting_icon_clear_cache = 0x7f0801a4;

  public static final int setting_icon_close_display = 0x7f0801a5;

  public static final int setting_icon_compress_photo = 0x7f0801a6;

  public static final int setting_icon_floatwindow = 0x7f0801a7;

  public static final int setting_icon_flow_statistic = 0x7f0801a8;

  public static final int setting_icon_goods_classic = 0x7f0801a9;

  public static final int setting_icon_goods_simple = 0x7f0801aa;

  public static final int setting_icon_net = 0x7f0801ab;

  public static final int setting_icon_network_url_set = 0x7f0801ac;

  public static final int setting_icon_num = 0x7f0801ad;

  public static final int setting_icon_openbill = 0x7f0801ae;

  public static final int setting_icon_suggest = 0x7f0801af;

  public static final int setting_icon_sync_customers = 0x7f0801b0;

  public static final int setting_icon_time_interval = 0x7f0801b1;

  public static final int setting_medium = 0x7f0801b2;

  public static final int setting_mediumbg = 0x7f0801b3;

  public static final int setting_mediumfocus = 0x7f0801b4;

  public static final int setting_slip_btn = 0x7f0801b5;

  /**
   * Switch-state names such as setting_switch_off (0x7f0801b6) and setting_switch_on (0x7f0801b7)
   * are plain separate ids; which one is shown for which state is decided wherever they are read,
   * not here.
   */
  public static final int setting_switch_off = 0x7f0801b6;

  public static final int setting_switch_on = 0x7f0801b7;

  public static final int setting_top = 0x7f0801b8;

  public static final int setting_topbg = 0x7f0801b9;

  public static final int setting_topfocus = 0x7f0801ba;

  public static final int settings_item_bg = 0x7f0801bb;

  public static final int sh = 0x7f0801bc;

  public static final int share = 0x7f0801bd;

  public static final int share_via_barcode = 0x7f0801be;

  public static final int singlechoose = 0x7f0801bf;

  public static final int skd = 0x7f0801c0;

  public static final int sp = 0x7f0801c1;

  public static final int stock_capital_occupy_bar = 0x7f0801c2;

  public static final int stock_capital_occupy_line = 0x7f0801c3;

  public static final int stock_capital_occupy_list = 0x7f0801c4;

  public static final int stock_capital_occupy_pie = 0x7f0801c5;

  public static final int storeicon = 0x7f0801c6;

  public static final int switchbtn_checkbox = 0x7f0801c7;

  public static final int switchbtn_off = 0x7f0801c8;

  public static final int switchbtn_on = 0x7f0801c9;

  public static final int test_custom_background = 0x7f0801ca;

  public static final int timepick = 0x7f0801cb;

  public static final int tipsinfo = 0x7f0801cc;

  public static final int today = 0x7f0801cd;

  public static final int tooltip_frame_dark = 0x7f0801ce;

  public static final int tooltip_frame_light = 0x7f0801cf;

  public static final int tranparentbg = 0x7f0801d0;

  public static final int unedittext = 0x7f0801d1;

  public static final int vane_clk = 0x7f0801d2;

  public static final int vip = 0x7f0801d3;

  public static final int wldwfytj = 0x7f0801d4;

  public static final int xjfyd = 0x7f0801d5;

  public static final int xlhztb = 0x7f0801d6;

  public static final int xlistview_arrow = 0x7f0801d7;

  public static final int xs = 0x7f0801d8;

  public static final int xsddgzb = 0x7f0801d9;

  public static final int xsddqcgzb = 0x7f0801da;

  public static final int xsddzxqk = 0x7f0801db;

  public static final int xsddzzb = 0x7f0801dc;

  public static final int xsdyh = 0x7f0801dd;

  public static final int xsdzcx = 0x7f0801de;

  public static final int xsskhz = 0x7f0801df;

  public static final int ybfyd = 0x7f0801e0;

  public static final int ywtjdb = 0x7f0801e1;

  public static final int ywxs = 0x7f0801e2;

  public static final int ywxshh = 0x7f0801e3;

  public static final int ywxsth = 0x7f0801e4;

  public static final int zkd = 0x7f0801e5;

  /**
   * Last constant, entry 0x01e6 (486); counting from entry 7 gives 486 - 7 + 1 = 480 constants in
   * total, each with a distinct value.
   */
  public static final int zycgjh = 0x7f0801e6;

  /**
   * Private and empty so that no instance is ever created; every member above is static, so an
   * instance would serve no purpose.
   */
  private R$drawable() {
  }
}
