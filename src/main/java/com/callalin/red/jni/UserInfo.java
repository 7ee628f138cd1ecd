/*
 * A plain holder for the npsn, npaCode and npToken values passed to NativeUserInfo.
 */
package com.callalin.red.jni;

class UserInfo {
    public long npsn;
    public String npaCode;
    public String npToken;
}
