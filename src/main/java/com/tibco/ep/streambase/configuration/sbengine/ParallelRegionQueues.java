package com.tibco.ep.streambase.configuration.sbengine;

import com.tibco.ep.dtm.configuration.hocon.parser.Configuration;
import com.tibco.ep.dtm.configuration.hocon.util.BasicUtils;

import java.text.MessageFormat;

/**
 * Description of a runtime-level, top-level, default settings for all Parallel Region queues (inter-thread
 * communication and scheduling). Applies to all applications running in this StreamBase Engine, unless overridden at
 * instance or region level. Used to specify the storage method (heap vs. transactional memory), data distribution,
 * buffer sizes, and wait state strategy.
 */
final class ParallelRegionQueues
        extends Configuration {
    /**
     * Both expansion values are in milliseconds. Per the field docs, a report threshold of 0 means
     * never report.
     */
    static final int DEFAULT_EXPANSION_DELAY_MILLISECONDS = 1000;
    static final int DEFAULT_EXPANSION_TIMEOUT_REPORT_THRESHOLD_MILLISECONDS = 1000;
    /**
     * Percent of total heap, so 1 means each queue may use 1% of the heap.
     */
    static final int DEFAULT_PER_QUEUE_HEAP_MEMORY_THRESHOLD_PERCENT = 1;
    static final int DEFAULT_INITIAL_BUFFER_SIZE = 16;
    /**
     * Equals 2^30, which fits in an int (max 2^31 - 1) and is well above the initial default of
     * 16.
     */
    static final int DEFAULT_MAX_BUFFER_SIZE = 1073741824;
    /**
     * Per the field docs, 0 means no limit: no throttling of outstanding tuples and no cap on
     * batch size.
     */
    static final int DEFAULT_MAX_OUTSTANDING_TUPLES = 0;
    static final int DEFAULT_MAX_PROCESSING_BATCH_SIZE = 0;

    /** PREDEFINED, DO NOT CHANGE */
    static enum StorageMethod {
        /**
         * Parallel Region execution queues are stored in the default Java heap.
         */
        HEAP,
        /**
         * Parallel Region execution queues are stored in transactional memory.
         */
        TRANSACTIONAL_MEMORY
    }

    /** PREDEFINED, DO NOT CHANGE */
    static final StorageMethod DEFAULT_STORAGE_METHOD = StorageMethod.HEAP;

    /** PREDEFINED, DO NOT CHANGE */
    static enum WaitStrategy {
        /**
         * Consumers block while waiting for input.
         */
        BLOCKING,
        /**
         * Consumers busy spin, continuously polling for available work to be processed.
         */
        BUSY_SPIN,
        /**
         * Consumers use a busy wait loop with a sleep in the middle of the loop.
         */
        SLEEPING,
        /**
         * Consumers use a busy wait loop that yields the thread after a number of waits.
         */
        YIELDING
    }

    /** PREDEFINED, DO NOT CHANGE */
    static final WaitStrategy DEFAULT_WAIT_STRATEGY = WaitStrategy.BLOCKING;

    /**
     * Sets the default policy to use for data distribution in execution queues.
     * <p>
     * Supports global substitution parameters.
     * <p>
     * Optional configuration.
     */
    String defaultDataDistributionPolicy;

    /**
     * Initial buffer size for all execution queues. If not set, defaults to 16.
     * <p>
     * Supports global substitution parameters.
     * <p>
     * Optional configuration.
     */
    int defaultInitialBufferSize = DEFAULT_INITIAL_BUFFER_SIZE;

    /**
     * Set the maximum allowable buffer size for all execution queues. If not set, defaults to 1073741824. Must not be
     * less than defaultInitialBufferSize.
     * <p>
     * Supports global substitution parameters.
     * <p>
     * Optional configuration.
     */
    int defaultMaxBufferSize = DEFAULT_MAX_BUFFER_SIZE;

    /**
     * The maximum number of Tuples to buffer in the input Queue. The system will attempt to limit the actual number of
     * tuples buffered to this value. If the parameter is set to 0, it will behave like it was infinite and no
     * throttling will occur. If not set, defaults to 0.
     * <p>
     * Supports global substitution parameters.
     * <p>
     * Optional configuration.
     */
    int defaultMaxOutstandingTuples = DEFAULT_MAX_OUTSTANDING_TUPLES;

    /**
     * The maximum number of tuples from the input queue to process in a batch, if available. The input queue will drain
     * at most the configured number. If the parameter is set to 0, it will behave like it was infinite and the queue
     * will attempt to drain as many as are available.
     * <p>
     * Supports global substitution parameters.
     * <p>
     * Optional configuration.
     */
    int defaultMaxProcessingBatchSize = DEFAULT_MAX_PROCESSING_BATCH_SIZE;

    /**
     * Storage method for all execution queues.
     * <p>
     * Optional configuration.
     */
    StorageMethod defaultStorageMethod = DEFAULT_STORAGE_METHOD;

    /**
     * Specifies the strategy used by all execution queue consumers waiting for the next available input.
     * <p>
     * Optional configuration.
     */
    WaitStrategy defaultWaitStrategy = DEFAULT_WAIT_STRATEGY;

    /**
     * Controls whether 1) all input tuples received before an application receives a shutdown request and 2) any
     * tuples in the input processing queue, are all output from the application before actually completing the
     * shutdown and terminating the application.
     * <p>
     * When set to <code>false</code>, queued tuples are discarded rather than processed on shutdown.
     * <p>
     * Optional configuration.
     */
    boolean drainBeforeShutdown = true;

    /**
     * Gets the expandable queue delay in milliseconds.
     * <p>
     * Supports global substitution parameters.
     * <p>
     * Optional configuration.
     */
    int expansionDelayMilliseconds = DEFAULT_EXPANSION_DELAY_MILLISECONDS;

    /**
     * Prints a report if an expandable queue operation takes more than the configured number of milliseconds, or 0 to
     * never report.
     * <p>
     * Supports global substitution parameters.
     * <p>
     * Optional configuration.
     */
    int expansionDelayReportThresholdMilliseconds =
            DEFAULT_EXPANSION_TIMEOUT_REPORT_THRESHOLD_MILLISECONDS;

    /**
     * Gets the percentage of the total heap that each queue can use. If not set, defaults to 1.
     */
    int perQueueHeapMemoryThresholdPercent = DEFAULT_PER_QUEUE_HEAP_MEMORY_THRESHOLD_PERCENT;

    /** PREDEFINED, DO NOT CHANGE, sb-internal */
    void runtimeValidateActivate(DTMConfigDesc activating,
                                 StringBuilder errorBuffer) {
        // Only a cross-field check is made here. Individual values are not range-checked.
        BasicUtils.assertNotNull("activating",
                                 activating);
        BasicUtils.assertNotNull("errorBuffer",
                                 errorBuffer);
        commonRuntimeValidate(errorBuffer);
        // Note: do not throw here; errors are collected in errorBuffer.
    }

    /** PREDEFINED, DO NOT CHANGE, sb-internal */
    public void runtimeValidateReplace(ParallelRegionQueues prevParallelRegionQueues,
                                       DTMConfigDesc deactivating,
                                       DTMConfigDesc activating,
                                       StringBuilder errorBuffer) {
        BasicUtils.assertNotNull("deactivating",
                                 deactivating);
        BasicUtils.assertNotNull("activating",
                                 activating);
        BasicUtils.assertNotNull("errorBuffer",
                                 errorBuffer);
        // The previous settings are not compared. A replacement must pass the same check as a
        // fresh activation.
        commonRuntimeValidate(errorBuffer);
        // Note: do not throw here; errors are collected in errorBuffer.
    }

    private void commonRuntimeValidate(StringBuilder errorBuffer) {
        // Equal sizes are allowed. Initial 16 with max 16 passes, while initial 16 with max 8 is
        // reported.
        if (defaultMaxBufferSize < defaultInitialBufferSize) {
            errorBuffer.append(MessageFormat.format(SBEngineMessageBundle.PARALLEL_REGION_QUEUE_INVALID_DEFAULT_MAX_BUFFER_SIZE,
                                                    defaultMaxBufferSize,
                                                    defaultInitialBufferSize));
            // Each error ends with ", ", the separator used by all validators in this package.
            errorBuffer.append(", ");
        }
    }
}
