/*
 * Lets the user enter a server host and port, checks them against the server's test endpoint, and
 * remembers them. The current address and a JSON list of past addresses are kept in app
 * preferences. onCreate reads both to fill the fields and to back a drop-down popup of past
 * addresses. A successful check saves the address, clears the stored login fields, puts the
 * address at the top of the history and reopens Login with a reset flag. A separate edit button,
 * which acts only when an address was already saved, replaces the authorization code by logging in
 * with the new one.
 */
package com.fensatra.t1fxzyb.activity;

import adapters.DataAdapter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.fensatra.light.R;
import com.fensatra.goods.AppConfig;

import api.ApiClient;
import api.NetApis;

import entry.BaseResponse;
import entry.Token;

import io.reactivex.Observable;

import org.json.JSONArray;
import org.json.JSONException;

import utils.BillUtils;
import utils.CommonUtils;
import utils.ConfigLoader;
import utils.DialogUtils;
import utils.PreferenceHelper;

public class Connectset extends BaseActivity implements View.OnClickListener {
    private EditText addressEdit;
    private EditText portEdit;
    private LinearLayout dropLayout;
    private ListView dropListView;
    /**
     * Created on the first showDropDown call and reused afterwards, so it is null until the
     * drop-down has been opened once.
     */
    private PopupWindow dropPopup;
    private DataAdapter<String> addressAdapter;
    /**
     * Holds the history parsed in onCreate, or an empty array when none could be read; saves write
     * the adapter's items, not this array.
     */
    private JSONArray addressList;

    private void fillServerFields(String neturladd){
        if (!BillUtils.isEmptyValue(neturladd)){
            String[] addparts = neturladd.split(":");
            addressEdit.setText(addparts[0]);
            if (addparts.length > 1)
                portEdit.setText(addparts[1]);
            else
                portEdit.setText("32021");
        }
    }

    private void showDropDown(){
        if (dropPopup == null) {
            // The popup width is taken from dropLayout when the popup is first built and is not
            // recomputed on later shows.
            dropPopup = new PopupWindow(dropListView, dropLayout.getWidth(), ViewGroup.
                    LayoutParams.WRAP_CONTENT, true);
            dropPopup.setBackgroundDrawable(new BitmapDrawable());
            dropPopup.setFocusable(false);
            dropPopup.setOutsideTouchable(true);
        }
        // update() is applied before showAsDropDown so a reused popup is re-laid out before it is
        // anchored under dropLayout again.
        dropPopup.update();
        dropPopup.showAsDropDown(dropLayout);
    }

