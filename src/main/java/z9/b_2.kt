package z9

/** The fallback that SuppressionStrategy.createFallback makes. */
class b_2 : c_2
