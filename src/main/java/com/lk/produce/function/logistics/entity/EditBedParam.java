/*
 * Request body for editing beds: the bed list, a capacity, an id and a userId.
 */
package com.lk.produce.function.logistics.entity;

import java.util.List;

public class EditBedParam {

    public List<BuildDataDTO.FloorDtoListDTO.DormRoomListDTO.DormBedListDTO> list;

    public Integer capacity;

    public Integer id;


    public Integer userId;

}
