/*
 * Counts milliseconds up or down. Each update adds the delta last measured by TimeManager,
 * multiplied by a sign chosen from Mode. The getters split the total into fields indexed by the
 * constants above. Call TimeManager.update before update on each frame.
 */
package androidx.util.time;

public class TimeCounter {

	public static final int SHORT_MINUTE = 0;
	public static final int SHORT_SECOND = 1;
	public static final int LONG_HOUR = 0;
	public static final int LONG_MINUTE = 1;
	public static final int LONG_SECOND = 2;
	public static final int LONG_MILLISEC = 3;
	
	public static enum Mode {
		INCREASE, DECREASE
	};
	
	private int sign;
	private long time;
	/**
	 * The split getters fill and return these same arrays, so a later call overwrites values a
	 * caller still holds.
	 */
	private int shortT[] = new int[2];
	private int longT[] = new int[4];

	public TimeCounter() {
		sign = 1;
		time = 0;
	}

	public TimeCounter(Mode mode) {
		time = 0;
		setMode(mode);
	}

	public Mode getMode() {
		return sign < 0 ? Mode.DECREASE : Mode.INCREASE;
	}

	public void setMode(Mode mode) {
		if (mode == Mode.DECREASE)
			sign = -1;
		else
			sign = 1;
	}

	public long getTime() {
		return time;
	}

	public int[] getShortTime() {
		long sec = time / 1000;
		shortT[SHORT_MINUTE] = (int) (sec / 60);
		shortT[SHORT_SECOND] = (int) (sec - shortT[SHORT_MINUTE] * 60);
		return shortT;
	}

	public int[] getLongTime() {
		// Example: 3,725,450 ms gives 3725 s and 62 min, so hour 1, minute 2, second 5 and
		// millisecond 450.
		long sec = time/1000;
		long min = sec / 60;
		longT[LONG_HOUR] = (int) (min / 60);
		longT[LONG_MINUTE] = (int) (min - longT[LONG_HOUR] * 60);
		longT[LONG_SECOND] = (int) (sec - min*60);
		longT[LONG_MILLISEC] = (int) (time - sec*1000);
		return longT;
	}

	public void setTime(long msec) {
		time = msec;
	}

	public void setTime(int minute, int sec) {
		// The total is computed in int before widening, so it must stay under about 596 hours.
		time = (minute * 60 + sec) * 1000;
	}

	public void setTime(int hour, int minute, int sec, int msec) {
		time = ((hour * 60 + minute) * 60 + sec)*1000 + msec;
	}

	public void update() {
		time += (sign * TimeManager.getDeltaTime());
	}

}
