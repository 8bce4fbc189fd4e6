/*
 * Describes a first-level objective with its project, status, users, second-level goals,
 * conclusions, key results and comments. It also carries id lists for child records to delete.
 */
package com.lk.produce.function.worknew.entity;

import com.lk.produce.bean.UserInfoDTO;

import java.util.List;

public class GoatBriefListDTO extends BaseEntity {

    public Integer flag;
    public String objName;
    public ProjectEntity okrProject;
    public Integer okrProjectId;
    public Integer status;
    public Integer userId;

    /**
     * The three delete-id lists are kept separate from the record lists below.
     */
    public List<Integer> deleteOkrKeyResultIds;
    public List<Integer> deleteOkrObjConclusionIds;
    public List<Integer> deleteOkrObjSecondIds;

    public List<OKRConclusionListDTO> okrObjConclusionList;

    public List<GoatListDTO> okrObjSecondList;

    public List<UserInfoDTO> userList;


    public List<OKRResultListDTO> okrKeyResultList;

    public List<OKRCommentListDTO> okrCommentList;

    public Integer commentCount;
}
