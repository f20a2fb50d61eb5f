/*
 * Maps each string resource name to a fixed int ID, kept as public static final constants in a
 * holder class that cannot be instantiated or subclassed. Every value shares the high half 0x7f11,
 * and the low 16 bits rise by one per field in declaration order, from 0x0000 to 0x01b2, which
 * gives 435 distinct IDs with no gaps. Fields are ordered by the character codes of their names,
 * not by meaning and not by any number inside a name. Each value is a compile-time constant, so
 * Java copies it into every class that reads it, and a changed value reaches those classes only
 * when they are recompiled.
 */
package com.fensatra.goods;

/**
 * The class holds only static constants and no state. Callers read a field directly, as in
 * R$string.about, and no lookup code runs in this class.
 */
public final class R$string {
  /**
   * Index 0, so its value equals the base 0x7f110000, which is 2131820544 in decimal. The top bit
   * of 0x7f is clear, so this value and every later one, up to 2131820978, is a positive int below
   * Integer.MAX_VALUE.
   */
  public static final int QRsacn = 0x7f110000;

  /**
   * Index 1. Names that begin with an upper-case letter come before all lower-case names because
   * 'Q' (0x51) and 'U' (0x55) sort below 'a' (0x61). That is why this field and the one above lead
   * the list.
   */
  public static final int U_plus = 0x7f110001;

  /**
   * The abc_ names sit together from index 2 (0x0002) to index 28 (0x001c), 27 entries in all,
   * because sorting by character code keeps names with a shared prefix next to each other.
   */
  public static final int abc_action_bar_home_description = 0x7f110002;

  public static final int abc_action_bar_up_description = 0x7f110003;

  public static final int abc_action_menu_overflow_description = 0x7f110004;

  public static final int abc_action_mode_done = 0x7f110005;

  public static final int abc_activity_chooser_view_see_all = 0x7f110006;

  public static final int abc_activitychooserview_choose_application = 0x7f110007;

  public static final int abc_capital_off = 0x7f110008;

  public static final int abc_capital_on = 0x7f110009;

  public static final int abc_menu_alt_shortcut_label = 0x7f11000a;

  public static final int abc_menu_ctrl_shortcut_label = 0x7f11000b;

  public static final int abc_menu_delete_shortcut_label = 0x7f11000c;

  public static final int abc_menu_enter_shortcut_label = 0x7f11000d;

  public static final int abc_menu_function_shortcut_label = 0x7f11000e;

  public static final int abc_menu_meta_shortcut_label = 0x7f11000f;

  public static final int abc_menu_shift_shortcut_label = 0x7f110010;

  public static final int abc_menu_space_shortcut_label = 0x7f110011;

  public static final int abc_menu_sym_shortcut_label = 0x7f110012;

  public static final int abc_prepend_shortcut_label = 0x7f110013;

  public static final int abc_search_hint = 0x7f110014;

  public static final int abc_searchview_description_clear = 0x7f110015;

  public static final int abc_searchview_description_query = 0x7f110016;

  public static final int abc_searchview_description_search = 0x7f110017;

  public static final int abc_searchview_description_submit = 0x7f110018;

  public static final int abc_searchview_description_voice = 0x7f110019;

  public static final int abc_shareactionprovider_share_with = 0x7f11001a;

  public static final int abc_shareactionprovider_share_with_application = 0x7f11001b;

  public static final int abc_toolbar_collapse_description = 0x7f11001c;

  /**
   * Index 29 (0x1d) and the first name after the abc_ group. Comparing about with abc_ gives the
   * same 'a' and 'b', then 'o' against 'c', and 'c' sorts lower, so the whole abc_ group comes
   * first.
   */
  public static final int about = 0x7f11001d;

  public static final int access_forbidden = 0x7f11001e;

  public static final int action_settings = 0x7f11001f;

  public static final int add_common_modules = 0x7f110020;

  public static final int allocation_orders = 0x7f110021;

  public static final int appDownLink = 0x7f110022;

  public static final int appList = 0x7f110023;

