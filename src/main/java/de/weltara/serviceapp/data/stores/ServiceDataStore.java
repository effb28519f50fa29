/*
 * Single lazily created registry that maps data-model ids to root StructureItem trees. Adding
 * under an existing id replaces the tree, and an unknown id yields null.
 */
package de.weltara.serviceapp.data.stores;

import de.weltara.serviceapp.data.model.StructureItem;

import java.util.HashMap;

public class ServiceDataStore {

    /**
     * Bundle key for the data-model id, read by FavoriteFragment.
     */
    public static String DATA_MODEL_KEY = "dataModelKey";

    private HashMap<String, StructureItem> mDataModelMap = new HashMap<>();

    private static ServiceDataStore mDataStore;

    public static ServiceDataStore getDataStore() {
        if (mDataStore == null) {
            mDataStore = new ServiceDataStore();
        }
        return mDataStore;
    }

    public StructureItem getDataModel(String dataModelId) {
        return mDataModelMap.get(dataModelId);
    }

    public void addDataModel(StructureItem datamodel, String dataModelId) {
        mDataModelMap.put(dataModelId, datamodel);
    }

}
