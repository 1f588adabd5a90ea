/*
 * Empty marker interface with no methods, implemented by the record beans here.
 */
package com.mivaro.statistics.beans;

public interface DataRecord {
}
