/*
 * An ArrayList held in the order of a required comparator: add and addAll insert each element at
 * its binary-search position, while inherited index-based mutators are not overridden.
 */
package com.renvirel.netowl.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

public class SortedArrayList<T> extends ArrayList<T> {

	private Comparator<T> comp;
	
	public SortedArrayList(Comparator<T> comp,int initialCapacity) {
		super(initialCapacity);
		
		if(comp == null){
			throw new NullArgumentException("comp");
		}
		
		this.comp = comp;
	}

	public SortedArrayList(Comparator<T> comp) {
		
		if(comp == null){
			throw new NullArgumentException("comp");
		}
		
		this.comp = comp;
	}

	public SortedArrayList(Comparator<T> comp, Collection<? extends T> c) {
		super(c);
		
		if(comp == null){
			throw new NullArgumentException("comp");
		}
		
		this.comp = comp;
		
		Collections.sort(this, comp);
	}

	@Override
	public boolean add(T e) {
		int index = Collections.binarySearch(this, e, this.comp);

		if (index < 0) {
			// A miss returns -(insertionPoint) - 1, and XOR with -1 recovers the insertion point;
			// adding 4 to [1, 3, 5] searches to -3, giving index 2. A match inserts ahead of that
			// equal element.
			index ^= -1; // bitwise complement
		}

		super.add(index, e);

		return true;
	}

	@Override
	public boolean addAll(Collection<? extends T> collection) {
		if(collection == null){
			throw new NullArgumentException("collection");
		}
		
		for (T element : collection) {
			this.add(element);
		}

		return true;
	}
}
