package zhs.betale.ccCallBlockerN;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import c.g.a.e_2;

import zhs.betale.ccCallBlockerN.bean.CallType;

public class InCallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String state=intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            e_2.a("InCallReceiver：%s",intent.getStringExtra(TelephonyManager.EXTRA_STATE));
        }else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)){
            if(InCallInfoService.currentCallType!=null&& InCallInfoService.currentCallType== CallType.INCOMING){
                context.stopService(new Intent(context, InCallInfoService.class));
                e_2.a("InCallReceiver：%s",intent.getStringExtra(TelephonyManager.EXTRA_STATE));
            }
        }else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)){
            context.stopService(new Intent(context, InCallInfoService.class));
            e_2.a("InCallReceiver：%s",intent.getStringExtra(TelephonyManager.EXTRA_STATE));
        }
    }
}