  public static final int app_name = 0x7f110024;

  public static final int app_picker_name = 0x7f110025;

  public static final int appbar_scrolling_view_behavior = 0x7f110026;

  public static final int author_forbidden = 0x7f110027;

  public static final int authorityInfo = 0x7f110028;

  public static final int batch = 0x7f110029;

  public static final int bluetoothopenmsg = 0x7f11002a;

  public static final int bookmark_picker_name = 0x7f11002b;

  public static final int bottom_sheet_behavior = 0x7f11002c;

  /**
   * The bs names run from index 45 (0x2d) to index 89 (0x59), 45 entries sorted as text and not as
   * numbers. bs10 comes before bs104 because it is a prefix of bs104, and bs104 comes before bs107
   * because '4' sorts below '7'.
   */
  public static final int bs10 = 0x7f11002d;

  public static final int bs104 = 0x7f11002e;

  public static final int bs107 = 0x7f11002f;

  public static final int bs109 = 0x7f110030;

  public static final int bs110 = 0x7f110031;

  public static final int bs113 = 0x7f110032;

  public static final int bs115 = 0x7f110033;

  public static final int bs12 = 0x7f110034;

  public static final int bs126 = 0x7f110035;

  public static final int bs129 = 0x7f110036;

  public static final int bs13 = 0x7f110037;

  public static final int bs137 = 0x7f110038;

  public static final int bs140 = 0x7f110039;

  public static final int bs164 = 0x7f11003a;

  public static final int bs179 = 0x7f11003b;

  public static final int bs182 = 0x7f11003c;

  public static final int bs185 = 0x7f11003d;

  /**
   * Index 62 (0x3e). Text order puts bs300 ahead of bs57 at 0x3f because '3' sorts below '5'. The
   * digits in these names therefore say nothing about where a field sits or what its value is.
   */
  public static final int bs300 = 0x7f11003e;

  public static final int bs57 = 0x7f11003f;

  public static final int bs58 = 0x7f110040;

  public static final int bs60 = 0x7f110041;

  public static final int bs61 = 0x7f110042;

  public static final int bs62 = 0x7f110043;

  public static final int bs63 = 0x7f110044;

  public static final int bs64 = 0x7f110045;

  public static final int bs65 = 0x7f110046;

  public static final int bs66 = 0x7f110047;

  public static final int bs71 = 0x7f110048;

  public static final int bs72 = 0x7f110049;

  public static final int bs75 = 0x7f11004a;

  public static final int bs76 = 0x7f11004b;

  public static final int bs77 = 0x7f11004c;

  public static final int bs78 = 0x7f11004d;

  public static final int bs80 = 0x7f11004e;

  public static final int bs81 = 0x7f11004f;

  public static final int bs83 = 0x7f110050;

  public static final int bs85 = 0x7f110051;

  public static final int bs89 = 0x7f110052;

  public static final int bs90 = 0x7f110053;

  public static final int bs94 = 0x7f110054;

  public static final int bs95 = 0x7f110055;

  public static final int bs96 = 0x7f110056;

  public static final int bs97 = 0x7f110057;

  public static final int bs98 = 0x7f110058;

  public static final int bs99 = 0x7f110059;

  public static final int business_setting = 0x7f11005a;

  /**
   * The button_ names take indexes 91 to 113 (0x5b to 0x71), 23 entries. button_cancel comes
   * before button_custom_product_search because 'a' sorts below 'u' at the first letter where they
   * differ.
   */
  public static final int button_add_calendar = 0x7f11005b;

  public static final int button_add_contact = 0x7f11005c;

  public static final int button_book_search = 0x7f11005d;

  public static final int button_cancel = 0x7f11005e;

  public static final int button_custom_product_search = 0x7f11005f;

  public static final int button_dial = 0x7f110060;

  public static final int button_email = 0x7f110061;

  public static final int button_get_directions = 0x7f110062;

  public static final int button_mms = 0x7f110063;

  public static final int button_ok = 0x7f110064;

  public static final int button_open_browser = 0x7f110065;

