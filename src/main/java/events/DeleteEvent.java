package events;

/**
 * A saved quote was removed; QuoteListFragment subscribes to it (sticky).
 */
public class DeleteEvent {
}
