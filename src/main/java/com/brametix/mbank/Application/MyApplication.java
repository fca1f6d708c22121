/*
 * Sets up the application on process start: it keeps a static handle to itself and its context,
 * records the installed version name, configures the shared OkGo HTTP client, starts JPush and, on
 * a first launch, schedules one local JPush notification. These steps run in that order inside
 * onCreate, so the static instance and APP_CONTEXT are already set when the later steps run.
 * Before onCreate runs, both static handles are null.
 */
package com.brametix.mbank.Application;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDexApplication;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.https.HttpsUtils;
import com.lzy.okgo.model.HttpHeaders;
import com.brametix.mbank.consts.Constans;
import com.brametix.mbank.utils.Logs;
import com.brametix.mbank.utils.SPUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class MyApplication extends MultiDexApplication {

    public static final String APP_KEY = "YOUR_APP_KEY";

    /**
     * Set at the start of onCreate, so getInstance returns null if called before the application
     * has been created.
     */
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    //请求码
    public static final int REQUEST_CODE_PERMISSION = 200;
    public static final int REQUEST_CODE_SETTING = 300;

    public static Context APP_CONTEXT = null;

    @Override
    public void onCreate() {
        // Assigned before super.onCreate so the singleton is reachable as early as possible during
        // creation.
        instance = this;
        super.onCreate();

        APP_CONTEXT = this;

        setVersion();

        //网络请求
        initOkGo();

        //极光推送
        JPushInterface.setDebugMode(true); 	// 设置开启日志,发布时请关闭日志
        JPushInterface.init(this);     		// 初始化 JPush

        //第一次安装app
        boolean isFirstIn = SPUtil.getBoolean(getApplicationContext(), "isFirstInAPP", true);
        // The stored flag defaults to true when it was never written, so a fresh install takes
        // this branch and schedules the local notification.
        if (isFirstIn) { //如果是第一次启动APP，则添加一个广播信息
            getJPush();
        }
    }

    /**
     * 设置版本号
     */
    public void setVersion() {
        //获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            // On NameNotFoundException, Constans.APP_VERSION keeps whatever value it held before.
            Constans.APP_VERSION = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化OkGo网络请求SDK
     */
    private void initOkGo() {
        // 必须调用初始化
        OkGo.getInstance().init(this);
        try {
            HttpHeaders headers = new HttpHeaders();
            // head信息
            headers.put("user-agent", "android");

            //超时时间设置，默认60秒
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            //全局的读取超时时间
            builder.readTimeout(60000, TimeUnit.MILLISECONDS);
            //全局的写入超时时间
            builder.writeTimeout(60000, TimeUnit.MILLISECONDS);
            //全局的连接超时时间
            builder.connectTimeout(60000, TimeUnit.MILLISECONDS);

            //自定义证书
            HttpsUtils.SSLParams sslParams = HttpsUtils.getSslSocketFactory(getAssets().open("zjk_ssl.cer"));
            // The socket factory and trust manager are built from the certificate read from the
            // zjk_ssl.cer asset, so HTTPS trust for OkGo follows that certificate.
            builder.sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager);

            // Reached only if the asset opens. On IOException this call is skipped, and OkGo keeps
            // only the first plain init, without the 60000 ms (60 s) timeouts, the three retries
            // or the common user-agent header.
            OkGo.getInstance().init(this)                       //必须调用初始化
                    .setOkHttpClient(builder.build())               //建议设置OkHttpClient，
                    .setRetryCount(3)
                    .addCommonHeaders(headers);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void getJPush() {
        Logs.d("msg", "getJPush:1111122111111");
        //添加一个广播信息
        JPushLocalNotification ln = new JPushLocalNotification();
        ln.setBuilderId(0);
        ln.setContent("精彩活动期待新老客户参与，更有Iphone X等大奖等您来拿！");
        ln.setTitle("手机银行2.0为您开启全新时代");
        // The notification id is fixed, and the broadcast time is set to the current time plus 8 *
        // 1000 = 8000 ms.
        ln.setNotificationId(11111111);
        //启动后8s 进行广播
        ln.setBroadcastTime(System.currentTimeMillis() + 8 * 1000);
        // The extras are passed as one JSON string, for example {"name":"jpush","test":"111"}. Key
        // order follows the HashMap and is not fixed.
        Map<String, Object> map = new HashMap<>();

        map.put("name", "jpush");

        map.put("test", "111");

        JSONObject json = new JSONObject(map);

        ln.setExtras(json.toString());
        JPushInterface.addLocalNotification(getApplicationContext(), ln);
        Logs.d("msg", "getJPush:22211222222222");
    }
}
