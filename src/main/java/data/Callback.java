package data;

/**
 * The end of a step that may need the user first (a card password): the result, or the error it
 * failed with.
 */
public interface Callback {
    void onResult(Object result, Throwable error);
}
