package arc.transaction;

/**
 * Chooses when a transaction takes effect and whether stability is on.
 */
public
enum TransactionControl
{
IMMEDIATE_STABLE, // Immediately with stability on

IMMEDIATE_UNSTABLE, // Immediately with stability off

WHEN_READY

}
