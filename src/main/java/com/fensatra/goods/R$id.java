/*
 * Defines a fixed table of 1113 named int constants and no behavior, so nothing here computes or
 * changes a value at run time. The values are consecutive: they start at 2131296256 (0x7F090000)
 * and end at 2131297368 (0x7F090458), and each field is exactly one greater than the field
 * declared before it. The declarations run in String.compareTo order of their names.
 * Uppercase-initial names therefore come first, the underscore sorts between uppercase letters and
 * lowercase letters, and numeric suffixes sort as text rather than as numbers. Every field is a
 * compile-time constant, so classes that read one hold the literal value and can use it as a
 * switch case label.
 */
package com.fensatra.goods;

/**
 * The class is final and its only constructor is private, so it can be neither extended nor
 * instantiated from other classes. Callers read the values as R$id.NAME, and the dollar sign is an
 * ordinary Java identifier character here.
 */
public final class R$id {
  /**
   * This field anchors the sequence. Subtracting 2131296256 from any field's value gives that
   * field's zero-based declaration position; for example, ztname gives 2131297368 − 2131296256 =
   * 1112.
   */
  public static final int ALT = 2131296256;
  
  /**
   * The initializer is a constant expression, so Java inlines 2131296257 into every class that
   * references BOTTOM_END, and such a reference does not trigger initialization of this class.
   * Editing a value here therefore has no effect on those readers until they are recompiled.
   */
  public static final int BOTTOM_END = 2131296257;
  
  /**
   * Because the run has no gaps, the test 2131296256 <= v && v <= 2131297368 accepts exactly the
   * ids declared here. BOTTOM_START (2131296258) passes it, while 2131297369 does not.
   */
  public static final int BOTTOM_START = 2131296258;
  
  /**
   * BondState follows BOTTOM_START because, after the shared "Bo", 'T' (0x54) sorts below 'n'
   * (0x6E). Its value 2131296259 is base + 3.
   */
  public static final int BondState = 2131296259;
  
  public static final int CTRL = 2131296260;
  
  public static final int FUNCTION = 2131296261;
  
  /**
   * FUNCTION comes before this name because uppercase 'U' sorts below lowercase 'i'. Mixed-case
   * names interleave with all-caps names by character code, not by a case-insensitive rule.
   */
  public static final int FixedBehind = 2131296262;
  
  public static final int FixedFront = 2131296263;
  
  /**
   * Constant variables such as META (2131296264) are legal switch case labels. No two fields in
   * this class share a value, so a switch that uses several of them as labels cannot fail to
   * compile because of a duplicate label.
   */
  public static final int META = 2131296264;
  
  public static final int MatchLayout = 2131296265;
  
  /**
   * Comparing an id with == on the int is enough to identify it. SHIFT's 2131296266 differs from
   * the value of every other field in the class.
   */
  public static final int SHIFT = 2131296266;
  
  public static final int SYM = 2131296267;
  
  /**
   * Scale is distinct from the lowercase field scale because Java identifiers are case-sensitive.
   * Scale is 2131296268 (position 12) and scale is 2131296997 (position 741), so the exact
   * spelling decides which value a caller gets.
   */
  public static final int Scale = 2131296268;
  
  /**
   * SearchLayout pairs with searchLayout further down: this one is 2131296269 and that one is
   * 2131297017, 748 positions apart. Using one where the other was meant still compiles and
   * silently yields a different id.
   */
  public static final int SearchLayout = 2131296269;
  
  public static final int TOP_END = 2131296270;
  
  public static final int TOP_START = 2131296271;
  
  /**
   * Translate is the last uppercase-initial name, at position 16 (0x7F090010). The 17
   * uppercase-initial fields occupy positions 0 to 16, and the lowercase run begins with aboutme
   * at 0x7F090011.
   */
  public static final int Translate = 2131296272;
  
  public static final int aboutme = 2131296273;
  
  public static final int aboutuplus = 2131296274;
  
  public static final int abtou_uplus_text = 2131296275;
  
  /**
   * This field sorts ahead of the accessibility_custom_action group because "accessibility_a"
   * compares below "accessibility_c". It sits at position 20, which gives 2131296276.
   */
  public static final int accessibility_action_clickable_span = 2131296276;
  
  /**
   * The 32 fields from _0 to _31 are ordered as text, not as numbers. The order is _0, _1, _10 to
   * _19, _2, _20 to _29, _3, _30, _31, and then _4 to _9.
   */
  public static final int accessibility_custom_action_0 = 2131296277;
  
  public static final int accessibility_custom_action_1 = 2131296278;
  
  /**
   * _10 sits directly after _1, so its value 2131296279 is smaller than the value of _2
   * (2131296289). Adding a suffix number to _0's value therefore does not find the field with that
   * suffix.
   */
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
   * The ten fields _10 to _19 lie between _1 (2131296278) and this field. The gap between _1 and
   * _2 is therefore 11, not 1.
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
  
  /**
   * _31 has the largest suffix in the group but sits only at position 46. _4 to _9 follow it at
   * positions 47 to 52 because '3' sorts before '4'.
   */
  public static final int accessibility_custom_action_31 = 2131296302;
  
  public static final int accessibility_custom_action_4 = 2131296303;
  
  public static final int accessibility_custom_action_5 = 2131296304;
  
  public static final int accessibility_custom_action_6 = 2131296305;
  
  public static final int accessibility_custom_action_7 = 2131296306;
  
  public static final int accessibility_custom_action_8 = 2131296307;
  
  public static final int accessibility_custom_action_9 = 2131296308;
  
  /**
   * accountmoney, accountname and accountno hold 2131296309 to 2131296311 in that order. 'm' sorts
   * before 'n', and then "accountna" sorts before "accountno" because 'a' < 'o'.
   */
  public static final int accountmoney = 2131296309;
  
  public static final int accountname = 2131296310;
  
  public static final int accountno = 2131296311;
  
  /**
   * A name that is a prefix of other names sorts ahead of them. That is why action (2131296312)
   * precedes actionLayout, action_back and actionbtn.
   */
  public static final int action = 2131296312;
  
  /**
   * actionLayout comes before action_back because 'L' (0x4C) is below '_' (0x5F). In this ordering
   * the underscore sorts after uppercase letters and digits but before lowercase letters.
   */
  public static final int actionLayout = 2131296313;
  
  public static final int action_back = 2131296314;
  
  public static final int action_bar = 2131296315;
  
  public static final int action_bar_activity_content = 2131296316;
  
  public static final int action_bar_container = 2131296317;
  
  public static final int action_bar_root = 2131296318;
  
  public static final int action_bar_spinner = 2131296319;
  
  public static final int action_bar_subtitle = 2131296320;
  
  public static final int action_bar_title = 2131296321;
  
  public static final int action_batch = 2131296322;
  
  public static final int action_container = 2131296323;
  
  public static final int action_context_bar = 2131296324;
  
  public static final int action_divider = 2131296325;
  
  public static final int action_image = 2131296326;
  
  public static final int action_menu_divider = 2131296327;
  
  public static final int action_menu_presenter = 2131296328;
  
  public static final int action_mode_bar = 2131296329;
  
  public static final int action_mode_bar_stub = 2131296330;
  
  public static final int action_mode_close_button = 2131296331;
  
  public static final int action_print = 2131296332;
  
  public static final int action_sale_history = 2131296333;
  
  public static final int action_serial = 2131296334;
  
  public static final int action_text = 2131296335;
  
  public static final int action_tray = 2131296336;
  
  public static final int action_unit = 2131296337;
  
  public static final int action_view = 2131296338;
  
  /**
   * actionbtn lands after every action_ name because 'b' sorts above '_'. It sits at position 83,
   * which gives 2131296339.
   */
  public static final int actionbtn = 2131296339;
  
  public static final int actions = 2131296340;
  
  public static final int activity_chooser_view_content = 2131296341;
  
  public static final int activity_goods_add = 2131296342;
  
  public static final int activity_main = 2131296343;
  
  /**
   * add is at position 88, so Integer.toHexString gives "7f090058". Across the whole class the
   * upper four hex digits stay 7f09, and only the lower four change, from 0000 to 0458.
   */
  public static final int add = 2131296344;
  
