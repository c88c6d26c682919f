package velsarel.chatmeet.model;

/**
 * The server's answer: a status (1 means success), a message for the user and the data.
 */
public class Result<T> {
    int status;
    String msg;
    T data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
