/*
 * Contract for sending chat messages, read receipts and typing signals.
 */
package velsarel.chatmeet.interfaces;

import org.json.JSONObject;

public interface SocketHandler {
    void sendMessage(JSONObject message);

    void sendReadReceipt(String messageId);

    void sendTyping();
}
