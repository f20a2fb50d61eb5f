/*
 * Sends the user's feedback text, together with a stored phone number, to a SOAP-style web service
 * and reports whether it was accepted. Pressing submit checks the input, builds the body from a
 * string resource, posts it on an I/O thread, unwraps a gzip reply if it is flagged as gzip, and
 * scans the XML reply for a true value. Results come back on the main thread. Success thanks the
 * user and closes the screen, and any failure shows a toast; the loading indicator is dismissed in
 * both cases.
 */
package com.fensatra.t1fxzyb.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.fensatra.light.R;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.Request;

import api.ApiClient;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import utils.CommonUtils;
import utils.DialogUtils;
import utils.PreferenceHelper;

/**
 * 意见反馈 
 */
public class Feedback extends BaseActivity {
    private EditText contentInput;

    /**
     * 设置layout资源Id
     */
    @Override
    protected void initLayout() {
        setContentView(R.layout.feedback);
    }

    /**
     * 初始化views
     */
    @Override
    protected void initViews() {
        this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setToolbar(this.toolbar);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.titleText = "意见反馈";
        this.actionVisible = false;

        Button sub = findViewById(R.id.sub);
        contentInput = findViewById(R.id.content);

        // Empty input stops here with a toast, before the loading indicator appears, so no request
        // is made.
        sub.setOnClickListener(view -> {
            if (contentInput.length() == 0) {
                DialogUtils.showToast(Feedback.this, "请先输入反馈内容！");

                return;
            }
            showLoading();

            CharSequence telNumber = PreferenceHelper.getAppValue(Feedback.this, "telnumber", "");
            CharSequence content = contentInput.getText().toString();

            // The format receives the phone number first and the content second.
            String comment = String.format(getString(R.string.comment_format), telNumber, content);
            byte[] bodyBytes = comment.getBytes(Charset.forName("utf-8"));
            // The body is the UTF-8 bytes followed by CR LF, so the array is two bytes longer. A
            // 100-byte message gives 102 bytes, with 0x0d at index 100 and 0x0a at index 101.
            byte[] dataBytes = new byte[bodyBytes.length + 2];
            System.arraycopy(bodyBytes, 0, dataBytes, 0, bodyBytes.length);
            dataBytes[dataBytes.length - 2] = 0x0d;
            dataBytes[dataBytes.length - 1] = 0x0a;
            // The feedback service's address; the "feedbackaddress" setting points it elsewhere.
            String service = PreferenceHelper.getAppValue(Feedback.this, "feedbackaddress", "http://service.example/FeedBack.asmx");
            // execute() blocks until the response arrives. The subscribeOn below therefore runs
            // this map on the I/O scheduler rather than the main thread.
            Observable.just(dataBytes).map(requestBytes -> {
                Request request = new Request.Builder().url(service).post(RequestBody.create(requestBytes)).addHeader("User-Agent", "ksoap2-android/2.6.0+").addHeader("SOAPAction", "http://tempuri.org/AddFeedBack").addHeader("Content-Type", "text/xml;charset=utf-8").addHeader("Accept-Encoding", "gzip").build();
                return ApiClient.client.newCall(request).execute();
            }).map(response -> {
                Log.e("code", String.valueOf(response.code()));
                ResponseBody body = response.body();
                if (body != null) {
                    // The request accepts gzip; a body the server sent gzip-encoded is unwrapped,
                    // any other is read as it is. With no body, the chain fails into the error
                    // handler.
                    return "gzip".equalsIgnoreCase(response.header("Content-Encoding"))
                            ? new GZIPInputStream(body.byteStream()) : body.byteStream();
                }
                throw new IOException(response.message());
            }).map(inputStream -> {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser xmlPullParser = factory.newPullParser();
                xmlPullParser.setInput(inputStream, null);
                int eventType = xmlPullParser.getEventType();
                // Each TEXT event overwrites result, so the answer comes from the last text node
                // in the reply, run through isTrue.
                boolean result = false;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.TEXT) {
                        result = CommonUtils.isTrue(xmlPullParser.getText());
                    }
                    eventType = xmlPullParser.next();
                }

                return result;
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(result -> {
                Log.e("body", String.valueOf(result));
                if (result) {
                    DialogUtils.showToast(this, "感谢你的反馈，我们已经收到你的意见和建议！");
                    finish();
                } else {
                    DialogUtils.showToast(this, "反馈失败！");
                }
                dismissLoading();
            }, error -> {
                DialogUtils.showErrorToast(this, error);
                dismissLoading();
            }).isDisposed();

        });
    }
}
