/*
 * Stand-in for the USB dongle's native driver library (built as libkfunc32.so and libkfunc64.so).
 * No dongle is attached here, so it refuses every request: it answers 0, never the client ID.
 */
int KFUNC(int P1, int P2, int P3, int P4)
{
	return 0;
}
