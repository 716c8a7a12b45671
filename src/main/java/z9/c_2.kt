package z9

/** What SuppressionStrategy.createFallback returns. */
interface c_2
