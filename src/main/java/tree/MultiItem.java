package tree;

import androidx.annotation.DrawableRes;

import com.lk.produce.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of a tree built by {@link MultiItemUtils#toNodes}: the row object it came from
 * ({@link #data}, also {@link #payload}), its children and parent. For a group, checked means
 * expanded: its children are shown.
 */
public class MultiItem {

    public Object data;
    public Object payload;
    private final int id;
    private final String title;
    private MultiItem parent;
    private final List<MultiItem> children = new ArrayList<>();
    private boolean checked;

    public MultiItem(Object data, int id, String title) {
        this.data = data;
        this.payload = data;
        this.id = id;
        this.title = title;
    }

    public int id() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<MultiItem> children() {
        return children;
    }

    public MultiItem getParent() {
        return parent;
    }

    void addChild(MultiItem child) {
        child.parent = this;
        children.add(child);
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** 0 for a root, 1 for its children, and so on. */
    public int depth() {
        int d = 0;
        for (MultiItem p = parent; p != null; p = p.parent) {
            d++;
        }
        return d;
    }

    /** The arrow of a group row: down while expanded, right while collapsed. */
    @DrawableRes
    public int getIconRes() {
        return checked ? R.drawable.arrow_down : R.drawable.arrow_right;
    }
}
