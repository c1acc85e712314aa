/*
 * Pairs a sort method with a sort direction and builds their combined label from Android
 * string-array resources. Each nested enum stores its own index, which is also the position of its
 * label in the matching array. fromOrdinal maps a stored index back to its constant.
 */
package com.quavitec.exportmessages.model;

import android.content.Context;

import com.quavitec.exportmessages.R;

public class SortOrder {
	
	public enum SortMethod {
		
		DISPLAY_NAME(0),
		CONTACTS_FIRST(1),
		LAST_MESSAGE_TIME(2),
		MESSAGE_COUNT(3);
		
		/**
		 * The stored index is separate from Enum.ordinal(); reordering the constants does not
		 * change it.
		 */
		private SortMethod(int ordinal) {
			this.ordinal = ordinal;
		}
		
		private int ordinal;
		
		public int getOrdinal() {
			return ordinal;
		}
		
		public String getDisplayLabel(Context context) {
			// The index reads the resource array directly, so the array needs at least four
			// entries in this order; a shorter one throws ArrayIndexOutOfBoundsException.
			return context.getResources().getStringArray(R.array.sort_order_method)[this.ordinal];
		}
		
		/**
		 * An index with no matching constant, e.g. 4, returns null.
		 */
		public static SortMethod fromOrdinal(int ordinal) {
			for (SortMethod value : SortMethod.values()) {
	            if (value.ordinal == ordinal) {
	                return value;
	            }
	        }
			return null;
		}
		
	}
	
	public enum SortDirection {
		
		ASCENDING(0),
		DESCENDING(1);
		
		private SortDirection(int ordinal) {
			this.ordinal = ordinal;
		}
		
		private int ordinal;
		
		public int getOrdinal() {
			return ordinal;
		}
		
		public String getDisplayLabel(Context context) {
			// Needs at least two entries, ascending first.
			return context.getResources().getStringArray(R.array.sort_order_direction)[this.ordinal];
		}
		
		public static SortDirection fromOrdinal(int ordinal) {
			for (SortDirection value : SortDirection.values()) {
	            if (value.ordinal == ordinal) {
	                return value;
	            }
	        }
			return null;
		}
		
	}
	
	private SortMethod sortMethod;
	private SortDirection sortDirection;
	
	/**
	 * Neither argument is checked; a null one throws only when the label is built.
	 */
	public SortOrder(SortMethod sortMethod, SortDirection sortDirection) {
		this.sortMethod = sortMethod;
		this.sortDirection = sortDirection;
	}
	
	public SortMethod getSortMethod() {
		return this.sortMethod;
	}

	public SortDirection getSortDirection() {
		return this.sortDirection;
	}
	
	public String getDisplayLabel(Context context) {
		// E.g. labels "Name" and "Up" give "Name, Up".
		return this.sortMethod.getDisplayLabel(context) + ", " + this.sortDirection.getDisplayLabel(context);
	}
	
}
