/*
 * Turns mouse events from any component it listens to into Draggable calls. Two fields carry a
 * drag's state: start holds the press point in drag-area coordinates, or null when no left-button
 * press is pending, and dragging records whether canDrag has accepted. A drag runs as a press,
 * then moves, then a release. While it is accepted, each move places a single Outline component in
 * the root pane's drag layer over the rectangle that dragInProgress returns, and the release
 * removes it before calling dragComplete.
 */
package com.obrizo.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * Turns mouse presses, drags and releases into calls on a {@link Draggable}, and outlines the drop
 * target it returns. Add it as both mouse and mouse motion listener.
 */
public class DragManager extends MouseAdapter {

    private Draggable draggable;
    private Point start;
    private boolean dragging;
    private Outline outline = new Outline();

    public DragManager(Draggable draggable) {
        this.draggable = draggable;
    }

    public void mousePressed(MouseEvent e) {
        // A press with any other button clears start, so the following moves and release do
        // nothing beyond hiding the outline.
        start = SwingUtilities.isLeftMouseButton(e) ? toDragArea(e) : null;
        dragging = false;
    }

    public void mouseDragged(MouseEvent e) {
        if (start == null) {
            return;
        }
        // Asked on each move until accepted: a press may activate the source through focus,
        // which arrives after the press itself.
        if (!dragging) {
            // canDrag always receives the original press point, not the current one, so a drag
            // accepted late still starts where the button went down.
            dragging = draggable.canDrag(start, e.getComponent());
        }
        if (dragging) {
            showOutline(draggable.dragInProgress(toDragArea(e), e.getComponent()));
        }
    }

    public void mouseReleased(MouseEvent e) {
        // Runs on every release, even one that follows no accepted drag.
        showOutline(null);
        if (dragging) {
            dragging = false;
            draggable.dragComplete(toDragArea(e), e.getComponent());
        }
        // A new drag needs a fresh press.
        start = null;
    }

    private Point toDragArea(MouseEvent e) {
        return SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), draggable.getDragArea());
    }

    private void showOutline(Rectangle r) {
        JComponent area = draggable.getDragArea();
        JRootPane root = area.getRootPane();
        // Until the drag area sits in a window there is no layered pane, so nothing is added or
        // removed.
        if (root == null) {
            return;
        }
        JLayeredPane layers = root.getLayeredPane();
        if (r == null) {
            layers.remove(outline);
        } else {
            // Added once per drag; later moves only reposition it.
            if (outline.getParent() != layers) {
                layers.add(outline, JLayeredPane.DRAG_LAYER);
            }
            // The rectangle arrives in drag-area coordinates and is converted so the outline lands
            // over the target on the layered pane.
            outline.setBounds(SwingUtilities.convertRectangle(area, r, layers));
        }
        layers.repaint();
    }

    private static class Outline extends JComponent {
        private static final long serialVersionUID = 1L;

        protected void paintComponent(Graphics g) {
            g.setColor(Color.DARK_GRAY);
            // Two nested one-pixel rectangles make a two-pixel border. At a width of 100, the
            // outer one spans x 0 to 99 and the inner one x 1 to 98, both inside the component.
            g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
            g.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
        }
    }
}
