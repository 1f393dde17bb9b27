package unnamed;

import androidx.recyclerview.widget.ItemTouchHelper;

/**
 * The channel editor's drag: an ItemTouchHelper run by a DragCallback (attachToRecyclerView,
 * startDrag).
 */
public class DragHelper extends ItemTouchHelper {
    public DragHelper(DragCallback callback) {
        super(callback);
    }
}
