package unnamed;

/**
 * EN: Inertial easing function for smooth animations (linear, ease-in, accelerate). RU: Функция инерционного плавного изменения значений для анимации
 * переходов.
 */
public final class Easing {
    /** Time at which the easing began */
    private long startTime;
    private int endValue;
    private int startValue;
    private float speed;
    private float deceleration;
    /** Easing duration in milliseconds. */
    private int duration;

    /** 0 - linear, 1 - ease, 2 - accelerate. */
    private int mode;

    /** Create linear or ease-in easing */
    private Easing(int startValue, int endValue, int durationMs) {
        this.startValue = startValue;
        this.endValue = endValue;
        this.duration = durationMs;
    }

    /** Create accelerating easing */
    private Easing(int startValue, float speed, float deceleration) {
        this.startValue = startValue;
        this.speed = speed;
        this.deceleration = deceleration;
        // Duration is the time for the speed to fall to zero at the given deceleration. Example:
        // speed 2.0 and deceleration 0.004 give 500 ms. A zero deceleration divides by zero in
        // float and casts to Integer.MAX_VALUE.
        this.duration = (int) (Math.abs(speed) / deceleration);
    }

    /**
     * Create linear dependency from start time.
     * 
     * @param start
     *            - start value of easing.
     * @param end
     *            - final value of easing.
     * @param duration
     *            - duration of easing.
     */
    public static Easing createLinear(int start, int end, int duration) {
        Easing easing = new Easing(start, end, duration);
        easing.mode = 0;
        return easing;
    }

    /**
     * Create easing function suitable for scrolling. It is accelerated at the beginning and slows down towards the end.
     * 
     * @param start
     *            - start value of easing.
     * @param end
     *            - final value of easing.
     * @param duration
     *            - duration of easing.
     */
    public static Easing createEase(int start, int end, int duration) {
        Easing easing = new Easing(start, end, duration);
        easing.mode = 1;
        return easing;
    }

    /**
     * Create accelerated linear easing function. In scrolling terms: goes towards limit and stops with constant deceleration.
     * 
     * @param start
     *            - start value of easing.
     * @param speed
     *            - initial speed.
     * @param decel
     *            - scrolling deceleration.
     */

    public static Easing createAccelerate(int start, float speed, float decel) {
        Easing easing = new Easing(start, speed, decel);
        easing.mode = 2;
        return easing;
    }

    /** Initialize easing. Must be called before starting moving. */
    public final void start() {
        this.startTime = System.currentTimeMillis();
    }

    /** Whether movement finished or not. */
    public final boolean isFinished() {
        // Until start() is called startTime is 0, so any easing reports finished right away.
        return System.currentTimeMillis() > startTime + duration;
    }

    /** Return the current eased value. */
    public final int getValue() {
        if (mode == 1) {
            // EN Quadratic segments of the ease function
            // RU Параметры сегментов квадратичной функции.
            if (isFinished()) {
                return endValue;
            }

            float r2, r3;
            float m = duration;
            // The elapsed time is cast to int before widening to float; spans longer than about 24
            // days would wrap.
            float time = (int) (System.currentTimeMillis() - startTime);

            time = Math.min(time, m);
            int abs = Math.abs(endValue - startValue);
            r2 = m / 2;
            // Two mirrored parabolas meet at half the duration. Example: distance 100 over 200 ms
            // gives r2 = 100 and r3 = 0.01, so the value at r2 is 50.
            r3 = abs / (r2 * r2);
            if (startValue < endValue) {
                if (time > r2) {
                    // The second half decelerates. At time = m it yields r3 * r2 * r2, which is
                    // the full distance.
                    return startValue + (int) (r3 * (-r2 * r2 + 2 * r2 * time - ((time * time) / 2)));
                } else {
                    return startValue + (int) (r3 * time * time / 2);

                }
            } else {
                // For a decreasing easing the curve is mirrored in time and measured up from
                // endValue.
                time = duration - time;
                if (time > r2) {
                    return endValue + (int) (r3 * (-r2 * r2 + 2 * r2 * time - ((time * time) / 2)));
                } else {
                    return endValue + (int) (r3 * time * time / 2);
                }
            }
        } else {
            if (mode == 2) {
                // Past the duration the speed has fallen to zero, so the value stays put.
                int time = (int) Math.min(System.currentTimeMillis() - startTime, duration);
                int offset = 0;
                // Distance travelled with constant deceleration: v * t - a * t^2 / 2.
                offset = (int) ((Math.abs(speed) * time) - deceleration * (((float) time * time / 2)));
                if (speed < 0) {
                    offset = -offset;
                }
                return offset + startValue;
            } else {
                // EN Linear easing function.
                // RU Линейная инерционная функция.
                if (isFinished()) {
                    return endValue;
                }
                float totalTime = duration;
                float passedTime = (int) (System.currentTimeMillis() - startTime);
                int totalAmount = endValue - startValue;
                // Example: from 0 to 100 over 200 ms, 50 ms in gives 25.
                int current = (int) (startValue + (passedTime / totalTime * totalAmount));
                if (endValue < startValue) {
                    // Clamps the value so rounding or late reads never overshoot the end value.
                    return Math.max(endValue, current);
                } else {
                    return Math.min(endValue, current);
                }
            }
        }
    }
}
