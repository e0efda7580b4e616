/*
 * Converts bytes in place; returns how many leading bytes were completed.
 */
package unnamed;

interface StreamFilter {
    int code(byte[] buf, int off, int len);
}
