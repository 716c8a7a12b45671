package app.suppress

/** The fallback that SuppressionStrategy.createFallback makes. */
class DefaultFallback : Fallback
