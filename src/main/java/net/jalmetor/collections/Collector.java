package net.jalmetor.collections;

import java.util.ArrayList;

/**
 * Extracts items from a list of objects and collects them into this list
 */
public abstract class Collector<ICollectedType, ICollectFromType> extends ArrayList<ICollectedType> {
	private static final long serialVersionUID = 4567539626637576732L;
    
	private boolean _collectNulls = false;
	
    public Collector(ICollectFromType[] fromArray) {
        this(ArrayX.arrayToList(fromArray));
    }

    public Collector(Iterable<ICollectFromType> fromArray) {
        this(fromArray, false);
    }

    /**
     * Items are collected here, so whether nulls are kept must be given now.
     */
    public Collector(Iterable<ICollectFromType> fromArray, boolean collectNulls) {
        _collectNulls = collectNulls;
        for (ICollectFromType fromItem : fromArray) {
            // collect runs twice for each kept item, so it must return the same value both times.
            // Null results are skipped.
            if (collect(fromItem) != null || _collectNulls) {
                add(collect(fromItem));
            }
        }

    }

    public void setCollectNulls(boolean b) {
    	_collectNulls = b;
    }
    
    abstract public ICollectedType collect(ICollectFromType fromItem);

    public String[] toStringArray() {
        return CollectionX.toStringArray(this);
    }
}
