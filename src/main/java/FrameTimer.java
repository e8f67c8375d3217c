/**
 * Paces a loop to a fixed frame length: markStart stamps the clock, then sleepRemaining sleeps
 * only the part of the frame still left, if any.
 */
public final class FrameTimer {
    private long startTime;

    public final void markStart() {
        this.startTime = System.currentTimeMillis();
    }

    public final void sleepRemaining(long frameMillis) {

        long remaining = frameMillis - (int)(System.currentTimeMillis() - this.startTime);

        if (remaining > 0L) {
            try {
                Thread.sleep(remaining);
                return;
            } catch (Exception e) {
                return;
            }
        }

    }
}
