/*
 * Holds the string keys for login details, account-set switching and settings values. Key texts
 * differ in case and form, so callers must use these constants as written. The private constructor
 * prevents instances.
 */
package entry;

/**
 * 登录界面和设置界面用到的所有数据项KEY
 */
public final class SettingKeys {

    //登录信息
    public static final String GRANT_NO ="telnumber";
    public static final String USER_ID ="UserId";//用户ID
    public static final String UID ="Uid";//UID
    public static final String USER_NAME ="username";//用户名
    public static final String U_PLUS = "Isbs";//是否有U+
    public static final String PASSWORD="password";//密码
    public static final String PT_CODE = "PTCODE";//平台编号
    public static final String REMEMBER = "remamber";//是否记住密码(0 否 1 是)

    //切帐套
    public static final String ZT_CODE = "Ztcode";//帐套编号
    public static final String ZT_NAME = "Ztname";//帐套名称
    public static final String ZT_FILE = "File";
    public static final String ZT_TEXT = "ZtNumber";
    public static final String DEMO_LOGIN = "isdemo";//是否是Demo登录

    //设置界面
    public static final String PRO_CODE = "Proname";
    public static final String SERVICE_ADD="neturladd";//服务器地址
    public static final String PRO_PLATFORM = "platform";//平台软件名
    public static final String EMPOLYEE="empname";//操作员
    /**
     * The key text is just ID, which is unlike the constant name, so searching for the constant
     * finds its uses better than the text does.
     */
    public static final String EMPOLYEE_ID="ID";//操作员ID
    public static final String PREFIX_CODE="prefixCode";//商品条码前缀
    public static final String SHOWN_AVAIL_NUM = "isshowvail";//前台开单是否显示可用量(0 否 1 是)
    public static final String SHOWN_STOCK_NUM = "showstock";//显示仓库库存
    /**
     * Unlike the other 0/1 flags here, a value of 0 means the pictures are shown.
     */
    public static final String SHOWN_PICS = "goodspicmode";//是否显示商品图片(0 显示 1 不显示)
    public static final String CLOUD_PRINT = "cloud_print";//是否使用云打印(0 否 1 是)
    public static final String DEFAULT_NUMBER="defaultnum";//全局默认出售数量
    public static final String MERGE_GOODS="automerge";
    public static final String OFFLINE="offlinemode";

    /**
     * Distinct from DEMO_LOGIN, whose key is isdemo, so the two are different entries.
     */
    public static final String DEMO="demo";



    /**
     * Private, so the class is used only for its constants.
     */
    private SettingKeys() {
    }
}
