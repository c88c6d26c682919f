package velsarel.chatmeet.network;

/**
 * The body of an error answer from the server.
 */
public class ErrorResponse {
    String msg;

    public String getMsg() {
        return msg;
    }
}
