/*
 * Runs the launch screen. On the first run it shows three swipeable guide pages, and the last
 * page's button asks for runtime permissions. On later runs it shows a logo, fetches an advert
 * description from the server and moves on after a delay. The screen it moves to is chosen by
 * startToMainUI from the saved account id and type and from whether the health database holds any
 * members. A single handler owns all timing: a 2-second message leads straight on, while a shown
 * advert cancels that message and replaces it with a visible countdown. Advert images are cached
 * on external storage, and the cached version, path, link and title are kept in preferences.
 */
package com.dortemex.guardiancloud;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dortemex.guardiancloud.activity.AdvertisementActivity;
import com.dortemex.guardiancloud.activity.LoginActivity;
import com.dortemex.guardiancloud.activity.StartBindActivity;
import com.dortemex.guardiancloud.bean.AdverReturn;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.dortemex.guardiancloud.service.HealthDayService;
import com.dortemex.guardiancloud.util.CheckUtil;
import com.dortemex.guardiancloud.util.ImageUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class WelcomeActivity extends Activity {
    private static final String TAG = "WelcomeActivity";
    private static final String FILEDIR = "/Watch/";
    private final static int MSG_HEALTHDAY_INIT_NO = 2;
    private final static int MSG_HEALTHDAY_INIT_YES = 1;
    private final static int MSG_TIME_COUNT = 3; //计数器
    /**
     * Set in onCreate when the members cursor has at least one row. It decides between the home
     * screen and the binding screen.
     */
    private boolean haveMembers = false;
    String accountId = null;
    String accountType = null;
    RelativeLayout firstBootRL;
    ImageView logoImageView;
    List<View> mPagerViewList = new ArrayList<View>(3);
    ViewPager mViewpager;
    private LayoutInflater mFactory;
    private ImageView mAdver;
    private TextView mTimeCount;
    /**
     * Seconds left on the advert countdown. It starts at 4, so the label shows 4, 3, 2, 1 and 0
     * about a second apart, and the screen moves on at 0.
     */
    private int count = 4;

    private RelativeLayout mLayout_adver;
    /**
     * Link opened when the advert is tapped. It stays null until an advert response or the cached
     * preferences fill it, so a tap before then does nothing.
     */
    private String url;
    private String adver_title= null;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.welcome_ui);
        HealthDayService hds = HealthDayService.getInstance();
        firstBootRL = (RelativeLayout) findViewById(R.id.first_boot_rl);
        logoImageView = (ImageView) findViewById(R.id.boot_img_logo);
        mAdver = (ImageView) findViewById(R.id.iv_adver);
        mTimeCount = (TextView) findViewById(R.id.time_count);
        mLayout_adver = (RelativeLayout) findViewById(R.id.layout_adver);

        // BOOT_OK is only written once the guide's permissions are granted, so until then every
        // launch shows the guide again.
        boolean isBootOk = Util.getPrefKeyValue("BOOT_OK", false);
        if (isBootOk) {
            firstBootRL.setVisibility(View.GONE);
            logoImageView.setVisibility(View.VISIBLE);

            accountId = Util.getPrefKeyValue("userid", null);
            accountType = Util.getPrefKeyValue("providerType", null);

            // moveToFirst succeeds only when at least one member row exists. The cursor is closed
            // at once because only that yes/no answer is kept.
            Cursor cur = HealthControl.getInstance().getMembers();
            if (cur != null) {
                if (cur.moveToFirst()) {
                    haveMembers = true;
                }
                cur.close();
            }

            // The advert request runs asynchronously. The delayed message below is the fallback
            // that moves on after 2 seconds if no advert image loads.
            checkAndShowAdver();
            // Both message codes end in startToMainUI, so either branch leaves after 2 seconds
            // unless showAdverAndStartCount removes them first.
            if (hds != null) {
                mHandler.sendEmptyMessageDelayed(MSG_HEALTHDAY_INIT_NO, 2000);
            }else {
                mHandler.sendEmptyMessageDelayed(MSG_HEALTHDAY_INIT_YES, 2000);
            }
        } else {
            // The advert area is hidden on the first run because no advert request is made there.
            mLayout_adver.setVisibility(View.INVISIBLE);
            firstBootRL.setVisibility(View.VISIBLE);
            logoImageView.setVisibility(View.GONE);
            initFirstBoot();
        }

        initListener();

    }

    private void initListener() {
        mAdver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // url is only set once an advert is chosen, so taps before that, or on an advert
                // without a link, are ignored.
                if(!TextUtils.isEmpty(url)){
                    Intent intent = new Intent();
                    intent.putExtra("url", url);
                    intent.putExtra("title", adver_title);
                    intent.setClass(WelcomeActivity.this, AdvertisementActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        mTimeCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the countdown skips the rest of it. finish leads to onDestroy, which
                // drops the pending ticks.
                startToMainUI();
            }
        });
    }

    /**
     * Builds the request envelope and posts it. The response handler then picks between the
     * server's image and the cached one by comparing version numbers.
     */
    private void checkAndShowAdver() {

        String jsonData = null;
        try {
            JSONObject baseJson = new JSONObject();
            baseJson.put("cmd", "1");
            baseJson.put("seqnum", "1");
            baseJson.put("user", "1");
            baseJson.put("utype", "1");

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "qidongye");
            jsonObject.put("app", "android");

            baseJson.put("body", jsonObject);

            jsonData = baseJson.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringEntity se = null;
        try {
            se = new StringEntity(jsonData);
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }

        HttpUtil.post(this, "http://203.0.113.10/mall/apk/m1.4/getadpic.php", se, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String response = new String(responseBody);
                HealthDayLog.i(TAG, "广告返回：" + response);

                Gson gson = new Gson();
                AdverReturn adverReturn = gson.fromJson(response, AdverReturn.class);

                // A malformed or empty response stops here and leaves the screen to the 2-second
                // fallback.
                if (adverReturn == null || adverReturn.getBody() == null) {
                    return;
                }

                int net_num = adverReturn.getBody().getNum();
                int native_num = Util.getPrefKeyValue("ADVER_VERSION", 0);
                int status = adverReturn.getBody().getStatus();
                // A status of 0 stops here, so no advert is shown and the fallback timer still
                // runs.
                if (status == 0) {
                    return;
                }

                // Example: the server reports 3 while the stored ADVER_VERSION is 2 (or 0 before
                // any download). The remote image is shown and cached, and on the next launch 3 is
                // not greater than 3, so the cached file is used.
                if (net_num > native_num) {
                    final AdverReturn.BodyBean.ListBean bean = adverReturn.getBody().getList().get(0);
                    if (bean == null || TextUtils.isEmpty(bean.getContent())) {
                        return;
                    }

                    // The area becomes visible before the image arrives. The countdown starts only
                    // if the image load succeeds; on error the fallback timer still runs.
                    mLayout_adver.setVisibility(View.VISIBLE);
                    /*
                     xxx 广告改变了，先显示网络上的
                    */
                    ImageUtil.getInstance().loadImage(WelcomeActivity.this, bean.getContent(), mAdver, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            showAdverAndStartCount();
                        }

                        @Override
                        public void onError() {
                        }
                    });


                    // Link and title are taken from the response now, while the preferences copy
                    // is written only after the download succeeds.
                    url = bean.getUrl();
                    adver_title = bean.getTitle();

                    // The download runs alongside the display load, so it is cached for the next
                    // launch.
                    downloadAdver(net_num, bean);

                } else {
                    /*
                    xxx 广告没有改变， 显示本地的
                    */
                    String path = Util.getPrefKeyValue("ADVER_PATH", "");
                    File file = new File(path);
                    // An unset path or a deleted file means the cache is gone. The image is
                    // downloaded again for the next launch, and nothing is shown this time.
                    if (TextUtils.isEmpty(path) || !file.exists()) {
                        //xxx 本地广告丢失了，重新下载
                        downloadAdver(net_num, adverReturn.getBody().getList().get(0));
                        return;
                    }
                    // Link and title come from the preferences saved with the cached image, so
                    // they match that image rather than the latest response.
                    url = Util.getPrefKeyValue("ADVER_URL", "");
                    adver_title = Util.getPrefKeyValue("ADVER_TITLE", "");

                    ImageUtil.getInstance().loadImage(WelcomeActivity.this, file, mAdver, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            showAdverAndStartCount();
                        }

                        @Override
                        public void onError() {
                        }
                    });

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * Saves the advert image to a fixed file in the Watch folder on external storage, and does
     * nothing without an SD card. Version, path, link and title are recorded only on success.
     * After a failed download the stored version stays below the server's, so the next launch
     * tries again.
     */
    private void downloadAdver(final int net_num, final AdverReturn.BodyBean.ListBean bean) {
        if (CheckUtil.hasSdcard()){
            File fileDir = new File(Environment.getExternalStorageDirectory() + FILEDIR);
            if (!fileDir.exists()) {
                // mkdir creates only this one folder level, directly under the external storage
                // root.
                fileDir.mkdir();
            }
            File file = new File(fileDir.getAbsolutePath(), "adver.jpg");
            //xxx 下载的文件名不变，因此下载之前先删除该文件
            if(file.exists()){
                file.delete();
            }

            // An advert with no image address is not downloaded.
            if (!TextUtils.isEmpty(bean.getContent())) {
                HttpUtil.get(bean.getContent(), new FileAsyncHttpResponseHandler(file) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File file) {
                        HealthDayLog.i(TAG, "广告下载成功");
                        Util.setPrefKeyValue("ADVER_PATH", file.getAbsolutePath());

                        Util.setPrefKeyValue("ADVER_VERSION", net_num);
                        Util.setPrefKeyValue("ADVER_URL", bean.getUrl());
                        Util.setPrefKeyValue("ADVER_TITLE", bean.getTitle());
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                        HealthDayLog.i(TAG, "广告下载失败");

                    }
                });
            }
        }

    }

    /**
     * Routes by saved login state. Without both the account id and the provider type it goes to
     * login. Otherwise it goes home when members exist, passing NET_SYNC as the string "true", or
     * to the binding screen when none do. Each path finishes this activity, so the launch screen
     * leaves the back stack.
     */
    private void startToMainUI(){
        if (accountId == null || accountType == null) {
            Intent intent = new Intent();
            intent.setClass(WelcomeActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }else{

            if (haveMembers) {
                Intent intent = new Intent();
                intent.putExtra("NET_SYNC","true");
                intent.setClass(WelcomeActivity.this, HomeActivity.class);
                startActivity(intent);
            }else{
                Intent intent = new Intent();
                intent.setClass(WelcomeActivity.this, StartBindActivity.class);
                startActivity(intent);
            }

            finish();
        }

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back cancels the pending 2-second advance queued as MSG_HEALTHDAY_INIT_NO before the
        // default key handling runs.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            mHandler.removeMessages(MSG_HEALTHDAY_INIT_NO);
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Inflates the same page layout three times with different images. Only the third page shows
     * its button, which starts the permission check that ends the guide.
     */
    private void initFirstBoot() {
        mFactory = LayoutInflater.from(this);
        mViewpager = (ViewPager) findViewById(R.id.boot_viewpager);

        View bootView1 = mFactory.inflate(
                R.layout.welcome_last_tip, null);
        ((ImageView) bootView1.findViewById(R.id.img_boot)).setImageResource(R.drawable.boot_1);
        mPagerViewList.add(bootView1);

        View bootView2 = mFactory.inflate(
                R.layout.welcome_last_tip, null);
        ((ImageView) bootView2.findViewById(R.id.img_boot)).setImageResource(R.drawable.boot_2);
        mPagerViewList.add(bootView2);

        View bootView3 = mFactory.inflate(
                R.layout.welcome_last_tip, null);
        ((ImageView) bootView3.findViewById(R.id.img_boot)).setImageResource(R.drawable.boot_3);

        Button bootBtn = (Button) bootView3.findViewById(R.id.btn_boot);
        bootBtn.setVisibility(View.VISIBLE);
        bootBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the dispatcher rather than calling needsPermission directly, so the
                // permissions are checked or requested first.
                WelcomeActivityPermissionsDispatcher.needsPermissionWithCheck(WelcomeActivity.this);
            }
        });
        mPagerViewList.add(bootView3);
        mViewpager.setAdapter(new MyPagerAdapter(mPagerViewList));
        mViewpager.setPageMargin(0);
        mViewpager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * Fades the advert in over 500 ms, shows the starting count and schedules the first tick. It
     * then removes both 2-second messages so the countdown alone decides when to leave.
     */
    private void showAdverAndStartCount() {
        // an advert that loads after this screen has already moved on starts no second countdown
        if (isFinishing()) {
            return;
        }

        //广告图片显示动画
        mLayout_adver.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(mLayout_adver, "alpha", 0,1);
        animator.setDuration(500);
        animator.start();
        
        // adver_time_count is a format string that takes the remaining seconds.
        mTimeCount.setText(String.format(getString(R.string.adver_time_count), count));
        //开始计数
        mHandler.sendEmptyMessageDelayed(MSG_TIME_COUNT, 1000);

        mHandler.removeMessages(MSG_HEALTHDAY_INIT_NO);
        mHandler.removeMessages(MSG_HEALTHDAY_INIT_YES);
    }

    /**
     * Created on the UI thread, so every message runs there and may touch views directly. Messages
     * are cleared in onDestroy so none fires after the activity is gone.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HEALTHDAY_INIT_YES:
                    startToMainUI();
                    break;
                case MSG_HEALTHDAY_INIT_NO:
                    startToMainUI();
                    break;
                case MSG_TIME_COUNT: {
                    // Worked through from 4: the ticks show 3, 2 and 1 and reschedule. The fourth
                    // tick shows 0 and calls startToMainUI, about 4 seconds after the advert
                    // appeared.
                    count--;
                    mTimeCount.setText(String.format(getString(R.string.adver_time_count), count));
                    if(count >0){
                        mHandler.sendEmptyMessageDelayed(MSG_TIME_COUNT, 1000);
                    }else {
                        startToMainUI();
                    }
                }
                break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Takes no action on page changes; the pager behaves the same without it.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
        }

    }

    /**
     * Serves a fixed list of prebuilt views. Pages are added and removed rather than recreated,
     * and the view itself is the key handed back to the pager.
     */
    class MyPagerAdapter extends PagerAdapter {
        private List<View> mViews;

        public MyPagerAdapter(List<View> views) {
            this.mViews = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The size check avoids a division by zero in the modulo when the list is empty.
            if (mViews.size() > 0) {
                container.removeView(mViews.get(position % mViews.size()));
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Index 0 inserts the page at the front of the container. Since getCount equals the
            // list size, position % size is just the position; for example, 2 % 3 gives 2.
            container.addView(mViews.get(position % mViews.size()), 0);
            return mViews.get(position % mViews.size());
        }

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity comparison works because instantiateItem returns the view itself as the
            // key.
            return arg0 == (arg1);
        }
    }


    /**
     * Runs once all five permissions are held. It marks the guide as done so later launches skip
     * it, then sends the user to login.
     */
    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CALL_PHONE})
    void needsPermission() {
        Log.e("permissions", "用户允许该权限");
        Util.setPrefKeyValue("BOOT_OK", true);

        Intent intent = new Intent();
        intent.setClass(WelcomeActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The dialog cannot be dismissed, so the user must choose. Allow re-requests the permissions;
     * deny ends the activity through the request's cancel.
     */
    @OnShowRationale({Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CALL_PHONE})
    void showRationaleForPermission(final PermissionRequest request) {
        new AlertDialog.Builder(this)
                .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .setCancelable(false)
                .setMessage("允许该权限以运行程序")
                .show();
    }

    /**
     * Closes the launch screen without setting BOOT_OK, so the guide appears again on the next
     * launch.
     */
    @OnPermissionDenied({Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CALL_PHONE})
    void showDeniedForPermission() {
        Log.e("permissions", "用户不授予某权限");
        finish();
    }

    /**
     * Only logs, so the user stays on the last guide page and can tap the button again.
     */
    @OnNeverAskAgain({Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CALL_PHONE})
    void showNeverAskForPermission() {
        Log.e("permissions", "不再询问");
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so the dispatcher can match its request code and call the matching
        // handler.
        WelcomeActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
