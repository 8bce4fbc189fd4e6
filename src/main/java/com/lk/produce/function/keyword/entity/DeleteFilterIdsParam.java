/*
 * Request body holding the list of integer ids to delete.
 */
package com.lk.produce.function.keyword.entity;

import java.util.List;

public class DeleteFilterIdsParam{

    public List<Integer> ids;
}
