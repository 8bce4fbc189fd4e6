package com.lk.produce.function.clock.entity;

/**
 * One name of a punch category's name list.
 */
public class TestEntity {

    private final String username;

    public TestEntity(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
