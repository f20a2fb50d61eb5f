/*
 * Collects int ids under fixed names so other code can refer to them by name. ScannerManager uses
 * preview_view and viewfinder_view to look up views inside ScannerView with findViewById. It also
 * uses restart_preview as the code of a delayed handler message. Each field is a static final int
 * set to a constant, so the Java compiler copies its value into every class that reads it. A
 * changed value only takes effect after those classes are recompiled too.
 */
package com.renlalix.scanner;

/**
 * Only static constants are declared, so callers read them through the class name and never need
 * an instance. Every value is distinct and lies between 2131296276 and 2131297355. Keep new values
 * distinct, because a lookup or message test that compares ints cannot tell two equal ids apart.
 */
public final class ResourceIds {
    /**
     * This is the first and lowest value, 2131296276. Apart from status_view further down, each
     * later constant holds a higher value than the one before it.
     */
    public static final int accessibility_action_clickable_span = 2131296276;
    /**
     * The numbered custom actions run 0 through 31 in the text order of their names, not numeric
     * order, so 1 is followed by 10 to 19 before 2 appears. Their values are consecutive, from
     * 2131296277 for 0 to 2131296308 for 9.
     */
    public static final int accessibility_custom_action_0 = 2131296277;
    public static final int accessibility_custom_action_1 = 2131296278;
    public static final int accessibility_custom_action_10 = 2131296279;
    public static final int accessibility_custom_action_11 = 2131296280;
    public static final int accessibility_custom_action_12 = 2131296281;
    public static final int accessibility_custom_action_13 = 2131296282;
    public static final int accessibility_custom_action_14 = 2131296283;
    public static final int accessibility_custom_action_15 = 2131296284;
    public static final int accessibility_custom_action_16 = 2131296285;
    public static final int accessibility_custom_action_17 = 2131296286;
    public static final int accessibility_custom_action_18 = 2131296287;
    public static final int accessibility_custom_action_19 = 2131296288;
    /**
     * Worked example of that order: _0 is 2131296277 and _1 is 2131296278, and _10 to _19 take the
     * next ten values. That puts _2 at 2131296289, twelve above _0, so a value cannot be computed
     * as a base plus the action number.
     */
    public static final int accessibility_custom_action_2 = 2131296289;
    public static final int accessibility_custom_action_20 = 2131296290;
    public static final int accessibility_custom_action_21 = 2131296291;
    public static final int accessibility_custom_action_22 = 2131296292;
    public static final int accessibility_custom_action_23 = 2131296293;
    public static final int accessibility_custom_action_24 = 2131296294;
    public static final int accessibility_custom_action_25 = 2131296295;
    public static final int accessibility_custom_action_26 = 2131296296;
    public static final int accessibility_custom_action_27 = 2131296297;
    public static final int accessibility_custom_action_28 = 2131296298;
    public static final int accessibility_custom_action_29 = 2131296299;
    public static final int accessibility_custom_action_3 = 2131296300;
    public static final int accessibility_custom_action_30 = 2131296301;
    public static final int accessibility_custom_action_31 = 2131296302;
    public static final int accessibility_custom_action_4 = 2131296303;
    public static final int accessibility_custom_action_5 = 2131296304;
    public static final int accessibility_custom_action_6 = 2131296305;
    public static final int accessibility_custom_action_7 = 2131296306;
    public static final int accessibility_custom_action_8 = 2131296307;
    public static final int accessibility_custom_action_9 = 2131296308;
    /**
     * From here on the values have gaps, for example 2131296321 for action_bar_title and then
     * 2131296323 for action_container. No code should walk these ids as a continuous range or
     * assume the next id is one higher.
     */
    public static final int action_bar = 2131296315;
    public static final int action_bar_activity_content = 2131296316;
    public static final int action_bar_container = 2131296317;
    public static final int action_bar_root = 2131296318;
    public static final int action_bar_spinner = 2131296319;
    public static final int action_bar_subtitle = 2131296320;
    public static final int action_bar_title = 2131296321;
    public static final int action_container = 2131296323;
    public static final int action_context_bar = 2131296324;
    public static final int action_divider = 2131296325;
    public static final int action_image = 2131296326;
    public static final int action_menu_divider = 2131296327;
    public static final int action_menu_presenter = 2131296328;
    public static final int action_mode_bar = 2131296329;
    public static final int action_mode_bar_stub = 2131296330;
    public static final int action_mode_close_button = 2131296331;
    public static final int action_text = 2131296335;
    public static final int actions = 2131296340;
    public static final int activity_chooser_view_content = 2131296341;
    public static final int add = 2131296344;
    public static final int alertTitle = 2131296360;
    public static final int async = 2131296373;
    public static final int auto = 2131296378;
    public static final int blocking = 2131296415;
    public static final int bottom = 2131296417;
    public static final int buttonPanel = 2131296424;
    public static final int center = 2131296441;
    public static final int checkbox = 2131296449;
    public static final int checked = 2131296450;
    public static final int chronometer = 2131296457;
    public static final int container = 2131296479;
    public static final int content = 2131296482;
    public static final int contentPanel = 2131296483;
    public static final int coordinator = 2131296486;
    public static final int custom = 2131296508;
    public static final int customPanel = 2131296512;
    /**
     * decode, decode_failed and decode_succeeded hold three adjacent values, 2131296520 to
     * 2131296522, but nothing shown depends on that adjacency, so treat each as a separate id.
     */
    public static final int decode = 2131296520;
    public static final int decode_failed = 2131296521;
    public static final int decode_succeeded = 2131296522;
    public static final int decor_content_parent = 2131296523;
    public static final int default_activity_button = 2131296525;
    public static final int design_bottom_sheet = 2131296543;
    public static final int design_menu_item_action_area = 2131296544;
    public static final int design_menu_item_action_area_stub = 2131296545;
    public static final int design_menu_item_text = 2131296546;
    public static final int design_navigation_view = 2131296547;
    public static final int dialog_button = 2131296550;
    public static final int edit_query = 2131296567;
    public static final int end = 2131296571;
    public static final int expand_activities_button = 2131296579;
    public static final int expanded_menu = 2131296580;
    public static final int fill = 2131296592;
    public static final int filled = 2131296595;
    public static final int fixed = 2131296602;
    public static final int forever = 2131296604;
    public static final int ghost_view = 2131296610;
    public static final int gone = 2131296613;
    public static final int group_divider = 2131296635;
    public static final int home = 2131296646;
    public static final int icon = 2131296650;
    public static final int icon_frame = 2131296653;
    public static final int icon_group = 2131296654;
    public static final int image = 2131296657;
    public static final int info = 2131296684;
    public static final int invisible = 2131296694;
    public static final int italic = 2131296698;
    public static final int item_touch_helper_previous_elevation = 2131296703;
    public static final int labeled = 2131296707;
    public static final int largeLabel = 2131296708;
    public static final int launch_product_query = 2131296709;
    public static final int left = 2131296713;
    /**
     * line1 and line3 take the adjacent values 2131296716 and 2131296717, and nothing here is
     * named line2, so a name pattern does not guarantee that a matching constant exists.
     */
    public static final int line1 = 2131296716;
    public static final int line3 = 2131296717;
    public static final int listMode = 2131296739;
    public static final int list_item = 2131296741;
    public static final int masked = 2131296754;
    public static final int message = 2131296769;
    public static final int mini = 2131296771;
    public static final int mtrl_child_content_container = 2131296799;
    public static final int mtrl_internal_children_alpha_tag = 2131296800;
    public static final int multiply = 2131296812;
    public static final int navigation_header_container = 2131296815;
    public static final int none = 2131296822;
    public static final int normal = 2131296823;
    public static final int notification_background = 2131296831;
    public static final int notification_main_column = 2131296832;
    public static final int notification_main_column_container = 2131296833;
    public static final int off = 2131296839;
    public static final int on = 2131296845;
    public static final int outline = 2131296873;
    public static final int packed = 2131296883;
    public static final int parallax = 2131296884;
    public static final int parent = 2131296885;
    public static final int parentPanel = 2131296887;
    public static final int parent_matrix = 2131296889;
    public static final int percent = 2131296898;
    public static final int pin = 2131296904;
    /**
     * ScannerManager passes this id to findViewById in both onResume and onPause and stores the
     * result in a SurfaceView variable, so the view carrying it must be a SurfaceView. A view of
     * another type fails with ClassCastException at that assignment. If no view has this id,
     * findViewById yields null and the getHolder call that follows throws.
     */
    public static final int preview_view = 2131296916;
    public static final int progress_circular = 2131296935;
    public static final int progress_horizontal = 2131296936;
    public static final int quit = 2131296948;
    public static final int radio = 2131296949;
    public static final int recycler_view = 2131296961;
    /**
     * ScannerManager.initCamera2 sends this as the what code of an empty message, 2000
     * milliseconds after the camera driver opens. The receiving handler can tell this message from
     * others only by this int.
     */
    public static final int restart_preview = 2131296973;
    public static final int return_scan_result = 2131296975;
    public static final int right = 2131296977;
    public static final int right_icon = 2131296978;
    public static final int right_side = 2131296979;
    public static final int save_non_transition_alpha = 2131296993;
    public static final int screen = 2131297006;
    public static final int scrollIndicatorDown = 2131297009;
    public static final int scrollIndicatorUp = 2131297010;
    public static final int scrollView = 2131297012;
    public static final int scrollable = 2131297014;
    public static final int search_badge = 2131297018;
    public static final int search_bar = 2131297019;
    public static final int search_button = 2131297022;
    public static final int search_close_btn = 2131297023;
    public static final int search_edit_frame = 2131297024;
    public static final int search_go_btn = 2131297025;
    public static final int search_mag_icon = 2131297026;
    public static final int search_plate = 2131297027;
    public static final int search_src_text = 2131297028;
    public static final int search_voice_btn = 2131297030;
    public static final int seekbar = 2131297034;
    public static final int seekbar_value = 2131297035;
    public static final int select_dialog_listview = 2131297036;
    public static final int selected = 2131297038;
    public static final int shortcut = 2131297056;
    public static final int smallLabel = 2131297075;
    public static final int snackbar_action = 2131297076;
    public static final int snackbar_text = 2131297077;
    public static final int spacer = 2131297080;
    /**
     * Declaration order carries no meaning here. status_view, 2131297102, sits between spacer,
     * 2131297080, and spinner, 2131297084, the one place where values do not rise with position.
     * Each constant is read by name, so moving this line changes nothing.
     */
    public static final int status_view = 2131297102;
    public static final int spinner = 2131297084;
    public static final int split_action_bar = 2131297085;
    public static final int spread = 2131297086;
    public static final int spread_inside = 2131297087;
    public static final int src_atop = 2131297088;
    public static final int src_in = 2131297089;
    public static final int src_over = 2131297090;
    public static final int start = 2131297098;
    public static final int stretch = 2131297126;
    public static final int submenuarrow = 2131297129;
    public static final int submit_area = 2131297132;
    public static final int switchWidget = 2131297135;
    public static final int tabMode = 2131297140;
    public static final int tag_accessibility_actions = 2131297144;
    public static final int tag_accessibility_clickable_spans = 2131297145;
    public static final int tag_accessibility_heading = 2131297146;
    public static final int tag_accessibility_pane_title = 2131297147;
    public static final int tag_screen_reader_focusable = 2131297148;
    public static final int tag_transition_group = 2131297149;
    public static final int tag_unhandled_key_event_manager = 2131297150;
    public static final int tag_unhandled_key_listeners = 2131297151;
    public static final int text = 2131297170;
    public static final int text2 = 2131297172;
    public static final int textSpacerNoButtons = 2131297176;
    public static final int textSpacerNoTitle = 2131297177;
    public static final int textinput_counter = 2131297257;
    public static final int textinput_error = 2131297258;
    public static final int textinput_helper_text = 2131297259;
    public static final int time = 2131297261;
    public static final int title = 2131297265;
    public static final int titleDividerNoCustom = 2131297266;
    public static final int title_template = 2131297268;
    public static final int top = 2131297284;
    public static final int topPanel = 2131297285;
    public static final int touch_outside = 2131297296;
    public static final int transition_current_scene = 2131297298;
    public static final int transition_layout_save = 2131297299;
    public static final int transition_position = 2131297300;
    public static final int transition_scene_layoutid_cache = 2131297301;
    public static final int transition_transform = 2131297302;
    public static final int unchecked = 2131297313;
    public static final int uniform = 2131297314;
    public static final int unlabeled = 2131297320;
    public static final int up = 2131297321;
    public static final int view_offset_helper = 2131297346;
    /**
     * ScannerManager.getViewfinderView returns the findViewById result for this id as a
     * ViewfinderView, so the view carrying it inside ScannerView must be of that type. If no view
     * carries it, the method returns null.
     */
    public static final int viewfinder_view = 2131297348;
    public static final int visible = 2131297350;
    public static final int wrap = 2131297354;
    /**
     * This is the last and highest value in the class, 2131297355. A new constant needs a name not
     * already declared here, since Java rejects two fields with one name, and a value distinct
     * from all those above.
     */
    public static final int wrap_content = 2131297355;


}
