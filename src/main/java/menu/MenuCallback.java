package menu;

/** Told the text of the menu entry the user picked. */
public interface MenuCallback {
    void onMenuSelected(String value);
}