  public static final int add_batch = 2131296345;
  
  public static final int add_common_modules = 2131296346;
  
  public static final int add_img = 2131296347;
  
  public static final int add_new = 2131296348;
  
  public static final int add_pic = 2131296349;
  
  public static final int addcolumn = 2131296350;
  
  public static final int adderss_basic = 2131296351;
  
  public static final int additions = 2131296352;
  
  public static final int additions_layout = 2131296353;
  
  public static final int address = 2131296354;
  
  public static final int address_layout = 2131296355;
  
  public static final int address_line = 2131296356;
  
  public static final int adress_tv = 2131296357;
  
  public static final int aftdismoney = 2131296358;
  
  public static final int aftdisprice = 2131296359;
  
  public static final int alertTitle = 2131296360;
  
  public static final int alias = 2131296361;
  
  public static final int all = 2131296362;
  
  /**
   * already_pay (2131296363) and alreadypay (2131296364) are neighbours because '_' sorts below
   * 'p'. alreadyprepay follows at 2131296365, since "alreadypa" sorts before "alreadypr".
   */
  public static final int already_pay = 2131296363;
  
  public static final int alreadypay = 2131296364;
  
  public static final int alreadyprepay = 2131296365;
  
  public static final int always = 2131296366;
  
  /**
   * appList (2131296367) precedes apply (2131296368) because uppercase 'L' sorts below lowercase
   * 'l'.
   */
  public static final int appList = 2131296367;
  
  public static final int apply = 2131296368;
  
  public static final int arrDown = 2131296369;
  
  public static final int arrears = 2131296370;
  
  public static final int arrears_date = 2131296371;
  
  public static final int arrow = 2131296372;
  
  public static final int async = 2131296373;
  
  public static final int attachments = 2131296374;
  
  /**
   * auditStatus (2131296375) and audit_stat (2131296376) are different ids that sit one apart,
   * because 'S' sorts below '_'.
   */
  public static final int auditStatus = 2131296375;
  
  public static final int audit_stat = 2131296376;
  
  public static final int authorize = 2131296377;
  
  public static final int auto = 2131296378;
  
  public static final int auto_focus = 2131296379;
  
  public static final int auto_merge = 2131296380;
  
  public static final int available = 2131296381;
  
  public static final int available_btn = 2131296382;
  
  public static final int available_num = 2131296383;
  
  public static final int availablemoney = 2131296384;
  
  public static final int back_iv = 2131296385;
  
  public static final int background = 2131296386;
  
  public static final int backnum = 2131296387;
  
  public static final int balance = 2131296388;
  
  public static final int bank = 2131296389;
  
  public static final int bank_btn = 2131296390;
  
  public static final int bank_number = 2131296391;
  
  /**
   * barCode differs from barcode only in case. barCode is 2131296392 and barcode is 2131296395,
   * and barCodeLayout and barCodeScan fall between them because 'C' sorts before 'c'.
   */
  public static final int barCode = 2131296392;
  
  public static final int barCodeLayout = 2131296393;
  
  public static final int barCodeScan = 2131296394;
  
  /**
   * barcode sits three positions after barCode (139 versus 136). Folding names to one case would
   * map both fields to the same key, so name-keyed handling of these fields has to keep case.
   */
  public static final int barcode = 2131296395;
  
  public static final int barrier = 2131296396;
  
  public static final int basic = 2131296397;
  
  public static final int basic_layout = 2131296398;
  
  public static final int basic_line = 2131296399;
  
  public static final int batch = 2131296400;
  
  public static final int batchinfo = 2131296401;
  
  public static final int batchinfoid = 2131296402;
  
  public static final int batchno = 2131296403;
  
  public static final int beforetext = 2131296404;
  
  public static final int beginning = 2131296405;
  
  public static final int beginpay = 2131296406;
  
  public static final int beginreceive = 2131296407;
  
  public static final int billID = 2131296408;
  
  public static final int billName = 2131296409;
  
  public static final int billStatus = 2131296410;
  
  public static final int billType = 2131296411;
  
  public static final int birthday = 2131296412;
  
  public static final int blankLine = 2131296413;
  
  public static final int blankNum = 2131296414;
  
  public static final int blocking = 2131296415;
  
  public static final int bold = 2131296416;
  
  public static final int bottom = 2131296417;
  
  public static final int bottom_navigation_bar = 2131296418;
  
  public static final int bottomlayout = 2131296419;
  
  public static final int brand = 2131296420;
  
  public static final int btn_file_choice = 2131296421;
  
  public static final int business = 2131296422;
  
  public static final int button = 2131296423;
  
  public static final int buttonPanel = 2131296424;
  
  public static final int cancel_button = 2131296425;
  
  public static final int cancle = 2131296426;
  
  public static final int cardhost = 2131296427;
  
  public static final int cardinfo = 2131296428;
  
  public static final int cardmoney = 2131296429;
  
  public static final int cardno = 2131296430;
  
  public static final int cardpay = 2131296431;
  
  public static final int cardtype = 2131296432;
  
  public static final int cardtypeid = 2131296433;
  
  public static final int cash = 2131296434;
  
  public static final int cash_btn = 2131296435;
  
  public static final int cash_number = 2131296436;
  
  public static final int cash_ppt = 2131296437;
  
  public static final int category = 2131296438;
  
  public static final int cb = 2131296439;
  
  public static final int cb_all = 2131296440;
  
  public static final int center = 2131296441;
  
  public static final int center_horizontal = 2131296442;
  
  public static final int center_vertical = 2131296443;
  
  public static final int centerline = 2131296444;
  
  public static final int chains = 2131296445;
  
  public static final int change = 2131296446;
  
  public static final int charset = 2131296447;
  
  /**
   * checkBox (2131296448) and checkbox (2131296449) differ by one, the smallest possible gap
   * between two names that differ only in case.
   */
  public static final int checkBox = 2131296448;
  
  public static final int checkbox = 2131296449;
  
  public static final int checked = 2131296450;
  
  public static final int chip = 2131296451;
  
  public static final int chip_group = 2131296452;
  
  public static final int choice = 2131296453;
  
  public static final int choiceLayout = 2131296454;
  
  public static final int choose_tv = 2131296455;
  
  public static final int choosecus_tv = 2131296456;
  
  public static final int chronometer = 2131296457;
  
  public static final int clearNum = 2131296458;
  
  public static final int clear_text = 2131296459;
  
  public static final int clerk = 2131296460;
  
  public static final int clerklayout = 2131296461;
  
  public static final int clip_horizontal = 2131296462;
  
  public static final int clip_vertical = 2131296463;
  
  public static final int cloudImport = 2131296464;
  
  public static final int code = 2131296465;
  
  public static final int codeLayout = 2131296466;
  
  public static final int collapseActionView = 2131296467;
  
  public static final int comestock = 2131296468;
  
  public static final int comp = 2131296469;
  
  public static final int companny_rl = 2131296470;
  
  public static final int confirm = 2131296471;
  
  public static final int confirm_button = 2131296472;
  
  public static final int connectset = 2131296473;
  
  public static final int consumemoney = 2131296474;
  
  public static final int consumetimes = 2131296475;
  
  public static final int contact = 2131296476;
  
  public static final int contact_name = 2131296477;
  
  public static final int contactlayout = 2131296478;
  
  public static final int container = 2131296479;
  
  public static final int containlayout = 2131296480;
  
  public static final int containlist = 2131296481;
  
  public static final int content = 2131296482;
  
  public static final int contentPanel = 2131296483;
  
  public static final int control = 2131296484;
  
  public static final int conversion = 2131296485;
  
  public static final int coordinator = 2131296486;
  
  public static final int coordinatorLayout = 2131296487;
  
  public static final int costLayout = 2131296488;
  
  public static final int costMethodSpin = 2131296489;
  
  /**
   * costMoney (2131296490) and cost_money (2131296494) are separate ids four apart. costPrice
   * (2131296491) and cost_price (2131296495) are likewise four apart, so the camel-case and
   * underscore spellings are not interchangeable.
   */
  public static final int costMoney = 2131296490;
  
