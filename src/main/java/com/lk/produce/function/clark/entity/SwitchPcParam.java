/*
 * Parameters for switching the current PC: a job number and a computer id, with an optional page
 * number and page size. Neither constructor sets isLoop, so it starts as false.
 */
package com.lk.produce.function.clark.entity;

/**
 * 切换PC参数
 */
public class SwitchPcParam {
    public String job_number;

    public boolean isLoop;//判断当前是否自动轮询，用于判断是否关闭轮询

    /**
     * 当前页
     */
    public Integer page_number;
    /**
     * 当前大小
     */
    public Integer page_size;

    /**
     * 切换PC-currentPc
     */
    public String computer_id;

    public SwitchPcParam(String job_number, int page_number, int page_size, String computer_id) {
        this.job_number = job_number;
        this.page_number = page_number;
        this.page_size = page_size;
        this.computer_id = computer_id;
    }


    /**
     * Leaves page_number and page_size null, because they are Integer fields.
     */
    public SwitchPcParam(String job_number, String computer_id) {
        this.job_number = job_number;
        this.computer_id = computer_id;
    }
}