  public static final int button_product_search = 0x7f110066;

  public static final int button_search_book_contents = 0x7f110067;

  public static final int button_share_app = 0x7f110068;

  public static final int button_share_bookmark = 0x7f110069;

  public static final int button_share_by_email = 0x7f11006a;

  public static final int button_share_by_sms = 0x7f11006b;

  public static final int button_share_clipboard = 0x7f11006c;

  public static final int button_share_contact = 0x7f11006d;

  public static final int button_show_map = 0x7f11006e;

  public static final int button_sms = 0x7f11006f;

  public static final int button_web_search = 0x7f110070;

  public static final int button_wifi = 0x7f110071;

  public static final int calculate = 0x7f110072;

  public static final int calculatePrice = 0x7f110073;

  public static final int cancle = 0x7f110074;

  public static final int cardpoint = 0x7f110075;

  public static final int cash_list_title = 0x7f110076;

  public static final int cash_orders = 0x7f110077;

  public static final int cashhelp = 0x7f110078;

  public static final int character_counter_content_description = 0x7f110079;

  public static final int character_counter_overflowed_content_description = 0x7f11007a;

  public static final int character_counter_pattern = 0x7f11007b;

  public static final int chip_text = 0x7f11007c;

  public static final int clear_text_end_icon_content_description = 0x7f11007d;

  /**
   * comment_format comes before common at 0x7f: the names match through "comm", and then 'e'
   * (0x65) sorts below 'o' (0x6f). Then common, common_orders and common_service follow, because a
   * shorter prefix comes first and '_' sorts below 's'.
   */
  public static final int comment_format = 0x7f11007e;

  public static final int common = 0x7f11007f;

  public static final int common_orders = 0x7f110080;

  public static final int common_service = 0x7f110081;

  public static final int company_description = 0x7f110082;

  public static final int confirm = 0x7f110083;

  public static final int confirm_copy = 0x7f110084;

  public static final int connect_seting = 0x7f110085;

  public static final int contents_contact = 0x7f110086;

  public static final int contents_email = 0x7f110087;

  public static final int contents_location = 0x7f110088;

  public static final int contents_phone = 0x7f110089;

  public static final int contents_sms = 0x7f11008a;

  public static final int contents_text = 0x7f11008b;

  public static final int copy = 0x7f11008c;

  public static final int cost_daily = 0x7f11008d;

  /**
   * Index 142 (0x8e). covertPointOverLimit comes before createAccountTable at 0x8f because 'o'
   * sorts below 'r' at the second letter. The upper-case letters later in these names play no part
   * in that comparison.
   */
  public static final int covertPointOverLimit = 0x7f11008e;

  public static final int createAccountTable = 0x7f11008f;

  public static final int creatgoodstable = 0x7f110090;

  public static final int creatmaintable = 0x7f110091;

  public static final int customer_add = 0x7f110092;

  public static final int customer_daily = 0x7f110093;

  public static final int daily_incom = 0x7f110094;

  public static final int daily_pay = 0x7f110095;

  public static final int default_port = 0x7f110096;

  public static final int democlose = 0x7f110097;

  public static final int duplicateUnit = 0x7f110098;

  public static final int error_icon_content_description = 0x7f110099;

  public static final int expand_button_title = 0x7f11009a;

  public static final int exposed_dropdown_menu_content_description = 0x7f11009b;

  public static final int fab_transformation_scrim_behavior = 0x7f11009c;

  public static final int fab_transformation_sheet_behavior = 0x7f11009d;

  public static final int feedback = 0x7f11009e;

  public static final int flowcount = 0x7f11009f;

  public static final int forbidden_edit = 0x7f1100a0;

  /**
   * The get names that have an upper-case letter after "get" take indexes 161 to 176 (0xa1 to
   * 0xb0). They come before getlastupdate at 177 (0xb1) because 'A' through 'V' all sort below
   * lower-case 'l'.
   */
  public static final int getAccountDataById = 0x7f1100a1;

  public static final int getBsTjPrice = 0x7f1100a2;