  public static final int costPrice = 2131296491;
  
  public static final int costTotal = 2131296492;
  
  public static final int costTotal_et = 2131296493;
  
  public static final int cost_money = 2131296494;
  
  public static final int cost_price = 2131296495;
  
  public static final int costspinner = 2131296496;
  
  public static final int countNum = 2131296497;
  
  public static final int credit = 2131296498;
  
  public static final int crop = 2131296499;
  
  /**
   * In this cluster, shorter prefixes and capital letters sort first. cust is at position 244,
   * custNO at 245, cust_comp at 246 and custcard at 247, following the order 'N' < '_' < 'c'.
   */
  public static final int cust = 2131296500;
  
  public static final int custNO = 2131296501;
  
  public static final int cust_comp = 2131296502;
  
  public static final int custcard = 2131296503;
  
  public static final int custinfolayout = 2131296504;
  
  public static final int custlayout = 2131296505;
  
  public static final int custname = 2131296506;
  
  /**
   * custno is separate from custNO (2131296501). It holds 2131296507, six positions later, because
   * cust_comp, custcard, custinfolayout, custlayout and custname sort between the two.
   */
  public static final int custno = 2131296507;
  
  public static final int custom = 2131296508;
  
  public static final int custom1 = 2131296509;
  
  public static final int custom2 = 2131296510;
  
  /**
   * custom3 is at position 255, which gives 2131296511, or 0x7F0900FF. This is the last field
   * whose position fits in one byte, and customPanel, next, carries into 0x7F090100.
   */
  public static final int custom3 = 2131296511;
  
  /**
   * The numbered custom fields precede this one because '3' (0x33) sorts below 'P' (0x50).
   * customPanel's value 2131296512 is base + 256.
   */
  public static final int customPanel = 2131296512;
  
  public static final int customer_tv = 2131296513;
  
  public static final int customertext = 2131296514;
  
  public static final int cut = 2131296515;
  
  public static final int database_name = 2131296516;
  
  public static final int datalayout = 2131296517;
  
  public static final int date = 2131296518;
  
  public static final int date_picker_actions = 2131296519;
  
  public static final int decode = 2131296520;
  
  public static final int decode_failed = 2131296521;
  
  public static final int decode_succeeded = 2131296522;
  
  public static final int decor_content_parent = 2131296523;
  
  public static final int defaultSubmit = 2131296524;
  
  public static final int default_activity_button = 2131296525;
  
  public static final int default_print_set = 2131296526;
  
  public static final int defaultnum = 2131296527;
  
  public static final int del = 2131296528;
  
  public static final int delImage = 2131296529;
  
  public static final int delbtn = 2131296530;
  
  public static final int delivery_date = 2131296531;
  
  public static final int deliveryadd = 2131296532;
  
  public static final int deliverymen = 2131296533;
  
  public static final int deliveryname = 2131296534;
  
  public static final int deliveryphone = 2131296535;
  
  public static final int deliverytel = 2131296536;
  
  public static final int demand_num = 2131296537;
  
  public static final int demo = 2131296538;
  
  public static final int depart = 2131296539;
  
  public static final int departcontaner = 2131296540;
  
  public static final int descript_line = 2131296541;
  
  public static final int description = 2131296542;
  
  public static final int design_bottom_sheet = 2131296543;
  
  public static final int design_menu_item_action_area = 2131296544;
  
  public static final int design_menu_item_action_area_stub = 2131296545;
  
  public static final int design_menu_item_text = 2131296546;
  
  public static final int design_navigation_view = 2131296547;
  
  public static final int detail_settings = 2131296548;
  
  public static final int devicetype = 2131296549;
  
  public static final int dialog_button = 2131296550;
  
  public static final int dimensions = 2131296551;
  
  public static final int direct = 2131296552;
  
  public static final int disableHome = 2131296553;
  
  public static final int discount = 2131296554;
  
  public static final int disprice = 2131296555;
  
  public static final int doc_amont = 2131296556;
  
  public static final int docdate = 2131296557;
  
  public static final int docname = 2131296558;
  
  public static final int docno = 2131296559;
  
  public static final int double_heigth = 2131296560;
  
  public static final int download = 2131296561;
  
  public static final int drawerlayout = 2131296562;
  
  public static final int dropdown_menu = 2131296563;
  
  public static final int droplist = 2131296564;
  
  public static final int edit = 2131296565;
  
  public static final int editItem = 2131296566;
  
  public static final int edit_query = 2131296567;
  
  public static final int email = 2131296568;
  
  public static final int encode_failed = 2131296569;
  
  public static final int encode_succeeded = 2131296570;
  
  public static final int end = 2131296571;
  
  public static final int endtime = 2131296572;
  
  public static final int enterAlways = 2131296573;
  
  public static final int enterAlwaysCollapsed = 2131296574;
  
  public static final int enter_tv = 2131296575;
  
  public static final int erasure = 2131296576;
  
  public static final int exitUntilCollapsed = 2131296577;
  
  public static final int exlayout = 2131296578;
  
  /**
   * After the shared "expand", expand_activities_button, expanded_menu and expandlayout take
   * positions 323 to 325 because '_' < 'e' < 'l'. expected_num follows at 326, since "expe" sorts
   * above "expa".
   */
  public static final int expand_activities_button = 2131296579;
  
  public static final int expanded_menu = 2131296580;
  
  public static final int expandlayout = 2131296581;
  
  public static final int expected_num = 2131296582;
  
  public static final int fab = 2131296583;
  
  public static final int factory = 2131296584;
  
  public static final int factorytext = 2131296585;
  
  public static final int fade = 2131296586;
  
  public static final int fastCode = 2131296587;
  
  public static final int fdsfs = 2131296588;
  
  public static final int feedback = 2131296589;
  
  public static final int fhjgname = 2131296590;
  
  public static final int fhjgname_tv = 2131296591;
  
  public static final int fill = 2131296592;
  
  public static final int fill_horizontal = 2131296593;
  
  public static final int fill_vertical = 2131296594;
  
  public static final int filled = 2131296595;
  
  public static final int filter = 2131296596;
  
  public static final int filter_chip = 2131296597;
  
  public static final int final_line = 2131296598;
  
  public static final int finance_layout = 2131296599;
  
  public static final int first = 2131296600;
  
  public static final int fitToContents = 2131296601;
  
  public static final int fixed = 2131296602;
  
  public static final int floodset = 2131296603;
  
  public static final int forever = 2131296604;
  
  public static final int fragment_container = 2131296605;
  
  public static final int fragment_container_view_tag = 2131296606;
  
  public static final int frame = 2131296607;
  
  public static final int gainbalance = 2131296608;
  
  public static final int getprice = 2131296609;
  
  public static final int ghost_view = 2131296610;
  
  public static final int ghost_view_holder = 2131296611;
  
  public static final int glide_custom_view_target_tag = 2131296612;
  
  public static final int gone = 2131296613;
  
  /**
   * goodname (2131296614), goodsName (2131296616) and goodsname (2131296624) are three different
   * ids. goodname sorts first because its fifth character 'n' is below 's'.
   */
  public static final int goodname = 2131296614;
  
  public static final int goodsImg = 2131296615;
  
  public static final int goodsName = 2131296616;
  
  public static final int goodsTypeSpinner = 2131296617;
  
  public static final int goods_code = 2131296618;
  
  public static final int goodsaddres = 2131296619;
  
  public static final int goodsaddress = 2131296620;
  
  public static final int goodsbasic = 2131296621;
  
  public static final int goodscontact = 2131296622;
  
  public static final int goodsinfo = 2131296623;
  
  public static final int goodsname = 2131296624;
  
  public static final int goodsno = 2131296625;
  
  public static final int goodsselect = 2131296626;
  
  public static final int goodstel = 2131296627;
  
  public static final int goodstype = 2131296628;
  
  public static final int gp = 2131296629;
  
  public static final int gp_rate = 2131296630;
  
  public static final int grandLayout = 2131296631;
  
  public static final int grandNo = 2131296632;
  
