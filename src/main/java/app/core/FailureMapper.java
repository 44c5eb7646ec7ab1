package app.core;

import arc.exception.FailureInfo;

/**
 * Converts any exception or error into a FailureInfo for reporting.
 */
public interface FailureMapper {

    /**
     * Translate the given Throwable to a FailureInfo instance.
     * 
     * @param t An exception or error
     * @return A FailureInfo instance.
     */
    FailureInfo toFailureInfo(Throwable t);

}
