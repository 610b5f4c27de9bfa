package net.jalmetor.lang;

import java.util.List;
import java.util.Random;

import net.jalmetor.chrono.DateOnly;

public class Randomizer {
    private final Random _random = new Random();

    public Randomizer() {
    }

    public <T> T getItem(List<T> ary) {
        // An empty list gives null; an empty array instead throws ArrayIndexOutOfBoundsException,
        // because index 0 is used.
        if (ary.size() == 0)
            return null;
        return ary.get(nextInt(ary.size()));
    }

    public <T> T getItem(T[] ary) {
        return ary[nextInt(ary.length)];
    }

    public int nextInt() {
        return _random.nextInt();
    }

    public double nextDouble(double min, double max) {
        return min + (_random.nextDouble() * (max - min));
    }

    /* gets integer that is smaller than param max */
    public int nextInt(int max) {
        // nextDouble lies in [0,1), so for a positive max the result is 0 to max-1, e.g. max 10
        // gives 0 to 9.
        return (int) (_random.nextDouble() * max);
    }

    /* gets integer that is between min and smaller than max */
    public int nextInt(int min, int max) {
        // The result lies in [min, max).
        return min + nextInt(max - min);
    }

    /* gets long that is smaller than param max */
    public long nextLong(long max) {
        return (long) (_random.nextDouble() * max);
    }

    /* gets long that is between min and smaller than max */
    public long nextLong(long min, long max) {
        return min + nextLong(max - min);
    }

    // returns true or false with equal probability
    public boolean nextBoolean() {
        return nextBoolean(.5);
    }

    /**
     * Uses <=, so threshold 0 is true only when exactly 0.0 is drawn, and 1 or more is always
     * true.
     */
    public boolean nextBoolean(double threshold) {
        // returns true with a probability of about threshold
        if (nextDouble(0, 1) <= threshold) {
            return true;
        }
        return false;
    }

    public TimeDuration nextDuration(TimeDuration max) {
        return TimeDuration.fromMilliseconds(nextLong(max.inMilliseconds()));
    }

    public DateOnly nextDateOnly(DateOnly start, DateOnly end) {
        // Adding 0.5 before the int cast rounds a non-negative day count to the nearest day.
        return start.addDays((int) (this.nextDuration(end.diff(start)).inDays() + 0.5));
    }

    public byte[] nextByte(byte[] ary) {
        // Fills the given array in place and returns that same array.
        _random.nextBytes(ary);
        return ary;
    }
}
