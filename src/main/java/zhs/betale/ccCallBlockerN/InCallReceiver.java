/*
 * Listens for phone state broadcasts while the caller-info service runs, and stops that service
 * once the call is answered or ends. A ringing state is only logged.
 */
package zhs.betale.ccCallBlockerN;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.orhanobut.logger.Logger;

import zhs.betale.ccCallBlockerN.bean.CallType;

public class InCallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String state=intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            Logger.d("InCallReceiver：%s",intent.getStringExtra(TelephonyManager.EXTRA_STATE));
        }else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)){
            // Answering (OFFHOOK) stops only an incoming-call display, so an outgoing call's
            // banner stays until IDLE.
            if(InCallInfoService.currentCallType!=null&& InCallInfoService.currentCallType== CallType.INCOMING){
                context.stopService(new Intent(context, InCallInfoService.class));
                Logger.d("InCallReceiver：%s",intent.getStringExtra(TelephonyManager.EXTRA_STATE));
            }
        }else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)){
            // IDLE stops the service whatever the call type.
            context.stopService(new Intent(context, InCallInfoService.class));
            Logger.d("InCallReceiver：%s",intent.getStringExtra(TelephonyManager.EXTRA_STATE));
        }
    }
}
