package app.core;

/**
 * Receiver of the read/write timings of a copy (StreamCopy.copyFileVerified); TimingRecord keeps
 * it. No caller passes one yet.
 */
public interface TimingListener {
}
