// Stand-in for UMeng's share SDK: whether a sign-in asks the user again for every profile request.
package com.umeng.socialize;

public class UMShareConfig {
    boolean needAuth;

    public void isNeedAuthOnGetUserInfo(boolean needAuth) {
        this.needAuth = needAuth;
    }
}