  public static final int getCosPriceSet = 0x7f1100a3;

  public static final int getCosPriceUnit = 0x7f1100a4;

  public static final int getDefaultPrice = 0x7f1100a5;

  public static final int getDeptPrice = 0x7f1100a6;

  public static final int getPriceSet = 0x7f1100a7;

  public static final int getProductTax = 0x7f1100a8;

  public static final int getQuotePrice = 0x7f1100a9;

  public static final int getRetailStorPrice = 0x7f1100aa;

  public static final int getStockCosPrice = 0x7f1100ab;

  public static final int getStockLogPrice = 0x7f1100ac;

  public static final int getStorPrice = 0x7f1100ad;

  public static final int getUnitLogPrice = 0x7f1100ae;

  public static final int getUnitPrice = 0x7f1100af;

  public static final int getVipGoodsPrice = 0x7f1100b0;

  public static final int getlastupdate = 0x7f1100b1;

  public static final int getlistdatabyid = 0x7f1100b2;

  public static final int getmaindatabyid = 0x7f1100b3;

  public static final int getorders = 0x7f1100b4;

  public static final int hasRows = 0x7f1100b5;

  public static final int hide_bottom_view_on_scroll_behavior = 0x7f1100b6;

  public static final int history_clear_one_history_text = 0x7f1100b7;

  public static final int history_clear_text = 0x7f1100b8;

  public static final int history_email_title = 0x7f1100b9;

  public static final int history_empty = 0x7f1100ba;

  public static final int history_empty_detail = 0x7f1100bb;

  public static final int history_send = 0x7f1100bc;

  public static final int history_title = 0x7f1100bd;

  public static final int icon_content_description = 0x7f1100be;

  public static final int illeaglString = 0x7f1100bf;

  public static final int importFlyhd = 0x7f1100c0;

  public static final int income_daily = 0x7f1100c1;

  public static final int inputVerInfo = 0x7f1100c2;

  public static final int input_print_add = 0x7f1100c3;

  public static final int input_server_add = 0x7f1100c4;

  public static final int integerPointWarnning = 0x7f1100c5;

  public static final int loadLocal = 0x7f1100c6;

  public static final int logout_confirm = 0x7f1100c7;

  /**
   * menu60 through menu64 take indexes 200 to 204 (0xc8 to 0xcc). They come before
   * menu_encode_mecard because the digit '6' (0x36) sorts below '_' (0x5f).
   */
  public static final int menu60 = 0x7f1100c8;

  public static final int menu61 = 0x7f1100c9;

  public static final int menu62 = 0x7f1100ca;

  public static final int menu63 = 0x7f1100cb;

  public static final int menu64 = 0x7f1100cc;

  public static final int menu_encode_mecard = 0x7f1100cd;

  public static final int menu_encode_vcard = 0x7f1100ce;

  public static final int menu_help = 0x7f1100cf;

  public static final int menu_history = 0x7f1100d0;

  public static final int menu_settings = 0x7f1100d1;

  public static final int menu_share = 0x7f1100d2;

  /**
   * The msg_ names take indexes 211 to 236 (0xd3 to 0xec), 26 entries. Inside the group, msg_sbc_
   * names come after msg_redirect and before msg_share_ because 'b' sorts below 'h' after the
   * shared "s".
   */
  public static final int msg_bulk_mode_scanned = 0x7f1100d3;

  public static final int msg_camera_framework_bug = 0x7f1100d4;

  public static final int msg_default_format = 0x7f1100d5;

  public static final int msg_default_meta = 0x7f1100d6;

  public static final int msg_default_mms_subject = 0x7f1100d7;

  public static final int msg_default_status = 0x7f1100d8;

  public static final int msg_default_time = 0x7f1100d9;

  public static final int msg_default_type = 0x7f1100da;

  public static final int msg_encode_contents_failed = 0x7f1100db;

  public static final int msg_error = 0x7f1100dc;

  public static final int msg_google_books = 0x7f1100dd;

  public static final int msg_google_product = 0x7f1100de;

