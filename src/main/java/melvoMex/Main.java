/*
 * Checks for a hardware dongle through a two-step challenge with a native library chosen by
 * operating system and architecture. The constructor picks the library name, and KTASK loads that
 * library and calls its KFUNC entry point with four arguments. chkDongle sends fixed codes first,
 * then builds a second request from the two 16-bit halves of the first reply, and compares the
 * second reply's halves with two expected constants. Each outcome prints a banner.
 */
package melvoMex;

import com.sun.jna.Native;

public class Main
{	
	private static final int ValidateCode1 = 23735; // Task #1 Param #1
	private static final int ValidateCode2 = 55549; // Task #1 Param #2
	private static final int ValidateCode3 = 47360; // Task #1 Param #3

	/**
	 * The low and high 16-bit halves the second reply must contain for the check to pass.
	 */
	private static final int ClientIDCode1 = 51108;
	private static final int ClientIDCode2 = 25109;
	private static final int ReadCode3 = 11438;
	
	private static final int KLCHECK = 1;
	
	/**
	 * Set once by the constructor and read by KTASK on every call.
	 */
	public String libName;
	
    public Main()
    {
    	libName = GetArch();
    }
    
    /**
     * String.matches tests the whole string, so only an exact "x86" selects the 32-bit Windows
     * library, and off Windows only an exact "x86_64" gets kfunc64, while any other value gets
     * kfunc32.
     */
    public String GetArch()
    {
    	String libName = "";
    	
        String osName = System.getProperty("os.name");

        String osArch = System.getProperty("os.arch");
        
        System.out.println("");
		System.out.println("Operating System: "+osName+" "+osArch);
                
        if (osName.startsWith("Windows")) {
        	if (osArch.matches("x86")) {
        		libName = "KL2DLL32";
        	} else {
        		libName = "KL2DLL64";
        	}
        } else {
        	if (osArch.matches("x86_64")) {
        		libName = "kfunc64";
        	} else {
        		libName = "kfunc32";
        	}
        }
        return libName;
    }
    
    private int KTASK(int P1, int P2, int P3, int P4)
    {
    	int RetVal32 = 0;
    	
    	// The library is loaded again on each KTASK call, so chkDongle loads it twice.
    	CInterface demo = (CInterface)Native.loadLibrary(libName, CInterface.class);
    	
    	// Negative (signed 16-bit) arguments are passed as their unsigned equivalents
    	int Arg1;
    	int Arg2;
    	int Arg3;
    	int Arg4;
    	
    	// For example, -1 becomes 65535 and -32768 becomes 32768, while non-negative values pass
    	// through unchanged.
    	if (P1 < 0)
    	{
    		Arg1 = P1 + 65536;
    	}
    	else
    	{
    		Arg1 = P1;
    	}
    	
    	if (P2 < 0)
    	{
    		Arg2 = P2 + 65536;
    	}
    	else
    	{
    		Arg2 = P2;
    	}

    	if (P3 < 0)
    	{
    		Arg3 = P3 + 65536;
    	}
    	else
    	{
    		Arg3 = P3;
    	}

    	if (P4 < 0)
    	{
    		Arg4 = P4 + 65536;
    	}
    	else
    	{
    		Arg4 = P4;
    	}

    	RetVal32 = demo.KFUNC(Arg1, Arg2, Arg3, Arg4);

    	return RetVal32;
    }
    
    /**
     * Callers pass values already masked to 16 bits; the short result can be negative, and KTASK
     * maps it back to 0..65535.
     */
    private short RotateLeft(int Target, int Counts)
    {
    	int LocalTarget = Target;
    	int HighBit;
    	for (int i=0; i<Counts; i++)
    	{
    		// 16-bit rotate: bit 15 is carried into bit 0, the result keeps the low 16 bits
    		HighBit = LocalTarget & 0x8000;
    		// For example, with 0x8001, HighBit is 0x8000, the shift gives 0x10002, adding 1 gives
    		// 0x10003, and the final mask leaves 0x0003.
    		LocalTarget = (LocalTarget << 1) + (HighBit >> 15);
    	}
    	return (short)(LocalTarget & 0xFFFF);
    }
    
    private void chkDongle()
    {
        int RetVal1;
        int RetVal2;

        RetVal1 = KTASK(KLCHECK, ValidateCode1, ValidateCode2, ValidateCode3);

        // The high half must be taken before RetVal1 is masked down to its low half.
        RetVal2 = (RetVal1 >> 16) & 0xFFFF;

        RetVal1 = RetVal1 & 0xFFFF;

        // The first argument's sign-extended short stays negative after XOR with 16-bit values, so
        // KTASK restores it to 0..65535.
        RetVal1 = KTASK((RotateLeft(RetVal1, (RetVal2 & 7)) ^ 0x2CAE) ^ RetVal2, RotateLeft(RetVal2, (RetVal1 & 0xF)),
                        RetVal1 ^ RetVal2, 0);
        
        RetVal2 = (RetVal1 >> 16) & 0xFFFF;
        RetVal1 = RetVal1 & 0xFFFF;
        // A match needs both halves, the low half against ClientIDCode1 and the high half against
        // ClientIDCode2.
        if ((RetVal1 == ClientIDCode1) && (RetVal2 == ClientIDCode2)) // Confirm proper ID was returned.
        {
			// Dongle Found
			System.out.println("");
			System.out.println("");
			System.out.println("    ***********************************************");
			System.out.println("    **                                           **");
			System.out.println("    **        ZYLOX Dongle Authenticated!        **");
			System.out.println("    **                                           **");
			System.out.println("    ***********************************************");
			System.out.println("");
        }
        else
        {
			// Dongle Not Found
			System.out.println("");
			System.out.println("");
			System.out.println("    ***********************************************");
			System.out.println("    **                                           **");
			System.out.println("    **        Dongle Could Not Be Found??        **");
			System.out.println("    **                                           **");
			System.out.println("    ***********************************************");
			System.out.println("");
        }
    }

    /**
     * Exceptions from construction or the check are printed instead of propagating.
     */
    public static void main(String[] argv)
    {
        try
        {
            Main jm = new Main();

            jm.chkDongle();
        }
        catch (Exception e)
        {
            System.out.println("Exception thrown while exercising methods");
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
    }
}
