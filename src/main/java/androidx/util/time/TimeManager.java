/*
 * Global frame clock: init sets the reference time, and each update stores the milliseconds
 * elapsed since the previous update or init as the delta that counters read.
 */
package androidx.util.time;

public class TimeManager {

	private static long currTime;
	private static long deltaTime;
	
	public static void init() {
		currTime = System.currentTimeMillis();
		deltaTime = 0;
	}
	
	public static void update() {
		long oldT = currTime;
		currTime = System.currentTimeMillis();
		deltaTime = currTime - oldT;
	}
	
	public static long getCurrentTime() {
		return currTime;
	}
	
	public static long getDeltaTime() {
		return deltaTime;
	}
	
}
