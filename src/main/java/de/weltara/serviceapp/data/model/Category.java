/*
 * Tree node type with no fields or behaviour beyond StructureItem.
 */
package de.weltara.serviceapp.data.model;

public class Category extends StructureItem {
}
