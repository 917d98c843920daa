/*
 * Exposes one permission name as a static constant in a nested class.
 */
package com.Company.ProductName;

public final class Manifest {
	public static final class permission {
 		public static final String C2D_MESSAGE = "com.example.app.permission.C2D_MESSAGE";
	}
};
