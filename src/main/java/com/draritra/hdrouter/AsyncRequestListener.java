/*
 * Callback pair reporting either an async request's result data or its failure.
 */
package com.draritra.hdrouter;

public interface AsyncRequestListener {
    void onSuccess(Object data);
    void onRequestFailure();
}
