/*
 * Exposes the package's C2D_MESSAGE permission name as a string constant for other code to
 * reference.
 */
package es.melretra;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "es.melretra.permission.C2D_MESSAGE";
	}
}
