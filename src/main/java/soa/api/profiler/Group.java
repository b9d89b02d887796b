package soa.api.profiler;

import java.io.Serializable;

/**
 * A group of geohabits within a segment; AndGroup and OrGroup say how they combine.
 */
public abstract class Group implements Serializable {
}
