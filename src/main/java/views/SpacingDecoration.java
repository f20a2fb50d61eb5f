package views;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gives every item the same offsets on its four sides. Negative offsets overlap neighbours, so
 * Rect(-1, -1, -1, -1) lets the borders of grid tiles fall on one line.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final Rect spacing;

    public SpacingDecoration(Rect spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        outRect.set(spacing);
    }
}
