/*
 * Interface with no methods; WorkerPool's private constructor accepts one but does not store it.
 */
package app.core;

public interface PoolOwner {
}
