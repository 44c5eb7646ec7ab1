/*
 * Callbacks for an operation's start, transferred bytes, finish and failure.
 */
package app.core;

public interface ProgressListener {

    void onStart();

    void onBytes(long byteCount);

    void onFinish();
    
    void onFailure();

}
