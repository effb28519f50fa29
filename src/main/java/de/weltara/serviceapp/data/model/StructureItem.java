/*
 * Node of a navigation tree, with an id, texts, flags, children below it and parents above it.
 * getItem walks the children depth first to find a node by id and runtime type. The child list
 * stays null until it is filled, while the parent list is created on first access.
 */
package de.weltara.serviceapp.data.model;

import java.util.ArrayList;

public class StructureItem {

    /**
     * Bundle key under which a node's id is passed; FavoriteFragment reads it to find its node.
     */
    public static String STRUCTURE_ITEM_KEY = "structureItemKey";

    private String id;
    private String displayName;
    private String subtitle;
    private ArrayList<StructureItem> subitems;
    private ArrayList<StructureItem> parents;
    private String[] relatedIds;
    private boolean isFinal = false;
    private boolean isFavorite = false;
    private Integer favoriteId = -1;
    private boolean canGoBack = false;

    public Integer getFavoriteId() {
        return favoriteId;
    }

    public void setFavoriteId(Integer favoriteId) {
        this.favoriteId = favoriteId;
    }

    public boolean getIsFinal() {
        return isFinal;
    }

    public void setIsFinal(boolean enabled) {
        this.isFinal = enabled;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    /**
     * Checks this node, then each child subtree in list order, and returns the first node whose id
     * equals the given one and that is an instance of t. A node with the right id but the wrong
     * type is passed over, but its subtree is still searched: looking for a Service with id "a"
     * below a Category with id "a" goes on into the Category's children. Returns null when nothing
     * matches.
     */
    public <T extends StructureItem> T getItem(String id, Class<T> t) {

        // Check current item
        if (this.id.equals(id) && t.isInstance(this)) {
            return (T)this;
        }

        // Check subitems
        if (subitems != null) {
            for (StructureItem item : subitems) {
                item = item.getItem(id, t);
                if (item != null) {
                    return (T)item;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return displayName;
    }

    public ArrayList<StructureItem> getParents() {
        if (parents == null) {
            parents = new ArrayList<>();
        }
        return parents;
    }

    public void setParent(ArrayList<StructureItem> parents) {
        this.parents = parents;
    }

    /**
     * Null when no child was ever added, unlike getParents, so callers must check for it.
     */
    public ArrayList<StructureItem> getSubitems() {
        return subitems;
    }

    public void setSubitems(ArrayList<StructureItem> subitems) {
        this.subitems = subitems;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String[] getRelatedIds() {
        return relatedIds;
    }

    public void setRelatedIds(String[] relatedIds) {
        this.relatedIds = relatedIds;
    }


    public void addSubitem(StructureItem subitem) {
        if (subitems == null) {
            subitems = new ArrayList<>();
        }

        subitems.add(subitem);
    }

    public void addParent(StructureItem parent) {

        if (parents == null) {
            parents = new ArrayList<>();
        }

        parents.add(parent);

    }

    public boolean isCanGoBack() {
        return canGoBack;
    }

    public void setCanGoBack(boolean canGoBack) {
        this.canGoBack = canGoBack;
    }
}
