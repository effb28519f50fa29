/*
 * Adds nothing to StructureItem; only its runtime type sets it apart in getItem searches.
 */
package de.weltara.serviceapp.data.model;

public class HelpItem extends StructureItem {
}
