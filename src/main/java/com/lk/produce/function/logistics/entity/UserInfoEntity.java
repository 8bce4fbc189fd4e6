/*
 * User info extended with the assigned building, floor, room and bed, each taken from the nested
 * BuildDataDTO types.
 */
package com.lk.produce.function.logistics.entity;

import com.lk.produce.bean.UserInfoDTO;

public class UserInfoEntity extends UserInfoDTO {

    public BuildDataDTO building;

    public BuildDataDTO.FloorDtoListDTO floor;

    public BuildDataDTO.FloorDtoListDTO.DormRoomListDTO room;

    public BuildDataDTO.FloorDtoListDTO.DormRoomListDTO.DormBedListDTO bed;
}
