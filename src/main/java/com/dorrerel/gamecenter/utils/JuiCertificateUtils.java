/*
 * Compares the hashCode of the app's first signing certificate with one fixed constant and returns
 * false only when they differ.
 */
package com.dorrerel.gamecenter.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

/*
 * 将APP签名证书的hashCode与预期值进行比较，结果为真则证书验证成功，反之验证失败
 * 使用方法：JuiCertificateUtils.checkAPP(this);
 */
public class JuiCertificateUtils {
    static final String TAG = "JuiCertificateUtils";

    //方法入参：Context
    //接口/返回值: boolean(true or false)，读取签名出错时返回true
    public static boolean checkAPP(Context context) {
        boolean isValid = true;
        try {
            // GET_SIGNATURES asks the package manager to fill in the signatures of this app's own
            // package.
            PackageInfo pis = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signs = pis.signatures;
            // An empty signature array makes this index throw, which the catch absorbs like any
            // other lookup failure.
            Signature sign = signs[0];

            //此处比较的是hashcode,而不是MD5值
            int hashcode = sign.hashCode();
            Log.i(TAG, "hashCode : " + hashcode + "\nsigns=" + signs.length);
            if (hashcode != 1040386567) {
                isValid = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isValid;
    }
}