  public static final int graph_layout = 2131296633;
  
  public static final int gridView = 2131296634;
  
  public static final int group_divider = 2131296635;
  
  public static final int grouplayout = 2131296636;
  
  public static final int groups = 2131296637;
  
  public static final int handin = 2131296638;
  
  public static final int head = 2131296639;
  
  public static final int headView = 2131296640;
  
  public static final int head_layout = 2131296641;
  
  public static final int head_title = 2131296642;
  
  public static final int headerBlankNum = 2131296643;
  
  public static final int hideable = 2131296644;
  
  public static final int history_pc = 2131296645;
  
  public static final int home = 2131296646;
  
  public static final int homeAsUp = 2131296647;
  
  public static final int horizontalScrollView = 2131296648;
  
  public static final int hw_out = 2131296649;
  
  public static final int icon = 2131296650;
  
  public static final int icon_bank = 2131296651;
  
  public static final int icon_cash = 2131296652;
  
  public static final int icon_frame = 2131296653;
  
  public static final int icon_group = 2131296654;
  
  public static final int icon_stock = 2131296655;
  
  public static final int ifRoom = 2131296656;
  
  public static final int image = 2131296657;
  
  public static final int imageButton = 2131296658;
  
  public static final int imageLayout = 2131296659;
  
  public static final int imageRadio = 2131296660;
  
  /**
   * The imageView group covers positions 405 to 416, which is 12 fields. Sorted as text, the order
   * is imageView, imageView1, imageView12 to imageView15, imageView2, imageView20, imageView25,
   * imageView3, imageView4 and imageView8.
   */
  public static final int imageView = 2131296661;
  
  public static final int imageView1 = 2131296662;
  
  public static final int imageView12 = 2131296663;
  
  public static final int imageView13 = 2131296664;
  
  public static final int imageView14 = 2131296665;
  
  public static final int imageView15 = 2131296666;
  
  public static final int imageView2 = 2131296667;
  
  public static final int imageView20 = 2131296668;
  
  public static final int imageView25 = 2131296669;
  
  public static final int imageView3 = 2131296670;
  
  public static final int imageView4 = 2131296671;
  
  public static final int imageView8 = 2131296672;
  
  public static final int img = 2131296673;
  
  public static final int importComp = 2131296674;
  
  public static final int importDd = 2131296675;
  
  public static final int importDdLayout = 2131296676;
  
  public static final int in_out = 2131296677;
  
  public static final int in_out_rate = 2131296678;
  
  public static final int include = 2131296679;
  
  public static final int incomeacctext = 2131296680;
  
  public static final int index = 2131296681;
  
  public static final int indication = 2131296682;
  
  public static final int indicator = 2131296683;
  
  public static final int info = 2131296684;
  
  public static final int infoLayout = 2131296685;
  
  public static final int inputLayout = 2131296686;
  
  public static final int inputMoney = 2131296687;
  
  public static final int inputNum = 2131296688;
  
  public static final int input_value = 2131296689;
  
  public static final int inputlayout = 2131296690;
  
  public static final int inspectionnum = 2131296691;
  
  public static final int instoremoney = 2131296692;
  
  public static final int instoreprice = 2131296693;
  
  public static final int invisible = 2131296694;
  
  public static final int isgifts = 2131296695;
  
  public static final int isrecevied = 2131296696;
  
  public static final int issuingdate = 2131296697;
  
  public static final int italic = 2131296698;
  
  public static final int itemName = 2131296699;
  
  public static final int item_image = 2131296700;
  
  public static final int item_name = 2131296701;
  
  public static final int item_title = 2131296702;
  
  public static final int item_touch_helper_previous_elevation = 2131296703;
  
  public static final int itemlayout = 2131296704;
  
  public static final int itemlogo = 2131296705;
  
  public static final int itemtext = 2131296706;
  
  public static final int labeled = 2131296707;
  
  public static final int largeLabel = 2131296708;
  
  public static final int launch_product_query = 2131296709;
  
  public static final int layout = 2131296710;
  
  public static final int layout_clk = 2131296711;
  
  public static final int ledger_layout = 2131296712;
  
  public static final int left = 2131296713;
  
  public static final int limitTimes = 2131296714;
  
  public static final int line = 2131296715;
  
  public static final int line1 = 2131296716;
  
  public static final int line3 = 2131296717;
  
  /**
   * The linearLayout group covers positions 462 to 481, which is 20 fields. linearLayout9, the
   * highest single-digit suffix, comes last at 2131296737, after linearLayout23.
   */
  public static final int linearLayout = 2131296718;
  
  public static final int linearLayout10 = 2131296719;
  
  public static final int linearLayout11 = 2131296720;
  
  public static final int linearLayout12 = 2131296721;
  
  public static final int linearLayout16 = 2131296722;
  
  public static final int linearLayout17 = 2131296723;
  
  public static final int linearLayout18 = 2131296724;
  
  public static final int linearLayout19 = 2131296725;
  
  public static final int linearLayout2 = 2131296726;
  
  public static final int linearLayout20 = 2131296727;
  
  public static final int linearLayout21 = 2131296728;
  
  public static final int linearLayout22 = 2131296729;
  
  public static final int linearLayout23 = 2131296730;
  
  public static final int linearLayout3 = 2131296731;
  
  public static final int linearLayout4 = 2131296732;
  
  public static final int linearLayout5 = 2131296733;
  
  public static final int linearLayout6 = 2131296734;
  
  public static final int linearLayout7 = 2131296735;
  
  public static final int linearLayout8 = 2131296736;
  
  public static final int linearLayout9 = 2131296737;
  
  public static final int list = 2131296738;
  
  public static final int listMode = 2131296739;
  
  public static final int listView = 2131296740;
  
  public static final int list_item = 2131296741;
  
  public static final int ll_aftdismoney = 2131296742;
  
  public static final int ll_discount = 2131296743;
  
  public static final int ll_isgifts = 2131296744;
  
  public static final int ll_top = 2131296745;
  
  public static final int loaction_tv = 2131296746;
  
  public static final int loadLocal = 2131296747;
  
  public static final int localData = 2131296748;
  
  public static final int login = 2131296749;
  
  /**
   * mainLayout is 2131296750 and mainlayout, declared next, is 2131296751. Only the case of one
   * letter separates the two fields.
   */
  public static final int mainLayout = 2131296750;
  
  public static final int mainlayout = 2131296751;
  
  public static final int maker = 2131296752;
  
  public static final int map_view = 2131296753;
  
  public static final int masked = 2131296754;
  
  public static final int master_settings = 2131296755;
  
  public static final int material_barcode = 2131296756;
  
  public static final int material_code = 2131296757;
  
  public static final int material_name = 2131296758;
  
  public static final int membername = 2131296759;
  
  public static final int memberprice = 2131296760;
  
  public static final int menu = 2131296761;
  
  public static final int menu_audit = 2131296762;
  
  public static final int menu_bill = 2131296763;
  
  public static final int menu_home = 2131296764;
  
  public static final int menu_reportform = 2131296765;
  
  public static final int menu_set = 2131296766;
  
  public static final int menulist = 2131296767;
  
  /**
   * merge_btn is at position 512, so its value 2131296768 equals 0x7F090200.
   */
  public static final int merge_btn = 2131296768;
  
  public static final int message = 2131296769;
  
  public static final int middle = 2131296770;
  
  public static final int mini = 2131296771;
  
  public static final int minus = 2131296772;
  
  public static final int mms = 2131296773;
  
  public static final int mmslayout = 2131296774;
  
  public static final int model = 2131296775;
  
  public static final int modeswitch = 2131296776;
  
  public static final int money = 2131296777;
  
  public static final int moneylayout = 2131296778;
  
  public static final int month = 2131296779;
  
  public static final int month_grid = 2131296780;
  
  public static final int month_navigation_bar = 2131296781;
  
  public static final int month_navigation_fragment_toggle = 2131296782;
  
  public static final int month_navigation_next = 2131296783;
  
  public static final int month_navigation_previous = 2131296784;
  
  public static final int month_title = 2131296785;
  
  public static final int monthhead = 2131296786;
  
