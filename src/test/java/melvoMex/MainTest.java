/*
 * Tests Main by capturing System.out around main, setting os.name and os.arch before calling
 * GetArch, and calling the private RotateLeft by reflection; the global stream and properties are
 * restored in finally blocks.
 */
package melvoMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;

import org.junit.Test;

public class MainTest
{
	@Test
	public void mainReportsNoDongleThroughStandIn()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream saved = System.out;
		// Autoflush makes sure all output reaches the buffer before it is read.
		System.setOut(new PrintStream(out, true));
		try
		{
			Main.main(new String[0]);
		}
		finally
		{
			System.setOut(saved);
		}
		String text = out.toString();
		// The expected text is built from the real properties, so the check passes on any host.
		assertTrue(text, text.contains("Operating System: " + System.getProperty("os.name") + " " + System.getProperty("os.arch")));
		assertTrue(text, text.contains("Dongle Could Not Be Found??"));
		assertFalse(text, text.contains("Authenticated"));
	}

	@Test
	public void getArchPicksLibraryForOsAndArch()
	{
		String osName = System.getProperty("os.name");
		String osArch = System.getProperty("os.arch");
		Main main = new Main();
		try
		{
			assertEquals("KL2DLL32", archFor(main, "Windows 10", "x86"));
			assertEquals("KL2DLL64", archFor(main, "Windows 10", "amd64"));
			assertEquals("kfunc64", archFor(main, "Linux", "x86_64"));
			assertEquals("kfunc32", archFor(main, "Linux", "amd64"));
		}
		finally
		{
			// Restoring the properties keeps the main test correct whatever order the tests run
			// in.
			System.setProperty("os.name", osName);
			System.setProperty("os.arch", osArch);
		}
	}

	private String archFor(Main main, String osName, String osArch)
	{
		System.setProperty("os.name", osName);
		System.setProperty("os.arch", osArch);
		return main.GetArch();
	}

	@Test
	public void rotateLeftCarriesBit15IntoBit0() throws Exception
	{
		Method rotateLeft = Main.class.getDeclaredMethod("RotateLeft", int.class, int.class);
		rotateLeft.setAccessible(true);
		// Rotating 0x8001 left by 1 moves bit 15 to bit 0 and bit 0 to bit 1, giving 0x0003; the
		// short cast makes the expected value equal invoke's boxed Short.
		assertEquals((short)0x0003, rotateLeft.invoke(new Main(), 0x8001, 1));
	}
}
