/*
 * Shows a gesture-pattern screen in two modes chosen by the operatype extra: with "1" each drawn
 * pattern is encrypted and posted to a server for checking, and with "2" the user draws a new
 * pattern twice to set it. Results go back to the caller through setResult on the one intent
 * field, which gathers extras such as macAddress, gesturePwd, switchLoginMode and errorOverrun
 * across the screen's paths. Each server rejection lowers restTimes from maxTimes and shows a
 * dialog; confirming it at zero finishes with errorOverrun "1", otherwise the pattern listener is
 * registered again. The back key, the title-bar back button and the other-login link also finish
 * with a result.
 */
package com.brametix.mbank.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.yitong.mbank.util.security.CryptoUtil;
import com.yitong.mbank.util.security.YTRequestParams;
import com.brametix.mbank.R;
import com.brametix.mbank.gesturelock.GestureLockViewGroup;
import com.brametix.mbank.gesturelock.listener.GestureEventListener;
import com.brametix.mbank.gesturelock.listener.GesturePasswordSettingListener;
import com.brametix.mbank.gesturelock.listener.GestureUnmatchedExceedListener;
import com.brametix.mbank.plugins.MyPlugin;
import com.brametix.mbank.utils.Logs;
import com.brametix.mbank.utils.StringTools;
import com.brametix.mbank.view.CommonAlertDialog;
import com.brametix.mbank.view.ErrorAlertDialog;

import org.apache.cordova.CordovaActivity;
import org.json.JSONObject;

public class GestureActivity extends CordovaActivity implements View.OnClickListener {

    private static final String TAG = "msgGestureActivity";

    private GestureLockViewGroup mGestureLockViewGroup;
    private boolean isCheckout = false;
    private String connect = "";
    /**
     * Last pattern drawn or set; it stays empty until then, and the back paths test that
     * emptiness.
     */
    private String password = "";
    private String operatype = "";
    private String isShowFinger = "";
    private String logonInfo = "";
    private String userInfo = "";
    private String macAddress = "";
    private int maxTimes = 5;
    /**
     * Remaining server checks, counting down from maxTimes; this screen only ever lowers it.
     */
    private int restTimes = maxTimes;
    /**
     * Status from the last server reply; a reply without a status key leaves the old value in
     * place.
     */
    private String status = "";
    String hostErrorMessage = "";
    private ErrorAlertDialog.Builder builder = null;
    private CommonAlertDialog.Builder commonBuilder = null;
    private TextView tv_state;
    private TextView tv_userInfo;
    private LinearLayout title_bar_back;
    private TextView title;
    private TextView mbacktext;
    private TextView mTvmoreLogin;

