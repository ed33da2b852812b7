package se.obmevo.corbit.common.util;

import se.obmevo.corbit.common.BucketModel;

/**
 * Interface to the situation where there is a need to access
 * predefined system buckets from elsewhere. This is typically
 * used when preconfigured buckets are needed when making
 * destination bucket lists etc.
 *
 */
public interface ISystemBucketManager {
    /**
     * Locate a predefined system bucket based on its key name.
     *
     * @param strSystemBucketKey the developer defined key for the bucket to locate
     * @return bucket that is associated with the specified key name
     *         or null if not found
     */
    abstract public BucketModel getSystemBucketWithKey(String strSystemBucketKey);
}
