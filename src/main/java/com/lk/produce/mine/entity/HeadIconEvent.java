/*
 * Declares an empty class, so an instance carries nothing but its type.
 */
package com.lk.produce.mine.entity;

public class HeadIconEvent {}
