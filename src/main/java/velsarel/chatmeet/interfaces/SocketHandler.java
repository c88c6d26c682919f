package velsarel.chatmeet.interfaces;

import org.json.JSONObject;

public interface SocketHandler {
    void sendMessage(JSONObject messsage);

    void sendReadReceipt(String from);

    void sendTyping();
}
