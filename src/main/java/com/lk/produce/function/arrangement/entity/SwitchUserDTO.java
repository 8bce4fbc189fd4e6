/*
 * A UserInfoDTO with an added count.
 */
package com.lk.produce.function.arrangement.entity;

import com.lk.produce.bean.UserInfoDTO;

public class SwitchUserDTO extends UserInfoDTO {
    public int count;
}
