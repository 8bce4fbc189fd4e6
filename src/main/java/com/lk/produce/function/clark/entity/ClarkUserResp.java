/*
 * Response that lists users as OrdUserDTO entries, each with a model name, an id marked as the
 * cpuid, an online status, a computer id, the last request time and the current target.
 */
package com.lk.produce.function.clark.entity;

import java.util.List;

/**
 * 对话用户Resp
 */
public class ClarkUserResp {

    public List<OrdUserDTO> ordUser;

    public static class OrdUserDTO {
        public String ordModelName;
        public String ordUserId;//  cpuid
        public int status;// cpu 在线状态 0-离线  1-在线
        public int computer_id;//  电脑  0-离线
        public String last_request_time;
        public String current_target;

        /**
         * Prints every field on one line and quotes the string fields, for example
         * OrdUserDTO{ordModelName='x', ordUserId='y', status=1, ...}; a null string prints as
         * 'null'.
         */
        @Override
        public String toString() {
            return "OrdUserDTO{" +
                    "ordModelName='" + ordModelName + '\'' +
                    ", ordUserId='" + ordUserId + '\'' +
                    ", status=" + status +
                    ", computer_id=" + computer_id +
                    ", last_request_time='" + last_request_time + '\'' +
                    ", current_target='" + current_target + '\'' +
                    '}';
        }
    }
}
