/*
 * An empty class whose instances carry no data beyond their type.
 */
package com.lk.produce.function.quotation.entity;

public class SwitchOrderEvent {
}
