/*
 * Groups an int type, a GoatBriefListDTO list and an Integer id in public fields.
 */
package com.lk.produce.function.worknew.event;

import com.lk.produce.function.worknew.entity.GoatBriefListDTO;

import java.util.List;

public class SortEvent {
    public int type;
    public List<GoatBriefListDTO> goats;
    public Integer id;

}
