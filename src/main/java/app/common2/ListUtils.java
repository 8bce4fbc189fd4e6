/*
 * Reports true for a null list as well as an empty one, so callers need only one check.
 */
package app.common2;

import java.util.List;

/**
 * 列表工具类
 */
public class ListUtils {

    /**
     * 判断列表是否为空
     */
    public static boolean isEmpty(List<?> list) {
        return list == null || list.size() == 0;
    }


}
