package de.weltara.serviceapp.networking.callbacks;

import android.app.Activity;

/**
 * Callback informing that the service catalog has been fetched or has errored up
 */
public interface ServiceCatalogManagerCallBack {

    public void serviceCatalogFetched();

    /**
     * Signals the failed outcome, as opposed to serviceCatalogFetched.
     */
    public void onServiceCatalogError();

    public Activity getContext();
}
