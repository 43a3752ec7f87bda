/*
 * Reacts to each broadcast by checking the active network and showing a toast. With no connected
 * network it only warns and leaves AppConfig.isGPRS unchanged. On a non-Wi-Fi connection it sets
 * isGPRS to true and picks a message from the subscriber id and the traffic-control setting. On
 * Wi-Fi it sets isGPRS to false and announces the switch only when traffic control is on.
 */
package com.dorlevo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.dorlevo.ui.R;
import com.dorlevo.utils.AppConfig;
import com.dorlevo.utils.AppSaveConfig;
import com.dorlevo.utils.StringUtils;
import com.dorlevo.utils.ToastUtil;

/**
 * 
 * 网络链接监听类
 * 
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    public ConnectionChangeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The checks below short-circuit in order, so the later getActiveNetworkInfo calls run
        // only when the manager exists and a network was returned.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 监听手机是否断开连接
        if (cm == null || cm.getActiveNetworkInfo() == null || !(cm.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED)) {
            ToastUtil.showLong(StringUtils.getStr(R.string.phoneNoNet));
        } else {
            NetworkInfo mNetworkInfo = cm.getActiveNetworkInfo();
            // The active network is read again here, and this branch covers it being null at that
            // moment.
            if (mNetworkInfo == null) {
                AppConfig.isGPRS = false;
                ToastUtil.showLong(StringUtils.getStr(R.string.canNotNetType));
            } else if (mNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                AppConfig.isGPRS = true;
                // 判断网络
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // This may be null, and the check below then treats it as matching none of the
                // prefixes.
                String IMSI = tm.getSubscriberId();
                // These IMSI prefixes always get the long warning. Other carriers, and a phone
                // without a subscriber id, see a short hint, and only when traffic control is off.
                if (IMSI != null && (IMSI.startsWith("46000") || IMSI.startsWith("46002") || IMSI.startsWith("46007"))) {
                    // 移动网络
                    ToastUtil.showLong(StringUtils.getStr(R.string.cmccNetCanNotToCL));
                } else if (!AppSaveConfig.isTrafficControl) {
                    ToastUtil.showShort(StringUtils.getStr(R.string.noWifiOpneTrafficControl));
                }
            } else {
                AppConfig.isGPRS = false;
                if (AppSaveConfig.isTrafficControl) {
                    ToastUtil.showLong(StringUtils.getStr(R.string.netChangeToWifi));
                }
            }
        }

    }
}
