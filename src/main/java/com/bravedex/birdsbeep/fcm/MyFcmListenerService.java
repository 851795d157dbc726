/*
 * Receives Firebase Cloud Messaging pushes and, for each one, reads the sender and the key-value
 * data payload from the message.
 */
package com.bravedex.birdsbeep.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFcmListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();
        Map<String, String> data = remoteMessage.getData();

        /*** FCM PUSH RECEIVE LISTENER ***/

    }
}
