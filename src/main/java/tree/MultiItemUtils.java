package tree;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds trees from flat rows whose fields are marked {@link PageStateHelper} (id),
 * {@link ParentId} and {@link DisplayName}, and lists the rows a tree shows.
 */
public class MultiItemUtils {

    /**
     * Every row as a node, in the order of the rows, each linked to its parent and children; roots
     * are the rows whose parent id is {@code rootParentId} or not among the rows.
     */
    public static List<MultiItem> toNodes(List<?> rows, int rootParentId) {
        Map<Integer, MultiItem> byId = new LinkedHashMap<>();
        Map<MultiItem, Integer> parentOf = new LinkedHashMap<>();
        if (rows != null) {
            for (Object row : rows) {
                if (row == null) {
                    continue;
                }
                Integer id = intField(row, PageStateHelper.class);
                Object title = field(row, DisplayName.class);
                MultiItem node = new MultiItem(row, id == null ? 0 : id, title == null ? "" : title.toString());
                byId.put(node.id(), node);
                Integer pid = intField(row, ParentId.class);
                parentOf.put(node, pid == null ? rootParentId : pid);
            }
        }
        for (Map.Entry<MultiItem, Integer> e : parentOf.entrySet()) {
            MultiItem parent = e.getValue() == rootParentId ? null : byId.get(e.getValue());
            if (parent != null && parent != e.getKey()) {
                parent.addChild(e.getKey());
            }
        }
        return new ArrayList<>(parentOf.keySet());
    }

    /** The rows shown: every root among the nodes and, under each expanded (checked) group, its children. */
    public static List<MultiItem> copyOf(List<MultiItem> nodes) {
        List<MultiItem> shown = new ArrayList<>();
        if (nodes != null) {
            for (MultiItem node : nodes) {
                if (node != null && node.getParent() == null) {
                    addShown(node, shown);
                }
            }
        }
        return shown;
    }

    private static void addShown(MultiItem node, List<MultiItem> shown) {
        if (node == null) {
            return;
        }
        shown.add(node);
        if (!node.isLeaf() && node.isChecked()) {
            for (MultiItem child : node.children()) {
                addShown(child, shown);
            }
        }
    }

    private static Object field(Object row, Class<? extends java.lang.annotation.Annotation> mark) {
        for (Class<?> c = row.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(mark)) {
                    try {
                        f.setAccessible(true);
                        return f.get(row);
                    } catch (IllegalAccessException e) {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    private static Integer intField(Object row, Class<? extends java.lang.annotation.Annotation> mark) {
        Object v = field(row, mark);
        return v instanceof Number ? ((Number) v).intValue() : null;
    }
}