    /**
     * Writes the adapter's whole item list as one JSON array string under "neturladdlist", the key
     * onCreate reads back; apply() persists it asynchronously.
     */
    private void saveAddressList(){
        SharedPreferences appPreferences = PreferenceHelper.getAppPreferences(Connectset.this);
        SharedPreferences.Editor editor = appPreferences.edit();
        JSONArray jsonArray = new JSONArray(addressAdapter.getItems());
        editor.putString("neturladdlist", jsonArray.toString());
        editor.apply();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.droplist:
                showDropDown();
                break;
            case R.id.saveadd:
                // Ports above 65535 are rejected here, before any loading indicator or request
                // starts.
                if (CommonUtils.toInt(portEdit.getText().toString()) > 65535){
                    DialogUtils.showToast(this, "端口号超出范围1000-65535！");
                    return;
                }

                // An empty host field makes the save button do nothing, with no message.
                if (addressEdit.getText().length() != 0) {
                    showLoading();
                    // A blank port falls back to 32021, so host "srv" with an empty port gives
                    // "srv:32021".
                    String neturladd = BillUtils.concatAll(addressEdit.getText().toString(), ":",
                            TextUtils.isEmpty(portEdit.getText().toString()) ? "32021" :
                                    portEdit.getText().toString());
                    Observable.just(neturladd).map((String s) -> ApiClient.createApi("http://"+s, true))
                            .flatMap((NetApis netApis) -> netApis.getTest())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe((BaseResponse response) -> {
                                    // An exception thrown inside this consumer is routed by RxJava
                                    // to the error consumer below, so nothing after this line runs
                                    // and loading is dismissed there.
                                    response.requireSuccess();
                                    SharedPreferences appPreferences = PreferenceHelper.getAppPreferences(getApplicationContext());
                                    SharedPreferences.Editor editor = appPreferences.edit();

                                    // Saving a new server blanks the stored account fields and
                                    // turns off remember-me and offline mode, so the next Login
                                    // starts without the old server's session data.
                                    editor.putString("neturladd", neturladd);
                                    editor.putString("Ztname", "");
                                    editor.putString("ZtNumber", "");
                                    editor.putString("Ztcode", "");
                                    editor.putString("username", "");
                                    editor.putBoolean("remamber", false);
                                    editor.putBoolean("offlinemode", false);
                                    editor.apply();

                                    // The live base HTTP address is switched at once only when the
                                    // app is not in offline mode.
                                    if (!BaseApplication.isOffMode())
                                        BaseApplication.setBaseHttp(neturladd);
                                    if (addressAdapter != null) {
                                        // With add-to-top on, the address goes to the head of the
                                        // history; the flag is turned off again so later adds,
                                        // such as those in onCreate, keep appending.
                                        addressAdapter.setAddToTop(true);
                                        addressAdapter.add(neturladd);
                                        addressAdapter.setAddToTop(false);
                                        saveAddressList();
                                    }
                                    dismissLoading();
                                    DialogUtils.showToast(Connectset.this,"已成功设置服务器地址");
                                    // Cached configuration is cleared before Login starts with
                                    // reset=true, and this screen is finished so Back does not
                                    // return to it.
                                    ConfigLoader.clearCache();
                                    Intent intent = new Intent(Connectset.this, Login.class);
                                    intent.putExtra("reset", true);
                                    startActivity(intent);
                                    finish();
                            }, (Throwable throwable) -> {
                                    // Network errors and failed responses both end up here:
                                    // loading is hidden and the error is shown as a toast.
                                    dismissLoading();
                                    DialogUtils.showErrorToast(Connectset.this, throwable);
                            }).isDisposed();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filterVisible = false;
        titleClickable = false;
        actionVisible = false;
        titleText = "服务器设置";
        addressEdit = (EditText) findViewById(R.id.address);
        addressEdit.setHint("请录入手机服务器地址");
        portEdit = (EditText) findViewById(R.id.portnum);
        dropLayout = (LinearLayout) findViewById(R.id.droplist);
        SharedPreferences appPreferences = PreferenceHelper.getAppPreferences(this);
        // The current address fills the input fields; the history list under "neturladdlist" is
        // loaded separately below.
        String neturladd = appPreferences.getString("neturladd", "");
        fillServerFields(neturladd);
        String neturlvalue = appPreferences.getString("neturladdlist", "");
        // Each row shows one saved address; tapping the row fills the fields from it, and the
        // delete icon removes it, saves the list at once and calls showDropDown again when the
        // list becomes empty.
        addressAdapter = new DataAdapter<String>(this) {
            @Override
            public int getLayoutId() {
                return R.layout.serversadditem;
            }

            @Override
            public void bindHolder(ViewHolder holder, final int position) {
                TextView textView = (TextView) holder.findView(R.id.address);
                ImageView imageButton = (ImageView) holder.findView(R.id.delbtn);
                LinearLayout linearLayout = (LinearLayout) holder.findView(R.id.layout);
                textView.setText(getItem(position));
                // The position is captured when the row is bound, so the listeners act on the item
                // at that index.
                linearLayout.setOnClickListener(v -> onAddressSelected(position));
                imageButton.setOnClickListener(v -> {
                    tryRemoveAt(position);
                    saveAddressList();
                    if (getCount() == 0){
                        showDropDown();
                    }
                });
            }
        };
        // Malformed JSON is only printed and skipped, which leaves the history empty.
        if (!TextUtils.isEmpty(neturlvalue)) {
            try {
                addressList = new JSONArray(neturlvalue);

                if (addressList.length() > 0) {
                    for (int i = 0; i < addressList.length(); i++) {
                        addressAdapter.add(addressList.getString(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (addressList == null)addressList = new JSONArray();
        dropListView = new ListView(this);
        dropListView.setAdapter(addressAdapter);
        dropLayout.setOnClickListener(this);
        findViewById(R.id.saveadd).setOnClickListener(this);

        dropListView.setBackgroundResource(R.drawable.lineboxnofocus);
        TextView textView = (TextView) findViewById(R.id.appList);
        textView.setVisibility(View.VISIBLE);
        // Opens the URL from the appList string resource through a browser chooser.
        textView.setOnClickListener((v)->{
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(getString(R.string.appList));
            intent.setData(content_url);
            String title ="选择浏览器";
            // Create intent to show the chooser dialog.
            Intent chooser = Intent.createChooser(intent, title);
            if (chooser != null) {
                startActivity(chooser);
            }
        });
        // The authorization area is shown only in demo mode, but its label is always filled from
        // the stored "telnumber" value.
        if (AppConfig.demoMode){
            findViewById(R.id.grandLayout).setVisibility(View.VISIBLE);
        }
        ((TextView)findViewById(R.id.grandNo)).setText(String.format("授权码:%s", PreferenceHelper.getAppValue(this, "telnumber", "")));
        // neturladd is the address read from preferences when the screen was created, so the
        // button does nothing when no address had been saved.
        findViewById(R.id.edit).setOnClickListener(v -> {
            if (!neturladd.isEmpty()){
                DialogUtils.showTextInputDialog(this, "请录入新授权码", InputType.TYPE_CLASS_TEXT, true,(s, abort) -> {
                    // A cancelled dialog returns silently; confirming with empty text shows a
                    // toast instead.
                    if (abort || s.isEmpty()){
                        if (!abort)
                            DialogUtils.showToast(this, "授权码不能为空");
                        return;
                    }
                    // A non-empty token key stores the new session key and code, sets it as the
                    // user ID and restarts Login with the saved address; an empty key calls
                    // requireSuccess so its failure reaches the error toast.
                    loadingCanceller.login(s, "a").subscribe((Token token) -> {
                        if (!BillUtils.toStringOrEmpty(token.getKey()).isEmpty()){
                            DialogUtils.showToast(this, "授权码更换成功");
                            PreferenceHelper.putAppValue(this, "sessionKey", token.getKey());
                            PreferenceHelper.putAppValue(this, "telnumber", s);
                            BaseApplication.setUID(s);
                            Intent intent = new Intent(this, Login.class);
                            intent.putExtra("neturladd", neturladd);
                            intent.putExtra("reset", true);
                            intent.putExtra("authorized", false);
                            startActivity(intent);
                            finish();
                        }else{
                            token.requireSuccess();
                        }
                    }, (Throwable throwable) -> DialogUtils.showErrorToast(Connectset.this, throwable)).isDisposed();
                });
            }
        });
    }

    @Override
    public void showErrorMessage(String message) {
        dismissLoading();
        DialogUtils.showToast(this, "连接服务器失败，请检查你的服务器和网络设置");
    }

    /**
     * Fills the host and port from the chosen history entry and closes the drop-down if it is
     * open.
     */
    public void onAddressSelected(int position){
        String address = addressAdapter.getItem(position);
        fillServerFields(address);
        if(dropPopup.isShowing()) {
            dropPopup.dismiss();
        }
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.connectset);
    }

    @Override
    protected void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setToolbar(toolbar);
    }
}
