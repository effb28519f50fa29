/*
 * Receives a loaded resource as its raw response string.
 */
package de.weltara.serviceapp.networking.callbacks;

public interface ResourceLoaderCallback {

    void resourceLoaded(String responseObject);
}
