/*
 * Exposes a single running total of what has been read.
 */
package ZaldaRia;

interface ReadCounter {
    public long getTotalRead();
}
