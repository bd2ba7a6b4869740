package com.obrizo.ui;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * A tabbed pane whose tabs can be reordered by dragging one onto another.
 */
public class DraggableTabbedPane extends JTabbedPane implements Draggable {
    private static final long serialVersionUID = 1L;

    private int dragIndex = -1;
    private int targetIndex = -1;

    public DraggableTabbedPane(int tabPlacement) {
        super(tabPlacement);
        DragManager dragManager = new DragManager(this);
        addMouseListener(dragManager);
        addMouseMotionListener(dragManager);
    }

    public JComponent getDragArea() {
        return this;
    }

    public boolean canDrag(Point p, Component c) {
        dragIndex = indexAtLocation(p.x, p.y);
        return dragIndex != -1;
    }

    public Rectangle dragInProgress(Point p, Component c) {
        targetIndex = indexAtLocation(p.x, p.y);
        return targetIndex == -1 ? null : getBoundsAt(targetIndex);
    }

    /**
     * Moves the dragged tab, with its title, icon and component, to the tab it was dropped on and
     * selects it.
     */
    public void dragComplete(Point p, Component c) {
        if (dragIndex != -1 && targetIndex != -1 && dragIndex != targetIndex) {
            String title = getTitleAt(dragIndex);
            Icon icon = getIconAt(dragIndex);
            Component comp = getComponentAt(dragIndex);
            String tip = getToolTipTextAt(dragIndex);
            removeTabAt(dragIndex);
            insertTab(title, icon, comp, tip, targetIndex);
            setSelectedIndex(targetIndex);
        }
        dragIndex = -1;
        targetIndex = -1;
    }
}