  public static final int msg_intent_failed = 0x7f1100df;

  public static final int msg_invalid_value = 0x7f1100e0;

  public static final int msg_redirect = 0x7f1100e1;

  public static final int msg_sbc_book_not_searchable = 0x7f1100e2;

  public static final int msg_sbc_failed = 0x7f1100e3;

  public static final int msg_sbc_no_page_returned = 0x7f1100e4;

  public static final int msg_sbc_page = 0x7f1100e5;

  public static final int msg_sbc_results = 0x7f1100e6;

  public static final int msg_sbc_searching_book = 0x7f1100e7;

  public static final int msg_sbc_snippet_unavailable = 0x7f1100e8;

  public static final int msg_share_explanation = 0x7f1100e9;

  public static final int msg_share_text = 0x7f1100ea;

  public static final int msg_sure = 0x7f1100eb;

  public static final int msg_unmount_usb = 0x7f1100ec;

  /**
   * The mtrl_ names take indexes 237 to 270 (0xed to 0x10e), 34 entries. Most begin with
   * mtrl_picker_, and within that group they are ordered by the text after the prefix.
   */
  public static final int mtrl_badge_numberless_content_description = 0x7f1100ed;

  public static final int mtrl_chip_close_icon_content_description = 0x7f1100ee;

  public static final int mtrl_exceed_max_badge_number_suffix = 0x7f1100ef;

  public static final int mtrl_picker_a11y_next_month = 0x7f1100f0;

  public static final int mtrl_picker_a11y_prev_month = 0x7f1100f1;

  public static final int mtrl_picker_announce_current_selection = 0x7f1100f2;

  public static final int mtrl_picker_cancel = 0x7f1100f3;

  public static final int mtrl_picker_confirm = 0x7f1100f4;

  public static final int mtrl_picker_date_header_selected = 0x7f1100f5;

  public static final int mtrl_picker_date_header_title = 0x7f1100f6;

  public static final int mtrl_picker_date_header_unselected = 0x7f1100f7;

  public static final int mtrl_picker_day_of_week_column_header = 0x7f1100f8;

  public static final int mtrl_picker_invalid_format = 0x7f1100f9;

  public static final int mtrl_picker_invalid_format_example = 0x7f1100fa;

  public static final int mtrl_picker_invalid_format_use = 0x7f1100fb;

  public static final int mtrl_picker_invalid_range = 0x7f1100fc;

  public static final int mtrl_picker_navigate_to_year_description = 0x7f1100fd;

  public static final int mtrl_picker_out_of_range = 0x7f1100fe;

  public static final int mtrl_picker_range_header_only_end_selected = 0x7f1100ff;

  /**
   * Index 256 (0x0100). The low half has just passed 0xff, yet the high half stays 0x7f11. Masking
   * any field in this class with 0xffff0000 therefore gives 0x7f110000.
   */
  public static final int mtrl_picker_range_header_only_start_selected = 0x7f110100;

  public static final int mtrl_picker_range_header_selected = 0x7f110101;

  public static final int mtrl_picker_range_header_title = 0x7f110102;

  public static final int mtrl_picker_range_header_unselected = 0x7f110103;

  public static final int mtrl_picker_save = 0x7f110104;

  public static final int mtrl_picker_text_input_date_hint = 0x7f110105;

  public static final int mtrl_picker_text_input_date_range_end_hint = 0x7f110106;

  public static final int mtrl_picker_text_input_date_range_start_hint = 0x7f110107;

  public static final int mtrl_picker_text_input_day_abbr = 0x7f110108;

  public static final int mtrl_picker_text_input_month_abbr = 0x7f110109;

  public static final int mtrl_picker_text_input_year_abbr = 0x7f11010a;

  public static final int mtrl_picker_toggle_to_calendar_input_mode = 0x7f11010b;

  public static final int mtrl_picker_toggle_to_day_selection = 0x7f11010c;

  public static final int mtrl_picker_toggle_to_text_input_mode = 0x7f11010d;

