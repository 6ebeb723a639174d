/*
 * A stateless static helper; each call goes straight to Log.d, so entries get DEBUG priority.
 */
package Library;

import android.util.Log;

// Trace de la aplicacion.
public class Files {
	// Escribe el mensaje en el log de Android, bajo el tag dado.
	public static void DEBUG(String vlstrTag, String vlstrMessage){
		Log.d(vlstrTag, vlstrMessage);
	}
}
