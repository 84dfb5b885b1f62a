/*
 * Api implementation whose only member is a constant login API name string.
 */
package com.aliyun.alink.linksdk;

public class LoginApi implements Api {

    private final String apiName = "mtop.openalink.auth.user.login";

    public LoginApi() {
    }

}
