/*
 * An empty class with no fields or methods of its own.
 */
package com.lk.produce.function.quotation.entity;

public class FilterParentDTO {
}
