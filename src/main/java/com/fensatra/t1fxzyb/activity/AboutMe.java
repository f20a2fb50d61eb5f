/*
 * Shows the about screen with a fixed app name and version. Only when AppConfig.demoMode is set
 * does it show authorization info; otherwise that view is hidden. The info is either a fixed demo
 * label or the expiry time and remaining days from an asynchronous authorize request for the
 * current UID. A quick double tap on the image pops up the phone number stored in preferences.
 */
package com.fensatra.t1fxzyb.activity;

import static utils.BillUtils.concatAll;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensatra.light.R;
import com.fensatra.goods.AppConfig;

import java.util.Locale;

import utils.DialogUtils;
import utils.PreferenceHelper;

public class AboutMe extends BaseActivity {


    /**
     * Time of the tap that opened the current double-tap window; zero until the first tap.
     */
    private long lastClickTime = 0;

    private void showAuthorizeInfo() {

        final TextView info = findViewById(R.id.authorize);

        final ImageView imageView = findViewById(R.id.imageView);

        // a second tap within 300 ms shows the authorization number
        imageView.setOnClickListener(view -> {


            if (System.currentTimeMillis() - lastClickTime > 300) {
                lastClickTime = System.currentTimeMillis();
                return;
            }

            final String teleNumber = PreferenceHelper.getAppValue(this, "telnumber", "");
            DialogUtils.createAlertDialog(this, concatAll("授权号", ':', teleNumber), (DialogInterface.OnClickListener) null);
        });

        // In demo builds the label is fixed and no authorize request is made.
        if (BaseApplication.isDemo()){

            info.setText("授权信息:演示版本");
            return;
        }

        // Fills the label when the request for this UID completes; errors are only printed,
        // leaving the label unchanged.
        loadingCanceller.getAuthorize(BaseApplication.getUID()).subscribe(authorize -> {
            info.setText(String.format(Locale.CHINA, "到期时间:%s,剩余天数:%s", authorize.getLastTime(), authorize.getDay()));
        }, Throwable::printStackTrace).isDisposed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSelectable(false);
        titleText = "关于我们";

        final TextView versionView = findViewById(R.id.version);

        String versionInfo = String.format("%s ver:%s", "样例应用", "16.2001.1");

        versionView.setText(versionInfo);


        if (AppConfig.demoMode)
            showAuthorizeInfo();
        else
            findViewById(R.id.authorize).setVisibility(View.GONE);

    }

    @Override
    protected void initLayout() {

        setContentView(R.layout.aboutme);
    }

    @Override
    protected void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setToolbar(toolbar);
    }

}
