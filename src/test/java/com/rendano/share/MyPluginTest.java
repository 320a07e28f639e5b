/*
 * Robolectric tests of MyPlugin's actions. Each calls execute as the page would, with a
 * CallbackContext that keeps the result instead of sending it to JavaScript. Installing a package
 * into the shadow PackageManager makes an app count as present. Answering the activity-result
 * request the plug-in started fakes that app's reply. Results that reach the page as JavaScript,
 * like the WeChat login result, are read back from the WebView's last loaded URL.
 */
package com.rendano.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyPluginTest {
    private final MainActivity main = Robolectric.setupActivity(MainActivity.class);

    /** The page's cordova.exec(ok, fail, "MyPlugin", action, args); returns what the plug-in answers, or
     *  PluginManager's invalid-action error when execute returns false. */
    private PluginResult exec(String action, String args) throws Exception {
        // An array element because the anonymous class can only capture effectively final locals,
        // but it can still set an array slot.
        PluginResult[] answer = new PluginResult[1];
        // Calling execute directly lets a synchronous answer be captured. An action that answers
        // later, or not at all, leaves the slot null, which several tests assert.
        boolean known = LaunchTest.appView(main).getPluginManager().getPlugin("MyPlugin").execute(action, new JSONArray(args),
                new CallbackContext("MyPlugin1", LaunchTest.appView(main)) {
                    @Override
                    public void sendPluginResult(PluginResult result) {
                        answer[0] = result;
                    }
                });
        // Mirrors PluginManager, which answers INVALID_ACTION when execute returns false.
        return known ? answer[0] : new PluginResult(PluginResult.Status.INVALID_ACTION);
    }

    private void share(String type, String content) throws Exception {
        // Three argument objects: content and link, image, then type. content is spliced into
        // single-quoted JSON, so it must not contain a single quote.
        exec("share", "[{sharecontent:'" + content + "',shareurl:'http://a/page'},{shareimage:'http://a/pic.png'},{shareType:'" + type + "'}]");
    }

    private void install(String packageName) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        // Once installed, getPackageInfo finds the package, which is how an app counts as present.
        shadowOf(main.getPackageManager()).installPackage(app);
    }

    /** The request handed to the platform's app, answered by it. */
    private Intent answer(int resultCode, Intent data) {
        // Popping the request and replying to it delivers resultCode and data to main as that
        // request's result.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(request, resultCode, data);
        return request;
    }

    /** The argument of the page's window.$app.getWxLoginResult call: one JS string holding the JSON. */
    private JSONObject loginResult() throws Exception {
        String url = LaunchTest.loadedUrl(main);
        // 17 is the length of "getWxLoginResult(", and the final character dropped is the closing
        // parenthesis. nextValue reads the JS string literal, giving JSON text for JSONObject.
        return new JSONObject((String) new JSONTokener(url.substring(url.indexOf("getWxLoginResult(") + 17, url.length() - 1)).nextValue());
    }

    @Test
    public void uploadPicSucceeds() throws Exception {
        // uploadPic answers synchronously, so a result is already there when exec returns.
        PluginResult result = exec("uploadPic", "[]");

        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        assertEquals("success", result.getStrMessage());
    }

    @Test
    public void weiboSharesTheWebCardOnlyWithContent() throws Exception {
        // Type 0 goes to com.sina.weibo. With empty content the plug-in only toasts and starts no
        // request.
        install("com.sina.weibo");
        share("0", "");
        assertEquals("请复制文案", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        share("0", "文案");
        // With content, the request carries the web card: its link in url and the content in
        // description.
        Intent request = answer(Activity.RESULT_OK, null);
        assertEquals("com.sina.weibo", request.getPackage());
        assertEquals("http://a/page", request.getStringExtra("url"));
        assertEquals("文案", request.getStringExtra("description"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatSharesTheImageWithoutSuccessToast() throws Exception {
        install("com.tencent.mm");
        share("1", "");
        // Type 1 goes to com.tencent.mm and sends only the image.
        Intent request = answer(Activity.RESULT_OK, null);
        assertEquals("com.tencent.mm", request.getPackage());
        assertEquals("http://a/pic.png", request.getStringExtra("image"));
        // Unlike Weibo, a successful WeChat share shows no toast.
        assertNull(ShadowToast.getLatestToast());

        // Type 2 must also target com.tencent.mm, the only package installed. Otherwise answer
        // would find no request.
        share("2", "");
        answer(Activity.RESULT_CANCELED, null);
        assertEquals("分享取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qqShareWaitsForTheStorageGrant() throws Exception {
        install("com.tencent.mobileqq");
        share("4", "");
        // Type 4 first asks for storage access and starts the QQ share only after the grant.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Robolectric records the permission request as a started-for-result intent. Popping it
        // here lets answer() reach the QQ share request.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("com.tencent.mobileqq", answer(Activity.RESULT_OK, null).getPackage());

        share("5", "");
        asked = shadowOf(main).getLastRequestedPermission();
        // A denial gives the toast and no share.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("授权读写权限才能分享", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginSendsWeChatsAnswerToThePage() throws Exception {
        // Without WeChat, login answers nothing through the callback and reports the failure to
        // the page instead.
        assertNull(exec("login", "[]"));
        assertEquals("尚未安装微信,请先安装后再登录", loginResult().getString("msg"));

        install("com.tencent.mm");
        exec("login", "[]");
        answer(Activity.RESULT_OK, new Intent().putExtra("openid", "o1").putExtra("unionid", "u1")
                .putExtra("name", "Tom's \"cat\"").putExtra("gender", "男").putExtra("iconurl", "http://a/me.png"));
        JSONObject result = loginResult();
        assertEquals("1", result.getString("code"));
        // The expected text fixes both the renamed key unionGender and the key order, which
        // org.json keeps in insertion order. It also fixes the escaped slashes that org.json
        // writes.
        assertEquals("{\"openid\":\"o1\",\"unionid\":\"u1\",\"name\":\"Tom's \\\"cat\\\"\",\"unionGender\":\"男\",\"iconurl\":\"http:\\/\\/a\\/me.png\"}",
                result.getJSONObject("data").toString());

        exec("login", "[]");
        answer(Activity.RESULT_CANCELED, null);
        // A cancelled sign-in reaches the page as code "0".
        assertEquals("0", loginResult().getString("code"));
    }

    @Test
    public void enterTaoBaoOpensOnlyTaobaoPages() throws Exception {
        // enterTaoBao answers nothing through the callback. With no Taobao app installed, the page
        // opens as a plain VIEW intent.
        assertNull(exec("enterTaoBao", "['https://item.taobao.com/item.htm?id=1']"));
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://item.taobao.com/item.htm?id=1", page.getDataString());

        // A URL outside Taobao starts nothing.
        exec("enterTaoBao", "['https://example.com/item']");
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void setAliasResumesPushAndDeleteAliasClearsIt() throws Exception {
        SharedPreferences device = main.getSharedPreferences("jpush", Context.MODE_PRIVATE);
        // Starting from stopped=true shows that setAlias also resumes push.
        device.edit().putBoolean("stopped", true).commit();

        assertNull(exec("setAlias", "[{alias:'user42',sequence:7}]"));
        assertEquals("user42", device.getString("alias", null));
        assertEquals(7, device.getInt("sequence", 0));
        assertFalse(device.getBoolean("stopped", true));

        // deleteAlias removes the alias but still records the new sequence.
        assertNull(exec("deleteAlias", "[{sequence:8}]"));
        assertNull(device.getString("alias", null));
        assertEquals(8, device.getInt("sequence", 0));
    }

    @Test
    public void jumpBrowserOpensOnlyWebUrls() throws Exception {
        // An https URL opens as a browsable VIEW intent.
        assertNull(exec("jumpBrowser", "['https://a/b']"));
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("https://a/b", browser.getDataString());

        // A mailto link is not a web URL, so nothing starts.
        exec("jumpBrowser", "['mailto:a@b.c']");
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