    private YTRequestParams params;
    private JSONObject rpJson;
    Intent intent;
    private String data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture);
        // Read once at start and put into every result that carries macAddress.
        macAddress = MyPlugin.getMac();
        intent = new Intent();
        // Attain the extra data passed from the previous activity.
        if (getIntent().hasExtra("operatype")) {
            operatype = getIntent().getStringExtra("operatype");
        }
        if (getIntent().hasExtra("isShowFinger")) {
            isShowFinger = getIntent().getStringExtra("isShowFinger");
        }
        if (getIntent().hasExtra("logonInfo")) {
            logonInfo = getIntent().getStringExtra("logonInfo");
        }

        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_userInfo = (TextView) findViewById(R.id.tv_userInfo);
        title_bar_back = (LinearLayout) findViewById(R.id.layout_title_bar_back);
        title_bar_back.setVisibility(View.VISIBLE);
        title_bar_back.setOnClickListener(this);
        title = (TextView) findViewById(R.id.tv_title_bar_title);
        title.setText("手势登录");
        title.setVisibility(View.VISIBLE);
        mbacktext = (TextView) findViewById(R.id.tv_title_bar_back_text);
        mbacktext.setText("返回");
        mTvmoreLogin = (TextView) findViewById(R.id.tv_moreLogin);// 切换为其他方式登录

        // In setting mode the link to switch login methods is hidden.
        if ("2".equals(operatype)) {
            mTvmoreLogin.setVisibility(View.INVISIBLE);
        } else {
            mTvmoreLogin.setVisibility(View.VISIBLE);
        }
        mTvmoreLogin.setOnClickListener(this);
        initaction();
    }

    void initaction() {
        if (StringTools.isEmpty(logonInfo)) {
            tv_userInfo.setVisibility(View.INVISIBLE);
        } else {
            // Keeps the first 3 and last 4 characters, e.g. "abcdefghij" becomes "abc****ghij"; a
            // non-empty value shorter than 4 characters makes substring throw.
            userInfo = logonInfo.substring(0, 3) + "****" + logonInfo.substring(logonInfo.length() - 4, logonInfo.length());

            tv_userInfo.setText("用户 " + userInfo);
        }

        initGesture();
    }

    private void initGesture() {
        mGestureLockViewGroup = (GestureLockViewGroup) findViewById(R.id.gesturelock);

        // "1" selects checking; with isShowFinger "0" the lock view is fully transparent but still
        // receives touches. "2" selects setting, and any other value registers no listener.
        if ("1".equals(operatype)) {
            if ("0".equals(isShowFinger)) {
                mGestureLockViewGroup.setAlpha(0);
           }
            gestureEventListener();
        } else if ("2".equals(operatype)) {
            mGestureLockViewGroup.setInPasswordSettingMode(true);
            gesturePasswordSettingListener();
        }
    }

    // 判断手势密码
    private void gestureEventListener() {
        Log.e(TAG, "走进了方法 gestureEventListener: ");
        mGestureLockViewGroup.setGestureEventListener(new GestureEventListener() {
            @Override
            public void onGestureEvent(String psd) {
                // Patterns shorter than 4 characters are ignored and nothing is sent.
                if (psd.length() > 3) {
                    password = psd;
                    checkoutGesture(psd);
                }
            }

        });
    }

    private void checkoutGesture(String password) {
        Logs.e(TAG, "走进了 checkoutGesture:-->");
        String url = "https://mbank.example:8000/mbank2/checkFinger.do";

        // The pattern and logonInfo are packed, the parameter string is encrypted with CryptoUtil,
        // and the result is posted as the single dataSend form field.
        params = new YTRequestParams(0);
        params.put("gesturePwd", password);
        params.put("logonInfo", logonInfo);
        data = CryptoUtil.encryptData(getApplication(), params.getParamsString());
        Logs.d(TAG, "data:" + data);

        OkGo.<String>post(url).params("dataSend", data).execute(new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                Logs.d(TAG, "==请求验证信息:" + response.body());
                try {
                    String rpstr = response.body();
                    rpJson = new JSONObject(rpstr);
                    // status changes only when the reply has that key.
                    if(rpJson.has("status")){
                        status = rpJson.getString("status");
                    }

                    // On status "00000000" the pattern and MAC address go back to the caller and
                    // the screen closes; any other status costs one try.
                    if ("00000000".equals(status)) {

                        intent.putExtra("macAddress", macAddress);
                        intent.putExtra("gesturePwd", password);
                        setResult(RESULT_OK, intent);
                        GestureActivity.this.finish();
                    } else {
                        restTimes = restTimes - 1;
                        // The current restTimes is passed so the dialog's button knows whether any
                        // tries remain.
                        showAlertDialog("手势密码错误,您还可以尝试" + restTimes + "次", restTimes);
                        Logs.d(TAG, "==请求验证信息:maxTimes:" + restTimes);
                        mGestureLockViewGroup.resetView();
                    }
                } catch (Exception e) {
                    // A reply that can't be handled, such as one that isn't JSON, is shown as a
                    // network error and does not lower restTimes.
                    connect = "网络异常";
                    Toast.makeText(GestureActivity.this, connect, Toast.LENGTH_SHORT).show();
                    mGestureLockViewGroup.resetView();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Logs.d(TAG, "==onError" + response.getException().toString());
                // Tell the user and clear the pattern, so the gesture can be drawn again.
                connect = "网络异常";
                Toast.makeText(GestureActivity.this, connect, Toast.LENGTH_SHORT).show();
                mGestureLockViewGroup.resetView();
            }
        });
    }

    // 根据错误码返回错误信息
    private void checkResult(String hostReturnCode) {
        // On "00000000" loads a page into the Cordova web view; otherwise shows hostErrorMessage
        // in an error dialog, which is built and shown only while builder is still null, that is
        // on the first such call.
        if ("00000000".equals(hostReturnCode)) {
            loadUrl("http://203.0.113.10:8080/AresApp/www/newMbank/views/login/myIndex.html");
        } else {
            if (builder == null) {
                builder = new ErrorAlertDialog.Builder(GestureActivity.this);
                // 设置对话框消息
                builder.setMessage(hostErrorMessage);
                builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                ErrorAlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    private void gesturePasswordSettingListener() {
        mGestureLockViewGroup.setGesturePasswordSettingListener(new GesturePasswordSettingListener() {
            @Override
            public boolean onFirstInputComplete(int len) {
                // Returning true accepts the first drawing and waits for a matching second one;
                // fewer than 4 points returns false so the user starts over.
                if (len > 3) {
                    tv_state.setTextColor(Color.RED);
                    tv_state.setText("再次绘制手势密码");
                    return true;
                } else {
                    tv_state.setTextColor(Color.RED);
                    tv_state.setText("最少连接4个点，请重新输入!");
                    return false;
                }
            }

            @Override
            public void onSuccess(String gesturePassword) {
                tv_state.setTextColor(Color.RED);
                Toast.makeText(GestureActivity.this, "密码设置成功!", Toast.LENGTH_SHORT).show();
                tv_state.setText("");

                password = gesturePassword;
                intent.putExtra("macAddress", macAddress);
                intent.putExtra("gesturePwd", gesturePassword);
                setResult(RESULT_OK, intent);
                GestureActivity.this.finish();
            }

            @Override
            public void onFail() {
                // The second drawing differed from the first.
                tv_state.setTextColor(Color.RED);
                tv_state.setText("与上一次绘制不一致，请重新绘制");
            }
        });
    }

    private void gestureRetryLimitListener(int errorTimes) {
        // Gives the view maxTimes as its limit and shows a message when the view reports that the
        // limit was passed.
        mGestureLockViewGroup.setGestureUnmatchedExceedListener(maxTimes, new GestureUnmatchedExceedListener() {

            @Override
            public void onUnmatchedExceedBoundary() {
                tv_state.setTextColor(Color.RED);
                tv_state.setText("手势密码错数过多，请稍后再试!");

            }
        });
    }

    private void setGestureWhenNoSet() {
        tv_state.setTextColor(Color.RED);
        tv_state.setText("绘制手势密码");
    }

    private void resetGesturePattern() {
        Log.e(TAG, "走进了方法 resetGesturePattern: ");
        // Asks the view to drop its stored pattern, then clears what is drawn.
        mGestureLockViewGroup.removePassword();
        mGestureLockViewGroup.resetView();
    }

    public void showAlertDialog(String message, final int restTimes) {
        Logs.d(TAG, "走到了 showAlertDialog 方法" + message);
        Logs.d(TAG, "走到message:" + message);
        // The builder is made once and reused; title, message and button are set again on every
        // call.
        if (commonBuilder == null) {
            commonBuilder = new CommonAlertDialog.Builder(GestureActivity.this);
        }

        commonBuilder.setTitle("提示");
        commonBuilder.setMessage(message);

        commonBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // restTimes is the value passed in at the call, captured by the listener. At zero
                // the caller gets an empty gesturePwd, errorOverrun "1" and an empty
                // switchLoginMode and the screen closes; otherwise the pattern listener is
                // registered again and only the dialog closes.
                if (restTimes == 0) {
                    Logs.d(TAG, "switchLoginMode:-->restTimes:" + restTimes);
                    intent.putExtra("macAddress", macAddress);
                    intent.putExtra("gesturePwd", "");
                    intent.putExtra("errorOverrun", "1");
                    intent.putExtra("switchLoginMode", "");
                    Logs.d(TAG, "macAddress:-->" + macAddress);
                    Logs.d(TAG, "errorOverrun:-->" + macAddress);
                    setResult(RESULT_OK, intent);
                    dialog.dismiss();
                    finish();
                } else {
                    gestureEventListener();
                    dialog.dismiss();
                }
            }
        }).create().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_moreLogin:
                Logs.d(TAG, "switchLoginMode:-->");
                // Switching login method returns an empty gesturePwd with switchLoginMode "0".
                intent.putExtra("macAddress", macAddress);
                intent.putExtra("gesturePwd", "");
                intent.putExtra("switchLoginMode", "0");
                Logs.d(TAG, "macAddress:-->" + macAddress);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.layout_title_bar_back:
                // An empty gesturePwd is added only when nothing has been drawn yet; otherwise the
                // intent goes back with whatever extras it already holds.
                if ("".equals(password)) {
                    intent.putExtra("gesturePwd", "");
                    Logs.d(TAG, "gesturePwd:-->");
                }
                setResult(RESULT_OK, intent);
                finish();
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Logs.d(TAG, "按下了back键   onKeyDown()");
            // Same result rule as the title-bar back button; the result is set before
            // super.onKeyDown handles the key.
            if ("".equals(password)) {
                intent.putExtra("gesturePwd", "");
                Logs.d(TAG, "gesturePwd:-->");
            }
            setResult(RESULT_OK, intent);
            return super.onKeyDown(keyCode, event);
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public Resources getResources() {
        // Each call resets the configuration to defaults, such as a font scale of 1, before
        // returning, so the system font-size setting does not change how resources resolve on this
        // screen.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults(); //使用默认配置
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }
}
