/*
 * Stand-in for the CMMusic carrier billing SDK's callback (the SDK is not served by any registry):
 * receives the result of an operation.
 */
package com.cmsc.cmmusic.common;

public interface CMMusicCallback<T> {

    void operationResult(T result);
}