  public static final int mtrl_picker_toggle_to_year_selection = 0x7f11010e;

  /**
   * Indexes 271, 272 and 273 (0x10f to 0x111) go to multchoose, multi_unit and multscan in that
   * order. After the shared "mult", the next characters 'c' (0x63), 'i' (0x69) and 's' (0x73) set
   * the order.
   */
  public static final int multchoose = 0x7f11010f;

  public static final int multi_unit = 0x7f110110;

  public static final int multscan = 0x7f110111;

  public static final int not_set = 0x7f110112;

  public static final int now_available = 0x7f110113;

  public static final int now_stock = 0x7f110114;

  public static final int number_name = 0x7f110115;

  public static final int offlinetips = 0x7f110116;

  public static final int order_add = 0x7f110117;

  public static final int orderscount = 0x7f110118;

  public static final int other_orders = 0x7f110119;

  public static final int overdraftWanning = 0x7f11011a;

  public static final int password = 0x7f11011b;

  public static final int password_toggle_content_description = 0x7f11011c;

  public static final int path_password_eye = 0x7f11011d;

  public static final int path_password_eye_mask_strike_through = 0x7f11011e;

  public static final int path_password_eye_mask_visible = 0x7f11011f;

  public static final int path_password_strike_through = 0x7f110120;

  public static final int payment_orders = 0x7f110121;

  public static final int permissWarning = 0x7f110122;

  public static final int pointsRateErr = 0x7f110123;

  public static final int pre_payment_orders = 0x7f110124;

  public static final int pre_receive_orders = 0x7f110125;

  /**
   * Index 294 (0x126). preference_copied comes just before the preferences_ group because '_'
   * (0x5f) sorts below 's' (0x73). The preferences_ group then runs from 295 to 335 (0x127 to
   * 0x14f), 41 entries.
   */
  public static final int preference_copied = 0x7f110126;

  public static final int preferences_actions_title = 0x7f110127;

  public static final int preferences_auto_focus_title = 0x7f110128;

  public static final int preferences_auto_open_web_title = 0x7f110129;

  public static final int preferences_bulk_mode_summary = 0x7f11012a;

  public static final int preferences_bulk_mode_title = 0x7f11012b;

  public static final int preferences_copy_to_clipboard_title = 0x7f11012c;

  /**
   * Index 301 (0x12d). The 1D_ names come before Aztec, Data_Matrix, PDF417 and QR because '1'
   * sorts below every letter. 1D_industrial comes before 1D_product because 'i' sorts below 'p'.
   */
  public static final int preferences_decode_1D_industrial_title = 0x7f11012d;

  public static final int preferences_decode_1D_product_title = 0x7f11012e;

  public static final int preferences_decode_Aztec_title = 0x7f11012f;

  public static final int preferences_decode_Data_Matrix_title = 0x7f110130;

  public static final int preferences_decode_PDF417_title = 0x7f110131;

  public static final int preferences_decode_QR_title = 0x7f110132;

  public static final int preferences_decode_product_title = 0x7f110133;

  public static final int preferences_device_bug_workarounds_title = 0x7f110134;

  public static final int preferences_disable_barcode_scene_mode_title = 0x7f110135;

  public static final int preferences_disable_continuous_focus_summary = 0x7f110136;

  public static final int preferences_disable_continuous_focus_title = 0x7f110137;

  public static final int preferences_disable_exposure_title = 0x7f110138;

  public static final int preferences_disable_metering_title = 0x7f110139;

  public static final int preferences_front_light_auto = 0x7f11013a;

  public static final int preferences_front_light_off = 0x7f11013b;

  public static final int preferences_front_light_on = 0x7f11013c;

  public static final int preferences_front_light_summary = 0x7f11013d;

  public static final int preferences_front_light_title = 0x7f11013e;

  public static final int preferences_general_title = 0x7f11013f;

  public static final int preferences_history_summary = 0x7f110140;

  public static final int preferences_history_title = 0x7f110141;

  public static final int preferences_invert_scan_summary = 0x7f110142;