  public static final int more = 2131296787;
  
  public static final int morePrice = 2131296788;
  
  public static final int moreinfo = 2131296789;
  
  public static final int mtrl_calendar_day_selector_frame = 2131296790;
  
  public static final int mtrl_calendar_days_of_week = 2131296791;
  
  public static final int mtrl_calendar_frame = 2131296792;
  
  public static final int mtrl_calendar_main_pane = 2131296793;
  
  public static final int mtrl_calendar_months = 2131296794;
  
  public static final int mtrl_calendar_selection_frame = 2131296795;
  
  public static final int mtrl_calendar_text_input_frame = 2131296796;
  
  public static final int mtrl_calendar_year_selector_frame = 2131296797;
  
  public static final int mtrl_card_checked_layer_id = 2131296798;
  
  public static final int mtrl_child_content_container = 2131296799;
  
  public static final int mtrl_internal_children_alpha_tag = 2131296800;
  
  public static final int mtrl_picker_fullscreen = 2131296801;
  
  public static final int mtrl_picker_header = 2131296802;
  
  public static final int mtrl_picker_header_selection_text = 2131296803;
  
  public static final int mtrl_picker_header_title_and_selection = 2131296804;
  
  public static final int mtrl_picker_header_toggle = 2131296805;
  
  public static final int mtrl_picker_text_input_date = 2131296806;
  
  public static final int mtrl_picker_text_input_range_end = 2131296807;
  
  public static final int mtrl_picker_text_input_range_start = 2131296808;
  
  public static final int mtrl_picker_title_text = 2131296809;
  
  public static final int multadd = 2131296810;
  
  public static final int multi_unit = 2131296811;
  
  /**
   * multiply is the middle field of the class, with 556 fields before it and 556 after it. Its
   * value is 2131296812.
   */
  public static final int multiply = 2131296812;
  
  public static final int name = 2131296813;
  
  public static final int nameLayout = 2131296814;
  
  public static final int navigation_header_container = 2131296815;
  
  public static final int netset = 2131296816;
  
  public static final int never = 2131296817;
  
  public static final int newgoods = 2131296818;
  
  public static final int neworder = 2131296819;
  
  public static final int no = 2131296820;
  
  public static final int noScroll = 2131296821;
  
  public static final int none = 2131296822;
  
  public static final int normal = 2131296823;
  
  public static final int note = 2131296824;
  
  public static final int notelayout = 2131296825;
  
  public static final int notes = 2131296826;
  
  public static final int notes1 = 2131296827;
  
  public static final int notes2 = 2131296828;
  
  public static final int notes3 = 2131296829;
  
  /**
   * notes, notes1, notes2 and notes3 precede notesLayout because digits sort below uppercase
   * letters. notesLayout sits at position 574, which gives 2131296830.
   */
  public static final int notesLayout = 2131296830;
  
  public static final int notification_background = 2131296831;
  
  public static final int notification_main_column = 2131296832;
  
  public static final int notification_main_column_container = 2131296833;
  
  public static final int number = 2131296834;
  
  public static final int numberName = 2131296835;
  
  public static final int number_value = 2131296836;
  
  public static final int numberlayout = 2131296837;
  
  public static final int numbertext = 2131296838;
  
  public static final int off = 2131296839;
  
  public static final int offadd = 2131296840;
  
  public static final int offdata_state = 2131296841;
  
  public static final int offine = 2131296842;
  
  public static final int offline_mode = 2131296843;
  
  public static final int offline_order_num = 2131296844;
  
  public static final int on = 2131296845;
  
  public static final int order_date = 2131296846;
  
  public static final int order_defult = 2131296847;
  
  public static final int order_list = 2131296848;
  
  public static final int order_money = 2131296849;
  
  public static final int order_no = 2131296850;
  
  public static final int order_time = 2131296851;
  
  public static final int order_type = 2131296852;
  
  public static final int ordercard = 2131296853;
  
  public static final int ordercount = 2131296854;
  
  public static final int orderdate = 2131296855;
  
  public static final int orderdiscount = 2131296856;
  
  public static final int orderlayout = 2131296857;
  
  public static final int ordername = 2131296858;
  
  public static final int orderno = 2131296859;
  
  public static final int ordernoinfo = 2131296860;
  
  public static final int orderpoint = 2131296861;
  
  public static final int ordersno = 2131296862;
  
  public static final int orderstat = 2131296863;
  
  public static final int ordertype = 2131296864;
  
  public static final int org = 2131296865;
  
  public static final int origin = 2131296866;
  
  public static final int otherInfo = 2131296867;
  
  public static final int out_money = 2131296868;
  
  public static final int out_num = 2131296869;
  
  public static final int out_rb = 2131296870;
  
  public static final int outdate = 2131296871;
  
  public static final int outfactory = 2131296872;
  
  public static final int outline = 2131296873;
  
  public static final int outpricerate = 2131296874;
  
  public static final int outstockmoney = 2131296875;
  
  public static final int outstore = 2131296876;
  
  public static final int outstorenum = 2131296877;
  
  public static final int outstoreprice = 2131296878;
  
  public static final int outstorepricetext = 2131296879;
  
  public static final int outstoretext = 2131296880;
  
  public static final int outtime = 2131296881;
  
  public static final int overdraw = 2131296882;
  
  public static final int packed = 2131296883;
  
  public static final int parallax = 2131296884;
  
  public static final int parent = 2131296885;
  
  public static final int parentLayout = 2131296886;
  
  public static final int parentPanel = 2131296887;
  
  public static final int parent_ll = 2131296888;
  
  public static final int parent_matrix = 2131296889;
  
  public static final int password = 2131296890;
  
  public static final int password_toggle = 2131296891;
  
  public static final int pay_account = 2131296892;
  
  public static final int pay_money = 2131296893;
  
  public static final int pay_term = 2131296894;
  
  public static final int payaccounttext = 2131296895;
  
  public static final int paybalance = 2131296896;
  
  public static final int peekHeight = 2131296897;
  
  public static final int percent = 2131296898;
  
  public static final int phone = 2131296899;
  
  public static final int phone_layout = 2131296900;
  
  public static final int pic = 2131296901;
  
  public static final int pic_gridview = 2131296902;
  
  public static final int picked = 2131296903;
  
  public static final int pin = 2131296904;
  
  public static final int point = 2131296905;
  
  public static final int points = 2131296906;
  
  public static final int pointslayout = 2131296907;
  
  public static final int popmms = 2131296908;
  
  public static final int poptel = 2131296909;
  
  public static final int portnum = 2131296910;
  
  public static final int postcode = 2131296911;
  
  public static final int postfix = 2131296912;
  
  /**
   * preferentialLayout (2131296913) precedes preferentials (2131296914) because 'L' sorts below
   * 's' after the shared thirteen characters.
   */
  public static final int preferentialLayout = 2131296913;
  
  public static final int preferentials = 2131296914;
  
  public static final int prefix = 2131296915;
  
  public static final int preview_view = 2131296916;
  
  public static final int price = 2131296917;
  
  public static final int priceName = 2131296918;
  
  public static final int priceinfo = 2131296919;
  
  public static final int pricelayout = 2131296920;
  
  public static final int pricerate = 2131296921;
  
  public static final int pricetracked = 2131296922;
  
  public static final int print = 2131296923;
  
  public static final int printNum = 2131296924;
  
  public static final int print_types = 2131296925;
  
  public static final int pro_bill_no = 2131296926;
  
  public static final int pro_code = 2131296927;
  
  public static final int pro_name = 2131296928;
  
  public static final int process = 2131296929;
  
  public static final int product_cs = 2131296930;
  
  public static final int product_detail = 2131296931;
  
  public static final int product_name = 2131296932;
  
  public static final int product_remain_text = 2131296933;
  
  public static final int progressBar = 2131296934;
  
  public static final int progress_circular = 2131296935;
  
  public static final int progress_horizontal = 2131296936;
  
  public static final int psddel = 2131296937;
  
  public static final int puchasetext = 2131296938;
  
  public static final int purch_name = 2131296939;
  
  public static final int purchase_type = 2131296940;
  
