package com.galvera.Galvera.communication;

/**
 * The same contract as RequestCallback.
 */
public interface JsonRequestCallback extends RequestCallback {
}
