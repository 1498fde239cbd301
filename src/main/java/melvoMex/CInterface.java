/*
 * Declares the two native entry points JNA binds from the loaded library.
 */
package melvoMex;

import com.sun.jna.Library;

public interface CInterface extends Library 
{
	public int KEYBD(int P1);
	public int KFUNC(int P1, int P2, int P3, int P4);
}
