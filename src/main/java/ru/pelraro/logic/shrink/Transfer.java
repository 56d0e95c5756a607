/*
 * Generic over the result type R and the database type D.
 */
package ru.pelraro.logic.shrink;

/**
 * Copies the data of one database into another.
 */
public interface Transfer<R, D> {

    R transfer(D source, D destination, CancelSignal cancelSignal);
}