  public static final int purin = 2131296941;
  
  public static final int purin_rate = 2131296942;
  
  public static final int qcset = 2131296943;
  
  public static final int qrcode = 2131296944;
  
  /**
   * qrsacn and qrscan are separate fields one apart, at 2131296945 and 2131296946. After "qrs",
   * 'a' sorts before 'c'.
   */
  public static final int qrsacn = 2131296945;
  
  public static final int qrscan = 2131296946;
  
  public static final int quarter = 2131296947;
  
  public static final int quit = 2131296948;
  
  public static final int radio = 2131296949;
  
  public static final int radios = 2131296950;
  
  public static final int radiosLayout = 2131296951;
  
  public static final int rank = 2131296952;
  
  public static final int rank_layout = 2131296953;
  
  public static final int ratio = 2131296954;
  
  public static final int receivebalance = 2131296955;
  
  public static final int received = 2131296956;
  
  public static final int recentpp = 2131296957;
  
  public static final int recentprice = 2131296958;
  
  public static final int recentsp = 2131296959;
  
  public static final int recyclerView = 2131296960;
  
  public static final int recycler_view = 2131296961;
  
  public static final int refresh = 2131296962;
  
  public static final int relativeLayout = 2131296963;
  
  public static final int relativeLayout2 = 2131296964;
  
  public static final int relete = 2131296965;
  
  public static final int relocation_iv = 2131296966;
  
  public static final int remain = 2131296967;
  
  public static final int remark_et = 2131296968;
  
  public static final int remark_name = 2131296969;
  
  public static final int remark_tv = 2131296970;
  
  public static final int remoteNO = 2131296971;
  
  public static final int reset = 2131296972;
  
  public static final int restart_preview = 2131296973;
  
  public static final int retailprice = 2131296974;
  
  public static final int return_scan_result = 2131296975;
  
  public static final int rg = 2131296976;
  
  public static final int right = 2131296977;
  
  public static final int right_icon = 2131296978;
  
  public static final int right_side = 2131296979;
  
  public static final int rounded = 2131296980;
  
  public static final int salenum = 2131296981;
  
  public static final int sales_info = 2131296982;
  
  public static final int sales_name = 2131296983;
  
  public static final int sales_phone = 2131296984;
  
  public static final int sales_receivables = 2131296985;
  
  public static final int sales_store = 2131296986;
  
  public static final int sales_store_rate = 2131296987;
  
  public static final int sales_tel = 2131296988;
  
  public static final int sales_telphone = 2131296989;
  
  public static final int saleslayout = 2131296990;
  
  public static final int saveAndUpload = 2131296991;
  
  public static final int saveLocal = 2131296992;
  
  public static final int save_non_transition_alpha = 2131296993;
  
  public static final int save_overlay_view = 2131296994;
  
  public static final int save_tv = 2131296995;
  
  public static final int saveadd = 2131296996;
  
  public static final int scale = 2131296997;
  
  public static final int scan = 2131296998;
  
  public static final int scanEdit = 2131296999;
  
  /**
   * scanEditText holds exactly 2131297000, at position 744 (0x2E8), and scanEdit just before it
   * holds 2131296999.
   */
  public static final int scanEditText = 2131297000;
  
  public static final int scanFocus = 2131297001;
  
  public static final int scanFocusText = 2131297002;
  
  public static final int scannerView = 2131297003;
  
  public static final int scanset = 2131297004;
  
  public static final int scansetLyaout = 2131297005;
  
  public static final int screen = 2131297006;
  
  /**
   * scrolResult is longer than scroll yet comes before it, because 'R' sorts below 'l' at the
   * sixth character. Its value is 2131297007 and scroll's is 2131297008.
   */
  public static final int scrolResult = 2131297007;
  
  public static final int scroll = 2131297008;
  
  public static final int scrollIndicatorDown = 2131297009;
  
  public static final int scrollIndicatorUp = 2131297010;
  
  public static final int scrollText = 2131297011;
  
  public static final int scrollView = 2131297012;
  
  /**
   * scrollView3 (2131297013) precedes scrollable (2131297014) because uppercase 'V' sorts below
   * lowercase 'a'.
   */
  public static final int scrollView3 = 2131297013;
  
  public static final int scrollable = 2131297014;
  
  public static final int scrolllayout = 2131297015;
  
  public static final int search = 2131297016;
  
  public static final int searchLayout = 2131297017;
  
  public static final int search_badge = 2131297018;
  
  public static final int search_bar = 2131297019;
  
  public static final int search_book_contents_failed = 2131297020;
  
  public static final int search_book_contents_succeeded = 2131297021;
  
  public static final int search_button = 2131297022;
  
  public static final int search_close_btn = 2131297023;
  
  /**
   * search_edit_frame is at position 768, so its value 2131297024 is 0x7F090300.
   */
  public static final int search_edit_frame = 2131297024;
  
  public static final int search_go_btn = 2131297025;
  
  public static final int search_mag_icon = 2131297026;
  
  public static final int search_plate = 2131297027;
  
  public static final int search_src_text = 2131297028;
  
  public static final int search_text = 2131297029;
  
  public static final int search_voice_btn = 2131297030;
  
  public static final int sec_num = 2131297031;
  
  public static final int sec_rate = 2131297032;
  
  public static final int second = 2131297033;
  
  public static final int seekbar = 2131297034;
  
  public static final int seekbar_value = 2131297035;
  
  public static final int select_dialog_listview = 2131297036;
  
  public static final int select_layout = 2131297037;
  
  public static final int selected = 2131297038;
  
  public static final int serialManger = 2131297039;
  
  public static final int serialNum = 2131297040;
  
  public static final int serialNumManSpin = 2131297041;
  
  public static final int serialScan = 2131297042;
  
  public static final int server_add = 2131297043;
  
  public static final int server_address = 2131297044;
  
  public static final int server_portnum = 2131297045;
  
  public static final int setting = 2131297046;
  
  public static final int sex = 2131297047;
  
  public static final int sf = 2131297048;
  
  public static final int share = 2131297049;
  
  public static final int shareSoft = 2131297050;
  
  public static final int shelflife = 2131297051;
  
  public static final int shelflifeoutdate = 2131297052;
  
  public static final int shelflifetime = 2131297053;
  
  public static final int shopmoney = 2131297054;
  
  public static final int shoptime = 2131297055;
  
  public static final int shortcut = 2131297056;
  
  public static final int showCustom = 2131297057;
  
  public static final int showHome = 2131297058;
  
  public static final int showName = 2131297059;
  
  public static final int showTitle = 2131297060;
  
  public static final int showdemobtn = 2131297061;
  
  public static final int showpic = 2131297062;
  
  public static final int showpic_btn = 2131297063;
  
  public static final int showpictext = 2131297064;
  
  public static final int shtel = 2131297065;
  
  public static final int sign_rb = 2131297066;
  
  public static final int signin_tv = 2131297067;
  
  public static final int signnum_tv = 2131297068;
  
  public static final int signout_tv = 2131297069;
  
  public static final int single = 2131297070;
  
  /**
   * singleSer_Num (2131297071) falls between single and singleadd because 'S' sorts below 'a'.
   */
  public static final int singleSer_Num = 2131297071;
  
  public static final int singleadd = 2131297072;
  
  public static final int skipCollapsed = 2131297073;
  
  public static final int slide = 2131297074;
  
  public static final int smallLabel = 2131297075;
  
  public static final int snackbar_action = 2131297076;
  
  public static final int snackbar_text = 2131297077;
  
  public static final int snap = 2131297078;
  
  public static final int snapMargins = 2131297079;
  
  public static final int spacer = 2131297080;
  
  public static final int span_test = 2131297081;
  
  public static final int spec = 2131297082;
  
  public static final int spentmoney = 2131297083;
  
  public static final int spinner = 2131297084;
  
  public static final int split_action_bar = 2131297085;
  
  public static final int spread = 2131297086;
  
  public static final int spread_inside = 2131297087;
  
  public static final int src_atop = 2131297088;
  
  public static final int src_in = 2131297089;
  
  public static final int src_over = 2131297090;
  
