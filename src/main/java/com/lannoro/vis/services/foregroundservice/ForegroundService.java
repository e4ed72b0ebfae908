/*
 * Puts a service into the foreground under notification id 0x11. On Android 4.3 and later it also
 * starts InnerService, which goes to the foreground under the same id, then after 100 ms leaves
 * the foreground, cancels that id's notification and stops itself. The outer class is abstract and
 * does not implement onBind, so a subclass must supply it.
 */
package com.lannoro.vis.services.foregroundservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.welvelia.settings.R;

public abstract class ForegroundService extends Service {

    /**
     * Both services share this id, so InnerService's stopForeground and cancel act on the same
     * notification id the outer service posted.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    static final  int NOTIFICATION_ID = 0x11;


    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("newClient","在主类中运行前台服务...");
        // Below API 18 an empty Notification with no icon is passed and no InnerService is
        // started.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            //Android 4.3以下版本，隐藏Notification上的图标
            startForeground(NOTIFICATION_ID, new Notification());
        } else {
            //Android 4.3及以上版本，借助InnerService隐藏Notification上的图标
            Notification.Builder builder = new Notification.Builder(this);
            builder.setSmallIcon(R.mipmap.ic_launcher_libraries);
            startForeground(NOTIFICATION_ID, builder.build());
            // InnerService is started only after the outer service has posted its own foreground
            // notification.
            startService(new Intent(this, InnerService.class));

        }

    }


    public static class InnerService extends Service {


        @Override
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        public void onCreate() {
            super.onCreate();
            Log.e("newClient","在内类中执行前台服务:"+ this);
            Notification.Builder builder = new Notification.Builder(this);
            builder.setSmallIcon(R.mipmap.ic_launcher_libraries);
            startForeground(NOTIFICATION_ID, builder.build());

            // 开启一个延时任务，关闭前台服务并取消通知
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Passing true also removes this service's notification before the explicit
                    // cancel by id.
                    stopForeground(true);
                    //移除通知
                    NotificationManager mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    mManager.cancel(NOTIFICATION_ID);
                    //销毁服务
                    stopSelf();                }
            }, 100);
        }

        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            // Returns a new Binder with no methods of its own, so a bind receives a non-null
            // binder that offers no calls.
            return new Binder();
        }
    }

}