  public static final int preferences_invert_scan_title = 0x7f110143;

  public static final int preferences_name = 0x7f110144;

  public static final int preferences_orientation_title = 0x7f110145;

  public static final int preferences_play_beep_title = 0x7f110146;

  public static final int preferences_remember_duplicates_summary = 0x7f110147;

  public static final int preferences_remember_duplicates_title = 0x7f110148;

  public static final int preferences_result_title = 0x7f110149;

  public static final int preferences_scanning_title = 0x7f11014a;

  public static final int preferences_search_country = 0x7f11014b;

  public static final int preferences_serial_title = 0x7f11014c;

  public static final int preferences_supplemental_summary = 0x7f11014d;

  public static final int preferences_supplemental_title = 0x7f11014e;

  public static final int preferences_vibrate_title = 0x7f11014f;

  /**
   * Index 336 (0x150). priceDialogMsg comes before print_add_tips because the names share "pri"
   * and then 'c' sorts below 'n'. printdemo follows print_format because '_' sorts below 'd'.
   */
  public static final int priceDialogMsg = 0x7f110150;

  public static final int print_add_tips = 0x7f110151;

  public static final int print_format = 0x7f110152;

  public static final int printdemo = 0x7f110153;

  public static final int product_classic = 0x7f110154;

  public static final int product_detal = 0x7f110155;

  public static final int product_lite = 0x7f110156;

  public static final int product_manage_pic = 0x7f110157;

  public static final int product_remain = 0x7f110158;

  public static final int product_store = 0x7f110159;

  public static final int purchase_daily = 0x7f11015a;

  public static final int purchase_order = 0x7f11015b;

  public static final int purchase_orders = 0x7f11015c;

  public static final int purchase_replace = 0x7f11015d;

  public static final int purchase_returns = 0x7f11015e;

  public static final int quit = 0x7f11015f;

  public static final int ranking = 0x7f110160;

  public static final int receive_orders = 0x7f110161;

  public static final int refreshAuthority = 0x7f110162;

  /**
   * The result_ names take indexes 355 to 365 (0x163 to 0x16d), 11 entries. result_address_book is
   * first and result_wifi is last.
   */
  public static final int result_address_book = 0x7f110163;

  public static final int result_calendar = 0x7f110164;

  public static final int result_email_address = 0x7f110165;

  public static final int result_geo = 0x7f110166;

  public static final int result_isbn = 0x7f110167;

  public static final int result_product = 0x7f110168;

  public static final int result_sms = 0x7f110169;

  public static final int result_tel = 0x7f11016a;

  public static final int result_text = 0x7f11016b;

  public static final int result_uri = 0x7f11016c;

  public static final int result_wifi = 0x7f11016d;

  public static final int sales_dayly = 0x7f11016e;

  public static final int sales_order = 0x7f11016f;

  public static final int sales_orders = 0x7f110170;

  public static final int sales_replace = 0x7f110171;

  public static final int sales_returns = 0x7f110172;

  public static final int saveLocal = 0x7f110173;

  public static final int sbc_name = 0x7f110174;

  public static final int scan_tips = 0x7f110175;

  public static final int search_menu_title = 0x7f110176;

  public static final int serials = 0x7f110177;

  public static final int serviceDisconnect = 0x7f110178;

  public static final int singlechoose = 0x7f110179;

  public static final int sqldatalost = 0x7f11017a;

  /**
   * The srl_ names take indexes 379 to 395 (0x17b to 0x18b), 17 entries. All srl_footer_ names
   * come before all srl_header_ names because 'f' sorts below 'h'.
   */
  public static final int srl_component_falsify = 0x7f11017b;

  public static final int srl_content_empty = 0x7f11017c;

  public static final int srl_footer_failed = 0x7f11017d;

  public static final int srl_footer_finish = 0x7f11017e;

  public static final int srl_footer_loading = 0x7f11017f;

  public static final int srl_footer_nothing = 0x7f110180;

  public static final int srl_footer_pulling = 0x7f110181;

