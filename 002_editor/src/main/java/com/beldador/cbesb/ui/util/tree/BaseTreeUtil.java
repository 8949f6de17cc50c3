/*
 * Tree helpers shared by the editors' operations.
 */
package com.beldador.cbesb.ui.util.tree;

import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.swt.widgets.TreeItem;

public class BaseTreeUtil {

	/**
	 * Returns the items in tree order (top to bottom as displayed, a parent before its children),
	 * whatever order they were selected in; the given array is left as it is. Moving and pasting
	 * the items one after another in this order keeps their relative order.
	 */
	public static TreeItem[] sortItems(TreeItem[] items) {
		TreeItem[] sorted = items.clone();
		Arrays.sort(sorted, new Comparator<TreeItem>() {
			public int compare(TreeItem a, TreeItem b) {
				int[] pa = path(a);
				int[] pb = path(b);
				for (int i = 0; i < pa.length && i < pb.length; i++) {
					if (pa[i] != pb[i])
						return pa[i] - pb[i];
				}
				return pa.length - pb.length;
			}
		});
		return sorted;
	}

	/**
	 * The item's index at each level, from the root item down: the second child of the first root
	 * gives [0, 1].
	 */
	private static int[] path(TreeItem item) {
		int depth = 0;
		for (TreeItem i = item; i != null; i = i.getParentItem())
			depth++;
		int[] path = new int[depth];
		for (TreeItem i = item; i != null; i = i.getParentItem()) {
			TreeItem parent = i.getParentItem();
			path[--depth] = parent != null ? parent.indexOf(i) : i.getParent().indexOf(i);
		}
		return path;
	}
}
