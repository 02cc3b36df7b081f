/*
 * Holds a box's IO entries in a list that is created on the first add and re-sorted by idx after
 * every insertion, so it stays in ascending idx order.
 */
package com.calvoria.mslict.notibar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BoxEP extends BoxBase {
	public ArrayList<BoxIO> ioList;
	
	// add box io
	public void AddIO(BoxIO io) {
		Comparator<BoxIO> comparator = new Comparator<BoxIO>() {
			@Override
			public int compare(BoxIO t1, BoxIO t2) {
				return t1.idx.compareTo(t2.idx);
			}
		};
		if(ioList==null)
			ioList = new ArrayList<BoxIO>();
		ioList.add(io);
		// Collections.sort is stable, so entries with equal idx keep their insertion order.
		Collections.sort(ioList, comparator);
	}
}
