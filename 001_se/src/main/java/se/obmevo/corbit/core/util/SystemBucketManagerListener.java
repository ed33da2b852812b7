/*
 * Callback contract for listeners notified when a system bucket model is added, changed or
 * removed.
 */
package se.obmevo.corbit.core.util;

import java.util.EventListener;

import se.obmevo.corbit.common.BucketModel;

public interface SystemBucketManagerListener
        extends EventListener {

    public void systemBucketAdded(BucketModel bucket);

    public void systemBucketChanged(BucketModel bucket);

    public void systemBucketRemoved(BucketModel bucket);
}
