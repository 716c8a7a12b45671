package app.suppress

/** What SuppressionStrategy.createFallback returns. */
interface Fallback
