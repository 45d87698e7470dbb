package events;

/**
 * Posted sticky when a saved quote was removed.
 */
public class DeleteEvent {
}
