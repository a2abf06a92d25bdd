package unnamed;

/**
 * The one process-wide instance InstanceHolder creates when its class loads; it carries no
 * state of its own.
 */
final class SharedState {
}
