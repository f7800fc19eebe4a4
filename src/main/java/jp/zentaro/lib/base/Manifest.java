/*
 * Holds a permission name constant, nested as Manifest.permission.
 */
package jp.zentaro.lib.base;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.linecorp.LGTRK.permission.C2D_MESSAGE";
	}
}
