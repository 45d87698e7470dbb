/*
 * Enumerates three view choices used as anchors; the constants carry no data or behavior.
 */
package overlay;

public enum ViewAnchor {
  PARENT_VIEW,
  OBSTRUCTION_VIEW,
  UNDERLYING_VIEW,
}
