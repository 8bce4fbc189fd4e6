/*
 * Empty Serializable base that other types can extend to become serializable.
 */
package com.lk.produce.core.http;

import java.io.Serializable;

public class BaseSerializable implements Serializable {
}
