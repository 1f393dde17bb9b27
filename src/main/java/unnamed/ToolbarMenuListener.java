package unnamed;

/**
 * Receives clicks on the items of the menu a page sets on its toolbar (setToolbarMenu).
 */
public interface ToolbarMenuListener {
    void onMenuItemClick(int groupId, int itemId);
}