  public static final int srl_footer_refreshing = 0x7f110182;

  public static final int srl_footer_release = 0x7f110183;

  public static final int srl_header_failed = 0x7f110184;

  public static final int srl_header_finish = 0x7f110185;

  public static final int srl_header_loading = 0x7f110186;

  public static final int srl_header_pulling = 0x7f110187;

  public static final int srl_header_refreshing = 0x7f110188;

  public static final int srl_header_release = 0x7f110189;

  public static final int srl_header_secondary = 0x7f11018a;

  public static final int srl_header_update = 0x7f11018b;

  public static final int status_bar_notification_info_overflow = 0x7f11018c;

  /**
   * stockAlterDialogMsg at 397 (0x18d), stockDialogMsg at 398, stockhelp at 399 and stockname at
   * 400 follow this order because 'A' < 'D' < 'h' < 'n' in character code.
   */
  public static final int stockAlterDialogMsg = 0x7f11018d;

  public static final int stockDialogMsg = 0x7f11018e;

  public static final int stockhelp = 0x7f11018f;

  public static final int stockname = 0x7f110190;

  public static final int sumbit = 0x7f110191;

  public static final int summary_collapsed_preference_list = 0x7f110192;

  public static final int ten_thousands = 0x7f110193;

  /**
   * The title_activity_ names take indexes 404 to 411 (0x194 to 0x19b), 8 entries, ordered by the
   * text after the prefix, from audit_list to warnning.
   */
  public static final int title_activity_audit_list = 0x7f110194;

  public static final int title_activity_daily_report = 0x7f110195;

  public static final int title_activity_login = 0x7f110196;

  public static final int title_activity_purchase_detail = 0x7f110197;

  public static final int title_activity_purchase_list = 0x7f110198;

  public static final int title_activity_report = 0x7f110199;

  public static final int title_activity_settings = 0x7f11019a;

  public static final int title_activity_warnning = 0x7f11019b;

  public static final int today_incom = 0x7f11019c;

  public static final int today_pay = 0x7f11019d;

  public static final int today_sales = 0x7f11019e;

  public static final int transfer_orders = 0x7f11019f;

  public static final int tray = 0x7f1101a0;

  public static final int unit = 0x7f1101a1;

  public static final int unitsOverLimits = 0x7f1101a2;

  public static final int update = 0x7f1101a3;

  public static final int useStockPrice = 0x7f1101a4;

  /**
   * Index 421 (0x1a5). v7_preference_off and _on come before version_forbidden at 0x1a7 because
   * '7' (0x37) sorts below 'e'. off comes before on because 'f' sorts below 'n'.
   */
  public static final int v7_preference_off = 0x7f1101a5;

  public static final int v7_preference_on = 0x7f1101a6;

  public static final int version_forbidden = 0x7f1101a7;

  public static final int vipPointOverLimit = 0x7f1101a8;

  public static final int website = 0x7f1101a9;

  public static final int wifi_changing_network = 0x7f1101aa;

  /**
   * The xlistview_ names take indexes 427 to 432 (0x1ab to 0x1b0). The two footer names come
   * before the four header names because 'f' sorts below 'h'.
   */
  public static final int xlistview_footer_hint_normal = 0x7f1101ab;

  public static final int xlistview_footer_hint_ready = 0x7f1101ac;

  public static final int xlistview_header_hint_loading = 0x7f1101ad;

  public static final int xlistview_header_hint_normal = 0x7f1101ae;

  public static final int xlistview_header_hint_ready = 0x7f1101af;

  public static final int xlistview_header_last_time = 0x7f1101b0;

  public static final int yhd_help = 0x7f1101b1;

  /**
   * Last index, 434 (0x1b2), so the value is 2131820544 + 434 = 2131820978. The 435 fields fill
   * 0x7f110000 through 0x7f1101b2 with no gaps and no repeats.
   */
  public static final int ztlist = 0x7f1101b2;

  /**
   * The only constructor is private, so no code outside this class can create an instance. All use
   * goes through the static fields.
   */
  private R$string() {}
}