  public static final int srl_classics_arrow = 2131297091;
  
  public static final int srl_classics_center = 2131297092;
  
  public static final int srl_classics_progress = 2131297093;
  
  public static final int srl_classics_title = 2131297094;
  
  public static final int srl_classics_update = 2131297095;
  
  public static final int staffnaeme = 2131297096;
  
  public static final int standard = 2131297097;
  
  public static final int start = 2131297098;
  
  public static final int starttime = 2131297099;
  
  public static final int statusName = 2131297100;
  
  public static final int status_layout = 2131297101;
  
  public static final int status_view = 2131297102;
  
  public static final int stock = 2131297103;
  
  /**
   * stockInfo (2131297104) and stockinfo (2131297115) are eleven apart. Every stock_ field sorts
   * between them, because '_' lies between 'I' and 'i'.
   */
  public static final int stockInfo = 2131297104;
  
  /**
   * stockName, stock_name and stockname hold 2131297105, 2131297108 and 2131297116, so each of the
   * three spellings selects a different value.
   */
  public static final int stockName = 2131297105;
  
  public static final int stock_btn = 2131297106;
  
  public static final int stock_hw = 2131297107;
  
  public static final int stock_name = 2131297108;
  
  public static final int stock_num = 2131297109;
  
  public static final int stock_number = 2131297110;
  
  public static final int stock_ppt = 2131297111;
  
  public static final int stock_search = 2131297112;
  
  public static final int stock_text = 2131297113;
  
  public static final int stockch = 2131297114;
  
  public static final int stockinfo = 2131297115;
  
  public static final int stockname = 2131297116;
  
  public static final int stocknum = 2131297117;
  
  public static final int stockshow = 2131297118;
  
  public static final int stocktext = 2131297119;
  
  public static final int store = 2131297120;
  
  public static final int store_name = 2131297121;
  
  public static final int storedvalue = 2131297122;
  
  public static final int storenum = 2131297123;
  
  public static final int storenumb = 2131297124;
  
  public static final int storenumber = 2131297125;
  
  public static final int stretch = 2131297126;
  
  public static final int strictly = 2131297127;
  
  public static final int sub = 2131297128;
  
  public static final int submenuarrow = 2131297129;
  
  public static final int submit = 2131297130;
  
  public static final int submitText = 2131297131;
  
  public static final int submit_area = 2131297132;
  
  public static final int supplier_name = 2131297133;
  
  public static final int switchBtn = 2131297134;
  
  public static final int switchWidget = 2131297135;
  
  public static final int switch_insert_end = 2131297136;
  
  public static final int switch_merge = 2131297137;
  
  public static final int sync = 2131297138;
  
  public static final int tabLayout = 2131297139;
  
  public static final int tabMode = 2131297140;
  
  public static final int tabStrip = 2131297141;
  
  /**
   * tables_status (2131297142) precedes tabsLayout (2131297143) because "tabl" sorts below "tabs".
   * tabStrip comes earlier still, since 'S' sorts below 'l'.
   */
  public static final int tables_status = 2131297142;
  
  public static final int tabsLayout = 2131297143;
  
  public static final int tag_accessibility_actions = 2131297144;
  
  public static final int tag_accessibility_clickable_spans = 2131297145;
  
  public static final int tag_accessibility_heading = 2131297146;
  
  public static final int tag_accessibility_pane_title = 2131297147;
  
  public static final int tag_screen_reader_focusable = 2131297148;
  
  public static final int tag_transition_group = 2131297149;
  
  public static final int tag_unhandled_key_event_manager = 2131297150;
  
  public static final int tag_unhandled_key_listeners = 2131297151;
  
  public static final int tax = 2131297152;
  
  public static final int taxLayout = 2131297153;
  
  public static final int taxMoney = 2131297154;
  
  public static final int taxMoneyName = 2131297155;
  
  public static final int taxName = 2131297156;
  
  public static final int taxPrice = 2131297157;
  
  public static final int taxPriceName = 2131297158;
  
  public static final int taxTotal = 2131297159;
  
  public static final int taxTotal_et = 2131297160;
  
  public static final int taxValue = 2131297161;
  
  public static final int taxspinner = 2131297162;
  
  public static final int tel = 2131297163;
  
  public static final int tel_layout = 2131297164;
  
  public static final int tell = 2131297165;
  
  public static final int tellayout = 2131297166;
  
  public static final int telphone = 2131297167;
  
  public static final int test_checkbox_android_button_tint = 2131297168;
  
  public static final int test_checkbox_app_button_tint = 2131297169;
  
  public static final int text = 2131297170;
  
  public static final int text1 = 2131297171;
  
  public static final int text2 = 2131297172;
  
  public static final int textEnd = 2131297173;
  
  public static final int textInputLayout = 2131297174;
  
  public static final int textRadio = 2131297175;
  
  public static final int textSpacerNoButtons = 2131297176;
  
  public static final int textSpacerNoTitle = 2131297177;
  
  public static final int textStart = 2131297178;
  
  /**
   * The textView group covers positions 923 to 997, which is 75 fields. Because the suffixes sort
   * as text, textView1 and then textView10 to textView18 come directly after this field.
   */
  public static final int textView = 2131297179;
  
  public static final int textView1 = 2131297180;
  
  public static final int textView10 = 2131297181;
  
  public static final int textView11 = 2131297182;
  
  public static final int textView12 = 2131297183;
  
  public static final int textView13 = 2131297184;
  
  public static final int textView14 = 2131297185;
  
  public static final int textView15 = 2131297186;
  
  public static final int textView16 = 2131297187;
  
  public static final int textView17 = 2131297188;
  
  public static final int textView18 = 2131297189;
  
  /**
   * textView18 (2131297189) is followed directly by textView2 (2131297190). The suffix number does
   * not predict a field's value.
   */
  public static final int textView2 = 2131297190;
  
  public static final int textView20 = 2131297191;
  
  public static final int textView21 = 2131297192;
  
  public static final int textView22 = 2131297193;
  
  public static final int textView23 = 2131297194;
  
  public static final int textView24 = 2131297195;
  
  /**
   * textView26 follows textView24 with a difference of one (2131297195 to 2131297196). Adjacent
   * suffixes do not imply adjacent values, and adjacent values do not imply adjacent suffixes.
   */
  public static final int textView26 = 2131297196;
  
  public static final int textView27 = 2131297197;
  
  public static final int textView28 = 2131297198;
  
  public static final int textView29 = 2131297199;
  
  public static final int textView3 = 2131297200;
  
  public static final int textView30 = 2131297201;
  
  public static final int textView31 = 2131297202;
  
  public static final int textView32 = 2131297203;
  
  public static final int textView33 = 2131297204;
  
  public static final int textView34 = 2131297205;
  
  public static final int textView35 = 2131297206;
  
  public static final int textView36 = 2131297207;
  
  public static final int textView37 = 2131297208;
  
  public static final int textView38 = 2131297209;
  
  public static final int textView39 = 2131297210;
  
  public static final int textView4 = 2131297211;
  
  public static final int textView40 = 2131297212;
  
  public static final int textView41 = 2131297213;
  
  public static final int textView42 = 2131297214;
  
  public static final int textView44 = 2131297215;
  
  public static final int textView45 = 2131297216;
  
  public static final int textView46 = 2131297217;
  
  public static final int textView47 = 2131297218;
  
  public static final int textView49 = 2131297219;
  
  public static final int textView5 = 2131297220;
  
  public static final int textView51 = 2131297221;
  
  public static final int textView52 = 2131297222;
  
  public static final int textView53 = 2131297223;
  
  public static final int textView54 = 2131297224;
  
  public static final int textView55 = 2131297225;
  
  public static final int textView56 = 2131297226;
  
  public static final int textView59 = 2131297227;
  
  public static final int textView6 = 2131297228;
  
  public static final int textView60 = 2131297229;
  
  public static final int textView61 = 2131297230;
  
  public static final int textView62 = 2131297231;
  
  public static final int textView63 = 2131297232;
  
  public static final int textView65 = 2131297233;
  
  public static final int textView66 = 2131297234;
  
