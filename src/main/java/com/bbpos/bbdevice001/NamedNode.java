/*
 * Holds a named entry with value, display name, children and selection flag, ordered by name
 * ignoring case so node lists sort alphabetically.
 */
package com.bbpos.bbdevice001;

import java.util.List;

class NamedNode implements Comparable {
    public String name;
    public String value;
    public String displayName;
    public List<NamedNode> children;
    public boolean selected;

    public int compareNames(NamedNode other) {
        return name.compareToIgnoreCase(other.name);
    }

    @Override
    public int compareTo(Object obj) {
        return compareNames((NamedNode) obj);
    }
}
