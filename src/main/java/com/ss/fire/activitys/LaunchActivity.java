/*
 * Launch screen that shows a splash image, runs the privacy check, requests storage permissions
 * and then hands off to MainActivity. When the user agrees, it stores the isAgreePrivacy
 * preference that the application's poller reads, optionally fully initializes Umeng and requests
 * a device id. Only the id callback starts the permission step. That step requests permissions, or
 * skips the request when AdSwitch says the interval has not passed, or proceeds at once if all are
 * granted; a denial leads to a dialog that either retries or opens app settings.
 * proceedAfterPermissions starts attribution logging while the AdSwitch flag is unset, then calls
 * gotoMain, whose isInitMain flag lets MainActivity start only once per flow.
 */
package com.ss.fire.activitys;

import launch.LaunchHelper;

import app.identity.DeviceIdentity;
import app.identity.PrivacyPolicy;
import app.identity.AdSwitch;
import app.identity.Prefs;
import app.identity.AdStats;

import app.dialog.ConfirmDialog;

import device.DeviceIdHelper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.fffme.xzqymnq.mi.R;
import com.fire.unitybridge.MainActivity;
import com.ss.fire.utils.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.io.InputStream;

public class LaunchActivity extends Activity {

    /**
     * Source array: resetState points storagePermissions at this same array on every onCreate.
     */
    public static final String[] storagePermissionsCopy = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    /**
     * Static, so all instances share it; it is null until the first onCreate runs resetState.
     */
    public static String[] storagePermissions;

    /**
     * 请求权限
     */
    public static final String[] requiredPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * 是否初始化了主角界面
     */
    public boolean isInitMain;
    /**
     * 用于保存权限请求的结果
     */
    public int[] grantResults;
    /**
     * 权限获取次数
     */
    public int requestCount;
    /**
     * Full-screen splash view, created only if the asset image decodes.
     */
    public ImageView splashImage;
    public RelativeLayout rootView;
    @Override
    @SuppressLint("ResourceType")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before anything reads storagePermissions, because requestPermissions sizes
        // grantResults from it.
        resetState();
        // The theme is applied before initSplash calls setContentView.
        setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        initSplash();
        LaunchHelper.init(this);

