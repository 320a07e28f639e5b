/*
 * Bridges JavaScript calls from a Cordova page to native SDKs: execute dispatches on the action
 * name to share through the Umeng share API, log in through its WEIXIN platform, open an Alibaba
 * trade page, set or delete a JPush alias, open an http(s) link in another app, or start an update
 * check. Share and login hand control to other apps, so execute registers this plugin for activity
 * results and onActivityResult passes them on to UMShareAPI. Share state lives in fields: the
 * latest image, shareType and QQ/QZONE target outlast the call so that the reused listener and
 * onRequestPermissionResult, which run later, can read them. Login results reach the page by
 * evaluating window.$app.getWxLoginResult in the WebView rather than through callbackContext.
 */
package com.rendano.share;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPlugin extends CordovaPlugin {

    /**
     * Built on the first share call and reused by every later one; its onResult reads mShareType
     * when the answer arrives, so the toast choice follows the most recent share call.
     */
    private UMShareListener mUmShareListener;
    /**
     * Image sent to WEIXIN, WEIXIN_CIRCLE, QQ and QZONE; kept in a field so
     * onRequestPermissionResult can still share it once the storage permission is granted.
     */
    private UMImage mImage;
    /**
     * Chooses the platform as a string: "0" SINA, "1" WEIXIN, "2" WEIXIN_CIRCLE, "4" QQ, "5"
     * QZONE; a numeric 4 in the JSON also matches, since optString turns it into "4".
     */
    private String mShareType;
    /**
     * Set only for "4" and "5", before a permission request may be made, and read back in
     * onRequestPermissionResult to choose the platform.
     */
    private SHARE_MEDIA mShareMedia;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Actions in this first chain match ignoring letter case; enterTaoBao and the ones after
        // it use TextUtils.equals and must match exactly.
        if ("uploadPic".equalsIgnoreCase(action)) {
            // 上传图片
            callbackContext.success("success");
            return true;
        } else if ("share".equalsIgnoreCase(action)) {
            // 分享
            JSONObject shareObject = args.optJSONObject(0);
            JSONObject imageObject = args.optJSONObject(1);

            JSONObject typeObject = args.optJSONObject(2);

            String title = shareObject.optString("sharetitle");

            String content = shareObject.optString("sharecontent");

            String shareimage = shareObject.optString("shareimage");

            String shareurl = shareObject.optString("shareurl");

            // This link card is used only by the SINA branch; every other branch shares mImage
            // alone.
            UMWeb umWeb = new UMWeb(shareurl);
            umWeb.setTitle(title);
            umWeb.setThumb(new UMImage(cordova.getActivity(), shareimage));
            umWeb.setDescription(content);

            String imageUrl = imageObject.optString("shareimage");

            mImage = new UMImage(cordova.getActivity(), imageUrl);

            mShareType = typeObject.optString("shareType");


            if (mUmShareListener == null) {
                mUmShareListener = new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {//分享成功
                        // Types "1" and "2" (WEIXIN and WEIXIN_CIRCLE) get no success toast; all
                        // other types do.
                        if (TextUtils.equals("1", mShareType) || TextUtils.equals("2", mShareType)) {

                        } else {
                            Toast.makeText(cordova.getActivity(), "分享成功", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        Toast.makeText(cordova.getActivity(), "分享失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                        Toast.makeText(cordova.getActivity(), "分享取消", Toast.LENGTH_SHORT).show();
                    }
                };
            }

            // The platform's answer comes back through onActivityResult.
            cordova.setActivityResultCallback(this);

            // A shareType matched by no branch below, such as "3" or a missing key, shares nothing
            // yet still returns true.
            if (TextUtils.equals("0", mShareType)) {
                //新浪微博
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(cordova.getActivity(), "请复制文案", Toast.LENGTH_SHORT).show();
                } else {
                    new ShareAction(cordova.getActivity())
                            .setPlatform(SHARE_MEDIA.SINA)
                            .withMedia(umWeb)
                            .setCallback(mUmShareListener)
                            .share();
                }
            } else if (TextUtils.equals("1", mShareType)) {
                //微信好友
                new ShareAction(cordova.getActivity())
                        .setPlatform(SHARE_MEDIA.WEIXIN)
                        .withMedia(mImage)
                        .setCallback(mUmShareListener)
                        .share();
            } else if (TextUtils.equals("2", mShareType)) {
                //微信朋友圈
                new ShareAction(cordova.getActivity())
                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withMedia(mImage)
                        .setCallback(mUmShareListener)
                        .share();
            } else if (TextUtils.equals("4", mShareType)) {
                //QQ好友
                mShareMedia = SHARE_MEDIA.QQ;
                // From API 23 storage is a runtime permission: when it is missing, the share waits
                // for onRequestPermissionResult, which uses the mShareMedia and mImage set above;
                // older versions share at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(cordova.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        cordova.requestPermissions(this, 1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    } else {
                        new ShareAction(cordova.getActivity())
                                .setPlatform(SHARE_MEDIA.QQ)
                                .withMedia(mImage)
                                .setCallback(mUmShareListener)
                                .share();
                    }
                } else {
                    new ShareAction(cordova.getActivity())
                            .setPlatform(SHARE_MEDIA.QQ)
                            .withMedia(mImage)
                            .setCallback(mUmShareListener)
                            .share();
                }
            } else if (TextUtils.equals("5", mShareType)) {
                //QQ空间
                mShareMedia = SHARE_MEDIA.QZONE;
                // Same deferral as the QQ branch, with mShareMedia set to QZONE.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(cordova.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        cordova.requestPermissions(this, 1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    } else {
                        new ShareAction(cordova.getActivity())
                                .setPlatform(SHARE_MEDIA.QZONE)
                                .withMedia(mImage)
                                .setCallback(mUmShareListener)
                                .share();
                    }
                } else {
                    new ShareAction(cordova.getActivity())
                            .setPlatform(SHARE_MEDIA.QZONE)
                            .withMedia(mImage)
                            .setCallback(mUmShareListener)
                            .share();
                }
            }
            // Share returns true whether or not a share was started, so Cordova never reports it
            // as invalid.
            return true;
        } else if ("login".equalsIgnoreCase(action)) {
            //微信登录
            boolean wxInstall = isWxInstall(cordova.getActivity());
            if (wxInstall) {
                UMShareAPI umShareAPI = UMShareAPI.get(cordova.getActivity());
                UMAuthListener umAuthListener = new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

                        // A missing key gives null here, and putting null into a JSONObject
                        // removes that key, so such fields are simply absent from data.
                        String openid = map.get("openid");
                        String unionid = map.get("unionid");

                        JSONObject resultObj = new JSONObject();

                        String name = map.get("name");
                        String unionGender = map.get("gender");
                        String iconUrl = map.get("iconurl");

                        try {
                            // Success is code "1"; error, cancel and the not-installed case all
                            // send code "0" with an empty data object and differ only in msg.
                            resultObj.put("code", "1");
                            JSONObject object = new JSONObject();
                            object.put("openid", openid);
                            object.put("unionid", unionid);
                            object.put("name", name);
                            object.put("unionGender", unionGender);
                            object.put("iconurl", iconUrl);
                            resultObj.put("data", object);
                            resultObj.put("msg", "登录成功");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // 用户资料可能含有引号，作为转义后的 JS 字符串传入
                        webView.loadUrl("javascript:window.$app.getWxLoginResult(" + JSONObject.quote(resultObj.toString()) + ")");

                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("code", "0");
                            obj.put("data", new JSONObject());
                            obj.put("msg", "登录失败");
                            webView.loadUrl("javascript:window.$app.getWxLoginResult('" + obj.toString() + "')");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media, int i) {

                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("code", "0");
                            obj.put("data", new JSONObject());
                            obj.put("msg", "登录取消");
                            webView.loadUrl("javascript:window.$app.getWxLoginResult('" + obj.toString() + "')");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                };

                // The config is applied before getPlatformInfo starts, so that request runs with
                // it.
                UMShareConfig shareConfig = new UMShareConfig();
                shareConfig.isNeedAuthOnGetUserInfo(true);
                UMShareAPI.get(cordova.getActivity()).setShareConfig(shareConfig);

                // Registered before the request starts, for the same reason as in share.
                cordova.setActivityResultCallback(this);
                umShareAPI.getPlatformInfo(cordova.getActivity(), SHARE_MEDIA.WEIXIN, umAuthListener);

            } else {
                JSONObject obj = new JSONObject();
                obj.put("code", "0");
                obj.put("data", new JSONObject());
                obj.put("msg", "尚未安装微信,请先安装后再登录");
                webView.loadUrl("javascript:window.$app.getWxLoginResult('" + obj.toString() + "')");
            }
            return true;
        }

        //进入淘宝进行购买
        if (TextUtils.equals(action, "enterTaoBao")) {
            String url = args.optString(0);

            // Only a URL containing taobao.com or tmall.com as a substring is opened, natively
            // through AlibcTrade; any other URL is ignored and the action still returns true.
            if (url.contains("taobao.com") || url.contains("tmall.com")) {
                //这里的针对电商网页才有用
                Map<String, String> exParams = new HashMap<>();
                exParams.put("isv_code", "appisvcode");

                AlibcShowParams showParams = new AlibcShowParams(OpenType.Native, false);

                AlibcPage alibcPage = new AlibcPage(url);
                // Both callback methods are empty, so the page learns nothing about whether the
                // page opened.
                AlibcTrade.show(cordova.getActivity(), alibcPage, showParams, null, exParams, new AlibcTradeCallback() {
                    @Override
                    public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
                        //打开详情页面成功
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        //打开详情页面失败
                    }
                });
            }
            return true;
        }

        if (TextUtils.equals(action, "setAlias")) {

            JPushInterface.resumePush(cordova.getActivity());

            // Expects an object with alias and sequence; through the opt getters a missing
            // sequence becomes 0 and a missing alias an empty string.
            JSONObject jsonObject = args.optJSONObject(0);

            String alias = jsonObject.optString("alias");

            int sequence = jsonObject.optInt("sequence");

            JPushInterface.setAlias(cordova.getActivity(), sequence, alias);

            return true;
        }

        if (TextUtils.equals(action, "deleteAlias")) {
            JSONObject jsonObject = args.optJSONObject(0);

            // Same rule as setAlias: an absent sequence is 0.
            int sequence = jsonObject.optInt("sequence");

            JPushInterface.deleteAlias(cordova.getActivity(), sequence);
            return true;
        }

        if (TextUtils.equals(action, "jumpBrowser")) {
            //打开外部浏览器


            Uri content_url = Uri.parse(args.optString(0));
            String scheme = content_url.getScheme();
            // Only http and https links, in any letter case, leave the app; a string with no
            // scheme or any other scheme does nothing and still returns true.
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // CATEGORY_BROWSABLE limits the VIEW intent to activities that accept links opened
                // from a browser.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(content_url);
                cordova.getActivity().startActivity(intent);
            }
            return true;
        }

        if (TextUtils.equals(action, "checkUpdate")) {
            // The update check runs inside DownloadUtils; the page gets no answer from this
            // action.
            DownloadUtils.getInstance(cordova.getActivity()).checkUpdate();
            return true;
        }

        // Only an action that none of the blocks above handles ends here, and Cordova reports it
        // as invalid.
        return super.execute(action, args, callbackContext);
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        // Only share requests permissions here, all with code 1, so a grant shares to mShareMedia,
        // the QQ or QZONE target stored before the request.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new ShareAction(cordova.getActivity())
                    .setPlatform(mShareMedia)
                    .withMedia(mImage)
                    .setCallback(mUmShareListener)
                    .share();
        } else {
            // A denial only shows a toast; the share is dropped and must be started again from the
            // page.
            Toast.makeText(cordova.getActivity(), "授权读写权限才能分享", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every activity result that reaches this plugin, not only those from share or login, is
        // passed on to UMShareAPI.
        super.onActivityResult(requestCode, resultCode, intent);

        UMShareAPI.get(cordova.getActivity()).onActivityResult(requestCode, resultCode, intent);

    }

    /**
     * 判断微信是否安装
     */
    public static boolean isWxInstall(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        // Scans every installed package and returns true on the first exact, case-sensitive match
        // of com.tencent.mm; a null list or no match gives false.
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

}
