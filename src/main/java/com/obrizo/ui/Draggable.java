package com.obrizo.ui;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * A component that accepts drags started with the mouse; a {@link DragManager} drives it. All
 * points are in the coordinates of the drag area.
 */
public interface Draggable {

    /**
     * The component the drag takes place in; the drop target outline is drawn over it.
     */
    JComponent getDragArea();

    /**
     * Whether a drag may start at the given point on the given component.
     */
    boolean canDrag(Point p, Component c);

    /**
     * Called as the mouse moves during a drag; returns the drop target to outline, or null for none.
     */
    Rectangle dragInProgress(Point p, Component c);

    /**
     * Called when the mouse is released at the end of a drag.
     */
    void dragComplete(Point p, Component c);
}
