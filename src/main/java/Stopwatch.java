/**
 * The client's one timer for the local calls *starttimer, *stoptimer and *gettime.
 */
public class Stopwatch {
	static long startTime;
	static long stopTime;
	static boolean running;

	public static void start() {
		startTime = System.currentTimeMillis();
		running = true;
	}

	public static void stop() {
		stopTime = System.currentTimeMillis();
		running = false;
	}

	/**
	 * Milliseconds from start to stop, or to now while the timer runs.
	 */
	public static long getElapsedTime() {
		return (running ? System.currentTimeMillis() : stopTime) - startTime;
	}
}
