/*
 * Checks ModulePane and ModuleStack rules directly, without launching an application. Each test
 * builds its own pane of Plain modules inside a visible 1000 by 600 frame. One test covers
 * promoting a lone lower region, one the rectangles offered under the pointer during a drag, and
 * one how a stack switches between holding a bare component and a tabbed pane as modules come and
 * go.
 */
package com.obrizo.ui.module;

import static com.obrizo.ui.SwingHelper.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The rules that docking rests on, on a pane of plain modules.
 */
public class ModulePaneTest implements ModuleConstants {

    static class Plain extends Module {
        Plain(String id, int region) {
            // Uses the id as the label and makes every Plain closeable.
            super(id, region, id, null, true);
        }

        protected JComponent initUI() {
            return new JPanel();
        }
    }

    /**
     * The pane is built, filled and shown on the event thread; the modules are copied into an
     * ArrayList, so the pane receives a resizable list.
     */
    ModulePane show(Module... modules) throws Exception {
        return onEdt(() -> {
            ModulePane pane = new ModulePane();
            pane.setModules(new ArrayList<Module>(Arrays.asList(modules)));
            JFrame frame = new JFrame();
            frame.add(pane);
            frame.setSize(1000, 600);
            frame.setVisible(true);
            return pane;
        });
    }

    static ModuleStack stackOf(Module m) {
        return (ModuleStack) SwingUtilities.getAncestorOfClass(ModuleStack.class, m.getComponent());
    }

    @Test
    public void aLoneLowerStackIsPromotedToTheUpperSlot() throws Exception {
        Module low = new Plain("low", SOUTH_EAST), low2 = new Plain("low2", SOUTH_EAST);
        ModulePane pane = show(low, low2);
        // With nothing in NORTH_EAST, both SOUTH_EAST modules move up: the first module's own
        // region becomes NORTH_EAST, the pair keep their order, and SOUTH_EAST ends up empty.
        assertEquals(NORTH_EAST, low.getRegion());
        assertArrayEquals(new Module[] {low, low2}, pane.getModulesInRegion(NORTH_EAST));
        assertEquals(0, pane.getModulesInRegion(SOUTH_EAST).length);
    }

    @Test
    public void dragInProgressOutlinesTheHotspotUnderThePointer() throws Exception {
        Module upperWest = new Plain("nw", NORTH_WEST), lowerWest = new Plain("sw", SOUTH_WEST);
        Module east = new Plain("ne", NORTH_EAST), center = new Plain("c", CENTER);
        ModulePane pane = show(upperWest, lowerWest, east, center);
        // Width and height are only set once the frame has laid out, so they are polled before
        // they are read.
        waitFor(() -> pane.getHeight() > 0);
        int w = pane.getWidth(), h = pane.getHeight();
        ModuleStack eastStack = stackOf(east), lowerWestStack = stackOf(lowerWest);
        // Sets the active stack directly rather than through a press, so canDrag is asked with a
        // known active stack.
        onEdt(() -> { ModuleStack.setActive(eastStack); return null; });
        assertTrue(pane.canDrag(new Point(w - 5, 5), eastStack));
        // The east side is the east stack's width at the pane's right edge, over the full height.
        // The lower-half target below starts at h / 2: with an h of 561 it starts at y 280 and is
        // 280 tall.
        Rectangle eastSide = new Rectangle(w - eastStack.getWidth(), 0, eastStack.getWidth(), h);

        // Over the source stack, the lower half offers the lower slot and the upper half nothing.
        assertEquals(new Rectangle(eastSide.x, h / 2, eastSide.width, h / 2),
                pane.dragInProgress(new Point(w - 5, h - 5), null));
        assertNull(pane.dragInProgress(new Point(w - 5, 5), null));
        // A side already split offers the stack under the pointer.
        Rectangle lower = SwingUtilities.convertRectangle(lowerWestStack, new Rectangle(lowerWestStack.getSize()), pane);
        // Expected to be the lower-west stack's own bounds, converted to pane coordinates.
        assertEquals(lower, pane.dragInProgress(new Point(5, h - 5), null));
        // The center takes no drops unless enabled.
        assertNull(pane.dragInProgress(new Point(w / 2, h / 2), null));

        // From the west, the unsplit east side offers its whole height in its upper half.
        onEdt(() -> { ModuleStack.setActive(stackOf(upperWest)); return null; });
        assertTrue(pane.canDrag(new Point(5, 5), stackOf(upperWest)));
        // Seen from the west, the upper part of the east side offers the whole east side.
        assertEquals(eastSide, pane.dragInProgress(new Point(w - 5, 5), null));
        assertFalse(pane.canDrag(new Point(w / 2, h / 2), stackOf(center)));
    }

    @Test
    public void aStackShowsTabsFromTheSecondModuleOn() throws Exception {
        Module first = new Plain("first", CENTER), second = new Plain("second", CENTER);
        ModuleStack stack = onEdt(() -> {
            ModuleStack s = new ModuleStack();
            // With a single module, the stack holds the module's component directly, with no tabs.
            s.addModule(first);
            return s;
        });
        assertSame(stack, first.getComponent().getParent());

        onEdt(() -> { stack.addModule(second); return null; });
        // The second module wraps both components in a tabbed pane inside the stack, with the
        // first module in tab 0.
        JTabbedPane tabs = (JTabbedPane) first.getComponent().getParent();
        assertSame(stack, tabs.getParent());
        assertEquals(Arrays.<Component>asList(first.getComponent(), second.getComponent()),
                Arrays.asList(tabs.getComponents()));
        assertEquals(1, second.getTabIndex());

        // Dropping back to one module takes the tabbed pane out of the stack and puts the
        // remaining component back directly. The remaining module becomes tab 0 and stays
        // selected, and the removed one reports tab index -1.
        onEdt(() -> { stack.removeModule(first); return null; });
        assertSame(stack, second.getComponent().getParent());
        assertNull(tabs.getParent());
        assertEquals(0, second.getTabIndex());
        assertEquals(-1, first.getTabIndex());
        assertSame(second, stack.getSelectedModule());
    }
}