        PrivacyPolicy.checkPrivacy(this, (agreed, needInitUmeng) -> {
            // Only agreement moves on; if the user refuses, nothing in this class advances past
            // the splash.
            if (agreed){
                Prefs.getInstance().putBoolean("isAgreePrivacy", true);
                if(needInitUmeng)
                    initUmeng();
                showPrivacyFlow();
            }
        });
    }

    public void resetState(){
        gotoSettingDetail = false;
        storagePermissions = storagePermissionsCopy;
    }

    public final void initUmeng() {
        String umengKey = Utils.getUMengKey();
        String channel = Utils.getChannelId();
        Utils.i("activity channel="+channel+" umeng="+umengKey);
        UMConfigure.init(this, umengKey, channel, UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setLogEnabled(false);

        AdStats.init(this);
    }


    public void onPrivacyAgreed(){
        requestPermissions();
    }
    /**
     * The isInitMain guard makes repeated calls log instead of starting MainActivity again, and
     * finish() takes this screen off the back stack.
     */
    public final void gotoMain() {
        if (!isInitMain) {
            isInitMain = true;
            Utils.i("LaunchActivity gotoMain");
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            Utils.i("LaunchActivity mIsInitMain=" + isInitMain);
        }
    }
    public final void showPrivacyFlow() {
        DeviceIdHelper.init(this);
        // The id itself is ignored; its arrival is what starts the permission step.
        DeviceIdHelper.requestId(this, id -> onPrivacyAgreed());
    }

    public final void initSplash(){
        setContentView(R.layout.launcher_activity_splash);
        rootView = findViewById(R.id.rootView);
        try {
            // A missing asset or a failed decode is caught or skipped, which leaves only the
            // layout on screen.
            InputStream stream = getAssets().open("launcherRes" + File.separator + "launcher-land.jpg");
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
            if (bitmap != null) {
                splashImage = new ImageView(getApplicationContext());
                // FILL_PARENT together with FIT_XY stretches the image over the whole root,
                // ignoring its aspect ratio.
                RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                imgParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                splashImage.setImageBitmap(bitmap);
                splashImage.setScaleType(ImageView.ScaleType.FIT_XY);
                rootView.addView(splashImage, imgParams);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * 权限流程结束后，进入下一流程。
     */
    public final void proceedAfterPermissions() {
        // While the AdSwitch flag is unset, it is set here and event logging starts; once it is
        // set, the application starts logging in its own onCreate instead.
        if (!AdSwitch.isAttributionStarted(getApplicationContext())){
            AdSwitch.setAttributionStarted(getApplicationContext(),true);
            String channelId = Utils.getChannelId(this);
            String addr = "https://log.example/event_log/index";
            DeviceIdentity.initEventLog(getApplicationContext(), addr,channelId,"1.00.00",isAscribe -> Utils.i("归因结果L="+isAscribe+",url=" + addr));

        }
        gotoMain();
    }

    /**
     * 通过Android的API申请权限。
     */
    public final void requestPermissions() {
        // Every call resets the flow: isInitMain is cleared, the result array gets one slot per
        // permission with all slots at 0 (PERMISSION_GRANTED), and requestCount goes back to 0.
        isInitMain = false;
        grantResults = new int[storagePermissions.length];
        requestCount = 0;
        if (hasMissingPermission()) {
            // 判断弹窗时间间隔
            if (AdSwitch.canRequestPermission()) {
                // 弹窗时间到了 弹出权限申请
                Utils.i("获取权限");
                // Request code 100 is the one onRequestPermissionsResult acts on.
                ActivityCompat.requestPermissions(this, storagePermissions, 100);
            } else {
                Utils.i("弹窗间隔不到");
                proceedAfterPermissions();
            }
        } else {
            Utils.i("已经拥有权限");
            proceedAfterPermissions();
        }
    }

    public boolean gotoSettingDetail = false;
    public int refuseTimes = 0;


    /**
     * 判断是否缺少权限。
     *
     * @return true：权限不足
     */
    public boolean hasMissingPermission() {
        // Returns true at the first permission that is not granted; an empty array returns false.
        for (String permission : storagePermissions) {
            int checkPermission = Utils.CheckSelfPermission(getApplicationContext(), permission);
            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }


    public String permissionMessage = "需要您提供以下权限：设备信息、存储信息、位置信息。";

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {

            // 首先遍历所有回应结果和权限申请列表，对于匹配成功的项将结果写入到结果数组当中
            boolean isPermitAll = true;
            // An empty result, as when the request is interrupted, counts as not permitted.
            if (grantResults.length > 0) {
                // Results are copied by matching permission names, so this copy does not depend on
                // the order of the returned array.
                for (int i = 0; i < permissions.length; i++) {
                    for (int j = 0; j < storagePermissions.length; j++) {
                        if (TextUtils.equals(permissions[i], storagePermissions[j])) {
                            this.grantResults[j] = grantResults[i];
                        }
                    }
                }

                for (int i = 0; i < grantResults.length; i++) {
                    // 有权限未被允许时，修改isPermitAll状态为false
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        isPermitAll = false;
                        // 不再询问时标记为 -2
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, storagePermissions[i])) {
                            this.grantResults[i] = -2;
                        }
                    }
                }

            } else {
                isPermitAll = false;
            }
            // After gotoMain has run, a late result is ignored.
            if (!isInitMain) {
                if (isPermitAll) {
                    proceedAfterPermissions();
                } else {
                    // The old refusal time is read before updateRefuseTime overwrites it, so
                    // refuseTime describes the earlier refusal; -1 is the case the condition below
                    // treats as none recorded.
                    long refuseTime = AdSwitch.getLastRefuseTime();//上次拒绝时间
                    AdSwitch.updateRefuseTime();//本次拒绝时间
                    Utils.i("权限结果  lastRefuseTime=" + refuseTime + ",update=" + AdSwitch.getLastRefuseTime());
                    // refuseTimes is 0 and requestCount is 0 on the first result after each
                    // requestPermissions call, so a first denial always reaches a dialog;
                    // proceeding despite denial needs refuseTime == -1 and a later result in the
                    // same flow.
                    if (refuseTime != -1 || requestCount <= refuseTimes) {
                        boolean canJumpToSetting = false;
                        // True when any slot is plain -1, meaning the system dialog can still
                        // appear; if every denied slot is -2, the settings dialog below is shown.
                        for (int i = 0; i < this.grantResults.length; i++) {
                            if (this.grantResults[i] == PackageManager.PERMISSION_DENIED) {
                                canJumpToSetting = true;
                                break;
                            }
                        }
                        if (canJumpToSetting) {
                            ConfirmDialog dialog = new ConfirmDialog(this);
                            // 弹出授权窗口
                            dialog.setMessage(permissionMessage)
                                    .setIconRes(R.drawable.img_shouquanshezhi)
                                    .setDialogTitle("授权设置")
                                    .setButtonsHidden(true)
                                    .setListener(new ConfirmDialog.ButtonListener() {
                                        @Override
                                        public void onPositiveClick() {
                                            dialog.dismiss();
                                            // Restarts the whole flow, including the interval
                                            // check in AdSwitch.
                                            requestPermissions();
                                        }

                                        @Override
                                        public void onNegativeClick() {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        } else {
                            ConfirmDialog dialog = new ConfirmDialog(this);
                            dialog.setMessage(permissionMessage)
                                    .setIconRes(R.drawable.img_shouquanshezhi)
                                    .setDialogTitle("授权设置")
                                    .setButtonsHidden(true)
                                    .setListener(new ConfirmDialog.ButtonListener() {
                                        @Override
                                        public void onPositiveClick() {
                                            dialog.dismiss();
                                            // Setting the flag makes onResume re-run
                                            // requestPermissions when the user returns from
                                            // settings; the negative button sets it too.
                                            gotoSettingDetail = true;
                                            //引导用户到设置中去进行设置
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                                            startActivity(intent);
                                        }

                                        @Override
                                        public void onNegativeClick() {
                                            dialog.dismiss();
                                            gotoSettingDetail = true;
                                        }
                                    }).show();

                        }

                    } else {
                        proceedAfterPermissions();
                    }
                }
                // Counts handled results for the refuseTimes comparison; requestPermissions resets
                // it.
                requestCount++;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once MainActivity has been started, coming back to this screen just closes it.
        if (isInitMain) {
            finish();
        } else if (gotoSettingDetail) {
            // requestPermissions does not clear gotoSettingDetail, so every resume before
            // MainActivity has been started repeats the check once the flag is set.
            requestPermissions();
        }
        Utils.i("isCanRequestPermission refuseTimes= onResume mGotoSettingDetail=" + gotoSettingDetail);
        // Pairs with MobclickAgent.onPause so Umeng records this screen's sessions.
        MobclickAgent.onResume(this);
    }

    /**
     * Static forwarders to the instance methods of the activity passed in.
     */
    public static void initUmengFromActivity(LaunchActivity activity) {
        activity.initUmeng();
    }

    public static void startPrivacyFlow(LaunchActivity activity) {
        activity.showPrivacyFlow();
    }

    public static boolean setGotoSettingDetail(LaunchActivity activity, boolean value) {
        return activity.gotoSettingDetail = value;
    }

    public static void requestStoragePermissions(LaunchActivity activity) {
        activity.requestPermissions();
    }
}
