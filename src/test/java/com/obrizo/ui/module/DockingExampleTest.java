/*
 * Launches the docking example once into a temporary home and checks it through the real window.
 * Mouse events are dispatched and module actions fired on the event thread. The tests share one
 * application and pane and run by name, so each one starts from the state the previous one left:
 * job3 reopens notes, job4 moves it south-west and relaunches, and job5 uses the relaunched pane.
 * Helpers find a module's stack, its title label and the ids held in a region.
 */
package com.obrizo.ui.module;

import static com.obrizo.ui.SwingHelper.*;
import static org.junit.Assert.*;

import example.DockingExample;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

/**
 * The framework's jobs, run through the README's example as a user would.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DockingExampleTest {

    /** The example as it is, but closing its window does not end the test's JVM. */
    public static class Example extends DockingExample {
        /**
         * Empty so that job4 can close the window and relaunch without the JVM exiting.
         */
        protected void end() {
        }
    }

    /**
     * Used as user.home, so the state saved when the window closes is written here and read back
     * on relaunch.
     */
    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder();
    static Example app;
    static ModulePane pane;

    @BeforeClass
    public static void start() throws Exception {
        app = launch(Example.class, home.getRoot());
        // Takes the first ModulePane found in depth-first order.
        pane = find(app.getMainFrame(), ModulePane.class).get(0);
    }

    static ModuleStack stackOf(String id) {
        // Walks up from the module's component to its enclosing ModuleStack; the result is null
        // when no stack encloses it.
        return (ModuleStack) SwingUtilities.getAncestorOfClass(ModuleStack.class, pane.getModule(id).getComponent());
    }

    static JLabel titleOf(String id) {
        // Relies on the stack's title being its first JLabel in depth-first order.
        return find(stackOf(id), JLabel.class).get(0);
    }

    static void act(String id, String action) throws Exception {
        onEdt(() -> {
            Module m = pane.getModule(id);
            // Looks the action up by name in the map the framework builds for Module with m as
            // target, then fires it directly, as a menu item would.
            app.getContext().getActionMap(Module.class, m).get(action).actionPerformed(new ActionEvent(m, 0, action));
            return null;
        });
    }

    static String ids(int region) {
        StringBuilder s = new StringBuilder();
        for (Module m : pane.getModulesInRegion(region)) {
            s.append(m.getId()).append(' ');
        }
        // Ids in region order, separated by single spaces; trim drops the trailing space, and an
        // empty region gives "".
        return s.toString().trim();
    }

    @Test
    public void job1ModulesLandInTheirRegions() throws Exception {
        assertEquals("files", ids(ModuleConstants.NORTH_WEST));
        assertEquals("outline", ids(ModuleConstants.SOUTH_WEST));
        assertEquals("notes", ids(ModuleConstants.NORTH_EAST));
        assertEquals("editor preview", ids(ModuleConstants.CENTER));
        // Three splits while four regions are occupied; job3 and job4 expect two once the east
        // side is empty.
        assertEquals(3, find(pane, JSplitPane.class).size());
        // The west side starts 200 px wide and the east divider at 600.
        assertEquals(200, pane.getDividerLocation(1));
        assertEquals(600, pane.getDividerLocation(3));
        // A lone module has no tab; two modules share a tabbed pane.
        assertNull(SwingUtilities.getAncestorOfClass(JTabbedPane.class, pane.getModule("files").getComponent()));
        assertEquals(2, find(stackOf("editor"), JTabbedPane.class).get(0).getTabCount());
        assertEquals("Preview", titleOf("preview").getText());

        // Relabelling on the event thread must update both the stack title and tab 1, the preview
        // tab.
        onEdt(() -> { pane.getModule("preview").setLabel("Draft"); return null; });
        assertEquals("Draft", titleOf("preview").getText());
        assertEquals("Draft", find(stackOf("preview"), JTabbedPane.class).get(0).getTitleAt(1));
    }

    @Test
    public void job2SelectingAModuleBringsItsTabForwardAndActivatesItsStack() throws Exception {
        // makeVisible selects the editor tab, deselects preview in the same stack and activates
        // the stack.
        act("editor", "makeVisible");
        JTabbedPane tabs = find(stackOf("editor"), JTabbedPane.class).get(0);
        assertSame(pane.getModule("editor").getComponent(), tabs.getSelectedComponent());
        assertFalse(pane.getModule("preview").isSelected());
        assertTrue(stackOf("editor").isActive());

        mouse(titleOf("notes"), MouseEvent.MOUSE_PRESSED, new Point(5, 5));
        // Polled rather than asserted at once, because activation can arrive after the press
        // event.
        waitFor(() -> stackOf("notes").isActive());
    }

    @Test
    public void job3CloseButtonClosesAndTheActionReopens() throws Exception {
        JButton close = find(stackOf("notes"), JButton.class).get(0);
        mouse(close, MouseEvent.MOUSE_ENTERED, new Point(2, 2));
        // After a simulated hover, the close button's border is a raised bevel.
        assertEquals(BevelBorder.RAISED, ((BevelBorder) close.getBorder()).getBevelType());
        // Closing notes empties NORTH_EAST and removes one split, yet the module stays installed
        // so its action can still reach it.
        onEdt(() -> { close.doClick(); return null; });
        assertEquals("", ids(ModuleConstants.NORTH_EAST));
        assertFalse(pane.getModule("notes").getComponent().isShowing());
        assertEquals(2, find(pane, JSplitPane.class).size());
        assertTrue(pane.getInstalledModules().contains(pane.getModule("notes")));

        // The same action a menu item fires puts notes back into its old region.
        act("notes", "Come on...");
        assertEquals("notes", ids(ModuleConstants.NORTH_EAST));
        assertEquals(3, find(pane, JSplitPane.class).size());
    }

    @Test
    public void job4DraggedModuleMovesAndKeepsItsRegionAfterRestart() throws Exception {
        // The drag starts on a stack that is not active yet.
        mouse(titleOf("files"), MouseEvent.MOUSE_PRESSED, new Point(5, 5));
        waitFor(() -> stackOf("files").isActive());
        ModuleStack target = stackOf("outline");
        JLabel title = titleOf("notes");
        // Presses on the notes title and drags to a point inside the outline stack, converted into
        // the title's coordinates; the button stays down.
        Point p = pressAndDrag(title, new Point(5, 5), target, new Point(20, 40));
        JLayeredPane layers = app.getMainFrame().getLayeredPane();
        Component[] outline = layers.getComponentsInLayer(JLayeredPane.DRAG_LAYER);
        assertEquals(1, outline.length);
        // Exactly one outline in the drag layer, covering the outline stack's bounds converted
        // from its parent to the layered pane.
        assertEquals(SwingUtilities.convertRectangle(target.getParent(), target.getBounds(), layers), outline[0].getBounds());

        mouse(title, MouseEvent.MOUSE_RELEASED, p);
        // The release empties the drag layer and appends notes after outline in SOUTH_WEST; with
        // the east side empty, two splits remain.
        assertEquals(0, layers.getComponentsInLayer(JLayeredPane.DRAG_LAYER).length);
        assertEquals("outline notes", ids(ModuleConstants.SOUTH_WEST));
        assertEquals(2, find(pane, JSplitPane.class).size());

        JFrame frame = app.getMainFrame();
        onEdt(() -> { frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)); return null; });
        // start() relaunches into the same home and replaces app and pane, so the new region must
        // have been saved when the window closed.
        start();
        assertEquals(ModuleConstants.SOUTH_WEST, pane.getModule("notes").getRegion());
        assertEquals("outline notes", ids(ModuleConstants.SOUTH_WEST));
    }

    @Test
    public void job5DraggingATabOntoAnotherMovesIt() throws Exception {
        JTabbedPane tabs = find(stackOf("editor"), JTabbedPane.class).get(0);
        // Tab 1 holds preview and tab 0 editor, the center order both before and after the
        // relaunch.
        Rectangle from = tabs.getBoundsAt(1);
        Rectangle to = tabs.getBoundsAt(0);
        // Presses at the center of the preview tab and releases at the center of the editor tab;
        // tabs is both source and target, so the conversion leaves the point unchanged.
        Point p = pressAndDrag(tabs, new Point((int) from.getCenterX(), (int) from.getCenterY()),
                tabs, new Point((int) to.getCenterX(), (int) to.getCenterY()));
        mouse(tabs, MouseEvent.MOUSE_RELEASED, p);
        assertEquals("preview editor", ids(ModuleConstants.CENTER));
        assertEquals(0, pane.getModule("preview").getTabIndex());
        assertEquals(1, pane.getModule("editor").getTabIndex());
        // The moved tab lands at index 0 and ends up selected.
        assertEquals(0, tabs.getSelectedIndex());
    }
}
