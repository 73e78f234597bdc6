package app.ui.collectionview;

/**
 * Runs the script callback stored under a property key.
 */
public interface CallbackInvoker {
    /**
     * The key is a callback name such as "onScrollEnd" or "onScrolling".
     */
    void invokeCallback(String callbackKey);
}
