package listener;

/**
 * Told that a tree's visible node list changed.
 */
public interface ChangeListener {
    void onChanged();
}
