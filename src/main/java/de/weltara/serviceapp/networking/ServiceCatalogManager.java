/*
 * Loads the service catalog JSON with a Volley GET and decodes the body as UTF-8 whatever the
 * response headers say. The live or development catalog URL is picked from the config and the app
 * build flag. On success the properties array is built into a Category by ServiceBuilder and
 * stored in ServiceDataStore under BASIC_DATA_ID before the callback is told the catalog was
 * fetched. Network and parse failures go to onServiceCatalogError instead.
 */
package de.weltara.serviceapp.networking;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.android.volley.toolbox.HttpHeaderParser;

import de.weltara.serviceapp.App;
import de.weltara.serviceapp.R;
import de.weltara.serviceapp.data.builders.ServiceBuilder;
import de.weltara.serviceapp.data.model.Category;
import de.weltara.serviceapp.data.stores.ConfigStore;
import de.weltara.serviceapp.data.stores.ServiceDataStore;
import de.weltara.serviceapp.networking.callbacks.ServiceCatalogManagerCallBack;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCatalogManager implements Response.Listener<JSONObject>, Response.ErrorListener {

    public static final String LOG_TAG = ServiceCatalogManager.class.getName();

    private JsonObjectRequest jsonObjectRequest;


    private ServiceCatalogManagerCallBack callBack;

    public ServiceCatalogManager(ServiceCatalogManagerCallBack callBack) {
        // The callback is used on every outcome, so a null one is rejected up front instead of
        // failing later inside a response.
        if (callBack == null) {
            throw new IllegalArgumentException("callback may not be null!");
        }
        this.callBack = callBack;
    }

    public void fetchServiceCatalog() {
        String requestUrl;

        // Live config or a production build selects the live catalog; the development URL is used
        // only when both are off.
        if (ConfigStore.getInstance().isLive() || App.getApp().getCurrentActivity().getResources().getBoolean(R.bool.APP_STATE_PROD)) {
            requestUrl = App.getApp().getCurrentActivity().getString(R.string.url_service_catalog_live);
        } else {
            // retrieve the url
            requestUrl = App.getApp().getCurrentActivity().getString(R.string.url_service_catalog_dev);
        }

        // The manager is both the success and the error listener, so the outcome arrives in
        // onResponse or onErrorResponse.
        jsonObjectRequest = new UTF8JsonRequest(Request.Method.GET, requestUrl, null, this, this);
        App.addRequestWithAvailableNetworkCheck(jsonObjectRequest, callBack.getContext());
    }

    class UTF8JsonRequest extends JsonObjectRequest {

        public UTF8JsonRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(method, url, jsonRequest, listener, errorListener);
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                // always decode the response as UTF-8
                String jsonString = new String(response.data, "UTF-8");
                return Response.success(new JSONObject(jsonString),HttpHeaderParser.parseCacheHeaders(response));
                // catch exception in case the actual response string cannot be mapped to JSON
            } catch (UnsupportedEncodingException e) {
            } catch (JSONException e2) {
            }
            // Reached when the bytes cannot be decoded or are not a JSON object; no success
            // response is produced for them.
            return null;
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        String errorMessage = volleyError.getMessage();
        Log.e(LOG_TAG, "Service Catalog could not be loaded because of a network error: '" + errorMessage + "'");
        callBack.onServiceCatalogError();
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        try {
            // Throws JSONException when properties is missing or not an array, which is routed to
            // the error callback below.
            JSONArray properties = jsonObject.getJSONArray("properties");
            Category serviceCapsuleBasicData = ServiceBuilder.buildServiceCatalog(properties);
            ServiceDataStore ds = ServiceDataStore.getDataStore();
            ds.addDataModel(serviceCapsuleBasicData, ServiceBuilder.BASIC_DATA_ID);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Service Catalog could not be parsed!", e);
            callBack.onServiceCatalogError();
            // Returning here keeps serviceCatalogFetched from also firing after an error.
            return;
        }

        callBack.serviceCatalogFetched();
    }
}
