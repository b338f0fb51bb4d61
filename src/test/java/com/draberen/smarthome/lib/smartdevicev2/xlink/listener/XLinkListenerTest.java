/*
 * Checks that a message pushed to a signed-in user becomes one system notification. A push host is
 * started and pointed at by the app, a user is added to the shared cloud and signed in, and a JSON
 * message is pushed to that user's id. The test waits for the notification, checks its title and
 * text against the JSON fields, and checks that its content intent opens MainActivity. The push
 * host is stopped in finally so it does not outlive the test.
 */
package com.draberen.smarthome.lib.smartdevicev2.xlink.listener;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.draberen.smarthome.hosts.PushHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.draberen.smarthome.hosts.AppTestRunner;
import com.draberen.smarthome.AppStart;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class XLinkListenerTest {

    @Test
    public void pushedMessageShowsANotificationThatOpensMain() throws Exception {
        PushHost push = PushHost.start().pointAppAt();
        try {
            int userId = AppTestRunner.CLOUD.addUser("13800005501", "secret1", "Tester").id;
            AppStart.signIn("13800005501", "secret1");
            push.push(userId, 4, "{\"title\":\"Filter\",\"content\":\"Change the filter\",\"command\":\"Filter at 5%\"}");
            NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            AppStart.waitFor(() -> shadowOf(nm).size() == 1);
            Notification n = shadowOf(nm).getAllNotifications().get(0);
            assertEquals("Filter", shadowOf(n).getContentTitle().toString());
            assertEquals("Change the filter", shadowOf(n).getContentText().toString());
            Intent open = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals("com.draberen.smarthome.app.main.MainActivity", open.getComponent().getClassName());
        } finally {
            push.stop();
        }
    }
}