  public static final int textView67 = 2131297235;
  
  public static final int textView68 = 2131297236;
  
  public static final int textView69 = 2131297237;
  
  public static final int textView7 = 2131297238;
  
  public static final int textView70 = 2131297239;
  
  public static final int textView71 = 2131297240;
  
  public static final int textView72 = 2131297241;
  
  public static final int textView73 = 2131297242;
  
  public static final int textView74 = 2131297243;
  
  public static final int textView75 = 2131297244;
  
  public static final int textView76 = 2131297245;
  
  public static final int textView78 = 2131297246;
  
  public static final int textView79 = 2131297247;
  
  public static final int textView8 = 2131297248;
  
  public static final int textView81 = 2131297249;
  
  public static final int textView82 = 2131297250;
  
  public static final int textView83 = 2131297251;
  
  public static final int textView84 = 2131297252;
  
  /**
   * textView9 is the last of its group, at 2131297253. text_input_end_icon follows it because '_'
   * sorts above 'V'.
   */
  public static final int textView9 = 2131297253;
  
  public static final int text_input_end_icon = 2131297254;
  
  public static final int text_input_start_icon = 2131297255;
  
  /**
   * text_view, textView and textview are three different fields, holding 2131297256, 2131297179
   * and 2131297260.
   */
  public static final int text_view = 2131297256;
  
  public static final int textinput_counter = 2131297257;
  
  public static final int textinput_error = 2131297258;
  
  public static final int textinput_helper_text = 2131297259;
  
  public static final int textview = 2131297260;
  
  public static final int time = 2131297261;
  
  public static final int times = 2131297262;
  
  public static final int tips = 2131297263;
  
  public static final int tipsinfo = 2131297264;
  
  public static final int title = 2131297265;
  
  public static final int titleDividerNoCustom = 2131297266;
  
  public static final int title_layout = 2131297267;
  
  public static final int title_template = 2131297268;
  
  public static final int titlecolum = 2131297269;
  
  public static final int today = 2131297270;
  
  public static final int today_bar = 2131297271;
  
  public static final int today_in = 2131297272;
  
  public static final int today_in_btn = 2131297273;
  
  public static final int today_pay = 2131297274;
  
  public static final int today_pay_btn = 2131297275;
  
  public static final int today_purchase = 2131297276;
  
  public static final int today_purchase_btn = 2131297277;
  
  public static final int today_sale_btn = 2131297278;
  
  public static final int today_sales = 2131297279;
  
  /**
   * today_total is at position 1024, which gives 2131297280, or 0x7F090400.
   */
  public static final int today_total = 2131297280;
  
  public static final int todayhead = 2131297281;
  
  public static final int todaylayout = 2131297282;
  
  public static final int toolbar = 2131297283;
  
  public static final int top = 2131297284;
  
  public static final int topPanel = 2131297285;
  
  public static final int total = 2131297286;
  
  public static final int totalDisMoney = 2131297287;
  
  public static final int totalGiftsMoney = 2131297288;
  
  /**
   * totalMoney, total_money and totalmoney are distinct fields holding 2131297289, 2131297291 and
   * 2131297294.
   */
  public static final int totalMoney = 2131297289;
  
  public static final int totalTaxMoney = 2131297290;
  
  public static final int total_money = 2131297291;
  
  public static final int totalcount = 2131297292;
  
  public static final int totalcredit = 2131297293;
  
  public static final int totalmoney = 2131297294;
  
  public static final int totalnum = 2131297295;
  
  public static final int touch_outside = 2131297296;
  
  public static final int trace = 2131297297;
  
  public static final int transition_current_scene = 2131297298;
  
  public static final int transition_layout_save = 2131297299;
  
  public static final int transition_position = 2131297300;
  
  public static final int transition_scene_layoutid_cache = 2131297301;
  
  public static final int transition_transform = 2131297302;
  
  public static final int tray_layout = 2131297303;
  
  public static final int tray_name = 2131297304;
  
  public static final int tray_text = 2131297305;
  
  public static final int tv = 2131297306;
  
  public static final int tv_file_path = 2131297307;
  
  public static final int type = 2131297308;
  
  public static final int type_tv = 2131297309;
  
  public static final int typeinfo = 2131297310;
  
  public static final int typeinfo_text = 2131297311;
  
  public static final int typename = 2131297312;
  
  public static final int unchecked = 2131297313;
  
  public static final int uniform = 2131297314;
  
  public static final int unit = 2131297315;
  
  public static final int unitinfo = 2131297316;
  
  public static final int unitname = 2131297317;
  
  public static final int unitno = 2131297318;
  
  public static final int unittype = 2131297319;
  
  public static final int unlabeled = 2131297320;
  
  public static final int up = 2131297321;
  
  public static final int update = 2131297322;
  
  public static final int updatetime = 2131297323;
  
  public static final int useLogo = 2131297324;
  
  /**
   * Reading this field by reflection with R$id.class.getField("username").getInt(null) returns
   * 2131297325. getField matches names case-sensitively, so the name "userName" throws
   * NoSuchFieldException.
   */
  public static final int username = 2131297325;
  
  public static final int usernamedel = 2131297326;
  
  public static final int v_contact = 2131297327;
  
  public static final int v_name = 2131297328;
  
  public static final int v_note = 2131297329;
  
  public static final int v_tel = 2131297330;
  
  /**
   * validDate (2131297331) and validdate (2131297332) are neighbours because 'D' sorts before 'd'.
   */
  public static final int validDate = 2131297331;
  
  public static final int validdate = 2131297332;
  
  public static final int value = 2131297333;
  
  public static final int vane = 2131297334;
  
  public static final int vendor = 2131297335;
  
  public static final int vendor_contact = 2131297336;
  
  public static final int vendor_name = 2131297337;
  
  public static final int vendor_no = 2131297338;
  
  public static final int vendor_tel = 2131297339;
  
  public static final int vendor_telphone = 2131297340;
  
  public static final int version = 2131297341;
  
  public static final int view = 2131297342;
  
  public static final int view2 = 2131297343;
  
  public static final int view3 = 2131297344;
  
  public static final int view4 = 2131297345;
  
  public static final int view_offset_helper = 2131297346;
  
  public static final int view_pager = 2131297347;
  
  /**
   * viewfinder_view (2131297348) precedes viewpage (2131297349) because "viewf" sorts below
   * "viewp".
   */
  public static final int viewfinder_view = 2131297348;
  
  public static final int viewpage = 2131297349;
  
  public static final int visible = 2131297350;
  
  public static final int visible_removing_fragment_view_tag = 2131297351;
  
  public static final int week = 2131297352;
  
  public static final int withText = 2131297353;
  
  public static final int wrap = 2131297354;
  
  public static final int wrap_content = 2131297355;
  
  public static final int xlistview_footer_content = 2131297356;
  
  public static final int xlistview_footer_hint_textview = 2131297357;
  
  public static final int xlistview_footer_progressbar = 2131297358;
  
  public static final int xlistview_header_arrow = 2131297359;
  
  public static final int xlistview_header_content = 2131297360;
  
  public static final int xlistview_header_hint_textview = 2131297361;
  
  public static final int xlistview_header_progressbar = 2131297362;
  
  public static final int xlistview_header_text = 2131297363;
  
  public static final int xlistview_header_time = 2131297364;
  
  public static final int yanhuonum = 2131297365;
  
  /**
   * zeroFilter is at position 1110, which gives 2131297366. "ze" sorts below "zt", so it precedes
   * both zt fields.
   */
  public static final int zeroFilter = 2131297366;
  
  /**
   * zt_del (2131297367) precedes ztname because '_' sorts below 'n'.
   */
  public static final int zt_del = 2131297367;
  
  /**
   * ztname holds the largest value, 2131297368, which is 16186279 below Integer.MAX_VALUE. No
   * field here is negative, and the difference between any two fields stays within ±1112.
   */
  public static final int ztname = 2131297368;
  
  /**
   * This is the only constructor and it is empty, so new R$id() compiles only inside this class.
   * All values live in static constants, which need no instance to be read.
   */
  private R$id() {}
}
