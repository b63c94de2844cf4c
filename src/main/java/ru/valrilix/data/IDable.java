/*
 * Contract for objects that expose a numeric long identifier through getId.
 */
package ru.valrilix.data;

public interface IDable {
    public long getId();
}
