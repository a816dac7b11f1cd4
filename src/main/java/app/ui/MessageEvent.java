package app.ui;

// Event posted on the EventBus: a code and an optional payload.
public final class MessageEvent {
    public final int code;
    public final Object data;

    public MessageEvent(int code) {
        this(code, null);
    }

    public MessageEvent(int code, Object data) {
        this.code = code;
        this.data = data;
    }
}
