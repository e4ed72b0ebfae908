/*
 * Checks ForegroundService through its subclass ApControlService. Creating the service shows a
 * foreground notification and starts InnerService. InnerService posts the same notification id
 * and, 100 ms later on the main looper, leaves the foreground and stops itself, which removes the
 * notification.
 */
package com.lannoro.vis.services.foregroundservice;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lannoro.vis.services.apcontrolservice.ApControlService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowService;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForegroundServiceTest {

    @Test
    public void subclassRunsInForegroundAndInnerServiceRemovesNotification() {
        ApControlService service = Robolectric.buildService(ApControlService.class).create().get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertFalse(shadowOf(service).isForegroundStopped());
        // The next service the outer one started must be InnerService.
        Intent inner = shadowOf(service).getNextStartedService();
        assertEquals(ForegroundService.InnerService.class.getName(), inner.getComponent().getClassName());

        // Built from the very intent the outer service sent, as the system would start it.
        ForegroundService.InnerService innerService = Robolectric.buildService(ForegroundService.InnerService.class, inner).create().get();
        ShadowService shadow = shadowOf(innerService);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(ForegroundService.NOTIFICATION_ID));
        // Idling 99 ms and then 1 ms pins the delay: nothing stops before 100 ms, and everything
        // has stopped at 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(99));
        assertFalse(shadow.isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(shadow.isForegroundStopped());
        assertTrue(shadow.isStoppedBySelf());
        // Leaving the foreground also takes the shared notification id off the
        // NotificationManager.
        assertNull(shadowOf(notifications).getNotification(ForegroundService.NOTIFICATION_ID));
    }
}
